/*
 * Mention field that debounces autocomplete. Each text change cancels the pending filter request
 * and schedules a new one 750 ms later, so filtering runs only once typing pauses. A chosen
 * suggestion is shown as the user's username.
 */
package com.brararen.deeme.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.util.AttributeSet;

import com.brararen.deeme.models.User;

public class MentionsAutocompleteEditText  extends AppCompatMultiAutoCompleteTextView {
    private static final int AUTOCOMPLETE_DELAY = 750;
    private static final int MESSAGE_TEXT_CHANGED = 100;

    private Handler handler;

    public MentionsAutocompleteEditText(Context context) {
        super(context);
        init();
    }

    public MentionsAutocompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MentionsAutocompleteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //Runs the delayed filtering request on the thread that created the view
    private void init() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                MentionsAutocompleteEditText.super.performFiltering((CharSequence) msg.obj, msg.arg1);
            }
        };
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Dropping the queued message means only the latest text is filtered. obtainMessage(what,
        // obj) leaves arg1 at 0, so the keyCode passed on is 0.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, text), AUTOCOMPLETE_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // Adapter items must be User instances; any other type throws ClassCastException here.
        User thread = (User)selectedItem;
        return thread.username;
    }
}
