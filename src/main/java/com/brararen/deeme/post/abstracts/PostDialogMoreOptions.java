/*
 * Builds the options dialog for a post and titles it with how long ago the post was created. The
 * post owner's id is compared with the stored account id to choose between two option arrays, one
 * of which includes a delete entry. A tap is mapped to a listener call by comparing the tapped
 * label with string resources, so the order of each array does not matter.
 */
package com.brararen.deeme.post.abstracts;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateUtils;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Post;
import com.brararen.deeme.tools.PreferenceUtils;

public class PostDialogMoreOptions {

    public static AlertDialog getInstance(final Context context, final Post post, final OnMoreOptionsListener listener) {
        int menu = R.array.post_more_options_no_delete;
        if (post.owner.id.equals(PreferenceUtils.getAccountId(context))) {
            menu = R.array.post_more_options;
        }
        // Final so that the click handler reads the same labels the dialog shows.
        final String[] options = context.getResources().getStringArray(menu);

        long timeMillis = post.created.getTime();
        // The span is measured against the clock when the dialog is built, at minute resolution
        // and in abbreviated form.
        String time = DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();

        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(context.getString(R.string.text_posted, time))
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A label that matches none of the four strings leaves the tap with no
                        // effect beyond the dialog closing.
                        if (options[which].equals(context.getString(R.string.action_save_to_gallery))) {
                            listener.onSaveToGallery(post);
                        } else if (options[which].equals(context.getString(R.string.action_share))) {
                            listener.onSharePost(post);
                        } else if (options[which].equals(context.getString(R.string.action_report_inappropriate))) {
                            listener.onReportPost(post);
                        } else if (options[which].equals(context.getString(R.string.button_delete))) {
                            listener.onPostDelete(post);
                        }

                    }
                })
                .create();

    }

    /**
     * Private so that the class is used only through the static factory.
     */
    private PostDialogMoreOptions() {
    }

    public interface OnMoreOptionsListener {

        void onSaveToGallery(Post post);

        void onSharePost(Post post);

        void onReportPost(Post post);

        void onPostDelete(Post post);
    }
}
