/*
 * Shows the first tutorial page by inflating the item_tutorial_existing layout.
 */
package com.brararen.deeme.tutorial.existing;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;

public class TutorialWelcomePage extends BaseFragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.item_tutorial_existing, container, false);
	}


}
