/*
 * Builds the "more options" dialog for one post. Its title tells how long ago the post was
 * created. Its items come from a string array, and a tap is routed to the listener by comparing
 * the chosen label with three action strings. Only the static factory is exposed; the private
 * constructor blocks instances.
 */
package com.brararen.deeme.broadcasts.single;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.format.DateUtils;

import com.brararen.deeme.R;
import com.brararen.deeme.models.Post;

public class BroadcastDialogMoreOptions {

    private BroadcastDialogMoreOptions() {
    }

    public static AlertDialog getInstance(final Context context,
                                          final Post post,
                                          final OnMoreOptionsListener listener) {
        final String[] options = context.getResources().getStringArray(R.array.broadcast_more_options);
        long created = post.created.getTime();
        // Relative time rounded to minutes in abbreviated form, measured against the current
        // clock.
        CharSequence sequence = DateUtils.getRelativeTimeSpanString(created, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        String dateText = sequence.toString();
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
                .setTitle(context.getString(R.string.text_posted, dateText))
                .setItems(options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Matching is by displayed text, so the array entries must equal these
                        // strings exactly; a label that matches none does nothing.
                        if (options[which].equals(context.getString(R.string.action_save_to_gallery))) {
                            listener.onSaveToGallery(post);
                        } else if (options[which].equals(context.getString(R.string.action_share))) {
                            listener.onSharePost(post);
                        } else if (options[which].equals(context.getString(R.string.button_delete))) {
                            listener.onDeletePost(post);
                        }
                    }
                })
                .create();
    }

    /**
     * Receives the post chosen in the dialog, one method per action.
     */
    public interface OnMoreOptionsListener {
        void onSaveToGallery(Post post);

        void onDeletePost(Post post);

        void onSharePost(Post post);
    }
}
