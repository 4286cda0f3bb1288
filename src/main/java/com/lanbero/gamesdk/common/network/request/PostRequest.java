/*
 * Builds and runs one POST. request reads the api object's fields into params and headers, picks
 * the host, lets the configured interceptor change the fields and headers, builds an OkHttp
 * request and enqueues it. Replies go through the configured handler, parsed into the type read
 * from the listener, and the result reaches the listener on the main thread unless its activity
 * has been destroyed. Network failures are retried after a delay while retries remain; HTTP status
 * and parse errors are not retried. api(...) must be called, and EasyConfig published, before
 * request.
 */
package com.lanbero.gamesdk.common.network.request;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.annotation.HttpHeader;
import com.lanbero.gamesdk.common.network.annotation.HttpIgnore;
import com.lanbero.gamesdk.common.network.annotation.HttpRename;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.lifecycle.ActivityLifecycle;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A POST to the api object's path. Its fields are the form fields (a File a multipart part); with a
 * raw or JSON body they go in the query instead.
 */
public class PostRequest {
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final MediaType TEXT_TYPE = MediaType.get("text/plain; charset=utf-8");
    /**
     * May be null; deliver then never drops a result.
     */
    private final ActivityLifecycle lifecycle;
    private IRequestApi api;
    /**
     * Set by body or json, and whichever of them is called last wins. While this is null the
     * fields form the body; once it is set, the fields move into the query string.
     */
    private RequestBody body;

    public PostRequest(ActivityLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    public PostRequest api(IRequestApi api) {
        this.api = api;
        return this;
    }

    public PostRequest body(String text) {
        body = RequestBody.create(text, TEXT_TYPE);
        return this;
    }

    public PostRequest json(String json) {
        body = RequestBody.create(json, JSON_TYPE);
        return this;
    }

    /**
     * Serializes the map with fastjson and sends the result as the JSON body.
     */
    public PostRequest json(Map<String, ?> map) {
        return json(JSON.toJSONString(map));
    }

    /**
     * Runs on the caller's thread up to enqueue. A missing api or an unpublished EasyConfig throws
     * a NullPointerException here instead of reaching the listener.
     */
    public <T> void request(OnHttpListener<T> listener) {
        EasyConfig config = EasyConfig.getInstance();
        HttpParams params = new HttpParams();
        HttpHeaders headers = new HttpHeaders();
        // Fields are read now, so changes made to the api object after this call are not sent.
        readFields(params, headers);
        // An api that implements IRequestServer picks its own host; otherwise the configured
        // server is used.
        String host = api instanceof IRequestServer ? ((IRequestServer) api).getHost() : config.getServer();
        String url = host + api.getApi();
        if (config.getInterceptor() != null) {
            // The interceptor gets the same params and headers objects that are sent, so its edits
            // take effect.
            config.getInterceptor().intercept(url, "POST", params, headers);
        }
        Request.Builder builder = new Request.Builder();
        // Throws IllegalArgumentException on the caller's thread if the joined text is not a valid
        // http or https url, for example when no server is set.
        HttpUrl httpUrl = HttpUrl.get(url);
        // With a raw or JSON body, each field becomes a query parameter via String.valueOf, so a
        // File value would appear as its path.
        if (body != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                urlBuilder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
            }
            builder.url(urlBuilder.build()).post(body);
        } else {
            builder.url(httpUrl).post(formBody(params));
        }
        // header replaces an earlier value with the same name, so each header name is sent once.
        for (Map.Entry<String, String> e : headers.getHeaders().entrySet()) {
            builder.header(e.getKey(), e.getValue());
        }
        // The listener type is resolved once here, and the retry count starts at the configured
        // value and counts down in send.
        send(config, builder.build(), listener, listenerType(listener), config.getRetryCount());
    }

    /**
     * Each call enqueues a fresh call for the same Request; retries is how many more attempts may
     * follow this one.
     */
    private <T> void send(EasyConfig config, Request request, OnHttpListener<T> listener, Type type, int retries) {
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retries > 0) {
                    // Only network failures are retried, after retryTime ms, from the main thread.
                    // For example, retryCount 2 gives up to three attempts before onFail gets the
                    // last exception.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> send(config, request, listener, type, retries - 1), config.getRetryTime());
                } else {
                    deliver(listener, null, e);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the reply once the handler has read it. Any exception
                // from the handler, including the non-2xx one, goes to onFail without a retry.
                try (Response r = response) {
                    deliver(listener, (T) config.getHandler().requestSucceed(r, type), null);
                } catch (Exception e) {
                    deliver(listener, null, e);
                }
            }
        });
    }

    /**
     * Always moves to the main thread, and the destroyed check runs there at delivery time. A
     * result that arrives after the activity is destroyed is dropped without any callback.
     */
    private <T> void deliver(OnHttpListener<T> listener, T result, Exception error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null || (lifecycle != null && lifecycle.isDestroyed())) return;
            if (error != null) {
                listener.onFail(error);
            } else {
                listener.onSucceed(result);
            }
        });
    }

    /**
     * A single File value switches the whole body to multipart; otherwise the body is a urlencoded
     * form with every value as text. No fields give an empty form.
     */
    private static RequestBody formBody(HttpParams params) {
        boolean multipart = false;
        for (Object value : params.getParams().values()) {
            if (value instanceof File) multipart = true;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
                form.add(e.getKey(), String.valueOf(e.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.getParams().entrySet()) {
            if (e.getValue() instanceof File) {
                File file = (File) e.getValue();
                // Each file is sent under its own file name with a generic binary type.
                parts.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
            } else {
                // Values that are not files become plain text parts via String.valueOf.
                parts.addFormDataPart(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return parts.build();
    }

    /**
     * The api object's own fields: headers, renamed or plain fields; a Map field gives its entries.
     */
    private void readFields(HttpParams params, HttpHeaders headers) {
        // Walks from the api's class up through its superclasses and stops before Object, so
        // inherited fields are sent too. A subclass field is read before a parent field of the
        // same name, and because put replaces, the parent's value wins.
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static, synthetic and HttpIgnore fields are skipped. Synthetic covers fields
                // such as an inner class's hidden reference to its outer object.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(HttpIgnore.class)) {
                    continue;
                }
                // Needed to read private fields, such as those of GameInitApi.
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(api);
                } catch (IllegalAccessException e) {
                    continue;
                }
                // Null fields are left out entirely rather than sent as empty.
                if (value == null) continue;
                HttpRename rename = field.getAnnotation(HttpRename.class);
                String name = rename != null ? rename.value() : field.getName();
                // The header check comes first, so a Map field marked HttpHeader is sent as one
                // header holding the map's text.
                if (field.isAnnotationPresent(HttpHeader.class)) {
                    headers.put(name, String.valueOf(value));
                } else if (value instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                        if (e.getValue() != null) params.put(String.valueOf(e.getKey()), e.getValue());
                    }
                } else {
                    params.put(name, value);
                }
            }
        }
    }

    /**
     * Returns the type argument of OnHttpListener as the listener's class, or one of its
     * superclasses, declares it directly, for example HttpData<GameInitData> for the anonymous
     * listener in SDKActionResponse. A lambda listener has no parameterized interface, so it falls
     * back to String and gets the raw body.
     */
    private static Type listenerType(OnHttpListener<?> listener) {
        for (Class<?> c = listener.getClass(); c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) t).getActualTypeArguments()[0];
                }
            }
        }
        return String.class;
    }
}
