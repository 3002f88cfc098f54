package com.marcoscg.easyabout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.marcoscg.easyabout.items.AboutCard;

/**
 * Stand-in for the EasyAbout library (no registry here serves it): a scrolling column of cards.
 * Subclasses add their cards in configureFragment, which runs once when the view is made.
 */
public abstract class EasyAboutFragment extends Fragment {

    private LinearLayout column;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getContext());
        column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);
        configureFragment(getContext(), scrollView, savedInstanceState);
        return scrollView;
    }

    protected abstract void configureFragment(Context context, View rootView, Bundle savedInstanceState);

    public void addCard(AboutCard card) {
        column.addView(card.createView(getContext()));
    }
}
