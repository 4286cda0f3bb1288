/*
 * Receives the HTTP response for one APK download started by UpdateManger, streams the body into
 * the .tmp file and hands results back on the main thread. It reads downloadedBytes, set before
 * the request, to choose between a fresh write and appending after a ranged resume, and it writes
 * totalBytes for progress. The copy loop checks isPaused between chunks, so a pause leaves a
 * partial .tmp for the next request. When the whole body arrives it clears the flags, renames .tmp
 * to the target name, deletes the .version marker and calls installApk. Every failure goes to
 * actionError.
 */
package com.lanbero.gamesdk.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp calls these methods on its own worker thread, so every call that touches the dialog or
 * the update flow is posted to the main looper.
 */
class DownloadCallback implements Callback {
    final UpdateManger updateManager;
    /**
     * The .tmp file of the current download; it is renamed on completion and kept when paused.
     */
    final File tempFile;

    DownloadCallback(UpdateManger updateManager, File file) {
        this.updateManager = updateManager;
        this.tempFile = file;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("devuser", "OkHttp下载失败: " + e.getMessage());
        // A paused download reports no error, so pausing never starts the retry path in
        // actionError.
        if (!updateManager.isPaused.get()) {
            new Handler(Looper.getMainLooper()).post(() -> updateManager.actionError("下载失败: " + e.getMessage()));
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body == null) {
                    new Handler(Looper.getMainLooper()).post(() -> updateManager.actionError("下载失败: 响应体为空"));
                    return;
                }

                // contentLength() is -1 when the server sends no length. Clamping it to 0 makes
                // the total just the resumed offset, or 0, and with a total of 0 the progress step
                // below is skipped.
                long fileLength = body.contentLength();
                if (fileLength < 0) fileLength = 0;

                // 如果是断点续传，需要在已下载的基础上继续
                long actualTotalBytes;
                long startPosition = updateManager.downloadedBytes.get();
                // For a ranged request the body holds only the remaining bytes, so the total adds
                // the offset. With 4,000,000 bytes on disk and a 6,000,000 byte body, the total
                // becomes 10,000,000.
                if (startPosition > 0) {
                    // 断点续传：总大小 = 已下载 + 剩余需要下载的
                    actualTotalBytes = startPosition + fileLength;
                    updateManager.totalBytes.set(actualTotalBytes);
                    Log.i("devuser", "断点续传，调整总大小: " + actualTotalBytes + " (已下载: " + startPosition + " + 剩余: " + fileLength + ")");
                } else {
                    // 新下载：总大小就是文件大小
                    updateManager.totalBytes.set(fileLength);
                }

                // 如果是断点续传，以追加模式写入
                boolean append = startPosition > 0;
                // Append mode keeps the bytes already on disk when resuming; a fresh download
                // truncates the file.
                FileOutputStream fos = new FileOutputStream(tempFile, append);
                BufferedOutputStream bos = new BufferedOutputStream(fos, UpdateManger.DOWNLOAD_BUFFER_SIZE);
                InputStream is = body.byteStream();
                BufferedInputStream bis = new BufferedInputStream(is, UpdateManger.DOWNLOAD_BUFFER_SIZE);

                byte[] buffer = new byte[UpdateManger.DOWNLOAD_BUFFER_SIZE];
                long lastProgressUpdate = System.currentTimeMillis();

                Log.i("devuser", "开始下载，文件大小: " + tempFile.length() + ", 目标大小: " + updateManager.totalBytes.get() + ", 缓冲区: 262144 bytes (256KB)");

                // Closed also when a read fails, so the bytes received stay in the file.
                try {
                    // fileLength is reused as the count of bytes just read. The loop stops at end
                    // of stream, or when isPaused is seen after a read, which is how pauseDownload
                    // and stopDownload end a transfer.
                    while ((fileLength = bis.read(buffer)) != -1 && !updateManager.isPaused.get()) {
                        bos.write(buffer, 0, (int) fileLength);
                        // startPosition now counts every byte in the file, resumed offset
                        // included.
                        startPosition += fileLength;

                        // 更新进度
                        long currentTime = System.currentTimeMillis();
                        // Progress is posted at most once per PROGRESS_UPDATE_INTERVAL, and only
                        // when a total is known, which also keeps the division below from dividing
                        // by zero.
                        if (updateManager.totalBytes.get() > 0 && (currentTime - lastProgressUpdate) > UpdateManger.PROGRESS_UPDATE_INTERVAL) { // 每秒更新一次
                            // Continuing the example, 5,000,000 of 10,000,000 bytes gives
                            // 5,000,000 * 100 / 10,000,000 = 50; the long arithmetic keeps the
                            // product from overflowing.
                            final int progress = (int) (startPosition * 100 / updateManager.totalBytes.get());
                            // The length on disk can trail startPosition, because bos may still
                            // hold bytes it has not flushed.
                            final long downloadTotalBytes = tempFile.length();
                            final long downloadedBytes = startPosition;
                            final long currentFileLength = fileLength;
                            new Handler(Looper.getMainLooper()).post(() -> notifyProgress(DownloadCallback.this, progress, downloadTotalBytes, downloadedBytes, currentFileLength));
                            lastProgressUpdate = currentTime;
                        }
                    }
                } finally {
                    bis.close();
                    bos.close();
                    fos.close();
                }

                // A paused transfer returns here with isDownloading still true and the partial
                // .tmp intact, so resumeDownload can request the rest with a Range header.
                if (updateManager.isPaused.get()) {
                    Log.i("devuser", "下载被暂停");
                    return; // 暂停时不进行后续处理
                }

                Log.i("devuser", "下载完成，最终文件大小: " + tempFile.length());

                // 下载完成，重命名文件
                updateManager.isDownloading.set(false);
                updateManager.isPaused.set(false);
                // 下载成功，重置重试计数
                updateManager.retryCount.set(0);
                // Renaming and installing run on the main thread after the streams above are
                // closed, so the whole file is on disk by then.
                new Handler(Looper.getMainLooper()).post(() -> {
                    updateManager.mUpdateDialog.updateDownloadProgress(tempFile.length(), updateManager.totalBytes.get());
                    File targetFile = new File(updateManager.currentDownloadDir + updateManager.currentSaveFile);

                    // 将临时文件重命名为安装包
                    if (tempFile.renameTo(targetFile)) {
                        Log.i("devuser", "文件已重命名: " + targetFile.getPath());
                        // 清理版本文件
                        File versionFile = new File(updateManager.currentDownloadDir + updateManager.currentSaveFile + ".version");
                        // The .version marker only matters for resuming a .tmp, so it is dropped
                        // once the package is complete.
                        if (versionFile.exists()) {
                            versionFile.delete();
                        }
                        updateManager.installApk(targetFile);
                    } else {
                        Log.e("devuser", "文件重命名失败");
                        updateManager.actionError("文件保存失败");
                    }
                });

            } else {
                // Any status outside 2xx ends in actionError with the status code.
                new Handler(Looper.getMainLooper()).post(() -> updateManager.actionError("下载失败: 服务器响应错误: " + response.code()));
            }

        } catch (Exception e) {
            // Errors that happen while paused are only logged; all other errors go to actionError.
            Log.e("devuser", "下载处理异常: " + e.getMessage());
            if (!updateManager.isPaused.get()) {
                new Handler(Looper.getMainLooper()).post(() -> updateManager.actionError("下载失败: " + e.getMessage()));
            }
        } finally {
            // Closing the response in finally also covers the early returns for an empty body and
            // for a pause.
            response.close();
        }
    }

    /**
     * Runs on the main thread. It stores the percentage used by the pause and resume logs and
     * refreshes the dialog with the bytes on disk; hudLock is held while mUpdateDialog is read.
     */
    private static void notifyProgress(DownloadCallback download, int progress, long downloadTotalBytes, long downloadedBytes, long currentFileLength) {
        download.updateManager.currentProgress.set(progress);
        synchronized (UpdateManger.hudLock) {
            if (download.updateManager.mUpdateDialog != null) {
                download.updateManager.mUpdateDialog.updateDownloadProgress(downloadTotalBytes, download.updateManager.totalBytes.get());
            }
        }
        Log.i("devuser", "下载进度: " + download.updateManager.currentProgress.get() + "%, 已下载: " + downloadedBytes + "/" + download.updateManager.totalBytes.get() +
                " (本次: " + currentFileLength + ", 文件大小: " + downloadTotalBytes + ")");
    }
}
