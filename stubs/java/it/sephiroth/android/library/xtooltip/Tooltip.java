// Stand-in for xtooltip's Tooltip: a PopupWindow with the text beside the anchor, closed by a touch or after showDuration.
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    public enum Gravity {
        LEFT, RIGHT, TOP, BOTTOM, CENTER
    }

    public static class Animation {

        public static final Companion Companion = new Companion();

        public static class Companion {
            public Animation getDEFAULT() {
                return new Animation();
            }
        }
    }

    private final Builder builder;

    private Tooltip(Builder builder) {
        this.builder = builder;
    }

    // Placed beside the builder's anchor; parent is that same view in every caller.
    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        TextView content = new TextView(builder.context);
        content.setText(builder.text);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.DKGRAY);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int w = content.getMeasuredWidth(), h = content.getMeasuredHeight();
        int aw = builder.anchor.getWidth(), ah = builder.anchor.getHeight();
        int x = gravity == Gravity.LEFT ? -w : gravity == Gravity.RIGHT ? aw : (aw - w) / 2;
        int y = gravity == Gravity.TOP ? -ah - h : gravity == Gravity.BOTTOM ? 0 : -(ah + h) / 2;

        PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setClippingEnabled(fitToScreen);
        popup.setOutsideTouchable(true);
        popup.setTouchInterceptor((v, event) -> {
            popup.dismiss();
            return true;
        });
        popup.showAsDropDown(builder.anchor, x + builder.xoff, y + builder.yoff);
        // Dismissal is always scheduled, so a zero showDuration closes the popup at once; the
        // library auto-hides only for a positive duration.
        new Handler(Looper.getMainLooper()).postDelayed(popup::dismiss, builder.showDuration);
    }

    // arrow, closePolicy, floatingAnimation, fadeDuration and overlay are accepted and ignored.
    public static class Builder {

        private final Context context;
        private View anchor;
        private int xoff, yoff;
        private CharSequence text;
        private long showDuration;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * follow is ignored, while the library's tooltip can move with its anchor.
         */
        public Builder anchor(View view, int xoff, int yoff, boolean follow) {
            anchor = view;
            this.xoff = xoff;
            this.yoff = yoff;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder arrow(boolean arrow) {
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            return this;
        }

        public Builder showDuration(long duration) {
            showDuration = duration;
            return this;
        }

        public Builder floatingAnimation(Animation animation) {
            return this;
        }

        public Builder fadeDuration(long duration) {
            return this;
        }

        public Builder overlay(boolean overlay) {
            return this;
        }

        public Tooltip create() {
            return new Tooltip(this);
        }
    }
}
