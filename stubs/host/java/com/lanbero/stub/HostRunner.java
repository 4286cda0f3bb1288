/*
 * Stand-in for the device and the game's script: the start command. Under Robolectric it starts
 * the server stand-in and LaunchActivity as the launcher would, then plays a script file (-Dscript),
 * one step a line:
 *   {json}             an action from the game, to SDKBridge.receiveMsgFromHSDK
 *   browse URL         the game's native code opens the in-app browser on URL
 *   update {json}      the game's native code offers an update: UpdateManger on that UpdateInfoDate
 *                      (and md5, saveFile), showUpdateDialog()
 * ${server} in a step is the server stand-in's address.
 *   native {json}      an action from a native module absent from this build, to AppSDK.sendActionFromNative
 *   click ID           a click on the view with that id name in the front window (ID#N: the N-th)
 *   type ID TEXT       TEXT typed into that view
 *   wait MS            time passes
 *   shot FILE.png      the front window drawn to a PNG
 * It prints each script line sent to the game, each activity and dialog that opens with its
 * texts, and each toast.
 */
package com.lanbero.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.LaunchActivity;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.action.ActionCenter;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.beans.UpdateInfoDate;
import com.lanbero.gamesdk.common.utils.UpdateManger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Unlike a device, where the main thread runs on its own, main-looper work here runs only while
 * settle idles the looper, so every action must be followed by a settle before its effects show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
    /** The activities started so far, the newest last. */
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<Dialog> seenDialogs = new ArrayList<>();
    private final List<String> modules = new ArrayList<>();
    private java.util.Map<String, Object> stored = new java.util.HashMap<>();
    private int toasts = 0;
    public StubServer server;

    @Test
    public void run() throws Exception {
        start();
        String script = System.getProperty("script", "stubs/example.script");
        for (String line : Files.readAllLines(Paths.get(script))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            step(line);
        }
        server.stop();
    }

    /** Starts the server stand-in and the app from the launcher, as a new process would. */
    public void start() throws Exception {
        // A new process would start with all static state fresh, but only the fields reset below
        // and the bridge record are reset here, and other static state in this JVM carries over
        // from an earlier start.
        java.lang.reflect.Field instance = AppSDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field appLogInit = com.lanbero.tt.ApplogActionResponse.class.getDeclaredField("mInit");
        appLogInit.setAccessible(true);
        appLogInit.set(null, false);
        com.lanbero.user.UserLogin.loginAction = null;
        com.lanbero.user.UserLogin.remLoginAction = null;
        com.lanbero.user.UserLogin.isLoginDialogShow = false;
        com.lanbero.user.UserLogin.currentDialog = null;
        com.lanbero.user.UserLogin.mPreCheckAction = null;
        CocosJavascriptJavaBridge.evaluated.clear();
        server = new StubServer();
        // -Dsdk.server given to the start wins (for example a closed port, to see requests fail).
        if (System.getProperty("sdk.server") == null) System.setProperty("sdk.server", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        open(Robolectric.buildActivity(LaunchActivity.class, launch));
        settle(200);
    }

    /** The start as far as the game: the agreement accepted and game init answered. */
    public void startGame() throws Exception {
        start();
        settle(1600);
        step("click agreeBtn");
        step("{\"action\":\"game-init\",\"extra\":{}}");
        settle(500);
    }

    public void step(String line) throws Exception {
        line = line.replace("${server}", server.url());
        String[] parts = line.split("\\s+", 3);
        switch (parts[0]) {
            case "browse":
                front().startActivity(new Intent(front(), WebBrowser.class).putExtra("url", parts[1]));
                break;
            case "update":
                Map<String, Object> extra = JSON.parseObject(line.substring(6).trim());
                extra.put("updateInfoDate", JSON.parseObject(line.substring(6).trim(), UpdateInfoDate.class));
                new UpdateManger(new Action("app-update", 2, extra)).showUpdateDialog();
                break;
            case "native":
                AppSDK.getInstance().sendActionFromNative(JSON.parseObject(line.substring(6).trim(), Action.class));
                break;
            case "click":
                view(parts[1]).performClick();
                break;
            case "type":
                ((TextView) view(parts[1])).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "wait":
                settle(Long.parseLong(parts[1]));
                return;
            case "shot":
                shot(parts[1]);
                return;
            default:
                SDKBridge.receiveMsgFromHSDK(line);
                break;
        }
        settle(300);
    }

    /** Lets time pass on the main looper, in real time too for the HTTP and bridge threads. */
    public void settle(long ms) throws InterruptedException {
        for (long t = 0; t <= ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
            report();
        }
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    /** What the launcher and the system would do, then prints what the player would now see. */
    private void report() {
        Activity front = front();
        // Android resolves an intent without a component to a matching app, but here it is only
        // printed. An explicit intent whose class is not on the class path is printed too, where
        // Android would throw.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) System.out.println("[intent] " + next);
        if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                // Only the front activity is paused and stopped, with no regard to a translucent
                // or dialog-themed newcomer, behind which Android would leave it started.
                if (front != null) activities.get(activities.size() - 1).pause().stop();
                open(Robolectric.buildActivity(cls, next));
            } catch (ClassNotFoundException e) {
                System.out.println("[intent] " + next);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = activities.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                System.out.println("[activity finished] " + c.get().getClass().getSimpleName());
                c.pause().stop().destroy();
                activities.remove(i);
                if (i == activities.size() && i > 0) activities.get(i - 1).start().resume();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !seenDialogs.contains(dialog)) {
            seenDialogs.add(dialog);
            System.out.println("[dialog] " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
        }
        java.util.Map<String, ?> prefs = RuntimeEnvironment.getApplication().getSharedPreferences("XY_SP_CONFIG_FILE", 0).getAll();
        for (java.util.Map.Entry<String, ?> e : prefs.entrySet()) {
            if (!java.util.Objects.equals(e.getValue(), stored.get(e.getKey()))) System.out.println("[stored] " + e.getKey() + "=" + e.getValue());
        }
        stored = new java.util.HashMap<>(prefs);
        while (toasts < ShadowToast.shownToastCount()) {
            toasts++;
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void open(ActivityController<? extends Activity> controller) {
        activities.add(controller);
        controller.setup();
        System.out.println("[activity] " + controller.get().getClass().getSimpleName() + " " + texts(controller.get().getWindow().getDecorView()));
        if (modules.isEmpty()) {
            try {
                java.lang.reflect.Field field = ActionCenter.class.getDeclaredField("responses");
                field.setAccessible(true);
                for (Object response : ((java.util.Map<?, ?>) field.get(ActionCenter.getInstance())).values()) {
                    if (!modules.contains(response.getClass().getName())) modules.add(response.getClass().getName());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (!modules.isEmpty()) System.out.println("[modules] " + modules);
        }
    }

    public Activity front() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
    }

    /** The front window: the newest dialog still showing, else the front activity. */
    public View window() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i).getWindow().getDecorView();
        }
        return front().getWindow().getDecorView();
    }

    /** The view with that id name; NAME#N is the N-th of the views with that id (from 1). */
    public View view(String idName) {
        View root = window();
        String[] name = idName.split("#");
        int id = root.getResources().getIdentifier(name[0], "id", root.getContext().getPackageName());
        List<View> found = new ArrayList<>();
        if (id != 0) withId(root, id, found);
        int n = name.length > 1 ? Integer.parseInt(name[1]) : 1;
        if (found.size() < n) throw new IllegalArgumentException("no view " + idName + " in the front window");
        return found.get(n - 1);
    }

    private static void withId(View view, int id, List<View> into) {
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) withId(((ViewGroup) view).getChildAt(i), id, into);
        }
    }

    public void shot(String file) throws Exception {
        View root = window();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[shot] " + file);
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
