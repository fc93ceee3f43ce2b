/*
 * Reads every phone number stored in the device's contacts, strips each to digits and plus signs,
 * and parses it with libphonenumber against the user's country code. Valid numbers are collected
 * in E.164 form. The constructor runs the contacts query at once and keeps the cursor.
 * formatContactList walks that cursor, closes it, then emits the collected numbers as a single
 * array and completes.
 */
package com.brararen.deeme.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;

public class ContactsFormatter {

    /**
     * Cursor over the phone data rows, one row per stored number, opened in the constructor and
     * closed after the walk.
     */
    private final Cursor contacts;
    private final ArrayList<String> phones;
    private final PhoneNumberUtil phoneUtil;
    private final PhoneNumberManager phoneNumberManager;

    public ContactsFormatter(Context context) {
        ContentResolver cr = context.getContentResolver();

        contacts = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, null);

        phones = new ArrayList<>();
        phoneUtil = PhoneNumberUtil.getInstance();
        phoneNumberManager = new PhoneNumberManager(context);
    }

    public Observable<String[]> formatContactList() {
        return Observable.create(new Observable.OnSubscribe<String[]>() {
            @Override
            public void call(Subscriber<? super String[]> subscriber) {
                // With no rows the cursor is neither walked nor closed here, and an empty array is
                // still emitted.
                if (hasContacts()) {
                    while (contacts.moveToNext()) {
                        filterContacts();
                    }
                    contacts.close();
                }

                subscriber.onNext(phones.toArray(new String[phones.size()]));
                subscriber.onCompleted();
            }
        });

    }

    private boolean hasContacts() {
        return contacts.getCount() > 0;
    }

    private void filterContacts() {
        String phoneNr = contacts.getString(contacts.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.NUMBER));
        addNumber(phoneNr);
    }

    private void addNumber(String phoneNumber) {
        // Example: "(030) 123-45 67" becomes "0301234567", while "+49 30 1234567" keeps its plus
        // sign.
        phoneNumber = phoneNumber.replaceAll("[^+0-9]+", "");

        try {
            // A number without a leading plus is read as a national number of the user's country;
            // one with a plus carries its own country code.
            Phonenumber.PhoneNumber phoneNumberProto = phoneUtil.parse(phoneNumber, phoneNumberManager.getUsersCountryCode());
            String formattedNumber = phoneUtil.format(phoneNumberProto, PhoneNumberUtil.PhoneNumberFormat.E164);

            // Only numbers the library judges valid are kept, and no duplicate check is made, so a
            // number stored in two contacts appears twice.
            if (phoneUtil.isValidNumber(phoneNumberProto)) {
                phones.add(formattedNumber);
            }

        } catch (NumberParseException ignore) {
            // Unparseable numbers are skipped.
        }
    }
}
