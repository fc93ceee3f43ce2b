/*
 * Backs a dropdown of user suggestions. Each filter pass sends the typed keyword, with the stored
 * account id, to the server's name-mentions call and waits for the list of users. publishResults
 * swaps that list into the adapter. Choosing a row puts the user's username into the text.
 */
package com.brararen.deeme.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brararen.deeme.models.User;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.network.AuthorizedNetworkManager;

import java.util.List;
import java.util.UUID;

/**
 * Suggests users for the "@name" token being typed. The server answers each keyword; the edit text
 * already debounces, so every filter pass asks it once.
 */
public class MentionsAutocompleteAdapter extends ArrayAdapter<User> {
    /**
     * Read once from preferences when the adapter is built, so a later change of account is not
     * picked up.
     */
    private final UUID accountId;
    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves values null and count 0, which publishResults turns into an
            // empty list.
            if (constraint != null) {
                // Filters run on a worker thread, so the request can block here.
                List<User> users = AuthorizedNetworkManager.getInstance().getService()
                        .nameMentions(accountId, constraint.toString())
                        .toBlocking()
                        .first();
                // count tracks the list size, so an empty answer from the server yields count 0.
                results.values = users;
                results.count = users.size();
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Clearing first means each keyword shows only its own answer, not the union with
            // earlier ones.
            clear();
            if (results.values != null) {
                addAll((List<User>) results.values);
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Returns the text inserted into the edit box when a suggestion is chosen.
            return ((User) resultValue).username;
        }
    };

    public MentionsAutocompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        accountId = PreferenceUtils.getAccountId(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Sets the username in place of the text ArrayAdapter derives from User by default.
        view.setText(getItem(position).username);
        return view;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
