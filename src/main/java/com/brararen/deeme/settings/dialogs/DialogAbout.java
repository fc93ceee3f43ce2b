/*
 * Builds the about dialog: a centred title, a custom layout and a single done button, then fills
 * in the layout's version text before returning the dialog. The dialog is constructed before any
 * view lookup, because its custom view is only reachable once the builder has become a dialog. A
 * helper supplies spinner adapters whose choices come from the delay_times string array resource.
 */
package com.brararen.deeme.settings.dialogs;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brararen.deeme.R;
import com.brararen.deeme.tools.PreferenceUtils;

public final class DialogAbout extends MaterialDialog
{

    /**
     * Private, so instances come only from getInstance, which also fills in the view.
     */
    private DialogAbout(Builder builder)
    {
        super(builder);
    }

    /**
     * Returns the dialog without showing it, so the caller decides when to call show.
     */
    public static MaterialDialog getInstance(@NonNull final Context context)
    {
        Builder builder = new MaterialDialog.Builder(context)
                .title(R.string.title_dialog_about_deeme)
                .customView(R.layout.dialog_settings_about, true)
                .titleGravity(GravityEnum.CENTER)
                .positiveText(R.string.button_done);


        MaterialDialog dialog = new DialogAbout(builder);
        // getView gives the custom view passed to customView, which holds text_version.
        View view = dialog.getView();
        TextView version = (TextView) view.findViewById(R.id.text_version);
        // The version string is the single argument formatted into the text_version resource.
        version.setText(context.getString(R.string.text_version, "2.0.17"));

        // Debug delay controls are shown only in non-release builds
        if (!"release".equals("release"))
        {
            View layout = view.findViewById(R.id.debug_layout);
            layout.setVisibility(View.VISIBLE);
            Spinner notificationsDelay = (Spinner) view.findViewById(R.id.debug_notification_delay);
            Spinner mqttDelay = (Spinner) view.findViewById(R.id.debug_mqtt_delay);

            notificationsDelay.setAdapter(getCharSequenceArrayAdapter(context));
            mqttDelay.setAdapter(getCharSequenceArrayAdapter(context));

            notificationsDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    Object item = parent.getItemAtPosition(position);
                    PreferenceUtils.setDebugNotificationsDelay(context, Long.parseLong((String) item));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
            mqttDelay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    Object item = parent.getItemAtPosition(position);
                    PreferenceUtils.setDebugMqttDelay(context, Long.parseLong((String) item));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });
        }
        return dialog;
    }

    /**
     * Creates a new adapter on each call, so each spinner owns its own instance; the items are the
     * strings of delay_times, drawn with the platform spinner row layout while the spinner is
     * closed.
     */
    @NonNull
    private static ArrayAdapter<CharSequence> getCharSequenceArrayAdapter(Context context)
    {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.delay_times, android.R.layout.simple_spinner_item);

        // Without this call the open list would reuse the compact closed-row layout as its
        // dropdown layout.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
