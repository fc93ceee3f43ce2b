/*
 * Holds the views of a review card list row, bound by ButterKnife in the constructor. Both buttons
 * get a white tint that applies in every view state.
 */
package com.brararen.deeme.broadcasts.review;

import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brararen.deeme.R;

public class ReviewCardViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.negative_button)
    AppCompatButton negative;
    @Bind(R.id.positive_button)
    AppCompatButton positive;
    @Bind(R.id.main_text)
    TextView mainText;
    @Bind(R.id.sub_text)
    TextView subText;

    /**
     * Set by ReviewCardsBinder on each bind and read by the row's touch listener. It stays null
     * until the first bind.
     */
    public GestureDetectorCompat gestureDetector;

    public ReviewCardViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        ColorStateList csl = new ColorStateList(
                new int[][]{new int[0]},
                new int[]{ContextCompat.getColor(itemView.getContext(), android.R.color.white)}
        );
        negative.setSupportBackgroundTintList(csl);
        positive.setSupportBackgroundTintList(csl);
    }
}
