/*
 * Builds a non-cancelable agreement dialog whose text colors the agree_user and agree_privacy
 * strings, and hands both button clicks to one listener.
 */
package com.lanbero.gamesdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lanbero.gamesdk.common.R;

/**
 * The privacy agreement shown before the first start. Its two buttons, agreeBtn and disagreeBtn,
 * go to the listener given.
 */
public class SpannableAgreeDialog extends Dialog {

    public SpannableAgreeDialog(Activity activity, View.OnClickListener listener) {
        super(activity, R.style.DlgTheme);
        setContentView(R.layout.dialog_agree);
        // Back presses and outside touches cannot close it, so only the buttons end it.
        setCancelable(false);
        String text = activity.getString(R.string.agree_content);
        SpannableString content = new SpannableString(text);
        for (String name : new String[]{activity.getString(R.string.agree_user), activity.getString(R.string.agree_privacy)}) {
            // indexOf colors only the first occurrence of each name; a name missing from the text
            // is left uncolored rather than failing.
            int start = text.indexOf(name);
            if (start >= 0) {
                content.setSpan(new ForegroundColorSpan(Color.rgb(0x1E, 0x88, 0xE5)), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ((TextView) findViewById(R.id.agreeText)).setText(content);
        // Both buttons share one listener, which has to tell them apart by view id; the dialog
        // never dismisses itself on a click.
        findViewById(R.id.agreeBtn).setOnClickListener(listener);
        findViewById(R.id.disagreeBtn).setOnClickListener(listener);
    }
}
