package com.marcoscg.easyabout.items;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for EasyAbout's card (see EasyAboutFragment): an optional title above its rows.
 */
public class AboutCard {

    private final String title;
    private final int titleColorRes;
    private final List<NormalAboutItem> items;

    private AboutCard(Builder builder) {
        title = builder.title;
        titleColorRes = builder.titleColorRes;
        items = builder.items;
    }

    public View createView(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(16, 16, 16, 0);
        card.setLayoutParams(params);

        if (title != null) {
            // The title stands on a dark band, so a light title colour stays readable
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setBackgroundColor(Color.rgb(63, 81, 181));
            titleView.setTextColor(titleColorRes != 0 ? ContextCompat.getColor(context, titleColorRes) : Color.WHITE);
            titleView.setPadding(24, 16, 24, 16);
            card.addView(titleView);
        }
        for (NormalAboutItem item : items) {
            card.addView(item.createView(context));
        }
        return card;
    }

    public static class Builder {
        private final List<NormalAboutItem> items = new ArrayList<>();
        private String title;
        private int titleColorRes;

        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleColorRes(int colorRes) {
            this.titleColorRes = colorRes;
            return this;
        }

        public Builder addItem(NormalAboutItem item) {
            items.add(item);
            return this;
        }

        public Builder addItem(NormalAboutItem.Builder item) {
            return addItem(item.build());
        }

        public AboutCard build() {
            return new AboutCard(this);
        }
    }
}
