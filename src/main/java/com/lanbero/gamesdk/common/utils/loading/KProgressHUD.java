/*
 * Builds a non-cancelable dialog on the current activity with a spinner above a white label, set
 * up through chained calls. Callers create it, set the label and dim amount, call show, and keep
 * the instance to dismiss it later. Each create builds a separate dialog, so two instances stack
 * rather than share one view.
 */
package com.lanbero.gamesdk.common.utils.loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;

/**
 * The SDK's loading view over the current activity: a spinner and a label.
 */
public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;
    private final TextView label;

    private KProgressHUD(Activity activity) {
        // Bound to the activity AppSDK reports at creation, which must still be running when show
        // is called.
        dialog = new Dialog(activity, R.style.DlgTheme);
        dialog.setCancelable(false);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        // Padding and corner radius are raw pixels, so the box looks smaller on denser screens.
        box.setPadding(48, 36, 48, 36);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
        background.setCornerRadius(24);
        box.setBackground(background);
        box.addView(new ProgressBar(activity));
        label = new TextView(activity);
        label.setTextColor(Color.WHITE);
        box.addView(label);
        dialog.setContentView(box);
    }

    public static KProgressHUD create() {
        return new KProgressHUD(AppSDK.getInstance().getActContext());
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        // Passed straight to the dialog window's dim amount, which runs from 0 (no dimming) to 1.
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
