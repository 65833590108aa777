package io.triangle.reader;

import io.triangle.response.SelectFileResponse;
import io.triangle.session.CardSession;

import java.nio.charset.StandardCharsets;

/**
 * The payment card that was read: the label and preferred name of its selected application.
 */
public class PaymentCard {

    private String applicationLabel;
    private String preferredName;

    /**
     * Built after the card is disconnected, from what the session kept of the selected
     * application.
     */
    public PaymentCard(CardSession session) {
        // A session with no selected application returns null here, and the next line then throws
        // NullPointerException.
        SelectFileResponse application = session.getSelectedApplication();
        applicationLabel = toText(application.getApplicationLabel());
        preferredName = toText(application.getPreferredName());
    }

    private static String toText(byte[] value) {
        // ISO-8859-1 maps each byte to one char, so any bytes decode. Null stays null so the
        // getters can report a missing tag.
        return value == null ? null : new String(value, StandardCharsets.ISO_8859_1);
    }

    /**
     * @return the application label (tag 50), or null if the card gave none
     */
    public String getApplicationLabel() {
        return applicationLabel;
    }

    /**
     * @return the application preferred name (tag 9F12), or null if the card gave none
     */
    public String getPreferredName() {
        return preferredName;
    }
}
