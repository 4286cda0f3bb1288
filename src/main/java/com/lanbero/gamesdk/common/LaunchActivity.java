/*
 * Shows a splash screen, can play a bundled video, and then either opens the host's main activity
 * or first asks the user to accept the SDK agreement. onCreate locks the orientation, builds the
 * view and takes one of two paths, chosen by the isShowSpashVideo string. On the video path,
 * ExoPlayer state callbacks drive each step; on the static path, a single delayed task does. Both
 * paths end in the same agreement step, which reads a stored "sdk_protocol" flag once at start
 * and, on acceptance, may write it back so that later launches skip the dialog. The notch height
 * is also measured into the shared SDK config, where WebBrowser reads it.
 */
package com.lanbero.gamesdk.common;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.lanbero.gamesdk.common.config.SDKConfig;
import com.lanbero.gamesdk.common.utils.SpannableAgreeDialog;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.gamesdk.common.utils.notchtools.NotchTools;

public class LaunchActivity extends Activity {
    /**
     * Created only when the agreement is needed; the click handler dismisses it through this
     * field.
     */
    private SpannableAgreeDialog spannableAgreeDialog = null;
    private PlayerView launch_video;
    private SimpleExoPlayer player;
    /**
     * One preferences file holds the agreement flag, and getBoolean and putBoolean both open it by
     * this name.
     */
    private String PREFERENCE_NAME = "XY_SP_CONFIG_FILE";
    /**
     * Set once the orientation has been locked in onCreate.
     */
    private boolean isInitialOrientationSet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 分自动横屏和自动竖屏实现闪屏页方向锁定
        int screenOrientation = getResources().getConfiguration().orientation;
        // Locks the screen to the orientation in use at start, so a landscape launch stays
        // landscape for the whole splash even if the device is turned. Any configuration other
        // than landscape takes the portrait branch.
        if (!isInitialOrientationSet) {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Log.d("launch_dev", "横屏启动，固定为横屏");
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Log.d("launch_dev", "竖屏启动，固定为竖屏");
            }
            isInitialOrientationSet = true;
        }
        // Full-screen mode and hidden navigation buttons are applied both before and after the
        // layout is inflated.
        AppSDK.getInstance().fullScreenForActivityOnCreate(LaunchActivity.this);
        Utils.hideVirtualButton(this);
        setContentView(R.layout.activity_launch);
        AppSDK.getInstance().fullScreenForActivityOnCreate(LaunchActivity.this);
        Utils.hideVirtualButton(this);

        ImageView launch_first_pic = findViewById(R.id.launch_first_pic);
        ImageView launch_second_pic = findViewById(R.id.launch_second_pic);
        launch_video = findViewById(R.id.launch_video);
        launch_video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        // The video view starts invisible; the video path makes it visible later, and the static
        // path removes it with GONE.
        launch_video.setVisibility(View.INVISIBLE);


        // Read once here and captured by the delayed tasks below. A missing key reads as false, so
        // a first launch shows the dialog.
        boolean isAgreed = getBoolean(this, "sdk_protocol");

        //计算刘海高度
        new Handler().postDelayed(() -> {
            // Runs 500 ms later on the main thread and stores this window's notch height in the
            // shared SDK config; WebBrowser adds a title bar margin only when this value is above
            // zero.
            AppSDK.getInstance().getAppSDKConfig().mNotchHeight = NotchTools.getFullScreenTools().getNotchHeight(getWindow());
            Log.i("launch_dev", "onCreate: " + AppSDK.getInstance().getAppSDKConfig().mNotchHeight);
        }, 500);

        // The video path runs only when the string resource equals exactly "1"; any other value
        // takes the static image branch.
        if ("1".equals(getString(R.string.isShowSpashVideo))) {
            // A nonzero configured id is used as is. Only a zero id leads to the aspect-ratio pick
            // below, and a designSize of zero skips that pick too.
            int second_pic_id = AppSDK.getInstance().getAppSDKConfig().secondPicId;
            if (second_pic_id == 0) {
                double designSize = AppSDK.getInstance().getAppSDKConfig().designSize;
                if (designSize != 0) {
                    // Example: a 1080 x 2340 screen gives a ratio of 0.4615, which is not greater
                    // than a designSize of 0.5625, so "big_h" is chosen. A 2340 x 1080 screen
                    // gives 2.1667 and picks "big_w".
                    int phoneWidth = Utils.getDisplayW(this);// 获取设备屏幕的宽(px)
                    int phoneHeight = Utils.getDisplayH(this);// 获取设备屏幕的高(px)

                    // 计算手机的宽高比
                    double phoneRatio = phoneWidth * 1.0 / phoneHeight;

                    // 根据宽高比来选择图片资源
                    if (phoneRatio > designSize) {
                        // 如果手机宽高比大于设计稿的宽高比，选择 "big_w"
                        second_pic_id = Utils.getResourceId(this, "big_w", "drawable");
                    } else {
                        // 否则选择 "big_h"
                        second_pic_id = Utils.getResourceId(this, "big_h", "drawable");
                    }
                }
            }
            // 如果动态获取的图片ID为0（表示没有找到资源），设置为默认图片
            final int finalSecondPicId = second_pic_id == 0 ? R.drawable.launch_studio : second_pic_id;
            // The second picture is set now but becomes visible only when the video ends.
            launch_second_pic.setImageResource(finalSecondPicId);
            // A 10 ms alpha change from 0.9 to 1.0 on the first picture, which shows the white
            // drawable while the video loads.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(launch_first_pic, "alpha", 0.9f, 1.0f);
            fadeIn.setDuration(10);
            fadeIn.start();
            launch_first_pic.setImageResource(R.drawable.launch_white);

            final String videoPath = "launch_video";

            // The video is the raw resource named launch_video, addressed by an android.resource
            // URI built from the package name and the numeric id.
            int resId = getResources().getIdentifier(videoPath, "raw", getPackageName()); // 获取视频资源的ID
            final Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/" + resId); // 构建视频文件的Uri
            player = new SimpleExoPlayer.Builder(this).build();
            launch_video.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
            launch_video.setPlayer(player);
            // The view is visible but fully transparent until the player reports ready, so the
            // white picture stays on screen in the meantime.
            launch_video.setAlpha(0f);
            MediaItem mediaItem = MediaItem.fromUri(videoUri);
            player.setMediaItem(mediaItem);
            launch_video.setVisibility(View.VISIBLE);
            // Player callbacks drive the rest of the video path. Ready shows the video and later
            // starts it, ended moves on to the agreement step, and an error is handled as ended.
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    //根据视频buffer状态进行判断
                    if (playbackState == ExoPlayer.STATE_READY) {
                        // 50 ms after ready, the video becomes opaque and the white picture is
                        // removed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launch_video.setAlpha(1.0f);
                                launch_first_pic.setVisibility(View.GONE);
                            }
                        }, 50);

                        // The player is prepared but not playing; playback starts only after
                        // launchDuringTime ms, so that value delays the video.
                        new Handler().postDelayed(() -> {
                            player.play();
                        }, AppSDK.getInstance().getAppSDKConfig().launchDuringTime);
                    }
                    // On completion the second picture is revealed, and 500 ms later the agreement
                    // step runs.
                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        Log.i("launch_dev", "onCompletion: ");
                        launch_second_pic.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Left before the agreement check: nothing more is shown.
                                if (isFinishing() || isDestroyed()) return;
                                //   sdk协议
                                if (isAgreed) {
                                    // Accepted in an earlier launch, so the app goes straight on.
                                    jumpToMain();
                                } else {
                                    // A single listener serves both dialog buttons and tells them
                                    // apart by view id.
                                    spannableAgreeDialog = new SpannableAgreeDialog(LaunchActivity.this, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Declining closes the splash without opening the main
                                            // activity.
                                            if (v.getId() == R.id.disagreeBtn) {
                                                LaunchActivity.this.finish();
                                                if (spannableAgreeDialog != null) {
                                                    spannableAgreeDialog.dismiss();
                                                }
                                            } else if (v.getId() == R.id.agreeBtn) {
                                                //使用用户传入的自定义协议继续游戏逻辑，SDK 不设置协议
                                                if (!AppSDK.getInstance().getAppSDKConfig().useCustomProtocol) {
                                                    // With a custom protocol the flag is never written,
                                                    // so isAgreed stays false and the dialog appears
                                                    // again on every launch.
                                                    putBoolean(LaunchActivity.this, "sdk_protocol", true);
                                                }
                                                if (spannableAgreeDialog != null) {
                                                    spannableAgreeDialog.dismiss();
                                                }
                                                // The app goes on after acceptance whether or not
                                                // the flag was stored.
                                                jumpToMain();

                                            }
                                        }
                                    });
                                    spannableAgreeDialog.show();
                                }
                            }
                        }, 500);

                    }
                }

                // A video that cannot be played goes on as if it had ended.
                @Override
                public void onPlayerError(PlaybackException error) {
                    onPlaybackStateChanged(ExoPlayer.STATE_ENDED);
                }
            });
            // prepare starts loading the media; the ready and ended states handled above are
            // reported only after this.
            player.prepare();
            // Normal speed and pitch.
            player.setPlaybackParameters(new PlaybackParameters(1f, 1f));
            launch_video.setBackgroundResource(R.color.white);
        } else {
            // Static path: only the first picture, with the launch drawable, is shown.
            launch_first_pic.setImageResource(R.drawable.launch);
            launch_second_pic.setVisibility(View.GONE);
            launch_video.setVisibility(View.GONE);
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(launch_first_pic, "alpha", 0.8f, 1.0f);
            fadeIn.setDuration(10);
            fadeIn.start();
            launch_first_pic.setImageResource(R.drawable.launch);
            // After 1500 ms, runs the same agreement step that ends the video path.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Left during the splash: nothing more is shown.
                    if (isFinishing() || isDestroyed()) return;
                    //   sdk协议
                    if (isAgreed) {
                        jumpToMain();
                    } else {
                        spannableAgreeDialog = new SpannableAgreeDialog(LaunchActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.getId() == R.id.disagreeBtn) {
                                    LaunchActivity.this.finish();
                                    if (spannableAgreeDialog != null) {
                                        spannableAgreeDialog.dismiss();
                                    }
                                } else if (v.getId() == R.id.agreeBtn) {
                                    //使用用户传入的自定义协议继续游戏逻辑，SDK 不设置协议
                                    if (!AppSDK.getInstance().getAppSDKConfig().useCustomProtocol) {
                                        putBoolean(LaunchActivity.this, "sdk_protocol", true);
                                    }
                                    if (spannableAgreeDialog != null) {
                                        spannableAgreeDialog.dismiss();
                                    }
                                    jumpToMain();

                                }
                            }
                        });
                        spannableAgreeDialog.show();
                    }
                }
            }, 1500);

        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the video path creates a player, hence the null check; release frees it when the
        // activity goes away.
        if (player != null)
            player.release();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Navigation buttons are hidden again on resume and on every focus change, since the
        // system can bring them back.
        Utils.hideVirtualButton(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
        Utils.hideVirtualButton(this);
    }

    private boolean getBoolean(Context context, String key) {
        // A key that was never written reads as false.
        return getBoolean(context, key, false);
    }

    private boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    private boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    private void jumpToMain() {

        // Without a registered main activity class nothing happens and the splash stays open. The
        // fade transition is set after finish so that it applies to this exit.
        if (SDKConfig.activityClass != null) {
            Intent intent = new Intent(LaunchActivity.this, SDKConfig.activityClass);
            startActivity(intent);
            this.finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

}
