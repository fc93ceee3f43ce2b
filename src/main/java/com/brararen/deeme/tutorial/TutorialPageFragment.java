/*
 * Shows one tutorial card: a title, a drawable, and either a swipe hint or a bottom caption. Three
 * factories fill the arguments bundle, onCreate copies it into fields, and onViewCreated applies
 * those fields to the bound views.
 */
package com.brararen.deeme.tutorial;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;

public class TutorialPageFragment extends BaseFragment {

    private static final String SWIPE = "swipe_visibility";
    private static final String IMAGE = "card_image";
    private static final String CARD_TITLE = "card_title";
    private static final String BOTTOM_TEXT = "bottom_text";

    @Bind(R.id.swipe_text)
    TextView swipeText;
    @Bind(R.id.tutorial_image)
    ImageView image;
    @Bind(R.id.tutorial_title)
    TextView titleView;
    @Bind(R.id.bottom_text)
    TextView bottomTextView;

    private boolean swipe;
    private String title;
    private String bottomText;
    @DrawableRes
    private int resId;

    /**
     * Shortcut for a card without the swipe hint.
     */
    public static Fragment getInstance(String text, @DrawableRes int image) {
        return getInstance(false, text, image);
    }

    public static Fragment getInstance(boolean swipe, String text, @DrawableRes int image) {
        TutorialPageFragment fragment = new TutorialPageFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(SWIPE, swipe);
        arguments.putString(CARD_TITLE, text);
        arguments.putInt(IMAGE, image);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Reuses the swipe factory with swipe forced off, then adds the bottom text to that same
     * bundle.
     */
    public static Fragment getInstance(String text, @DrawableRes int image, String bottomText) {
        TutorialPageFragment fragment = (TutorialPageFragment) getInstance(false, text, image);
        Bundle arguments = fragment.getArguments();
        arguments.putString(BOTTOM_TEXT, bottomText);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        swipe = getArguments().getBoolean(SWIPE);
        title = getArguments().getString(CARD_TITLE);
        // Every factory sets IMAGE, so resId holds the drawable that was passed in.
        resId = getArguments().getInt(IMAGE);
        // Null unless the bottom-text factory was used.
        bottomText = getArguments().getString(BOTTOM_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_tutorial, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (swipe) {
            swipeText.setVisibility(View.VISIBLE);
        }
        // Bottom text takes priority over the swipe hint. For example, swipe=true with bottomText
        // "x" hides the hint and shows only "x".
        if (bottomText != null) {
            swipeText.setVisibility(View.GONE);
            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(bottomText);
        }
        titleView.setText(title);
        // ContextCompat resolves the drawable in a way that works across API levels. The fragment
        // is attached while its view is being created.
        image.setImageDrawable(ContextCompat.getDrawable(getActivity(), resId));
    }
}
