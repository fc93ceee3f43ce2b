/*
 * A static factory for the Intents that open the app's screens or hand content to other apps;
 * nothing is started here, and callers pass each Intent on to start it. Screen intents carry their
 * arguments as extras under string keys, which the target activities must read with the same names
 * and types. Some keys hold different kinds of id depending on the target, for example
 * "com.brararen.deeme.extra.id". The last method builds transition options from a thumbnail view
 * instead of an Intent.
 */
package com.brararen.deeme.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.MainActivity;
import com.brararen.deeme.activities.SplashActivity;
import com.brararen.deeme.broadcasts.pager.BroadcastsPagerActivity;
import com.brararen.deeme.broadcasts.single.BroadcastActivity;
import com.brararen.deeme.models.Group;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.models.User;
import com.brararen.deeme.post.PostCreateActivity;
import com.brararen.deeme.post.list.PostsListActivity;
import com.brararen.deeme.post.pager.PostsPagerActivity;
import com.brararen.deeme.tutorial.TutorialActivity;
import com.brararen.deeme.userlists.chooser.PostSendActivity;
import com.brararen.deeme.users.activities.FriendListActivity;
import com.brararen.deeme.users.activities.GroupMemberListActivity;
import com.brararen.deeme.users.activities.ProfileEditActivity;
import com.brararen.deeme.users.activities.SignUpActivity;
import com.brararen.deeme.users.profile.UserProfileActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ActivityLaunchUtils
{

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ActivityLaunchUtils()
    {
    }

    public static Intent getMainActivityIntent(Context context)
    {
        return new Intent(context, MainActivity.class);
    }

    /**
     * The three MainActivity intents differ only in the active_fragment extra: 2 here, 1 for the
     * broadcast variant and 0 for the no-argument inbox variant.
     */
    public static Intent getNotificationsActivityIntent(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("active_fragment", 2);
        return intent;
    }

    public static Intent getBroadcastActivityIntent(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("active_fragment", 1);
        return intent;
    }

    public static Intent getInboxActivityIntent(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("active_fragment", 0);
        return intent;
    }

    public static Intent getPostCreateActivityIntent(Context context)
    {
        // Passes empty lists rather than null, so the target always finds both id lists.
        return getPostCreateActivityIntent(context, new ArrayList<UUID>(), new ArrayList<UUID>());
    }

    public static Intent getPostCreateActivityIntent(Context context, List<UUID> users, List<UUID> groups)
    {
        Intent intent = new Intent(context, PostCreateActivity.class);
        // Copying into an ArrayList gives putExtra a Serializable type whatever List
        // implementation the caller passed. This key holds a list here, while the profile intent
        // stores a single UUID under the same key.
        intent.putExtra("com.brararen.deeme.extra.user_id", new ArrayList<>(users));
        intent.putExtra("com.brararen.deeme.extra.group_id", new ArrayList<>(groups));
        return intent;
    }

    /**
     * The post and both lists are stored as given; Post has to be Parcelable or Serializable for
     * putExtra to accept it.
     */
    public static Intent getPostSendActivityIntent(Context context, Post post, ArrayList<UUID> preselectedUsers, ArrayList<UUID> preselectedGroups)
    {
        Intent intent = new Intent(context, PostSendActivity.class);
        intent.putExtra("com.brararen.deeme.extra.POST", post);
        intent.putExtra("com.brararen.deeme.extra.USER_IDS", preselectedUsers);
        intent.putExtra("com.brararen.deeme.extra.GROUP_IDS", preselectedGroups);
        return intent;
    }

    public static Intent getFriendListActivityIntent(Context context, User user)
    {
        // The user's screenName becomes the name extra passed to the friend list.
        return getFriendListActivityIntent(context, user.id, user.screenName);
    }

    public static Intent getFriendListActivityIntent(Context context, UUID userId, String name)
    {
        Intent intent = new Intent(context, FriendListActivity.class);
        intent.putExtra("com.brararen.deeme.extra.id", userId);
        intent.putExtra("com.brararen.deeme.extra.name", name);
        return intent;
    }

    public static Intent getInvitePeopleIntent(Context context)
    {
        // The text is formatted with the username kept in preferences; any app that handles
        // ACTION_SEND with text/plain can receive it.
        String shareBody = context.getString(R.string.text_invite_friends, PreferenceUtils.getString(context, "username"));
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        return sharingIntent;
    }

    /**
     * Unlike the no-argument inbox intent, these overloads open PostsListActivity, with type 1 for
     * a user and type 2 for a group.
     */
    public static Intent getInboxActivityIntent(Context context, User user)
    {
        return getInboxActivityIntent(context, user.id, 1);
    }

    public static Intent getInboxActivityIntent(Context context, UUID itemId, int type)
    {
        Intent intent = new Intent(context, PostsListActivity.class);
        intent.putExtra("com.brararen.deeme.extra.id", itemId);
        intent.putExtra("com.brararen.deeme.extra.type", type);
        return intent;
    }

    public static Intent getInboxActivityIntent(Context context, Group group)
    {
        return getInboxActivityIntent(context, group.id, 2);
    }

    public static Intent getProfileActivityIntent(Context context, User user)
    {
        return getProfileActivityIntent(context, user.id);
    }

    public static Intent getProfileActivityIntent(Context context, UUID userId)
    {
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("com.brararen.deeme.extra.user_id", userId);
        return intent;
    }

    public static Intent getEmailSignUpActivityIntent(Context context)
    {
        Intent intent = new Intent(context, SignUpActivity.class);
        Bundle bundle = new Bundle();
        // Stores false under KEY_IS_FACEBOOK_SIGN_UP in a separate Bundle, which putExtras merges
        // into the intent's extras.
        bundle.putBoolean("KEY_IS_FACEBOOK_SIGN_UP", false);
        intent.putExtras(bundle);

        return intent;
    }

    public static Intent getSplashActivityIntent(Context context)
    {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the existing task, so the
        // splash screen starts alone and Back does not return to earlier screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    public static Intent getEditProfileActivity(Context context)
    {
        return new Intent(context, ProfileEditActivity.class);
    }

    public static Intent getGroupMemberListActivity(Context context, UUID groupId)
    {
        Intent intent = new Intent(context, GroupMemberListActivity.class);
        intent.putExtra("com.brararen.deeme.extra.id", groupId);
        return intent;
    }

    public static Intent getTutorialIntent(Context context)
    {
        return new Intent(context, TutorialActivity.class);
    }


    public static Intent getSingleBroadcastActivityIntent(Context context, UUID postId, int viewState)
    {
        Intent intent = new Intent(context, BroadcastActivity.class);
        intent.putExtra("com.brararen.deeme.extra.post_id", postId);
        intent.putExtra("com.brararen.deeme.extra.view_state", viewState);
        return intent;
    }

    public static Intent getBroadcastsActivityIntent(Context context, int viewState, String dataSource, int viewType)
    {
        Intent intent = new Intent(context, BroadcastsPagerActivity.class);
        intent.putExtra("com.brararen.deeme.extra.view_state", viewState);
        intent.putExtra("com.brararen.deeme.extra.data_source", dataSource);
        intent.putExtra("com.brararen.deeme.extra.view_type", viewType);
        return intent;
    }

    public static Intent getSinglePostActivityIntent(Context context, UUID postId)
    {
        // Carries only a post id and list=true, with no list id or type, unlike
        // getPostActivityIntent, which passes both.
        Intent intent = new Intent(context, PostsPagerActivity.class);
        intent.putExtra("com.brararen.deeme.extra.post_id", postId);
        intent.putExtra("com.brararen.deeme.extra.list", true);
        return intent;
    }

    public static Intent getPostActivityIntent(Context context, UUID listId, int type, UUID postId)
    {
        Intent intent = new Intent(context, PostsPagerActivity.class);
        intent.putExtra("com.brararen.deeme.extra.id", listId);
        intent.putExtra("com.brararen.deeme.extra.post_id", postId);
        intent.putExtra("com.brararen.deeme.extra.type", type);
        return intent;
    }

    /**
     * The subject is built from the username. The reported URL is appended only when url is
     * non-empty, and TextUtils.isEmpty also treats null as empty: a null url gives just the prompt
     * line, while "u" gives the prompt, three line breaks, a label and "u". The recipient appears
     * both in the mailto URI and in EXTRA_EMAIL.
     */
    public static Intent getReportEmailIntent(String username, String url)
    {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "abuse@mail.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, username + " have been acting bad");

        String body = "Tell us what happened.";

        if (!TextUtils.isEmpty(url))
        {
            body += "\n\n\nReported content:\n" + url;
        }

        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"abuse@mail.example"});
        return emailIntent;
    }

    public static Intent getFileShareIntent(Uri uri)
    {
        // No MIME type is set; the read grant lets the receiving app open the content URI.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }


    /**
     * Returns thumbnail scale-up options that start at the holder's top-left corner. The bitmap
     * comes from the holder's child with id image, scaled to the holder's size without filtering.
     * When there is no such view, no drawable or no bitmap, a blank ALPHA_8 bitmap of the same
     * size is used. The holder must already be laid out, since both bitmap factories reject a zero
     * width or height.
     */
    public static ActivityOptionsCompat getAnimatedThumbActivityOptions(View thumbHolder)
    {
        Bitmap bitmap = null;
        int width = thumbHolder.getWidth();
        int height = thumbHolder.getHeight();
        ImageView imageView = (ImageView) thumbHolder.findViewById(R.id.image);
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null)
            {
                // The cast requires the image to hold a BitmapDrawable; any other drawable type
                // throws ClassCastException.
                bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null)
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                }
            }
        }
        if (bitmap == null)
        {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        }
        return ActivityOptionsCompat.makeThumbnailScaleUpAnimation(thumbHolder, bitmap, 0, 0);
    }
}
