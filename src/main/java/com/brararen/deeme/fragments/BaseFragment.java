package com.brararen.deeme.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.brararen.deeme.BaseApplication;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.tools.database.IDeemeDatabase;

import java.util.List;

public class BaseFragment extends Fragment {

    public BaseFragment() {
    }

    protected String screenName = "Base";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding errors are printed and swallowed. The view still gets created, with its fields
        // left unbound.
        try {
            ButterKnife.bind(this, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With the default "Base" no screen name is reported. Subclasses assign screenName to be
        // tracked.
        if(!screenName.equals("Base")) {
            getBaseApplication().getAnalytics().setScreenName(screenName);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    public IDeemeDatabase getDatabaseHelper() {
        return getBaseApplication().getMainDatabase();
    }

    public BaseApplication getBaseApplication() {
        // This is null while detached from an activity, and callers that chain calls onto it will
        // throw then.
        return getBaseActivity() == null ? null : getBaseActivity().getBaseApplication();
    }

    public BaseActivity getBaseActivity() {
        // The cast assumes the host activity extends BaseActivity.
        return getActivity() == null ? null : ((BaseActivity) getActivity());
    }

    public boolean onBackPressed() {
        // Returns true only if a child back stack entry was popped.
        return getChildFragmentManager().popBackStackImmediate();
    }

    // The support library encodes the fragment into the request code itself and routes the result
    // back to this fragment; its FragmentActivity refuses codes above 16 bits, as the fragment's
    // own index would make them.
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Below Jelly Bean the activity is started without a result, and requestCode is ignored.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            ActivityCompat.startActivity(getActivity(), intent, options);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    //to pass activity result to child fragment
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every child receives every result, not only the one that made the request.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null)
            for (Fragment lastInFragment : fragments) {
                lastInFragment.onActivityResult(requestCode, resultCode, data);
            }
    }

    public boolean isVisibleToUserAndResumed(){
        return getUserVisibleHint() && isResumed();
    }
}
