/*
 * Shows the final tutorial card: a title, two text blocks, an optional image and a finish button
 * whose label can be overridden. The factories pack the content into the fragment's arguments,
 * onCreate copies them into fields, and onViewCreated writes them into the bound views. Tapping
 * finish turns off the tutorial flag and replaces the current activity with the main one.
 */
package com.brararen.deeme.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.PreferenceUtils;

public class TutorialLastFragment extends BaseFragment {

    /**
     * Bundle keys for the factory arguments. They only need to be unique within this fragment's
     * own bundle.
     */
    private static final String IMAGE = "card_image";
    private static final String CARD_TITLE = "card_title";
    private static final String CARD_TEXT1 = "card_text1";
    private static final String CARD_TEXT2 = "card_text2";
    private static final String BUTTON_TEXT = "button_text";

    @Bind(R.id.tutorial_text1)
    TextView text1View;
    @Bind(R.id.tutorial_text2)
    TextView text2View;
    @Bind(R.id.tutorial_image)
    ImageView image;
    @Bind(R.id.tutorial_title)
    TextView titleView;
    @Bind(R.id.button_finish)
    Button finishButton;

    private boolean showImage;
    private String title;
    private String text1;
    private String text2;
    private String buttonText;
    /**
     * Builds on the four-argument factory and adds the button label to its bundle. Reading
     * getArguments back works because that factory always sets one.
     */
    public static Fragment getInstance(boolean showImage, String title, String text1, String text2, String buttonText) {
        TutorialLastFragment fragment = (TutorialLastFragment) getInstance(showImage, title, text1, text2);
        Bundle arguments = fragment.getArguments();
        arguments.putString(BUTTON_TEXT, buttonText);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Content travels in the arguments Bundle rather than in constructor fields, so a fragment
     * recreated by the framework gets its content back.
     */
    public static Fragment getInstance(boolean showImage, String title, String text1, String text2) {
        TutorialLastFragment fragment = new TutorialLastFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(IMAGE, showImage);
        arguments.putString(CARD_TITLE, title);
        arguments.putString(CARD_TEXT1, text1);
        arguments.putString(CARD_TEXT2, text2);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is non-null for instances made by either factory. BUTTON_TEXT is absent
        // when the four-argument factory was used, so buttonText then reads as null.
        title = getArguments().getString(CARD_TITLE);
        text1 = getArguments().getString(CARD_TEXT1);
        text2 = getArguments().getString(CARD_TEXT2);
        showImage = getArguments().getBoolean(IMAGE);
        buttonText = getArguments().getString(BUTTON_TEXT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_tutorial_last, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The image is only ever made visible here, so when showImage is false the layout's own
        // visibility applies.
        if (showImage) {
            image.setVisibility(View.VISIBLE);
        }
        // A null label leaves the button with the text from the layout.
        if (buttonText != null) {
            finishButton.setText(buttonText);
        }
        titleView.setText(title);
        text1View.setText(text1);
        text2View.setText(text2);
    }

    @OnClick(R.id.button_finish)
    void onFinish() {
        // The tutorial flag is written before the main activity starts. Calling finish removes the
        // tutorial activity, so Back does not return to it.
        Intent intent = ActivityLaunchUtils.getMainActivityIntent(getActivity());
        PreferenceUtils.putBoolean(getActivity(), "show_tutorial", false);
        getActivity().startActivity(intent);
        getActivity().finish();
    }
}
