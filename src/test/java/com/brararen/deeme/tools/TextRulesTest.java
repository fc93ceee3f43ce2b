/*
 * Robolectric tests that pin the text rules of Validator and StringUtils, each asserting a
 * method's result against the app's own string resources. Validators return null for accepted
 * input and the matching localized error otherwise; the keyToString methods turn server keys into
 * text and return unknown keys unchanged.
 */
package com.brararen.deeme.tools;

import android.content.Context;

import com.brararen.deeme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules of Validator and StringUtils that sign-up, profile, phone and the server's error keys
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

    /**
     * The application context, used both to resolve the expected strings and by the methods under
     * test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aUsernameStartsWithALetterAndNeverHasTwoSeparatorsInARow() {
        // Dots, underscores and digits are accepted after a leading letter, including a trailing
        // underscore.
        assertNull(Validator.getUsernameErrors(context, "ann.lee_2_"));
        // The limits are 2 and 25: "a" has one character, and the alphabet has 26.
        assertEquals(context.getString(R.string.validation_username_min_length, 2), Validator.getUsernameErrors(context, "a"));
        assertEquals(context.getString(R.string.validation_username_max_length, 25),
                Validator.getUsernameErrors(context, "abcdefghijklmnopqrstuvwxyz"));
        // A leading digit, and a dot followed by an underscore, both give the invalid-username
        // error.
        assertEquals(context.getString(R.string.validation_username_invalid), Validator.getUsernameErrors(context, "2ann"));
        assertEquals(context.getString(R.string.validation_username_invalid), Validator.getUsernameErrors(context, "ann._lee"));
    }

    @Test
    public void aScreenOrGroupNameTakesAccentedLettersAndSingleSpaces() {
        // Accented letters and a hyphen are accepted; a doubled space is rejected, as is a leading
        // space in a group name.
        assertNull(Validator.validateScreenName(context, "Žofia Ørsted-Ann"));
        assertEquals(context.getString(R.string.validation_screen_name_invalid), Validator.validateScreenName(context, "Ann  Lee"));
        assertEquals(context.getString(R.string.validation_group_name_invalid), Validator.validateGroupName(context, " Trio"));
    }

    @Test
    public void aPhoneMustBelongToTheChosenCountryAndAWebsiteMayBeLeftOut() {
        // The same +1 number passes for US but fails for GB, while "12" fails as a number.
        assertNull(Validator.validatePhone(context, "US", "+1 650-253-0000"));
        assertEquals(context.getString(R.string.validation_invalid_country_for_phone),
                Validator.validatePhone(context, "GB", "+1 650-253-0000"));
        assertEquals(context.getString(R.string.validation_invalid_phone_number), Validator.validatePhone(context, "US", "12"));
        // An empty website gives no error, so the field may be left out.
        assertNull(Validator.validateWebsite(context, ""));
        assertEquals(context.getString(R.string.validation_website_invalid), Validator.validateWebsite(context, "not a site"));
    }

    @Test
    public void serverKeysBecomeTextAndUnknownKeysStayAsTheyAre() {
        // group_too_big takes 50 as its format argument; an unknown key is returned as it is.
        assertEquals(context.getString(R.string.validation_username_taken), StringUtils.keyToString(context, "username_already_used"));
        assertEquals(context.getString(R.string.group_too_big, 50), StringUtils.keyToString(context, "max_group_members_limit_reached"));
        assertEquals("some_new_key", StringUtils.keyToString(context, "some_new_key"));
        // keyToStringByName resolves a string resource of the same name and falls back to the key
        // itself.
        assertEquals(context.getString(R.string.validation_field_required), StringUtils.keyToStringByName(context, "validation_field_required"));
        assertEquals("some_new_key", StringUtils.keyToStringByName(context, "some_new_key"));
    }
}
