package com.marcoscg.easyabout.items;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for EasyAbout's row (see EasyAboutFragment): icon, title and subtitle; a click runs
 * its listener.
 */
public class NormalAboutItem {

    private final Builder builder;

    private NormalAboutItem(Builder builder) {
        this.builder = builder;
    }

    View createView(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 16, 24, 16);

        ImageView icon = new ImageView(context);
        if (builder.icon != 0) {
            icon.setImageResource(builder.icon);
        }
        row.addView(icon, new LinearLayout.LayoutParams(72, 72));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(24, 0, 0, 0);
        TextView title = new TextView(context);
        title.setText(builder.title);
        title.setTextColor(Color.BLACK);
        texts.addView(title);
        if (builder.subtitle != null) {
            TextView subtitle = new TextView(context);
            subtitle.setText(builder.subtitle);
            subtitle.setTextColor(Color.DKGRAY);
            texts.addView(subtitle);
        }
        row.addView(texts);

        if (builder.listener != null) {
            row.setOnClickListener(builder.listener);
        }
        return row;
    }

    public static class Builder {
        private String title;
        private String subtitle;
        private int icon;
        private View.OnClickListener listener;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setIcon(int drawableRes) {
            this.icon = drawableRes;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public NormalAboutItem build() {
            return new NormalAboutItem(this);
        }
    }
}
