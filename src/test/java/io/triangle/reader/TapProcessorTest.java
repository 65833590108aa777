/*
 * Drives TapProcessor under Robolectric. A mock IsoDep tag arrives in an intent, and every IsoDep
 * exchange goes through ShadowCardIsoDep to a ScriptedCard. The listener's calls are recorded as
 * strings in the order they come. The tests cover the licence check of the public constructor,
 * foreground dispatch on resume and pause, a good read, three read failures and an intent action
 * that is ignored.
 */
package io.triangle.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;

import io.triangle.session.ApplicationSelectorTest;
import io.triangle.transport.ScriptedCard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class TapProcessorTest {

    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private TapProcessor processor;

    @Before
    public void setUp() throws Exception {
        // Switches on the NFC system feature, so the device reports NFC and the activity gets an
        // adapter.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Uses the two-argument constructor, because the public one throws without a white-label
        // licence, as the first test shows.
        processor = new TapProcessor(activity, 12345);
        processor.setTapListener(new TapListener() {
            @Override
            public void onTapDetect() {
                calls.add("detect");
            }

            @Override
            public void onTapSuccess(PaymentCard card) {
                calls.add("success " + card.getApplicationLabel());
            }

            @Override
            public void onTapError(Exception e) {
                calls.add("error " + e.getMessage());
            }
        });
        // Makes any AsyncTask run its background work at once on the calling thread, so a tap is
        // fully read before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The card field is static on the shadow, so it is reset here before each test. This card
        // lists one application, labelled VISA.
        ShadowCardIsoDep.card = ApplicationSelectorTest.card();
    }

    private void tap(String action) {
        Tag tag = Tag.createMockTag(new byte[] { 1 }, new int[] { TagTechnology.ISO_DEP },
                new Bundle[] { new Bundle() }, 0L);
        processor.processIntent(new Intent(action).putExtra(NfcAdapter.EXTRA_TAG, tag));
        // Runs what is queued on the main looper, which is where the listener calls are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void publicConstructorNeedsAWhiteLabelLicence() {
        assertThrows(IllegalStateException.class, () -> new TapProcessor(activity));
    }

    @Test
    public void resumeAndPauseTurnForegroundDispatchOnAndOff() {
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity));

        processor.resume();
        assertSame(activity, adapter.getEnabledActivity());
        assertArrayEquals(new String[][] { { IsoDep.class.getName() } }, adapter.getTechLists());
        assertEquals(NfcAdapter.ACTION_TECH_DISCOVERED, adapter.getFilters()[0].getAction(0));
        processor.pause();
        assertSame(activity, adapter.getDisabledActivity());
    }

    @Test
    public void tappedCardIsReadAndHandedToTheListener() {
        tap(NfcAdapter.ACTION_TECH_DISCOVERED);

        assertEquals(List.of("detect", "success VISA"), calls);
    }

    @Test
    public void readErrorsReachTheListenerWithTheLibrarysMessages() {
        // TagLostException extends IOException, so the processor has to tell it apart from the
        // plain IOException of the next tap to give each its own message.
        ShadowCardIsoDep.card.failure = new TagLostException();
        tap(NfcAdapter.ACTION_TECH_DISCOVERED);
        ShadowCardIsoDep.card.failure = new IOException();
        tap(NfcAdapter.ACTION_TECH_DISCOVERED);
        // An empty ScriptedCard answers 6A82 to every command, so the directory SELECT fails and
        // no application is found.
        ShadowCardIsoDep.card = new ScriptedCard();
        tap(NfcAdapter.ACTION_TECH_DISCOVERED);

        assertEquals(List.of("detect", "error Card was removed too quickly. Hold card close to the device for a "
                + "longer period of time.", "detect", "error There was an issue communicating with the card. "
                + "Please check the card and try again", "detect", "error No payment application was found on "
                + "the card."), calls);
    }

    @Test
    public void otherIntentsAreIgnored() {
        // ACTION_TAG_DISCOVERED is not the action that resume registers. The processor does not
        // even report a detect for it.
        tap(NfcAdapter.ACTION_TAG_DISCOVERED);

        assertTrue(calls.isEmpty());
    }
}
