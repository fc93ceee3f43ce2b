/*
 * Supplies the five tutorial pages for newer accounts: four picture cards and a last card with a
 * finish button. FragmentPagerAdapter keeps the fragments it creates in the FragmentManager, so
 * getItem is only asked for a page that does not exist there yet.
 */
package com.brararen.deeme.tutorial;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brararen.deeme.R;

public class TutorialPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must match the cases in getItem, where positions 0 to 4 each return a fragment.
     */
    private static final int PAGE_COUNT = 5;
    private Context context;

    public TutorialPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            // Only the first card turns on the swipe hint.
            case 0:
                return TutorialPageFragment.getInstance(true, context.getString(R.string.text_first_tutorial_title1),
                        R.drawable.tutorial_main_img_createmsg);
            case 1:
                return TutorialPageFragment.getInstance(context.getString(R.string.text_first_tutorial_title2),
                        R.drawable.tutorial_main_img_fontsandicons);
            case 2:
                return TutorialPageFragment.getInstance(context.getString(R.string.text_first_tutorial_title3),
                        R.drawable.tutorial_main_img_chat);
            case 3:
                return TutorialPageFragment.getInstance(context.getString(R.string.text_first_tutorial_title4),
                        R.drawable.tutorial_main_img_oneorgroups);
            case 4:
                // The last card has no image. It uses the four-argument factory, so the button
                // keeps its label from the layout.
                return TutorialLastFragment.getInstance(false, context.getString(R.string.text_first_tutorial_title5),
                        context.getString(R.string.text_first_tutorial_card5_text1),
                        context.getString(R.string.text_first_tutorial_card5_text2));
            // Not reached while getCount is 5, since the pager only asks for positions below the
            // count.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
