/*
 * Title bar with a back icon, loaded from an asset path and vertically centred at the left, and a
 * centred title. The icon carries the tag "MenueIcon" so callers can find it. Its clicks go to the
 * listener set with setOnBackClickListener.
 */
package com.minovo.sxhh.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovo.sxhh.factory.Axis;
import com.minovo.sxhh.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;

public class HeaderView extends FrameLayout {
    private final ImageView backIcon;
    private final TextView titleView;
    private OnBackClickListener onBackClickListener;

    public interface OnBackClickListener {
        void OnBackClick(View view);
    }

    public HeaderView(Context context, String title, int leftType, int rightType, String leftIcon, String rightIcon) {
        super(context);
        backIcon = new ImageView(context);
        // A missing asset only logs; the icon stays empty but is still added and clickable.
        try (InputStream in = context.getAssets().open(leftIcon)) {
            backIcon.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            LogUtils.e("HeaderView", "no icon " + leftIcon);
        }
        backIcon.setTag("MenueIcon");
        // The listener is called directly, so it must be set before the first tap.
        backIcon.setOnClickListener(v -> onBackClickListener.OnBackClick(v));
        // 88 design pixels square, scaled to the screen: 126 px on a 1080 px screen.
        addView(backIcon, new LayoutParams(Axis.scaleX(88), Axis.scaleX(88), Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        addView(titleView, new LayoutParams(-2, -2, Gravity.CENTER));
        setTitle(title);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }

    public void setbackVisable(boolean visible) {
        backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
