/*
 * Red count badge drawn over a target view: setTargetView wraps the target in a FrameLayout and
 * puts the badge in its corner. A count of 0 or less hides the badge.
 */
package com.melrolor.sdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
        // Style 0 gives the red oval with white text. The badge starts hidden until a positive
        // count is set.
        setBadgeStyle(0);
        setVisibility(GONE);
    }

    /**
     * Converts dp to pixels with the display density and truncates the result, so 2.5 px becomes
     * 2.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public BadgeView setBadgeCount(int count) {
        // Counts above 99 show "99+", so 150 reads 99+. Zero and negative counts are still written
        // as text, but the view is hidden.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
        return this;
    }

    public BadgeView setBadgeTextSize(float sp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /**
     * Style 1 is a red dot with no number; any other style shows the count.
     */
    public BadgeView setBadgeStyle(int style) {
        // Each call builds a new oval. The text remains set and still sizes the oval; style only
        // changes its colour.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.parseColor("#E53935"));
        setBackground(background);
        setTextColor(style == 1 ? Color.TRANSPARENT : Color.WHITE);
        return this;
    }

    /**
     * Width and height in dp, the corner as a Gravity, and the margin from it in dp.
     */
    public BadgeView setBadgeLayout(int width, int height, int gravity, int margin) {
        // Replaces the layout params entirely, dropping any gravity or margin set earlier. One
        // margin applies to all four sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dp(width), dp(height), gravity);
        params.setMargins(dp(margin), dp(margin), dp(margin), dp(margin));
        setLayoutParams(params);
        return this;
    }

    public BadgeView setBadgePosition(int gravity, int margin) {
        // The cast relies on the params being FrameLayout.LayoutParams, as the constructor and
        // setBadgeLayout set them.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        params.setMargins(dp(margin), dp(margin), dp(margin), dp(margin));
        setLayoutParams(params);
        return this;
    }

    public BadgeView setTargetView(View target) {
        // Detaching first lets a second call move the badge, instead of failing because the child
        // already has a parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A FrameLayout parent already stacks its children, so the badge draws over the target
        // directly.
        if (parent instanceof FrameLayout) {
            parent.addView(this);
        } else if (parent != null) {
            // Otherwise the target is swapped for a FrameLayout that holds both it and the badge.
            // The holder takes the target's index and old params, so the surrounding layout is
            // unchanged. A target without a parent gets no badge.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout holder = new FrameLayout(getContext());
            holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.addView(this);
            parent.addView(holder, index, params);
        }
        return this;
    }
}
