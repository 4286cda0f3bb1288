/*
 * Drives an in-app update from the data carried by an Action: it shows a dialog, and on
 * confirmation either downloads the APK into the cache directory or opens an external link.
 * downloadFile fixes the URL, file name, MD5 and directory. startDownload then either installs an
 * existing package, resumes a .tmp whose .version marker matches the current version id, or starts
 * over, and startOkHttpDownload sends the request that DownloadCallback handles. The atomic flags
 * isDownloading and isPaused, plus downloadedBytes and totalBytes, are shared with that callback
 * across the OkHttp thread and the main thread. Failures go through actionError, which reports the
 * step for optional updates and schedules up to three delayed retries for the rest.
 */
package com.lanbero.gamesdk.common.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.beans.UpdateInfoDate;
import com.lanbero.gamesdk.common.network.EasyConfig;
import com.lanbero.gamesdk.common.network.annotation.HttpHeader;
import com.lanbero.gamesdk.common.network.config.IRequestApi;
import com.lanbero.gamesdk.common.network.config.IRequestInterceptor;
import com.lanbero.gamesdk.common.network.model.HttpHeaders;
import com.lanbero.gamesdk.common.network.model.HttpParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UpdateManger {
    /**
     * Upgrade method value handled as optional: the dialog gets a cancel button, and failures are
     * reported to the caller instead of retried.
     */
    private final int SELECT_UPDATE = 1;
    private final int MUST_UPDATE = 2;
    /**
     * Limit on how often an already finished package is offered for install before it is deleted
     * and downloaded again; installCount counts those offers starting at 1.
     */
    private final int INSTALL_COUNT = 3;
    private int installCount = 1;
    private final String CANCEL = "CANCEL";
    private String currentDownloadUrl;
    /**
     * File name of the package inside currentDownloadDir; the .tmp and .version files add a suffix
     * to it.
     */
    String currentSaveFile;
    /**
     * Expected MD5 hex string taken from the action; null or empty turns off the check in
     * installApk.
     */
    private String currentMd5;
    /**
     * Ends with a slash, because paths are built by plain concatenation with currentSaveFile.
     */
    String currentDownloadDir;
    /**
     * True from the moment downloadFile or retryDownload claims the download until it installs,
     * fails for good or is stopped; compareAndSet on it rejects duplicate starts.
     */
    final AtomicBoolean isDownloading = new AtomicBoolean(false);
    /**
     * DownloadCallback checks this between chunks; setting it ends the running transfer while
     * keeping the .tmp file.
     */
    final AtomicBoolean isPaused = new AtomicBoolean(false);
    final AtomicInteger currentProgress = new AtomicInteger(0);
    /**
     * Byte offset the next request resumes from. startDownload takes it from the .tmp length, and
     * it is sent as a Range header.
     */
    final AtomicLong downloadedBytes = new AtomicLong(0);
    final AtomicLong totalBytes = new AtomicLong(0);
    /**
     * Hash-based id of the current update, written to the .version file so that a later start can
     * tell whether a .tmp belongs to the same package.
     */
    private String currentVersion;
    /**
     * Failed attempts since the last success or reset; handleRetry stops retrying once it passes
     * MAX_RETRY_COUNT.
     */
    final AtomicInteger retryCount = new AtomicInteger(0);
    private static final int MAX_RETRY_COUNT = 3;
    private static final int RETRY_DELAY_MS = 5000;
    /**
     * Retries run on the main looper after RETRY_DELAY_MS; retryRunnable keeps the pending one so
     * that it can be cancelled.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper());
    private Runnable retryRunnable;
    /**
     * Set once installApk launches the installer; onResume then asks the dialog to offer the
     * install again.
     */
    private boolean downloadSuccess = false;


    // 下载参数配置
    static final int DOWNLOAD_BUFFER_SIZE = 256 * 1024; // 缓冲区256KB
    static final int PROGRESS_UPDATE_INTERVAL = 1000; // 进度更新间隔1000ms
    private static final int SPEED_UPDATE_INTERVAL = 2000; // 速度更新间隔2000ms

    /**
     * Static lock, held while the progress callback reads mUpdateDialog.
     */
    static final Object hudLock = new Object();
    UpdateDialog mUpdateDialog;
    private UpdateInfoDate updateInfoDate;
    private Action mAct;

    public UpdateManger(Action action) {
        this.mAct = action;
        // Most methods use updateInfoDate without a null check; only actionError and
        // generateVersionId handle it being absent from the extra.
        this.updateInfoDate = (UpdateInfoDate) mAct.extra.get("updateInfoDate");
        currentVersion = generateVersionId();
    }

    /**
     * 处理更新流程中的错误或取消
     */
    final void actionError(String msg) {
        // Nothing happens when updateInfoDate is null. For method 1, the step is reported to the
        // caller and a download is stopped only when msg is CANCEL; every other method goes to
        // handleRetry.
        Log.i("devuser", "actionError: " + msg);
        if (updateInfoDate != null) {
            if (updateInfoDate.getUpgradeMethod() == SELECT_UPDATE){
                updateStepSuccess(8);
                if (msg.equals(CANCEL)){
                    Toast.makeText(AppSDK.getInstance().getActContext(), "取消更新", Toast.LENGTH_SHORT).show();
                    stopDownload();
                }
            }else{
                // 下载失败后进行重试
                handleRetry(msg);
            }
        }
    }

    /**
     * 清理旧的缓存文件
     */
    private synchronized void clearOldCacheFiles() {
        // Deletes every .tmp and .version file in the download directory, plus the finished
        // package, so caches of other versions go too. downloadSuccess is cleared because the
        // package may be gone; errors are only logged.
        try {
            File downloadDir = new File(currentDownloadDir);
            if (downloadDir.exists()) {
                File[] files = downloadDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // 清理.tmp文件、.version文件和已下载的安装包
                        if (file.getName().endsWith(".tmp") || file.getName().endsWith(".version") || file.getName().equals(currentSaveFile)) {
                            boolean deleted = file.delete();
                            downloadSuccess = false;
                            Log.i("devuser", "删除旧缓存文件: " + file.getName() + " -> " + deleted);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("devuser", "清理旧缓存文件失败: " + e.getMessage());
        }
    }

    private String generateRandomString() {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        int len = 12;
        StringBuilder sb = new StringBuilder();
        char[] chars = alphabet.toCharArray();
        int count = chars.length;
        for (int i = 0; i < len; i++) {
            double number = Math.random();
            // Math.random() lies in [0,1), so the index is always 0..61 for the 62-character
            // alphabet; the result has 12 characters.
            int index = (int) Math.floor(number * count);
            char curChar = chars[index];
            sb.append(curChar);
        }
        return sb.toString();
    }

    /**
     * Six date digits in GMT+8 followed by 12 random characters, 18 in all, used as the session id
     * of the deep link.
     */
    private String generateSessionId() {
        DateFormat format = new SimpleDateFormat("yyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date()) + generateRandomString();
    }

    /**
     * 生成版本标识，用于检测文件是否发生变化
     */
    private String generateVersionId() {
        // 基于关键参数生成版本标识
        if (updateInfoDate != null) {
            // The hashCode of version name, code and link stays the same across launches for the
            // same update, so a matching .version file means the .tmp belongs to this package.
            return String.valueOf((updateInfoDate.getVersionName() + "_" + updateInfoDate.getVersionCode() + "_" + updateInfoDate.getLink()).hashCode());
        }
        // Without update data the id is the current time, which will not match a marker written
        // earlier.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 处理下载失败重试逻辑
     */
    private void handleRetry(String errorMsg) {
        // With MAX_RETRY_COUNT at 3, failures 1, 2 and 3 each schedule one retry 5 seconds later.
        // The fourth failure takes the else branch, resets the count to 0 and clears both flags,
        // so the next attempt must be started again by the user.
        int currentRetry = retryCount.incrementAndGet();
        Log.i("devuser", "下载失败，当前重试次数: " + currentRetry + "/" + MAX_RETRY_COUNT + ", 错误信息: " + errorMsg);

        if (currentRetry <= MAX_RETRY_COUNT) {
            Log.i("devuser", "将在 " + (RETRY_DELAY_MS / 1000) + " 秒后进行第 " + currentRetry + " 次重试");

            // 取消之前的重试任务
            if (retryRunnable != null) {
                // Only one retry is pending at a time; a newer failure replaces the one already
                // scheduled.
                retryHandler.removeCallbacks(retryRunnable);
            }

            // 创建新的重试任务
            retryRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("devuser", "开始第 " + currentRetry + " 次重试下载");
                    // 重置下载状态
                    isDownloading.set(false);
                    isPaused.set(false);
                    // 开始重试下载
                    retryDownload();
                }
            };

            // 延迟5秒后执行重试
            retryHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);

            // 显示提示信息
            Toast.makeText(AppSDK.getInstance().getActContext(), "下载失败，将在 " + (RETRY_DELAY_MS / 1000) + " 秒后重试 (" + currentRetry + "/" + MAX_RETRY_COUNT + ")", Toast.LENGTH_LONG).show();
        } else {
            Log.e("devuser", "重试次数已用完，下载最终失败");
            // 清理重试任务
            if (retryRunnable != null) {
                retryHandler.removeCallbacks(retryRunnable);
                retryRunnable = null;
            }
            // 重置重试计数
            retryCount.set(0);
            // 显示最终失败提示
            Toast.makeText(AppSDK.getInstance().getActContext(), "下载失败，请检查网络连接后重试", Toast.LENGTH_LONG).show();
            // 更新UI状态
            isDownloading.set(false);
            isPaused.set(false);
        }
    }

    /**
     * 读取文件内容
     */
    private synchronized String readFileContent(String filePath) {
        // Lines are joined with no separator. A missing file or any read error returns null, which
        // never equals currentVersion, so startDownload then discards the cache.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            StringBuilder content = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
            reader.close();
            return content.toString();
        } catch (Exception e) {
            Log.e("devuser", "读取文件失败: " + e.getMessage());
            return null;
        }
    }

    /**
     * 重试下载（不清理缓存，保持断点续传能力）
     */
    private synchronized void retryDownload() {
        // 检查是否已经在下载中
        if (!isDownloading.compareAndSet(false, true)) {
            Log.i("devuser", "下载已在进行中，忽略重复请求");
            return;
        }

        // Unlike downloadFile, it keeps the URL, paths, MD5 and cache, so startDownload can resume
        // from the .tmp length.
        Log.i("devuser", "开始重试下载，当前重试次数: " + retryCount.get());

        // 开始下载（不清理缓存，支持断点续传）
        startDownload();
    }

    private void skipWeb(Action action) {
        try {
            // For an optional update the caller is told through actionError before leaving; the
            // empty message skips the cancel branch there.
            if (updateInfoDate.getUpgradeMethod() == SELECT_UPDATE){
                actionError("");
            }
            // A jump link containing this marker, with an app id configured, opens a deep link
            // built from that id and a new session id. Otherwise, or if launching it throws, the
            // link itself is opened.
            if (updateInfoDate.getJumpLink().contains("taptap")){
                try{
                    // TapTap平台处理
                    if (!TextUtils.isEmpty(AppSDK.getInstance().getAppSDKConfig().TapTapAPPID)){
                        String sessionId = generateSessionId();
                        String uriStr = String.format("taptap://taptap.com/app?app_id=%s&opener=TapSDK&open_feat=toUpdate&open_mch=coop&sess_id=%s",AppSDK.getInstance().getAppSDKConfig().TapTapAPPID, sessionId);
                        Uri uri = Uri.parse(uriStr);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        AppSDK.getInstance().actContext.startActivity(intent);
                    }else{
                        skipWebUseUri();

                    }
                }catch (Exception e){
                    skipWebUseUri();
                }

            }else{
                skipWebUseUri();
            }

        } catch (Exception e) {
            // Any other failure, such as no activity able to open the link, ends in a short toast.
            Toast.makeText(AppSDK.getInstance().getActContext(), "更新逻辑出现问题,请联系客服", Toast.LENGTH_SHORT).show();
        }

    }

    private void skipWebUseUri() {
        Uri uri = Uri.parse(updateInfoDate.getJumpLink());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        AppSDK.getInstance().actContext.startActivity(intent);
    }

    /**
     * 开始下载文件
     */
    private synchronized void startDownload() {
        // 准备保存文件
        File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
        File versionFile = new File(currentDownloadDir + currentSaveFile + ".version");
        File finalFile = new File(currentDownloadDir + currentSaveFile);
        // A finished package from an earlier run is installed instead of downloaded, up to
        // INSTALL_COUNT times. With installCount at 1, 2 and 3, each call posts an install after
        // 500 ms and increments the count; at 4 the cache is cleared, the count returns to 1 and a
        // fresh download follows.
        if (finalFile.exists() && finalFile.length() > 0){
            if (installCount <= INSTALL_COUNT){
                Toast.makeText(AppSDK.getInstance().getActContext(), "安装包已下载完成,即将跳转安装新版本", Toast.LENGTH_SHORT).show();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    installCount++;
                    installApk(finalFile);
                }, 500);
                return;

            }else{
                clearOldCacheFiles();
                installCount = 1;

            }
        }
        // 显示进度条
        mUpdateDialog.showProgressBar();

        // 版本验证
        if (tempFile.exists() && versionFile.exists()) {
            // A .tmp is resumed only when its .version marker holds the current id; the offset
            // then equals the bytes already on disk.
            try {
                String cachedVersion = readFileContent(versionFile.getAbsolutePath());
                if (!currentVersion.equals(cachedVersion)) {
                    Log.i("devuser", "版本不匹配，清理旧缓存文件");
                    Log.i("devuser", "旧版本: " + cachedVersion + ", 新版本: " + currentVersion);
                    clearOldCacheFiles();
                    downloadedBytes.set(0);
                } else {
                    downloadedBytes.set(tempFile.length());
                    Log.i("devuser", "版本匹配，继续下载，已下载字节数: " + downloadedBytes.get());
                }
            } catch (Exception e) {
                Log.e("devuser", "读取版本文件失败，清理缓存: " + e.getMessage());
                clearOldCacheFiles();
                downloadedBytes.set(0);
            }
        } else {
            // Without both files the download starts at byte 0, and the directory is created if
            // needed.
            downloadedBytes.set(0);
            // 确保下载目录存在
            File downloadDir = new File(currentDownloadDir);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
        }

        // 开始下载
        isPaused.set(false);


        // 保存版本信息
        try {
            // The marker is written before the request, so a .tmp left by a pause or an
            // interrupted run can be matched by the next start.
            writeFileContent(versionFile.getAbsolutePath(), currentVersion);
            Log.i("devuser", "版本信息已保存: " + currentVersion);
        } catch (Exception e) {
            Log.e("devuser", "保存版本信息失败: " + e.getMessage());
        }

        // 使用OkHttp下载方案
        startOkHttpDownload(tempFile);

    }

    /**
     * 请求权限callback
     */
    public void haveNoPermission() {
        // Routed through actionError like a download failure, so for methods other than 1 it
        // schedules a retry.
        actionError("没有安装权限");
    }

    /**
     * 安装apk
     */
    public void installApk(File file) {
        // A package that fails the MD5 check is deleted and handled as a failed download, so a
        // forced update fetches it again through handleRetry.
        if (!matchesMd5(file, currentMd5)) {
            Log.e("devuser", "安装包MD5校验失败: " + file.getName());
            file.delete();
            downloadSuccess = false;
            isDownloading.set(false);
            isPaused.set(false);
            actionError("安装包校验失败");
            return;
        }
        try {
            downloadSuccess = true;
            isDownloading.set(false);
            isPaused.set(false);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String applicationId = AppSDK.getInstance().getActContext().getApplication().getPackageName();
            // The content URI uses the authority packageName + ".fileProvider"; getUriForFile
            // throws IllegalArgumentException when no provider for that authority covers the file,
            // and that exception is caught below.
            Uri contentUri = FileProvider.getUriForFile(AppSDK.getInstance().getActContext(), applicationId + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            AppSDK.getInstance().getActContext().startActivity(intent);
        } catch (IllegalArgumentException e) {
            actionError("安装异常");
        }

    }

    /**
     * 校验文件MD5（未提供MD5时不校验）
     */
    private static boolean matchesMd5(File file, String expected) {
        // A null or empty expected value passes without reading the file.
        if (TextUtils.isEmpty(expected)) {
            return true;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            // Each digest byte becomes two lowercase hex digits; the comparison ignores case and
            // any spaces around the expected value.
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString().equalsIgnoreCase(expected.trim());
        } catch (Exception e) {
            Log.e("devuser", "计算MD5失败: " + e.getMessage());
            // An unreadable file counts as a mismatch.
            return false;
        }
    }

    /**
     * 清理资源（在页面销毁时调用）
     */
    public void onDestroy() {
        // 取消重试任务
        if (retryRunnable != null) {
            // Cancels only the pending retry; a transfer already running keeps going.
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        // 重置重试计数
        retryCount.set(0);
    }

    /**
     * 应用进入后台时暂停下载
     */
    public synchronized void onPause() {
        Log.i("devuser", "onPause: ");
        if (isDownloading.get() && !isPaused.get()) {
            Log.i("devuser", "应用进入后台，下载已暂停");
            pauseDownload();
        }
    }

    /**
     * 应用回到前台时恢复下载
     */
    public synchronized void onResume() {
        Log.i("devuser", "UpdateManger onResume 被调用，当前状态: isPaused=" + isPaused.get() + ", isDownloading=" + isDownloading.get());
        // Resumes only a download paused by pauseDownload. stopDownload clears isDownloading, so a
        // stopped download stays stopped.
        if (isPaused.get() && isDownloading.get()) {
            Log.i("devuser", "应用回到前台，下载已恢复");
            resumeDownload();
        }
        // After the installer was launched, returning to the app asks the dialog to offer
        // installation again.
        if (downloadSuccess) {
            if (mUpdateDialog != null) {
                mUpdateDialog.installRightNow();
            }
        }
    }

    /**
     * 暂停下载
     */
    public synchronized void pauseDownload() {
        if (isDownloading.get() && !isPaused.get()) {
            // Only sets the flag; DownloadCallback notices it after its current read and leaves
            // the partial file in place.
            isPaused.set(true);
            Log.i("devuser", "pauseDownload: 暂停下载");
            File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
            Log.i("devuser", "下载已暂停，已下载: " + tempFile.length() + "/" + totalBytes.get() + " (进度: " + currentProgress.get() + "%)");
        }
    }

    /**
     * 恢复下载
     */
    public synchronized void resumeDownload() {
        if (isPaused.get() && isDownloading.get()) {
            // Clearing the flag and calling startDownload sends a new request from the current
            // .tmp length; the marker check there decides whether that offset is kept.
            isPaused.set(false);
            // 继续下载
            File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
            Log.i("devuser", "恢复下载，从字节: " + tempFile.length() + " 开始，当前进度: " + currentProgress.get() + "%");
            // 重新启动下载
            startDownload();
        }
    }

    /**
     * 显示更新提示
     */
    public void showUpdateDialog() {
        // A new Action with the same action and tag carries the dialog settings, leaving the extra
        // of mAct untouched.
        Action action = new Action(mAct.action, mAct.tag);
        // 获取描述
        String message = updateInfoDate.getContent();
        // 获取标题
        String title = updateInfoDate.getTitle();
        if (TextUtils.isEmpty(message)) {
            message = "游戏有新版本，请更新？";
        }
        if (TextUtils.isEmpty(title)) {
            title = "更新提示";
        }
        Map extra = new HashMap();
        extra.put("message", message);
        extra.put("title", title);
        extra.put("action", true);
        extra.put("actionText", "确认更新");
        // 是否显示取消按钮
        extra.put("cancel",updateInfoDate.getUpgradeMethod() == SELECT_UPDATE);
        extra.put("closeState", updateInfoDate.getUpgradeMethod() == SELECT_UPDATE ? 2 : 3);
        action.extra = extra;
        mUpdateDialog = new UpdateDialog(AppSDK.getInstance().getActContext(), action, new ActionCallback() {
            @Override
            public void onActionCallback(Action act) {
                // Only the value "action" continues the update: type 1 downloads in the app, type
                // 2 with a non-empty jump link opens that link, and other combinations show a
                // toast. Any other value is handled as a cancel.
                if ("action".equals(SafeMap.transformTo(act.extra, "action", "action"))) {
                    if (updateInfoDate.getUpdateType() == 1) {
                        installProcess(act);
                    } else if (updateInfoDate.getUpdateType() == 2 && !updateInfoDate.getJumpLink().isEmpty()) {
                        skipWeb(act);
                    } else {
                        Toast.makeText(AppSDK.getInstance().getActContext(), "更新出现问题,请联系客服", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    actionError(CANCEL);
                }
            }
        });
        mUpdateDialog.show();

    }

    /**
     * 停止下载
     */
    public synchronized void stopDownload() {
        // Unlike pauseDownload it also clears isDownloading, so onResume will not restart it and
        // downloadFile can start over.
        if (isDownloading.get() && !isPaused.get()) {
            isPaused.set(true);
            isDownloading.set(false);

            Log.i("devuser", "pauseDownload: 暂停下载");
            File tempFile = new File(currentDownloadDir + currentSaveFile + ".tmp");
            Log.i("devuser", "下载已暂停，已下载: " + tempFile.length() + "/" + totalBytes.get() + " (进度: " + currentProgress.get() + "%)");
        }
    }

    /**
     * 安装进程
     */
    private void installProcess(Action act) {
        // The act parameter is not read; the download always uses mAct and updateInfoDate.
        downloadFile();
    }

    // 自定义Range拦截器
    public  static class RangeInterceptor implements IRequestInterceptor {
        private final long startByte;

        public RangeInterceptor(long startByte) {
            this.startByte = startByte;
        }

        @Override
        public void intercept(String url, String method, HttpParams httpParams, HttpHeaders httpHeaders) {
            // With offset 0 no header is added and the whole resource is requested; with offset
            // 1000 the header reads "bytes=1000-".
            if (startByte > 0) {
                // 断点续传支持
                httpHeaders.put("Range", "bytes=" + startByte + "-");
                Log.i("devuser", "拦截器添加Range头部: bytes=" + startByte + "-");
            }
        }
    }

    // 使用 IRequestApi 设置请求头部
    public static class DownloadApi implements IRequestApi {
        @HttpHeader
        private String Range; // 添加 Range 头部

        // 构造函数，支持动态设置 Range
        public DownloadApi(String range) {
            this.Range = range;
        }

        @Override
        public String getApi() {
            return "";
        }

    }


    /**
     * 使用OkHttp下载文件，遵循EasyConfig配置
     */
    private void startOkHttpDownload(File tempFile) {
        // 获取EasyConfig中配置的OkHttpClient
        OkHttpClient client = EasyConfig.getInstance().getClient();
        
        // 创建适合文件下载的客户端，配置超时时间和重试机制
        OkHttpClient.Builder builder = client.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)  // 连接超时30秒
                .readTimeout(60, TimeUnit.SECONDS)     // 读取超时60秒
                .writeTimeout(60, TimeUnit.SECONDS)    // 写入超时60秒
                .retryOnConnectionFailure(true);       // 启用自动重试

        // newBuilder keeps the shared client's connection pool, interceptors and other settings,
        // and overrides only the timeouts and retry flag for this download.
        OkHttpClient downloadClient = builder.build();

        // 创建请求，支持断点续传
        Request.Builder requestBuilder = new Request.Builder()
                .url(currentDownloadUrl)
                .addHeader("Accept-Encoding", "gzip, deflate")  // 支持压缩传输
                .addHeader("Connection", "keep-alive");         // 保持连接

        // The Range header asks for the rest of the file; DownloadCallback uses the same
        // downloadedBytes to choose append mode and to compute the total.
        long currentBytes = downloadedBytes.get();
        if (currentBytes > 0) {
            requestBuilder.addHeader("Range", "bytes=" + currentBytes + "-");
            Log.i("devuser", "添加Range头部: bytes=" + currentBytes + "-");
        }

        Request request = requestBuilder.build();
        
        // 添加日志
        com.lanbero.gamesdk.common.logs.Log.i("devuser", "startOkHttpDownload: 开始下载，URL: " + currentDownloadUrl);

        // enqueue returns at once; DownloadCallback handles the response on an OkHttp thread.
        downloadClient.newCall(request).enqueue(new DownloadCallback(this,tempFile));

        // 检查是否是断点续传
        if (downloadedBytes.get() > 0) {
            Log.i("devuser", "检测到断点续传，已下载: " + downloadedBytes.get() + " 字节");
        }
    }

    /**
     * 更新所属业务流程状态
     */
    private void updateStepSuccess(int step) {
        // Reports errCode 0 with the step to the caller; removing updateInfoDate from the shared
        // extra does not affect the object already held in the field.
        mAct.extra.put("update_step", step);
        mAct.extra.remove("updateInfoDate");
        mAct.meta = new Action.ActionMeta();
        mAct.meta.errCode = 0;
        ActionCenter.getInstance().responseActionToCaller(mAct);
    }


    /**
     * 写入内容到文件
     */
    private synchronized void writeFileContent(String filePath, String content) {
        // Overwrites the file and creates parent directories first. Errors are logged, not thrown,
        // so the caller's own catch block never sees them.
        try {
            File file = new File(filePath);
            File parentDir = file.getParentFile();

            if (parentDir != null && !parentDir.exists()) {
                parentDir.mkdirs();
            }
            Writer writer = new FileWriter(file);
            writer.write(content);
            writer.close();
        } catch (Exception e) {
            Log.e("devuser", "写入文件失败: " + e.getMessage());
        }
    }

    /**
     * 取消重试任务
     */
    public void cancelRetry() {
        // Like onDestroy, clears the pending retry and the count without stopping a running
        // transfer.
        if (retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
            retryRunnable = null;
        }
        retryCount.set(0);
        Log.i("devuser", "重试已取消");
    }
    /**
     * Entry point for an in-app download. It claims isDownloading, resets retries and fixes the
     * URL, file name, MD5 and directory that startDownload and installApk rely on, so those must
     * not run before it; the default file name is the version id plus ".apk".
     */
    public synchronized void downloadFile() {
        // 检查是否已经在下载中，避免重复请求
        if (!isDownloading.compareAndSet(false, true)) {
            Log.i("devuser", "下载已在进行中，忽略重复请求");
            return;
        }
        // 重置重试计数
        retryCount.set(0);
        Map extra = mAct.extra;
        currentDownloadUrl = updateInfoDate.getLink();
        currentSaveFile = SafeMap.transformTo(extra, "saveFile", generateVersionId() + ".apk");
        currentMd5 = SafeMap.transformTo(extra, "md5", null);
        // The package lives under the app cache directory; the trailing slash lets later paths be
        // built by concatenation.
        currentDownloadDir = AppSDK.getInstance().getActContext().getCacheDir().getAbsolutePath() + "/apkDownload/";
        // 开始下载
        startDownload();
    }
}
