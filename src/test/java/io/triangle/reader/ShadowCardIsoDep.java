package io.triangle.reader;

import android.nfc.tech.IsoDep;

import io.triangle.transport.ScriptedCard;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Test shadow: every IsoDep talks to the scripted card that the test sets.
 */
@Implements(IsoDep.class)
public class ShadowCardIsoDep extends ShadowIsoDep {

    /**
     * Static, so every IsoDep shares one card. Each test sets it before tapping.
     */
    static ScriptedCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        // A failure set on the scripted card reaches the reader as an IOException from the tag.
        return card.transceive(data);
    }
}
