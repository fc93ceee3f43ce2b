/*
 * Callback handed the phone numbers once they have been formatted.
 */
package com.brararen.deeme.explore.interfaces;

public interface OnPhonesFormattedListener {
    void onPhonesFormatted(String[] phones);
}
