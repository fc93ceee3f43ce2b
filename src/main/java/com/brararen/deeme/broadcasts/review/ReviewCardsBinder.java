/*
 * Creates and binds review card rows for the broadcasts list. Each bind installs a gesture
 * detector that reports confirmed single taps on the row to clickStream. It then draws the card
 * from the review state stored in PreferenceUtils, using the same five states (0 to 4) as
 * ReviewCardFragment. Button clicks redraw the holder's views in place and save the new state, so
 * a later bind of any holder shows the same screen.
 */
package com.brararen.deeme.broadcasts.review;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.list.ListBinder;
import com.brararen.deeme.models.ReviewCard;
import com.brararen.deeme.tools.PreferenceUtils;

import rx.subjects.PublishSubject;

public class ReviewCardsBinder implements ListBinder {

    /**
     * Supplied by the caller; this binder pushes an ItemClick into it for each confirmed single
     * tap.
     */
    private final PublishSubject<BroadcastsListView.ItemClick> clickStream;
    private final PublishSubject<BroadcastsListView.ItemClick> doubleClickStream;

    public ReviewCardsBinder(PublishSubject<BroadcastsListView.ItemClick> clickStream,
                             PublishSubject<BroadcastsListView.ItemClick> doubleClickStream) {
        this.clickStream = clickStream;
        this.doubleClickStream = doubleClickStream;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review_card, parent, false);
        return new ReviewCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, AdapterItem item) {
        // The casts assume this binder only binds holders it created and items that are ReviewCard
        // instances; anything else throws a ClassCastException.
        setItemClickListener((ReviewCardViewHolder) holder, (ReviewCard)item);
    }

    private void setItemClickListener(final ReviewCardViewHolder holder, final ReviewCard item) {
        // A new detector replaces the one from the holder's previous bind, since recycled holders
        // are bound again.
        holder.gestureDetector = new GestureDetectorCompat(holder.itemView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Claiming the down event makes the touch listener return true, so the row
                    // keeps receiving the rest of the gesture. Returning false would drop the
                    // later events, and no tap would ever be detected.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    // Fires only after the double-tap timeout passes with no second tap, so clicks
                    // arrive with a short delay. The position is read at tap time, and the third
                    // ItemClick argument is null.
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        clickStream.onNext(new BroadcastsListView.ItemClick(
                                holder, holder.getAdapterPosition(), null));
                        return true;
                    }
                });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return holder.gestureDetector.onTouchEvent(event);
            }
        });

        setReviewCard(holder);
    }

    /**
     * Unlike the fragment, a recycled holder keeps its previous views. For state 4 or an unknown
     * value, the default branch leaves whatever text, visibility and listeners the holder's last
     * bind left.
     */
    private void setReviewCard(final ReviewCardViewHolder holder) {
        Context context = holder.mainText.getContext();
        int state = PreferenceUtils.getReviewState(context);
        switch (state) {
            case 0:
                initialState(holder, context);
                break;
            case 1:
                enjoysClick(holder);
                break;
            case 2:
                doesntWantToReview(holder);
                break;
            case 3:
                doesNotEnjoyClick(holder);
                break;
            default:
                break;
        }
    }

    /**
     * Showing both buttons and clearing subText matter here because a recycled holder may arrive
     * from an end screen with them hidden or filled.
     */
    private void initialState(final ReviewCardViewHolder holder, Context context) {
        PreferenceUtils.setReviewState(context, 0);
        holder.mainText.setText(context.getString(R.string.review_do_you_enjoy));
        holder.subText.setText("");
        holder.positive.setVisibility(View.VISIBLE);
        holder.negative.setVisibility(View.VISIBLE);
        holder.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doesNotEnjoyClick(holder);
            }
        });

        holder.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enjoysClick(holder);
            }
        });
    }

    /**
     * Writes 3 and hides both buttons. Their listeners stay attached but cannot be clicked while
     * the buttons are GONE.
     */
    private void doesNotEnjoyClick(ReviewCardViewHolder holder) {
        Context context = holder.mainText.getContext();
        PreferenceUtils.setReviewState(context, 3);
        holder.mainText.setText(context.getString(R.string.review_sorry));
        holder.subText.setText(context.getString(R.string.review_sorry_subtext));
        holder.negative.setVisibility(View.GONE);
        holder.positive.setVisibility(View.GONE);
    }

    /**
     * Writes 1, relabels only the positive button, and rewires no to state 2 and yes to the store.
     * Button visibility stays as the holder had it.
     */
    private void enjoysClick(final ReviewCardViewHolder holder) {
        Context context = holder.mainText.getContext();
        PreferenceUtils.setReviewState(context, 1);
        holder.positive.setText(context.getString(R.string.review_text_sure));
        holder.mainText.setText(context.getString(R.string.review_great));
        holder.subText.setText(context.getString(R.string.review_great_subtext));
        holder.negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doesntWantToReview(holder);
            }
        });

        holder.positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay(holder);
            }
        });
    }

    /**
     * Works like the fragment's launch: state 4 is saved first, then the market URI is tried with
     * an https fallback, and a failure of the fallback itself is not caught.
     */
    private void openGooglePlay(ReviewCardViewHolder holder) {
        Context context = holder.mainText.getContext();
        PreferenceUtils.setReviewState(context, 4);
        final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Writes 2 and hides both buttons, which ends the flow for this bind and for later binds.
     */
    private void doesntWantToReview(ReviewCardViewHolder holder) {
        Context context = holder.mainText.getContext();
        PreferenceUtils.setReviewState(context, 2);
        holder.mainText.setText(context.getString(R.string.review_thanks));
        holder.subText.setText(context.getString(R.string.review_thanks_subtext));
        holder.negative.setVisibility(View.GONE);
        holder.positive.setVisibility(View.GONE);
    }
}
