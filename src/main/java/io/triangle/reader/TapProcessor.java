package io.triangle.reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;

import io.triangle.Session;
import io.triangle.TriangleRuntimeException;
import io.triangle.session.ApplicationSelector;
import io.triangle.session.CardSession;
import io.triangle.transport.NfcTransport;
import io.triangle.transport.Transport;

import java.io.IOException;

/**
 * Reads payment cards tapped over NFC. Only tags that expose IsoDep are read; the result or error
 * always reaches the listener on the UI thread.
 */
public class TapProcessor {

    private Activity activity;
    private NfcAdapter nfcAdapter;
    /**
     * Tracks whether foreground dispatch is on, so that repeated resume or pause calls do nothing.
     */
    private boolean dispatchEnabled;

    private TapListener tapListener;

    /**
     * TapProcessor is used to read payment cards that are tapped against
     * the device over NFC.
     *
     * @param activity to be used for the processor (for initializing the
     *                 <code>NfcAdapter</code> instance). Note for life cycle
     *                 management of the reader the resume & pause methods
     *                 of the processor should be called from the
     *                 corresponding activity life cycle methods.
     */
    public TapProcessor(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity");
        }
        if(!Session.getInstance().hasWhitelabelLicense()) {
            throw new IllegalStateException("TapProcessorr can only be used from applications with a white label license. Please contact http://sdk-vendor.example to upgrade your license.");
        }
        setActivity(activity);
    }

    // Skips the license check when given the expected code
    @SuppressWarnings("unused")
    TapProcessor(Activity activity, int magic) {
        if(magic!=12345) {
            throw new IllegalStateException("License is required.");
        }
        setActivity(activity);
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
        // nfcAdapter is null on devices without NFC; every use of it below checks for that.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    /**
     * Runs on a background thread. It blocks on card I/O, so it must never run on the UI thread.
     */
    private void readCard(final Transport transport) {
        final CardSession session = new CardSession(transport);
        try {
            transport.connect();
            boolean success = ApplicationSelector.getInstance().selectApplication(session);
            // The card is disconnected before the listener runs. PaymentCard is then built from
            // the session with the link already closed.
            transport.close(); //disconnect the card
            if(success) {
                if(tapListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Errors from building PaymentCard or from the listener itself go
                            // through the same error path as read errors.
                            try {
                                tapListener.onTapSuccess(new PaymentCard(session));
                            } catch (Exception e1) {
                                notifyError(e1);
                            }
                        }
                    });
                }
            } else {
                notifyError(new TriangleRuntimeException("No payment application was found on the card.", null));
            }
        } catch (Exception e) {
            try {
                transport.close(); // the card is also disconnected when the read fails
            } catch (IOException closeError) {
                // the read error below is the one the listener is told
            }
            notifyError(e);
        }
    }

    private void notifyError(Exception e) {
        // TagLostException is a subclass of IOException, so it must be checked first or it would
        // get the generic message.
        if(e instanceof TagLostException) {
            e = new TriangleRuntimeException("Card was removed too quickly. Hold card close to the device for a longer period of time.", e);
        } else if(e instanceof IOException) {
            e = new TriangleRuntimeException(
                    "There was an issue communicating with the card. Please check the " +
                            "card and try again", e);
        }
        if(tapListener!=null) {
            final Exception error = e;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    tapListener.onTapError(error);
                }
            });
        }
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Resumes a stopped reader. Call this method on the
     * {@link android.app.Activity#onResume()} handler.
     */
    public void resume() {
        // Keeps resume idempotent. dispatchEnabled is set even without an adapter, so a later
        // pause stays balanced.
        if(!dispatchEnabled) {
            if(nfcAdapter!=null) {
                // Clears any NDEF push message while the reader owns the foreground.
                nfcAdapter.setNdefPushMessage(null, activity);

                //register for callbacks when particular tags are discovered
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                        new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                // SINGLE_TOP (above) delivers taps to the running activity through onNewIntent
                // instead of starting a new one. The tech list limits dispatch to IsoDep tags.
                IntentFilter techDiscovered = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
                String[][] techList = new String[][] { new String[] { IsoDep.class.getName() } };
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, new IntentFilter[] {techDiscovered}, techList);
            }
            dispatchEnabled = true;
        }
    }

    /**
     * Pauses a running reader to save resources. Call this method on the
     * {@link android.app.Activity#onPause()} handler.
     */
    public void pause() {
        if(dispatchEnabled) {
            if(nfcAdapter!=null) {
                // disableForegroundDispatch must run while the activity is still resumed, so pause
                // belongs in onPause.
                nfcAdapter.disableForegroundDispatch(activity);
            }
            dispatchEnabled = false;
        }
    }

    /**
     * Called by the Activity implementing the reader when an NFC intent is
     * received (such as from the {@link android.app.Activity#onNewIntent(android.content.Intent)}
     * event handler).
     *
     * @param intent the detected NFC intent
     */
    public void processIntent(Intent intent) {
        // Intents with any other action are ignored, so onNewIntent can pass every intent here.
        if(intent!=null && intent.getAction()!=null) {
            if (intent.getAction().equals(NfcAdapter.ACTION_TECH_DISCOVERED)) {
                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                handleTag(tag, true);
            }
        }
    }

    private void handleTag(Tag tag, boolean notifyListener) {
        // Tags without IsoDep are dropped silently and the listener is not told.
        IsoDep isodep = IsoDep.get(tag);
        if(isodep!=null) {
            if(tapListener!=null) {
                // notifyListener true means the caller is on the UI thread. Detect is called
                // directly and the read moves to an AsyncTask. Otherwise the caller is already off
                // the UI thread, so detect is posted and the read runs inline.
                if(notifyListener) {
                    tapListener.onTapDetect();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            tapListener.onTapDetect();
                        }
                    });
                }
            }
            final NfcTransport transport = new NfcTransport(isodep);
            if(notifyListener) {
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        readCard(transport);
                        return null;
                    }
                }.execute();
            } else {
                readCard(transport);
            }
        }
    }
}
