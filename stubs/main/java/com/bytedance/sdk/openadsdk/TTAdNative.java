/*
 * Stand-in for the ad SDK's loader. A load asks the ad network, here the server stand-in under the
 * sdk.server property (POST /ad/reward/load with appId and codeId): a unit id it knows gives an ad,
 * announced loaded and then cached; anything else, or no answer, fails. Callbacks run on the main
 * looper.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TTAdNative {
    private static final OkHttpClient client = new OkHttpClient();

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        String server = System.getProperty("sdk.server");
        if (server == null || TTAdSdk.config == null) {
            main.post(() -> listener.onError(40000, "ad network unreachable"));
            return;
        }
        FormBody body = new FormBody.Builder().add("appId", String.valueOf(TTAdSdk.config.appId))
                .add("codeId", String.valueOf(slot.codeId)).build();
        client.newCall(new Request.Builder().url(server + "/ad/reward/load").post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(40000, String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                JSONObject reply;
                try (Response r = response) {
                    reply = JSON.parseObject(r.body().string());
                } catch (Exception e) {
                    reply = null;
                }
                JSONObject meta = reply == null ? null : reply.getJSONObject("meta");
                JSONObject data = reply == null ? null : reply.getJSONObject("data");
                if (meta == null || meta.getIntValue("errCode") != 0 || data == null) {
                    int code = meta == null ? 40000 : meta.getIntValue("errCode");
                    String message = meta == null ? "no ad" : meta.getString("message");
                    main.post(() -> listener.onError(code, message));
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd(data.toJavaObject(MediationAdEcpmInfo.class));
                // All three callbacks fire together, the cache ones right after the load; in the
                // SDK caching finishes later, once the video is downloaded.
                main.post(() -> {
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                    listener.onRewardVideoCached(ad);
                });
            }
        });
    }
}
