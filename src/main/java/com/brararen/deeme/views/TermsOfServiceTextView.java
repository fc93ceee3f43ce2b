/*
 * Shows a header line, then privacy-policy and terms links joined by a separator word. Each link
 * is a clickable span that forwards taps to the listener given to setListener. The text is built
 * once in init from string resources, and taps before a listener is set are ignored.
 */
package com.brararen.deeme.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.brararen.deeme.R;

public class TermsOfServiceTextView extends CustomFontTextView {
    private ClickListener listener;

    public TermsOfServiceTextView(Context context) {
        super(context);
        init();
    }

    public TermsOfServiceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TermsOfServiceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ClickableSpan privacyPoliceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onPrivacyPoliceClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the link black and without underline instead of the default link style.
                ds.setColor(getResources().getColor(android.R.color.black));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan termsOfServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onTermsOfServiceClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(android.R.color.black));
                ds.setUnderlineText(false);
            }
        };
        String header = getContext().getString(R.string.text_terms_of_service_header);
        String privacyPolice = getContext().getString(R.string.text_privacy_police);
        String separator = " " + getContext().getString(R.string.text_terms_of_service_separator) + " ";
        String termsOfService = getContext().getString(R.string.text_terms_of_service);
        // The text is the header, a newline, the policy, the separator padded with spaces, then
        // the terms.
        SpannableString spanTxt = new SpannableString(header + "\n" + privacyPolice + separator + termsOfService);
        // The +1 skips the newline. Example: a 10-char header, 14-char policy, " and " separator
        // and 16-char terms give a policy span of 11–25 and a terms span of 30–46.
        int start = header.length() + 1;
        // With EXCLUSIVE_EXCLUSIVE, text inserted at either edge does not join the link.
        spanTxt.setSpan(privacyPoliceSpan, start, start + privacyPolice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(termsOfServiceSpan, start + privacyPolice.length() + separator.length(), start + privacyPolice.length() + separator.length() + termsOfService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spanTxt);
        // Without LinkMovementMethod, touches would not reach the spans' onClick.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    /**
     * One callback for each of the two links.
     */
    public interface ClickListener {
        void onPrivacyPoliceClick();
        void onTermsOfServiceClick();
    }
}
