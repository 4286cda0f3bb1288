/*
 * Tests the WebBrowser activity through Robolectric's WebView shadow. Each test opens it as the
 * game does, with a url extra, then drives the shadow's clients. The tests cover title and back
 * handling, links that leave the app, downloads into the cache folder, and the page's file input
 * with its storage permission request.
 */
package com.lanbero.gamesdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanbero.stub.FileEndpoints;
import com.lanbero.stub.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    private final HostRunner host = new HostRunner();
    private WebBrowser browser;
    private WebView webView;
    private ShadowWebView shadow;

    @After
    public void stop() {
        host.server.stop();
    }

    /** As the game's native code opens it. */
    private void open(String url) throws Exception {
        host.startGame();
        host.front().startActivity(new Intent(host.front(), WebBrowser.class).putExtra("url", url));
        host.settle(300);
        browser = (WebBrowser) host.front();
        webView = (WebView) browser.findViewById(R.id.webView);
        shadow = shadowOf(webView);
    }

    @Test
    public void itLoadsTheUrlShowsTheTitleAndGoesBackBeforeClosing() throws Exception {
        open("https://example.com/notice");
        assertEquals("https://example.com/notice", shadow.getLastLoadedUrl());
        TextView title = (TextView) browser.findViewById(R.id.titleText);
        shadow.getWebChromeClient().onReceivedTitle(webView, "活动公告");
        // An empty title does not replace the one already shown.
        shadow.getWebChromeClient().onReceivedTitle(webView, "");
        assertEquals("活动公告", title.getText().toString());

        shadow.setCanGoBack(true);
        // With page history, both the back image and the back key go back inside the page, for two
        // goBack calls in total, and the activity stays open.
        host.step("click backImg");
        assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(browser.isFinishing());

        shadow.setCanGoBack(false);
        // With no history, a back key press and release finishes the activity.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aNonHttpLinkGoesOutAsAViewIntentAndHttpStaysInside() throws Exception {
        open("https://example.com/");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A weixin: link is taken over and sent out as a browsable VIEW intent that carries the
        // link.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://dl/business"));
        Intent out = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " weixin://dl/business", out.getAction() + " " + out.getDataString());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An http link is also taken over, but it is loaded in the same WebView and no intent is
        // sent.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/next"));
        assertEquals("http://example.com/next", shadow.getLastLoadedUrl());
        assertNull(app.getNextStartedActivity());

        // No app takes the link: a toast.
        app.checkActivities(true);
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi"));
        assertEquals("未安装应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadAsksForStorageThenGoesToTheCacheFolder() throws Exception {
        open("https://example.com/");
        File file = new File(browser.getCacheDir(), "gift.apk");
        // The URL points at the stub server's file endpoint, and the content disposition names the
        // file gift.apk.
        Runnable download = () -> shadow.getDownloadListener().onDownloadStart(host.server.url() + FileEndpoints.PATH, "ua", "attachment; filename=gift.apk", null, 0);
        download.run();
        // Without the storage right, the download first asks for it with request code 1001, and
        // nothing is written yet.
        assertEquals(1001, shadowOf(browser).getLastRequestedPermission().requestCode);
        assertFalse(file.exists());
        // Answered, even with a refusal as recent Android always gives: the cache needs no right.
        browser.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Polls up to 40 times at 200 ms, about 8 s, because the toast comes only after the
        // download finishes.
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() == 0; i++) host.settle(200);
        assertEquals("File downloaded to cache: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(file.delete());
        // reset clears the toast count so that the next wait sees only the new toast.
        ShadowToast.reset();

        // With the right already granted, the same download writes the file, and its bytes must
        // match the endpoint's package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.run();
        for (int i = 0; i < 40 && ShadowToast.shownToastCount() == 0; i++) host.settle(200);
        assertEquals("File downloaded to cache: " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(FileEndpoints.PACKAGE, Files.readAllBytes(file.toPath()));
    }

    /** The page's file input, for an image that can be read only with READ_EXTERNAL_STORAGE. */
    private Uri[] chooseImage(int answer) {
        // A one-slot array lets the lambda keep the chosen files; it stays null if the callback
        // never runs.
        Uri[][] got = {null};
        shadow.getWebChromeClient().onShowFileChooser(webView, files -> got[0] = files, null);
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        // A null pick means the browser answered the input without asking, as it does after a
        // refusal.
        if (pick != null) {
            // Returns a picked image, after which the browser asks for read access with code 9978.
            // The shadow grants the right before the answer only when the answer is a grant.
            shadowOf(browser).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals(9978, shadowOf(browser).getLastRequestedPermission().requestCode);
            if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            browser.onRequestPermissionsResult(9978, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{answer});
        }
        return got[0];
    }

    @Test
    public void aPickedImageReachesThePageOnceReadingIsGrantedAndNoneWhenRefused() throws Exception {
        open("https://example.com/");
        // When reading is granted, the picked image's uri reaches the page.
        assertEquals("content://media/external/images/media/7", chooseImage(PackageManager.PERMISSION_GRANTED)[0].toString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // When reading is refused, the page receives an empty array rather than null.
        assertEquals(0, chooseImage(PackageManager.PERMISSION_DENIED).length);
        // Refused once: later inputs are answered at once.
        assertEquals(0, chooseImage(PackageManager.PERMISSION_DENIED).length);
    }
}
