package com.brararen.deeme.views;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brararen.deeme.R;

/**
 * Switch preference that shows a SwitchCompat from its layout and lets the title wrap. The switch
 * widget is kept in step with every change that the caller's listener accepts.
 */
public class AppCompatSwitchPreference extends SwitchPreference {

	private Preference.OnPreferenceChangeListener listener;
	private SwitchCompat mySwitch;

	public AppCompatSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(@NonNull View view) {
        super.onBindView(view);
		// The layout must have a SwitchCompat with id switch_compat_widget. Without one, mySwitch
		// stays null and switch updates are skipped. The stored value defaults to false.
		mySwitch = (SwitchCompat) view.findViewById(R.id.switch_compat_widget);
		if (mySwitch != null) {
			mySwitch.setChecked(getPersistedBoolean(false));
		}
		TextView textView = (TextView) view.findViewById(android.R.id.title);
		if (textView != null) {
			textView.setSingleLine(false);
		}
	}

	@Override
	public void setOnPreferenceChangeListener(final OnPreferenceChangeListener onPreferenceChangeListener) {
		this.listener = onPreferenceChangeListener;
		// The caller's listener is wrapped, not passed on. With no listener set, the wrapper
		// returns false, so the change is refused and not saved.
		super.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean accepted = AppCompatSwitchPreference.this.listener != null &&
						AppCompatSwitchPreference.this.listener.onPreferenceChange(preference, newValue);
				if (mySwitch != null && accepted) {
					// The switch follows only a change that the wrapped listener accepts. newValue
					// must be a Boolean.
					mySwitch.setChecked((boolean) newValue);
				}
				return accepted;
			}
		});
	}

}
