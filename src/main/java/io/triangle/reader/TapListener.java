package io.triangle.reader;

/**
 * Told by {@link TapProcessor} about each card that is tapped. Every call comes on the UI thread.
 */
public interface TapListener {

    /**
     * A card was tapped and is being read.
     */
    void onTapDetect();

    /**
     * The card was read.
     */
    void onTapSuccess(PaymentCard card);

    /**
     * The card could not be read.
     */
    void onTapError(Exception e);
}
