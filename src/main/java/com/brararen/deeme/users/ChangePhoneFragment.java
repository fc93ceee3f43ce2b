/*
 * Lets the current account change its phone number: pick a country, type the number and the
 * verification code, then save. onCreate fixes the starting country from the arguments or the
 * device, onCountryClick lets the user replace it, and the verify button's onSavePhone validates
 * and reformats the number before savePhone sends number and code together. On success the local
 * user record is updated and the host ChangePhoneActivity is told the new number. On failure,
 * server field errors are shown under the phone or code input.
 */
package com.brararen.deeme.users;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.brararen.deeme.R;
import com.brararen.deeme.activities.BaseActivity;
import com.brararen.deeme.fragments.BaseFragment;
import com.brararen.deeme.models.network.errors.ServerError;
import com.brararen.deeme.tools.PhoneNumberManager;
import com.brararen.deeme.tools.PreferenceUtils;
import com.brararen.deeme.tools.SimpleSubscriber;
import com.brararen.deeme.tools.StringUtils;
import com.brararen.deeme.tools.Validator;
import com.brararen.deeme.users.activities.ChangePhoneActivity;
import com.brararen.deeme.users.dialogs.SelectCountryDialog;

import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChangePhoneFragment extends BaseFragment {

	public static final String ARG_COUNTRY = "country";

	/**
	 * A null country is allowed; onCreate then falls back to the user's own country code.
	 */
	public static Fragment getInstance(String country) {
		ChangePhoneFragment changePhoneFragment = new ChangePhoneFragment();
		Bundle args = new Bundle();
		args.putString(ARG_COUNTRY, country);
		changePhoneFragment.setArguments(args);
		return changePhoneFragment;
	}

	@Bind(R.id.edit_country)
	EditText editCountry;

	@Bind(R.id.edit_phone)
	EditText editPhone;

	@Bind(R.id.edit_code)
	EditText editCode;

	@Bind(R.id.edit_phone_layout)
	TextInputLayout editPhoneLayout;

	@Bind(R.id.edit_code_layout)
	TextInputLayout editCodeLayout;

	@Bind(R.id.button_verify)
	Button buttonVerify;

	/**
	 * countryCode and selectedCountryIndex describe the same choice and are changed together when
	 * a country is picked.
	 */
	private PhoneNumberManager phoneNumberManager;
	private int selectedCountryIndex;
	private String countryCode;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phoneNumberManager = new PhoneNumberManager(getActivity());
		// Arguments must be present, so the fragment has to be created through getInstance.
		countryCode = getArguments().getString(ARG_COUNTRY);
		if (countryCode == null) {
			countryCode = phoneNumberManager.getUsersCountryCode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Computed here so the country dialog opens with the current country preselected.
		selectedCountryIndex = phoneNumberManager.getCountryIndex(countryCode);
		return inflater.inflate(R.layout.fragment_profile_phone, container, false);
	}

	@Override
	public void onViewCreated(View parent, Bundle savedInstanceState) {
		super.onViewCreated(parent, savedInstanceState);

		editCountry.setText(phoneNumberManager.formatCodeAndCountry(countryCode));

		buttonVerify.setText(getString(R.string.button_finish));
		buttonVerify.setOnClickListener(onSavePhone);
	}

	@OnClick(R.id.edit_country)
	void onCountryClick() {

		final android.support.v7.app.AlertDialog phoneCodeDialog = SelectCountryDialog.getInstance(getActivity(), selectedCountryIndex, new SelectCountryDialog.OnCountrySelectListener() {
			@Override
			public void onCountrySelected(String countryCode, int position) {
				// The qualified name is needed because the listener's parameter shadows the field.
				ChangePhoneFragment.this.countryCode = countryCode;
				editCountry.setText(phoneNumberManager.formatCodeAndCountry(countryCode));
				selectedCountryIndex = position;

			}
		});
		phoneCodeDialog.show();
	}

	final View.OnClickListener onSavePhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String phone = editPhone.getText().toString();
			// Validation uses the currently selected country; a non-null result is the message
			// shown under the phone field, and nothing is sent.
			final String validationError = Validator.validatePhone(getActivity(), countryCode, phone);
			if (validationError != null) {
				editPhoneLayout.setError(validationError);
			} else {
				final String formattedPhone = phoneNumberManager.formatNumber(phone, countryCode);
				// Writing the formatted number back also fires onPhoneChanged, clearing any
				// earlier phone error, and savePhone then reads this formatted text.
				editPhone.setText(formattedPhone);
				savePhone();
			}
		}
	};

	private void sendPhoneConfirmCode(final String phone) {
		PhoneNumberManager.sendPhoneConfirmCode(countryCode, phone, new PhoneNumberManager.PhoneConfirmListener() {
			@Override
			public void onSendCodeSuccess() {
				showEditCode();
			}

			@Override
			public void onSendCodeError(RetrofitError error) {
				Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.error_validation_error), Snackbar.LENGTH_SHORT).show();
			}
		});
	}


	private void showEditCode() {
		editPhone.setEnabled(false);
		editCountry.setEnabled(false);
		editCode.setEnabled(true);
		editCodeLayout.animate()
				.alpha(1f)
				.setDuration(400L)
				.setStartDelay(200L)
				.start();
		buttonVerify.setText(getString(R.string.button_finish));
		buttonVerify.setOnClickListener(onSavePhone);
	}

	private void savePhone() {
		// Sends the account id, the formatted number and the code together in one request.
		PhoneNumberManager.savePhoneNumber(PreferenceUtils.getAccountId(getActivity()), editPhone.getText()
						.toString(),
				editCode.getText().toString(), new PhoneNumberManager.PhoneSaveListener() {
					@Override
					public void onPhoneSavedSuccess() {
						// The callback may arrive after the fragment leaves its activity, in which
						// case the local record is not updated.
						if (getActivity() != null) {
							final String phone = editPhone.getText().toString();
							updateDatabase(phone);
						}
					}

					@Override
					public void onPhoneSaveError(RetrofitError error) {
						showError(error);
					}
				});
	}

	private void updateDatabase(final String phone) {
		// The write runs on the io scheduler and the result comes back on the main thread, where
		// the host, which must be a ChangePhoneActivity, receives the number.
		getBaseApplication().getUserDataManager().updateUserPhone(PreferenceUtils.getAccountId(getContext()), phone)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new SimpleSubscriber<Void>() {
					@Override
					public void onNext(Void item) {
						((ChangePhoneActivity) getActivity()).onPhoneChanged(phone);
					}
				});
	}

	protected void showError(RetrofitError error) {
		if (getActivity() != null) {
			((BaseActivity) getActivity()).hideProgress();
			if (error.getKind() == RetrofitError.Kind.NETWORK) {
				getBaseApplication().sendError(error);
			} else {
				ServerError errors = (ServerError) error.getBodyAs(ServerError.class);
				// Errors with no response or no parsable ServerError body are only reported, not
				// shown to the user.
				if (error.getResponse() == null || errors == null) {
					getBaseApplication().sendError(error);
				} else {
					handleError(errors);
				}
			}
		}
	}

	private void handleError(ServerError errors) {
		if (errors.errors != null) {
			for (Map.Entry<String, List<String>> fieldError : errors.errors.entrySet()) {
				// Empty message lists are skipped, which guarantees showErrorMessage can read the
				// first entry; keys other than phone and verificationCode are ignored.
				if (!fieldError.getValue().isEmpty()) {
					switch (fieldError.getKey()) {
						case "phone": {
							showErrorMessage(editPhoneLayout, fieldError.getValue());
							break;
						}
						case "verificationCode": {
							showErrorMessage(editCodeLayout, fieldError.getValue());
							break;
						}
					}
				}
			}
		}
	}

	private void showErrorMessage(TextInputLayout layout, List<String> values) {
		// Only the first message is shown, after its key is turned into display text.
		final String message = StringUtils.keyToString(getActivity(), values.get(0));
		layout.setError(message);
	}

	@OnTextChanged(R.id.edit_phone)
	void onPhoneChanged() {
		// Any error under the field is cleared as soon as its text changes.
		editPhoneLayout.setError(null);
	}

	@OnTextChanged(R.id.edit_code)
	void onCodeChanged() {
		editCodeLayout.setError(null);
	}
}
