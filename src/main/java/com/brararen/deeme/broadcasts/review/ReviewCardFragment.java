/*
 * Shows a review prompt as a page in the broadcasts pager and steps the user through a small saved
 * state machine: the question (0), a request to rate after a yes (1), thanks after declining to
 * rate (2), an apology after a no (3), and a jump to the store listing (4). When the view is
 * created, the saved state picks which screen to draw. Each button handler redraws the views and
 * writes the new state through PreferenceUtils, so reopening the page resumes where the user left
 * off.
 */
package com.brararen.deeme.broadcasts.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.tools.PreferenceUtils;

public class ReviewCardFragment extends BaseFragment {

    @Bind(R.id.negative_button)
    AppCompatButton negative;
    @Bind(R.id.positive_button)
    AppCompatButton positive;
    @Bind(R.id.main_text)
    TextView mainText;
    @Bind(R.id.sub_text)
    TextView subText;

    public static Fragment newInstance() {
        return new ReviewCardFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_card, container, false);
        // Binding has to happen here, before onViewCreated, because every state method reads the
        // bound fields.
        ButterKnife.bind(this, view);
        return view;
    }


    /**
     * When the page becomes visible, the host activity's UI is hidden. The cast requires the
     * fragment to sit in a BroadcastsPagerActivity, and the null check skips calls made before the
     * fragment is attached.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager marks its page visible before adding it; onViewCreated repeats the call.
        if (isVisibleToUser && getActivity() != null) {
            ((BroadcastsPagerActivity) getActivity()).hideUI();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single empty state set matches every view state, so both buttons get a white
        // background tint whether they are pressed, focused or disabled.
        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{ContextCompat.getColor(getContext(), android.R.color.white)}
        );
        negative.setSupportBackgroundTintList(csl);
        positive.setSupportBackgroundTintList(csl);

        setReviewCard();
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Maps the stored state to its screen. State 4 (set after opening the store) and any unknown
     * value fall to default, which leaves the inflated layout as it is, with no click listeners
     * attached.
     */
    private void setReviewCard() {
        Context context = mainText.getContext();
        int state = PreferenceUtils.getReviewState(context);
        switch (state) {
            case 0:
                initialState(context);
                break;
            case 1:
                enjoysClick();
                break;
            case 2:
                doesntWantToReview();
                break;
            case 3:
                doesNotEnjoyClick();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the question screen with both buttons shown. A no leads to state 3 and a yes leads to
     * state 1.
     */
    private void initialState(Context context) {
        PreferenceUtils.setReviewState(context, 0);
        mainText.setText(context.getString(R.string.review_do_you_enjoy));
        subText.setText("");
        positive.setVisibility(View.VISIBLE);
        negative.setVisibility(View.VISIBLE);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doesNotEnjoyClick();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enjoysClick();
            }
        });
    }

    /**
     * Final screen for a no: it saves 3 and hides both buttons, so this view offers no further
     * step.
     */
    private void doesNotEnjoyClick() {
        Context context = mainText.getContext();
        PreferenceUtils.setReviewState(context, 3);
        mainText.setText(context.getString(R.string.review_sorry));
        subText.setText(context.getString(R.string.review_sorry_subtext));
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
    }

    /**
     * Saves 1 and relabels only the positive button. The negative button keeps its text and
     * visibility. Both listeners are replaced, so no now leads to state 2 and yes opens the store.
     * When this screen is restored from state 1 it runs without initialState, so the buttons
     * appear as the layout inflates them.
     */
    private void enjoysClick() {
        Context context = mainText.getContext();
        PreferenceUtils.setReviewState(context, 1);
        positive.setText(context.getString(R.string.review_text_sure));
        mainText.setText(context.getString(R.string.review_great));
        subText.setText(context.getString(R.string.review_great_subtext));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doesntWantToReview();
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });
    }

    private void openGooglePlay() {
        Context context = mainText.getContext();
        PreferenceUtils.setReviewState(context, 4);
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Saves 2 and ends the flow the same way as the no branch, by hiding both buttons.
     */
    private void doesntWantToReview() {
        Context context = mainText.getContext();
        PreferenceUtils.setReviewState(context, 2);
        mainText.setText(context.getString(R.string.review_thanks));
        subText.setText(context.getString(R.string.review_thanks_subtext));
        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);
    }
}
