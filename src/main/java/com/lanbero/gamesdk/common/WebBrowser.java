/*
 * Shows a web page, passed as the "url" extra, in a WebView under a title bar, and keeps the bar's
 * title in step with the page. Back presses first walk the page history and close the activity
 * only when none is left. Links with non-http schemes are handed to other apps, while http and
 * https links load in place. An upload request from the page goes through
 * openFileChooserImplForAndroid, then the gallery result in onActivityResult and, if needed, a
 * read-permission prompt in onRequestPermissionsResult; mUploadFile, mResult and noPermission
 * carry its state between these steps. Downloads are copied on a background thread into the app
 * cache, possibly after a storage-permission prompt whose follow-up waits in pendingDownload.
 */
package com.lanbero.gamesdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.lanbero.gamesdk.common.utils.HybridityUtils;
import com.lanbero.gamesdk.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 1.浏览器模块提供给cp的调用，有两个区域，标题栏区域，webview区域
 */
public class WebBrowser extends Activity {

    private WebView webView = null;
    private ImageView backView;
    private TextView titleText;
    /**
     * The back arrow behaves like the back key: it steps back in the page history when there is
     * one and otherwise closes the activity.
     */
    private final View.OnClickListener clickListener = v -> {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);
        // config状态栏颜色，布局背景图
        AppSDK.getInstance().fullScreenForActivityOnCreate(this);

        // The title bar gets a top margin only when LaunchActivity stored a notch height above
        // zero.
        LinearLayout titleBar = findViewById(R.id.include);
        webView = findViewById(R.id.webView);

        // 分自动横屏和自动竖屏实现第三方网页适配刘海屏和横竖屏
        if(AppSDK.getInstance().getAppSDKConfig().mNotchHeight > 0){
            adaptLayoutForOrientation(titleBar, webView);
        }

        // The chrome client forwards console messages to the SDK log, copies non-empty titles into
        // the title bar and routes file uploads.
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                com.lanbero.gamesdk.common.logs.Log.i("message", "onConsoleMessage: " + Utils.objectToJson(consoleMessage));
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.d("WebBrowser", "newProgress：" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.d("WebBrowser", "标题：" + title);
                // Empty titles leave the current text. titleText is assigned later in onCreate,
                // hence the null check.
                if (!TextUtils.isEmpty(title)) {
                    // 替换标题栏标题内容
                    if (null != titleText) {
                        titleText.setText(title);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid(filePathCallback);
                // Returning true tells the WebView that the request is handled; the page receives
                // its answer later through filePathCallback.
                return true;
            }
        });

        webView.getSettings().setAllowFileAccess(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d("WebBrowser", "finish");
                // The title is read again when a page finishes loading, so the bar also updates
                // for titles not delivered through onReceivedTitle.
                String title = view.getTitle();
                if (TextUtils.isEmpty(title)) {
                    return;
                }
                // 替换标题栏标题内容
                if (null != titleText) {
                    titleText.setText(title);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WebBrowser", "start");

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL not starting with "http" (https is covered too) is sent to another app,
                // for example a tel: or mailto: link. Clearing component and selector leaves only
                // the URI and the browsable category to choose the target. If no app can open it,
                // startActivity throws and a toast is shown.
                if (!url.startsWith("http")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(WebBrowser.this, "未安装应用", Toast.LENGTH_SHORT).show();

                    }
                    return true;
                }
                // http and https URLs load in this same WebView, and returning true stops the
                // WebView from handling the navigation itself.
                view.loadUrl(url);
                return true;
            }

        });

        // The page gets JavaScript and DOM storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setSupportZoom(true);//支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true);//设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webSettings.setAllowFileAccess(false); //设置不可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

        String url = getIntent().getStringExtra("url");
        // Without a "url" extra nothing is loaded.
        if (url != null) {
            webView.loadUrl(url);
        }
        backView = findViewById(R.id.backImg);
        backView.setVisibility(View.VISIBLE);
        titleText = findViewById(R.id.titleText);

        backView.setOnClickListener(clickListener);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // 检查是否有存储空间的写入权限
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 请求存储空间的写入权限
                    // The download starts once the prompt is answered.
                    pendingDownload = () -> downloadFileToCache(url, contentDisposition);
                    // Request code 1001 is matched in onRequestPermissionsResult, which runs
                    // pendingDownload.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1001);
                } else {
                    // 权限已经被授予，执行下载操作
                    downloadFileToCache(url, contentDisposition);
                }
            }
        });
    }

    // 横竖屏适配方法
    private void adaptLayoutForOrientation(LinearLayout titleBar, WebView webView) {
        int currentOrientation = getResources().getConfiguration().orientation;
        // In portrait the title bar's top margin equals the stored notch height, for example 80
        // px; in any other orientation it is 0.
        int notchHeight = AppSDK.getInstance().getAppSDKConfig().mNotchHeight;
        
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏模式：设置marginTop = 刘海高度
            setMarginTop(titleBar, notchHeight);
            Log.d("WebBrowser", "竖屏模式：已设置marginTop = " + notchHeight);
        } else {
            // 横屏模式：不设置marginTop，让布局自然适配
            setMarginTop(titleBar, 0);
            Log.d("WebBrowser", "横屏模式：不设置marginTop");
        }
        
        // 监听方向变化
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // Each call registers its own layout listener, which compares against the orientation
            // seen at that call; on a change, the listener applies the margin again by calling
            // this method.
            int newOrientation = getResources().getConfiguration().orientation;
            if (newOrientation != currentOrientation) {
                adaptLayoutForOrientation(titleBar, webView);
            }
        });
    }
    
    // 安全设置marginTop的工具方法
    private void setMarginTop(View view, int marginTop) {
        // A null view is ignored, and any exception, for example from missing layout params, is
        // logged instead of thrown.
        if (view != null) {
            try {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    marginParams.topMargin = marginTop;
                    view.setLayoutParams(marginParams);
                } else {
                    // 如果不是MarginLayoutParams，创建新的布局参数
                    ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(
                        params.width, params.height);
                    // The replacement params keep the old width and height, and only the top
                    // margin is set.
                    newParams.topMargin = marginTop;
                    view.setLayoutParams(newParams);
                }
            } catch (Exception e) {
                Log.e("WebBrowser", "设置marginTop失败: " + e.getMessage());
            }
        }
    }


    /**
     * Request codes 9977 (gallery), 9978 (read permission) and 1001 (download storage) keep the
     * result callbacks apart.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 9977;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed while page history exists; otherwise the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Uri pickedUri = null;
        // A cancelled pick or missing data leaves pickedUri null, and the page then receives an
        // empty array.
        if (data != null && resultCode == Activity.RESULT_OK) {
            pickedUri = data.getData();
        }
        // mResult is stored for any request code, so the permission callback can deliver it later.
        mResult = pickedUri;

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // HybridityUtils decides from the picked URI whether reading it needs the read
            // permission. If it does, delivery waits for onRequestPermissionsResult with code
            // 9978.
            pickImageUri = HybridityUtils.getPickImageResultUri(this, data);
            boolean needReadPermission = HybridityUtils.isReadExternalStoragePermissionsRequired(this, pickImageUri);
            if (needReadPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                if (mResult != null) {
                    mUploadFile.onReceiveValue(new Uri[]{mResult});
                } else {
                    mUploadFile.onReceiveValue(new Uri[]{});
                }
            }
        }
    }

    /**
     * Callback of the current upload request, set in openFileChooserImplForAndroid and answered in
     * one of the result methods.
     */
    private ValueCallback<Uri[]> mUploadFile;
    private Uri mResult;
    private Uri pickImageUri;
    private static final int PICK_IMAGE_PERMISSIONS_REQUEST_CODE = 9978;
    /**
     * Set after the read permission is denied and never reset.
     */
    private boolean noPermission;
    /**
     * Download deferred until the storage prompt is answered.
     */
    private Runnable pendingDownload;

    /**
     * On grant, the stored mResult, or an empty array, is delivered to the page. On denial, the
     * page gets an empty array, noPermission is set, and every later chooser request for this
     * activity's lifetime is answered with none. A download waits for this answer, whatever it is.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PICK_IMAGE_PERMISSIONS_REQUEST_CODE:
                // Checks the current permission state directly instead of reading grantResults.
                int readPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                if (readPermission == PackageManager.PERMISSION_GRANTED) {
                    mUploadFile.onReceiveValue(mResult == null ? new Uri[]{} : new Uri[]{mResult}); // 授权成功打开选择图片的界面
                } else {
                    noPermission = true;
                    mUploadFile.onReceiveValue(new Uri[]{});
                    Toast.makeText(this, "没有读取外部存储权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1001:
                // The file goes to this app's own cache, which needs no storage permission (and
                // recent Android never grants it), so a denial does not stop it.
                pendingDownload.run();
                break;
        }
    }

    /**
     * Answers the page through valueCallback right away when noPermission is set or the manifest
     * lacks the permission; otherwise the answer comes after the gallery returns.
     */
    public void openFileChooserImplForAndroid(ValueCallback<Uri[]> valueCallback) {
        if (noPermission) {
            valueCallback.onReceiveValue(new Uri[]{});
            Toast.makeText(this, "请到设置中添加读取外部存储读取权限", Toast.LENGTH_SHORT).show();
            return;
        }
        mUploadFile = valueCallback;
        // The gallery opens only when the manifest declares READ_EXTERNAL_STORAGE; otherwise the
        // page is answered with no file and a chooser is never started.
        if (HybridityUtils.hasPermissionInManifest(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = HybridityUtils.getGalleryIntent();
            startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
        } else {
            mUploadFile.onReceiveValue(new Uri[]{});
            Toast.makeText(this, "NO READ_EXTERNAL_STORAGE", Toast.LENGTH_SHORT).show();
        }
    }

    private void downloadFileToCache(String urlString, String contentDisposition) {
        // Network I/O runs on a separate thread, since Android does not allow it on the main
        // thread; toasts go back to the UI thread through runOnUiThread.
        new Thread(() -> {
            try {
                // guessFileName derives the name from Content-Disposition or from the URL; for
                // example, a URL ending in /files/report.pdf with no disposition gives report.pdf.
                String fileName = URLUtil.guessFileName(urlString, contentDisposition, null);
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // Any status other than 200 saves nothing and shows no message, and the connection
                // is then closed.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    File cacheDir = getCacheDir();  // 获取缓存目录
                    File outputFile = new File(cacheDir, fileName);
                    // A cached file with the same name is deleted first, so a repeated download
                    // replaces it.
                    if (outputFile.isFile()) {
                        outputFile.delete();
                    }
                    FileOutputStream outputStream = new FileOutputStream(outputFile);
                    // Copied in 1 KiB chunks until read returns -1; both streams are closed
                    // also when the copy fails.
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    try {
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        outputStream.close();
                        inputStream.close();
                    }

                    // 文件下载成功
                    runOnUiThread(() -> Toast.makeText(WebBrowser.this, "File downloaded to cache: " + outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show());
                }
                connection.disconnect();
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, is printed and reported
                // with a short toast.
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(WebBrowser.this, "Download failed!", Toast.LENGTH_SHORT).show());
            }
        }).start();
    }
}
