/*
 * Shows a user's profile as a two-column grid whose position 0 spans both columns, and forwards
 * user actions to a registered controller. registerController must be called first, because it
 * builds the layout manager, adapter, binders and listeners that the other methods use; setState
 * must come before updateBroadcasts and onResume. Data reaches the rows through interceptors:
 * onUserLoaded gives the user to the profile interceptor, and updateBroadcasts gives the state's
 * items to the broadcasts interceptor. Each then resets the adapter with an empty list and a full
 * refresh. Sharing loads the profile image, renders a share view from it, saves that view to a
 * file and opens a chooser.
 */
package com.brararen.deeme.users.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.single.ProfileBinder;
import com.brararen.deeme.broadcasts.BroadcastsListView;
import com.brararen.deeme.broadcasts.list.BroadcastsListBinder;
import com.brararen.deeme.broadcasts.loader.BroadcastsListLoaderBinder;
import com.brararen.deeme.broadcasts.state.BroadcastsListState;
import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.ActivityLaunchUtils;
import com.brararen.deeme.tools.FileUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.Utils;
import com.brararen.deeme.users.profile.interfaces.ProfileControllerInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileFragmentInterface;
import com.brararen.deeme.users.profile.interfaces.ProfileViewInterface;
import com.brararen.deeme.users.profile.list.ProfileAdapter;
import com.brararen.deeme.users.profile.list.ProfileBroadcastsDataInterceptor;
import com.brararen.deeme.users.profile.list.ProfileDataInterceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ProfileView extends RecyclerView implements ProfileViewInterface {
    private ProfileAdapter profileAdapter;
    private ProfileControllerInterface controller;
    private GridLayoutManager layoutManager;
    private ProfileBinder profileBinder;
    private ProfileDataInterceptor profileDataInterceptor;
    private BroadcastsListBinder broadcastsListBinder;
    private ProfileBroadcastsDataInterceptor broadcastsDataInterceptor;
    private BroadcastsListLoaderBinder loaderBinder;
    /**
     * Supplied by setState and read by updateBroadcasts and onResume, so it must be set before
     * either runs.
     */
    private BroadcastsListState state;
    /**
     * Replaced only by a non-null user in onUserLoaded; while it is still null, onShareProfile
     * does nothing.
     */
    private User user;
    /**
     * Optional; while it is null, updateOptionsMenu does nothing.
     */
    private ProfileFragmentInterface profileFragment;

    public ProfileView(Context context) {
        super(context);
    }

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void registerController(ProfileControllerInterface controller) {
        // The controller is stored before init because setAdapter hands it to the ProfileBinder
        // and every listener calls it later; a second call adds another scroll listener.
        this.controller = controller;
        init();
    }

    private void init() {
        setManager();
        setAdapter();
        setAnimator();
        setScroll();
    }

    private void setScroll() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Every scroll event, with its pixel deltas, goes straight to the controller; the
                // view keeps no scroll state of its own.
                controller.onScrolled(recyclerView, dx ,dy) ;
            }
        });
    }

    private void setAnimator() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Change animations are off, so an updated item redraws in place instead of cross-fading.
        animator.setSupportsChangeAnimations(false);
        setItemAnimator(animator);
    }

    private void setAdapter() {
        profileAdapter = new ProfileAdapter();
        profileBinder = new ProfileBinder(getContext(), controller);
        profileDataInterceptor = new ProfileDataInterceptor();

        // The binder gets the same click and double-click streams that this view subscribes to
        // below.
        broadcastsListBinder = new BroadcastsListBinder(profileAdapter.getClickStream(), profileAdapter.getDoubleClickStream());
        broadcastsDataInterceptor = new ProfileBroadcastsDataInterceptor();
        loaderBinder = new BroadcastsListLoaderBinder();

        profileAdapter.setProfileBinder(profileBinder);
        profileAdapter.setProfileDataInterceptor(profileDataInterceptor);
        profileAdapter.setBroadcastsBinder(broadcastsListBinder);
        profileAdapter.setBroadcastsDataInterceptor(broadcastsDataInterceptor);
        profileAdapter.setLoaderBinder(loaderBinder);
        // A single click asks the controller to show the item full screen.
        profileAdapter.getClickStream().subscribe(new SimpleSubscriber<BroadcastsListView.ItemClick>() {
            @Override
            public void onNext(BroadcastsListView.ItemClick itemClick) {
                controller.showFullScreen(itemClick);
            }
        });
        // A double click is passed to the controller as a like.
        profileAdapter.getDoubleClickStream().subscribe(new SimpleSubscriber<BroadcastsListView.ItemClick>() {
            @Override
            public void onNext(BroadcastsListView.ItemClick itemClick) {
                controller.like(itemClick);
            }
        });
        setAdapter(profileAdapter);
    }

    private void setManager() {
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 takes both spans and every other position takes one, so items 0 to 3
                // lay out as row 0: item 0; row 1: items 1 and 2; row 2: item 3.
                return position == 0 ? 2 : 1;
            }
        });
        setLayoutManager(layoutManager);
    }

    @Override
    public void updateBroadcasts() {
        // The adapter is then reset with an empty list and fully redrawn, the same reset
        // onUserLoaded uses after handing over the user.
        broadcastsDataInterceptor.setPosts(state.getItems());
        profileAdapter.setItems(new ArrayList<>());
        profileAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLoading(boolean isLoading) {
        profileAdapter.setLoading(isLoading);

    }

    @Override
    public void onUserLoaded(User user) {
        // A null user is ignored, which keeps the previous user and rows.
        if (user != null) {
            this.user = user;
            profileDataInterceptor.setUser(user);
            profileAdapter.setItems(new ArrayList<>());
            profileAdapter.notifyDataSetChanged();
            updateOptionsMenu();
        }
    }

    @Override
    public void showUserFriends(UUID userId, String name) {
        Intent intent = ActivityLaunchUtils.getFriendListActivityIntent(getContext(), userId, name);
        getContext().startActivity(intent);
    }

    @Override
    public void showEditProfile() {
        Intent intent = ActivityLaunchUtils.getEditProfileActivity(getContext());
        getContext().startActivity(intent);
    }

    @Override
    public void onShareProfile() {
        if (user != null) {
            SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Sharing happens only on a successful load; SimpleImageLoadingListener's
                    // failure and cancel callbacks are empty, so those outcomes share nothing.
                    saveAndShareProfile(loadedImage);
                }
            };
            ImageLoader.getInstance().loadImage(user.profileImageUri, listener);
        }
    }

    @Override
    public void updateOptionsMenu() {
        if (profileFragment != null) {
            profileFragment.updateOptionsMenu();
        }
    }

    @Override
    public void onResume() {
        // -1 means there is no post to return to. One is added because adapter position 0 is the
        // full-width first row, so post index 4 maps to position 5. The list scrolls only when
        // that position is off screen, and the marker is then reset so the jump happens once.
        if (state.getPostToReturn() != -1) {
            int position = state.getPostToReturn() + 1;
            if (position < layoutManager.findFirstVisibleItemPosition() || position > layoutManager.findLastVisibleItemPosition())
                layoutManager.scrollToPositionWithOffset(position, 0);
            state.setPostToReturn(-1);
        }
    }

    @Override
    public void setState(BroadcastsListState state) {
        this.state = state;
    }

    private void saveAndShareProfile(Bitmap profileView) {
        View view = generateViewForShareProfile(profileView);
        shareProfile(view);
    }

    private View generateViewForShareProfile(Bitmap profileView) {
        Drawable drawable = new BitmapDrawable(getResources(), profileView);
        return Utils.prepareShareProfile(getContext(), user, drawable);
    }

    private void shareProfile(final View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Read permission is granted so the receiving app can open the content URI passed as
        // EXTRA_STREAM.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, getShareProfileViewUri(view));
        shareIntent.setType("image/jpeg");
        getContext().startActivity(Intent.createChooser(shareIntent, getContext().getString(R.string.title_share_profile)));
    }

    private Uri getShareProfileViewUri(View view) {
        Bitmap bitmap = Utils.getBitmapFromView(view);
        // The bitmap is saved under a fixed name in an app-specific external folder, so each share
        // overwrites the previous file.
        File folder = getContext().getExternalFilesDir(getContext().getString(R.string.share_image_folder));
        File file = new File(folder, getContext().getString(R.string.share_profile_image));
        FileUtils.saveBitmap(file, bitmap);
        return FileUtils.getShareUri(getContext(), file);
    }

    public void setProfileFragment(ProfileFragmentInterface profileFragment) {
        this.profileFragment = profileFragment;
    }

    public User getUser() {
        return user;
    }
}
