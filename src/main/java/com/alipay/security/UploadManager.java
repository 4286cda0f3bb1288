/*
 * Sends a local file to a server by HTTP POST through EasyHttp. upload validates its inputs,
 * splits the URL into the host and api parts that the request object reports, and hands the
 * request to EasyHttp bound to the SDK's activity lifecycle. UploadRequest carries the file as a
 * parameter named file, and UploadListener, used when the caller passes none, only logs the
 * result.
 */
package com.alipay.security;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.annotation.HttpIgnore;
import com.lanbero.gamesdk.common.network.annotation.HttpRename;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestServer;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;

import java.io.File;

public class UploadManager {

    public static final String TAG = "UploadManger";

    public static void upload(String uploadUrl, String filePath) {
        upload(uploadUrl, filePath, null);
    }

    public static void upload(String uploadUrl, String filePath, OnHttpListener<HttpData<String>> listener) {
        // Each failed check below logs and returns without calling the listener, so a caller gets
        // no onFail for bad input.
        if (TextUtils.isEmpty(uploadUrl)) {
            Log.e(TAG, "uploadUrl 不能为空");
            return;
        }
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath 不能为空");
            return;
        }
        final File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            Log.e(TAG, "文件不存在: " + filePath);
            return;
        }

        if (AppSDK.getInstance().getActivityLifecycle() == null) {
            Log.e(TAG, "ActivityLifecycle 为空, 无法发起请求");
            return;
        }

        Uri uri = Uri.parse(uploadUrl);
        if (uri == null || TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getEncodedAuthority())) {
            Log.e(TAG, "uploadUrl 非法: " + uploadUrl);
            return;
        }

        final String host = uri.getScheme() + "://" + uri.getEncodedAuthority();
        String api = uri.getEncodedPath();
        if (TextUtils.isEmpty(api)) {
            api = "/";
        }
        final String query = uri.getEncodedQuery();
        if (!TextUtils.isEmpty(query)) {
            api = api + "?" + query;
        }

        UploadRequest request = new UploadRequest(host, api, file);
        OnHttpListener<HttpData<String>> callback = (listener != null) ? listener : new UploadListener(filePath);
        EasyHttp.post(AppSDK.getInstance().getActivityLifecycle()).api(request).request(callback);
    }

    public static final class UploadRequest implements IRequestServer, IRequestApi {

        /**
         * Excluded from the request parameters; EasyHttp reads these values through getHost and
         * getApi instead.
         */
        @HttpIgnore
        public final String host;
        @HttpIgnore
        public final String api;
        /**
         * Sent under the parameter name file rather than the field name.
         */
        @HttpRename("file")
        public final File file;

        public UploadRequest(String host, String api, File file) {
            this.host = host;
            this.api = api;
            this.file = file;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String getApi() {
            return api;
        }
    }

    /**
     * Default callback that only logs, and it reports a null exception as unknown.
     */
    public static final class UploadListener implements OnHttpListener<HttpData<String>> {
        public final String filePath;

        public UploadListener(String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void onSucceed(HttpData<String> data) {
            Log.i(TAG, "文件上传成功: " + filePath);
        }

        @Override
        public void onFail(Exception e) {
            Log.e(TAG, "文件上传失败: " + filePath + ", error=" + (e != null ? e.getMessage() : "unknown"));
        }
    }
}
