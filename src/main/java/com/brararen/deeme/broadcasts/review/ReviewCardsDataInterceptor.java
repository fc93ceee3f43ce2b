/*
 * Puts a review card at the top of a list of adapter items when the user qualifies.
 */
package com.brararen.deeme.broadcasts.review;

import android.content.Context;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.models.ReviewCard;
import com.brararen.deeme.tools.PreferenceUtils;

import java.util.List;

public class ReviewCardsDataInterceptor {

    private Context context;

    public ReviewCardsDataInterceptor(Context context) {
        this.context = context;
    }

    public void onSetItems(List<AdapterItem> items) {
        int launches = PreferenceUtils.getAppLaunches(context);
        int state = PreferenceUtils.getReviewState(context);
        // Requires a non-empty list, at least 15 launches and review state 0 or 1. For example, 15
        // launches with state 1 inserts the card, while 14 launches or state 2 do not. The list is
        // changed in place, so it must support add.
        if (items.size() >= 1 && launches >= 15 && state < 2) {
            AdapterItem item = new ReviewCard();
            items.add(0, item);
        }
    }
}
