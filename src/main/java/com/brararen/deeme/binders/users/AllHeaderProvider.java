/*
 * Maps each adapter position to a sticky header and a fast-scroll section label by asking which
 * binder owns that position. Decorated binders are unwrapped first. An instanceof chain then picks
 * a fixed section for broadcast, group, recent, save and unsent rows, or the first letter of the
 * user's name for user and picker rows. getHeaderId, onBindHeaderViewHolder and
 * getSectionNameForItem each repeat this chain, so adding a binder type means extending all three
 * in matching order.
 */
package com.brararen.deeme.binders.users;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.brararen.deeme.R;
import com.brararen.deeme.binders.AbstractItemBinder;
import com.brararen.deeme.binders.AbstractItemBinderDecorator;
import com.brararen.deeme.binders.ItemListBindAdapter;
import com.brararen.deeme.binders.post.UnsentPostInboxBinder;
import com.brararen.deeme.binders.single.BroadcastBinder;
import com.brararen.deeme.binders.single.SaveBinder;
import com.brararen.deeme.models.User;
import com.brararen.deeme.userlists.picker.PickerBinder;
import com.brararen.deeme.views.ScrollerView;

import java.text.Normalizer;
import java.util.Locale;

public class AllHeaderProvider implements ScrollerView.SectionNameProvider, StickyRecyclerHeadersAdapter<AllHeaderProvider.HeaderViewHolder> {
    /**
     * Label for a null user and for the save section; through charAt(0) it also becomes the header
     * id of null users, '#' being 35.
     */
    private static final String NULL_USER_HEADER_TITLE = "#";

    private final ItemListBindAdapter adapter;
    private final CharSequence broadcastTitle;
    private final CharSequence groupTitle;
    /**
     * Icons drawn inside the section labels of the recent and unsent sections.
     */
    private final Drawable recent;
    private final Drawable unsent;

    public AllHeaderProvider(Context context, ItemListBindAdapter adapter) {
        this.adapter = adapter;
        recent = ContextCompat.getDrawable(context, R.drawable.ic_recent_white_48dp);
        unsent = ContextCompat.getDrawable(context, R.drawable.ic_error_white_48dp);
        broadcastTitle = context.getString(R.string.broadcast_abbreviation);
        groupTitle = context.getString(R.string.group_abbreviation);
        // A drawable's bounds start empty and ImageSpan draws within them, so both icons are sized
        // to their intrinsic dimensions once here, or they would draw at zero size.
        recent.setBounds(0, 0, recent.getIntrinsicWidth(), recent.getIntrinsicHeight());
        unsent.setBounds(0, 0, unsent.getIntrinsicWidth(), unsent.getIntrinsicHeight());
    }

    @Override
    public long getHeaderId(int position) {
        // Rows of one section must share an id for the sticky-header library to group them under
        // one header. Fixed sections use 0 to 4. User and picker rows use the char code of their
        // start letter, so 'A' gives 65. Any other binder gets 32, the code of a space.
        AbstractItemBinder binder = adapter.getBinderAtPosition(position);
        if (binder instanceof AbstractItemBinderDecorator) {
            binder = ((AbstractItemBinderDecorator) binder).getBinder();
        }
        return (binder instanceof BroadcastBinder) ? 0
                : (binder instanceof GroupBinder) ? 1
                : (binder instanceof RecentBinder) ? 2
                : (binder instanceof UserBinder) ? getSectionNameForItem(position).charAt(0)
                : (binder instanceof PickerBinder) ? getSectionNameForItem(position).charAt(0)
                : (binder instanceof SaveBinder) ? 3
                : (binder instanceof UnsentPostInboxBinder) ? 4
                : 32; // Space char id
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int position) {
        TextView textView = headerViewHolder.text;

        AbstractItemBinder binder = adapter.getBinderAtPosition(position);
        if (binder instanceof AbstractItemBinderDecorator) {
            binder = ((AbstractItemBinderDecorator) binder).getBinder();
        }

        if (binder instanceof BroadcastBinder) {
            textView.setText(R.string.title_section_broadcast);
        }
        else if (binder instanceof GroupBinder) {
            textView.setText(R.string.title_section_groups);
        }
        else if (binder instanceof RecentBinder) {
            textView.setText(R.string.title_section_recent);
        }
        else if (binder instanceof UserBinder) {
            // The adapter position is converted to a position inside this binder before getItem,
            // since each binder indexes only its own items.
            int binderPosition = adapter.getBinderPosition(position);
            User user = ((UserBinder) binder).getItem(binderPosition);
            textView.setText(getStartLetter(user));
        }
        else if (binder instanceof PickerBinder) {
            int binderPosition = adapter.getBinderPosition(position);
            User user = ((PickerBinder) binder).getItem(binderPosition);
            textView.setText(getStartLetter(user));
        }
        else if (binder instanceof SaveBinder) {
            textView.setText(R.string.title_section_other);
        }
        else if (binder instanceof UnsentPostInboxBinder) {
            textView.setText(R.string.title_unsent_posts);
        }
    }

    @Override
    public int getItemCount() {
        // Covers every row of the wrapped adapter, so each position asks for a header.
        return adapter.getItemCount();
    }

    @Override
    public CharSequence getSectionNameForItem(int position) {
        // Stays null for a binder outside the chain, so such rows get no section label.
        CharSequence sectionName = null;
        AbstractItemBinder binder = adapter.getBinderAtPosition(position);
        if (binder instanceof AbstractItemBinderDecorator) {
            binder = ((AbstractItemBinderDecorator) binder).getBinder();
        }

        if (binder instanceof BroadcastBinder) {
            sectionName = broadcastTitle;
        }
        else if (binder instanceof GroupBinder) {
            sectionName = groupTitle;
        }
        else if (binder instanceof RecentBinder) {
            // A single space carries the icon span over its one character, so the label shows the
            // icon in place of text.
            sectionName = new SpannableString(" ");
            ImageSpan span = new ImageSpan(recent, ImageSpan.ALIGN_BOTTOM);
            ((SpannableString) sectionName).setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        else if (binder instanceof UserBinder) {
            int binderPosition = adapter.getBinderPosition(position);
            User user = ((UserBinder) binder).getItem(binderPosition);
            sectionName = getStartLetter(user);
        }
        else if (binder instanceof PickerBinder) {
            int binderPosition = adapter.getBinderPosition(position);
            User user = ((PickerBinder) binder).getItem(binderPosition);
            sectionName = getStartLetter(user);
        }
        else if (binder instanceof SaveBinder) {
            sectionName = NULL_USER_HEADER_TITLE;
        }
        else if (binder instanceof UnsentPostInboxBinder) {
            // The same one-character icon label as the recent section, using the unsent icon.
            sectionName = new SpannableString(" ");
            ImageSpan span = new ImageSpan(unsent, ImageSpan.ALIGN_BOTTOM);
            ((SpannableString) sectionName).setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return sectionName;
    }

    @Nullable
    private String getStartLetter(User user) {
        // Prefers the screen name, then the username; a null user gives "#", and a user whose two
        // names are both null or empty gets null.
        String start = null;
        if (user == null) {
            start = NULL_USER_HEADER_TITLE;
        }
        else if (user.screenName != null && !user.screenName.isEmpty()) {
            // Only the first char is used, upper-cased in the default locale and then stripped of
            // accents, so "é" becomes "E" and sorts with the E users.
            start = removeDiacriticalMarks(String.valueOf(user.screenName.charAt(0)).toUpperCase(Locale.getDefault()));
        }
        else if (user.username != null && !user.username.isEmpty()) {
            start = removeDiacriticalMarks(String.valueOf(user.username.charAt(0)).toUpperCase(Locale.getDefault()));
        }
        return start;
    }

    private String removeDiacriticalMarks(String string) {
        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // deletes the marks from the Combining Diacritical Marks block, U+0300 to U+036F.
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCOMBINING_DIACRITICAL_MARKS}+", "");
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text) TextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
