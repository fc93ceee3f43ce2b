/*
 * Screen for composing a post. It shows a text editor, an icon picker and a drawing surface, and
 * hands every user action to a PostCreatePresenter, which reaches back through the PostCreateView
 * getters. The presenter is created in onCreateView, given this view in onResume and detached in
 * onPause, so work that drives the view happens only while the screen is resumed. Icon packs load
 * on an IO thread and fill the pager on the main thread. For video posts, a VideoSurfaceView is
 * added before the PostTextureView, so the texture view draws above it in the FrameLayout.
 */
package com.brararen.deeme.post.create;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.viewpagerindicator.PageIndicator;
import com.brararen.deeme.R;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.models.IconPack;
import com.brararen.deeme.models.PostType;
import com.brararen.deeme.post.NewPostModel;
import com.brararen.deeme.post.PostCreateNavigation;
import com.brararen.deeme.post.create.views.GestureHandler;
import com.brararen.deeme.post.create.views.PostEditText;
import com.brararen.deeme.post.create.views.PostTextureView;
import com.brararen.deeme.post.create.views.VideoSurfaceView;
import com.brararen.deeme.post.icons.IconsFragment;
import com.brararen.deeme.post.icons.adapter.IconPagerAdapter;
import com.brararen.deeme.tools.SimpleSubscriber;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PostCreateFragment extends BaseFragment implements IconsFragment.OnIconSelected, PostCreateView {
    public static final String SCREEN_NAME = "Edit Message";

    /**
     * Filled by the view binder from the layout ids given in these annotations.
     */
    @Bind(R.id.edit_post_text) protected PostEditText postEditText;
    @Bind(R.id.layout_icons_pager) protected ViewPager iconsPager;
    @Bind(R.id.layout_icons) protected View iconsLayout;
    @Bind(R.id.icon_pack_name_text) protected TextView iconPackName;
    @Bind(R.id.gesture_handler) protected GestureHandler gestureHandler;
    @Bind(R.id.pager_indicator) protected PageIndicator indicator;
    @Bind(R.id.post_surface_view_holder) protected FrameLayout frameLayout;
    @Bind(R.id.button_open_icons) protected ImageButton iconSelectButton;
    @Bind(R.id.button_change_text_color) protected ImageButton changeTextColorButton;

    /**
     * Created in code in onViewCreated, not declared in the layout; videoSurfaceView stays null
     * for posts that are not video.
     */
    private PostTextureView postSurfaceView;
    private VideoSurfaceView videoSurfaceView;

    private PostCreatePresenter presenter;

    private PostCreateNavigation navigation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The presenter is rebuilt each time the view is created, using the app's font and icon
        // managers.
        presenter = new PostCreatePresenter(getBaseApplication().getFontsManager(), getBaseApplication().getIconsManager());

        return inflater.inflate(R.layout.fragment_post_create, container, false);
    }

    @Override
    public void onViewCreated(View parent, Bundle savedInstanceState) {
        super.onViewCreated(parent, savedInstanceState);
        screenName = SCREEN_NAME;
        // A load error is only printed, and the pager is then left without an adapter.
        getBaseApplication().getIconsManager().getIconsPacks(getDatabaseHelper()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SimpleSubscriber<List<IconPack>>() {
                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                }

                @Override
                public void onNext(List<IconPack> iconPacks) {
                    IconPagerAdapter adapter = new IconPagerAdapter(getChildFragmentManager(), iconPacks);
                    iconsPager.setAdapter(adapter);
                    indicator.setViewPager(iconsPager);
                    setOnIconPageChangedListener(iconPacks);
                }
        });

        // Shifts the icon panel up by its measured height, moving it above its laid-out spot.
        iconsLayout.setTranslationY(-iconsLayout.getMeasuredHeight());
        PostType type = NewPostModel.getInstance().getPost().type;
        if (type == PostType.VIDEO) {
            videoSurfaceView = new VideoSurfaceView(getActivity());
            frameLayout.addView(videoSurfaceView);
        }
        postSurfaceView = new PostTextureView(getContext());
        frameLayout.addView(postSurfaceView);

        // A null savedInstanceState on a fresh start is passed straight to the presenter.
        presenter.onRestoreState(savedInstanceState);
    }

    private void setOnIconPageChangedListener(final List<IconPack> iconPacks) {
        // An empty list leaves the pack name unset and adds no page listener; otherwise the name
        // starts with the first pack and follows the selected page.
        if (!iconPacks.isEmpty()) {
            iconPackName.setText(iconPacks.get(0).name);
            iconsPager.addOnPageChangeListener(
                    new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            iconPackName.setText(iconPacks.get(position).name);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is attached before the presenter's onResume so it can use it at once; onPause
        // undoes the two steps in reverse order.
        presenter.setView(this);
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        presenter.clearView();
        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement PostCreateNavigation, or this cast throws
        // ClassCastException on attach.
        navigation = (PostCreateNavigation) getActivity();
    }

    @Override
    public void onDetach() {
        navigation = null;
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        presenter.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @OnClick(R.id.button_close)
    public void onClose() {
        presenter.onClose();
        // The presenter handles closing first, before navigation leaves the screen.
        navigation.onBackPressed();
    }

    @OnClick(R.id.button_open_icons)
    public void onOpenIcons() {
        presenter.onOpenIcons();
    }

    @OnClick(R.id.button_close_icons)
    public void onCloseIcons() {
        presenter.onCloseIcons();
    }

    @OnClick(R.id.button_save)
    public void onSave() {
        presenter.onSave();
    }

    @OnClick(R.id.button_change_font)
    public void onChangeFont() {
        presenter.onChangeFont();
    }

    @OnClick(R.id.button_change_text_color)
    public void onChangeTextColor() {
        presenter.onChangeTextColor();
    }

    @OnClick(R.id.button_recipients)
    public void onSend() {
        presenter.onSend();
    }

    @Override
    public void onItemClicked(Icon icon) {
        presenter.onIconSelected(icon);
    }

    @Override
    public boolean onBackPressed() {
        boolean isHandled = presenter.onBackPressed();
        // The presenter gets the back press first; the base fragment decides only if the presenter
        // returns false.
        return isHandled || super.onBackPressed();
    }

    @Override
    public PostCreateNavigation getNavigation() {
        return navigation;
    }

    @Override
    public VideoSurfaceView getVideoSurfaceView() {
        return videoSurfaceView;
    }

    @Override
    public PostTextureView getPostSurfaceView() {
        return postSurfaceView;
    }

    @Override
    public PostEditText getPostEditText() {
        return postEditText;
    }

    @Override
    public GestureHandler getGestureHandler() {
        return gestureHandler;
    }

    @Override
    public View getContentView() {
        // Looks up R.id.content in the host activity, outside this fragment's own layout.
        return getActivity().findViewById(R.id.content);
    }

    @Override
    public View getIconsLayout() {
        return iconsLayout;
    }

    @Override
    public ImageButton getIconsSelectButton() {
        return iconSelectButton;
    }

    @Override
    public ImageButton getTextColorButton() {
        return changeTextColorButton;
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the editor's window token, with no flags.
        imm.hideSoftInputFromWindow(getPostEditText().getWindowToken(), 0);
    }
}
