/*
 * Update dialog showing release notes, an update button and, for non-forced updates, a cancel
 * button that dismisses it. Tapping update hides the buttons, shows a horizontal progress bar and
 * calls the caller's listener. The caller then feeds setProgress with 0..1 fractions and finishes
 * with changeType.
 */
package com.minovo.sxhh.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PGYUpDateAlert extends Dialog {
    private final TextView message;
    private final ProgressBar progressBar;
    private final LinearLayout buttons = new LinearLayout(getContext());
    private final Button update = new Button(getContext());

    public PGYUpDateAlert(Context context, String releaseNote, boolean isAll, View.OnClickListener onUpdate) {
        super(context);
        // When isAll is true, back and outside taps cannot cancel the dialog and no cancel button
        // is added, so update is the only way out.
        setCancelable(!isAll);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        message = new TextView(context);
        message.setText(releaseNote);
        layout.addView(message);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);
        if (!isAll) {
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(v -> dismiss());
            buttons.addView(cancel);
        }
        update.setText("立即更新");
        update.setOnClickListener(v -> {
            buttons.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            onUpdate.onClick(v);
        });
        buttons.addView(update);
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setProgress(float progress) {
        // Converts a fraction to the default 0-100 scale, truncating: 0.456 becomes 45.
        progressBar.setProgress((int) (progress * 100));
    }

    /** 3 download failed, 4 done (installer opened), 5 file check failed */
    public void changeType(int type) {
        // Type 4 keeps the buttons hidden. Any other type, not just 3 and 5, shows them again so
        // update can be retried; 3 picks the download-failed text and every other value the
        // check-failed text.
        progressBar.setVisibility(View.GONE);
        if (type == 4) {
            message.setText("下载完成");
            return;
        }
        message.setText(type == 3 ? "下载失败，请重试" : "文件校验失败，请重试");
        buttons.setVisibility(View.VISIBLE);
    }
}
