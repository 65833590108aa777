package io.triangle.session;

import io.triangle.response.SelectFileResponse;
import io.triangle.transport.Transport;

import java.io.IOException;

/**
 * One exchange with a card over a transport. It also keeps the answer to the SELECT of the
 * application that was chosen, so the card's details can be read after it is disconnected.
 */
public class CardSession {

    private final Transport transport;
    /**
     * Null until ApplicationSelector selects an application. PaymentCard reads it after the card
     * is gone.
     */
    private SelectFileResponse selectedApplication;

    public CardSession(Transport transport) {
        this.transport = transport;
    }

    /**
     * Sends the command bytes to the card and returns its whole answer, status words included.
     */
    public byte[] transceive(byte[] command) throws IOException {
        // An IOException from the transport passes through unchanged. Callers judge success from
        // the status words.
        return transport.transceive(command);
    }

    public SelectFileResponse getSelectedApplication() {
        return selectedApplication;
    }

    public void setSelectedApplication(SelectFileResponse selectedApplication) {
        this.selectedApplication = selectedApplication;
    }
}
