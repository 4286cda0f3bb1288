/*
 * Shows an update prompt built from an action's extra map and reports each button press back
 * through the callback as a fresh action. The owner drives the stages in order. After a confirm
 * answer it calls showProgressBar, then updateDownloadProgress as bytes arrive, then
 * installRightNow once the package is ready. Every stage only switches the visibility of the views
 * looked up once in the constructor.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbero.gamesdk.common.ActionCallback;
import com.lanbero.gamesdk.common.R;
import com.lanbero.gamesdk.common.action.Action;

import java.util.HashMap;

/**
 * The update prompt: the action's title and message, a confirm button (extra actionText; the
 * callback gets "action" under "action") and, when extra cancel is true, a cancel button (the
 * callback gets "cancel"; the dialog closes). Confirm keeps it open: the download's progress
 * takes the buttons' place, and installRightNow brings back one button that installs.
 */
public class UpdateDialog extends Dialog {
    /**
     * The prompt's action; every answer reuses its name and tag so the caller can match the answer
     * to its request.
     */
    private final Action mAction;
    private final ActionCallback mCallback;
    private final View buttons;
    private final View progressLayout;
    private final ProgressBar progressBar;
    private final TextView progressText;
    private final Button confirm;
    private final Button cancel;

    public UpdateDialog(Activity activity, Action action, ActionCallback callback) {
        super(activity, R.style.DlgTheme);
        mAction = action;
        mCallback = callback;
        setContentView(R.layout.update_dialog);
        // Not cancelable: the back key cannot close it, so only the cancel button, when shown,
        // dismisses it.
        setCancelable(false);
        ((TextView) findViewById(R.id.updateTitle)).setText(SafeMap.transformTo(action.extra, "title", ""));
        ((TextView) findViewById(R.id.updateMessage)).setText(SafeMap.transformTo(action.extra, "message", ""));
        buttons = findViewById(R.id.updateButtons);
        progressLayout = findViewById(R.id.updateProgressLayout);
        progressBar = findViewById(R.id.updateProgress);
        progressText = findViewById(R.id.updateProgressText);
        confirm = findViewById(R.id.updateConfirm);
        cancel = findViewById(R.id.updateCancel);
        confirm.setText(SafeMap.transformTo(action.extra, "actionText", ""));
        // Confirm shows only when extra "action" reads as true (true, "true" or "1"); an absent
        // key leaves it gone.
        confirm.setVisibility(SafeMap.transformTo(action.extra, "action", false) ? View.VISIBLE : View.GONE);
        cancel.setVisibility(SafeMap.transformTo(action.extra, "cancel", false) ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(v -> answer("action"));
        cancel.setOnClickListener(v -> {
            dismiss();
            answer("cancel");
        });
    }

    private void answer(String button) {
        // A new map for each answer, so the answer never changes the prompt's own extra.
        Action act = new Action(mAction.action, mAction.tag, new HashMap<>());
        act.extra.put("action", button);
        mCallback.onActionCallback(act);
    }

    /** The buttons give way to the progress bar at 0%. */
    public void showProgressBar() {
        buttons.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        updateDownloadProgress(0, 0);
    }

    public void updateDownloadProgress(long done, long total) {
        // Rounded down and capped at 100. For 512 of 2048 bytes the bar shows 25, and a total of 0
        // or less shows 0.
        int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
        progressBar.setProgress(percent);
        progressText.setText(getContext().getString(R.string.update_progress, percent));
    }

    /** The package is there: one button that installs it (through the confirm answer). */
    public void installRightNow() {
        progressLayout.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        // Confirm keeps its listener, so pressing it sends "action" a second time.
        confirm.setText(R.string.update_install);
        confirm.setVisibility(View.VISIBLE);
        // showProgressBar hid this row, so it must be shown again for the install button to
        // appear.
        buttons.setVisibility(View.VISIBLE);
    }
}
