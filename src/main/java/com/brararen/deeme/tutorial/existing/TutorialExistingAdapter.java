/*
 * Supplies a pager with five tutorial pages in a fixed order: a welcome page, three image pages
 * from TutorialPageFragment, and a closing TutorialLastFragment. Page titles and text are read
 * from the stored context whenever a page is created.
 */
package com.brararen.deeme.tutorial.existing;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brararen.deeme.R;
import com.brararen.deeme.tutorial.TutorialLastFragment;
import com.brararen.deeme.tutorial.TutorialPageFragment;

public class TutorialExistingAdapter extends FragmentPagerAdapter {

	/**
	 * This must match the cases in getItem. A larger count would make getItem return null for the
	 * extra positions.
	 */
	private static final int PAGE_COUNT = 5;

	private Context context;

	/**
	 * The context is kept only so that getItem can resolve string resources.
	 */
	public TutorialExistingAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Any position outside 0–4 falls through the switch and returns null.
		switch (position) {
			case 0:
				fragment = new TutorialWelcomePage();
				break;
			case 1:
				fragment = TutorialPageFragment.getInstance(context.getString(R.string.text_tutorial_card1_title), R.drawable.tutorial_main_img_fontsandicons,
						context.getString(R.string.text_tutorial_card1_description));
				break;
			case 2:
				// Card 2 uses the overload without a description, unlike cards 1 and 3.
				fragment = TutorialPageFragment.getInstance(context.getString(R.string.text_tutorial_card2_title), R.drawable.tutorial_main_img_chat);
				break;
			case 3:
				fragment = TutorialPageFragment.getInstance(context.getString(R.string.text_tutorial_card3_title), R.drawable.tutorial_main_img_broadcast,
						context.getString(R.string.text_tutorial_card3_description));
				break;
			case 4:
				fragment = TutorialLastFragment.getInstance(true, context.getString(R.string.text_tutorial_card4_title),
						context.getString(R.string.text_tutorial_card4_text1), context.getString(R.string.text_tutorial_card4_text2),
						context.getString(R.string.button_tutorial_start_using));
				break;

		}
		return fragment;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}
}
