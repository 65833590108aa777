package io.triangle.transport;

import java.io.IOException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/**
 * A card for the tests: answers each command as scripted, and 6A 82 (not found) to any other.
 */
public class ScriptedCard implements Transport {

    /**
     * Keys are lowercase hex of the whole command, so any byte difference, Le included, falls
     * through to 6A 82.
     */
    private final Map<String, byte[]> answers = new HashMap<>();
    /** Thrown by every exchange when set, as by a card that is gone. */
    public IOException failure;

    public static byte[] hex(String hex) {
        // Spaces are dropped so that scripts can group bytes.
        return HexFormat.of().parseHex(hex.replace(" ", ""));
    }

    public ScriptedCard answer(byte[] command, String answer) {
        answers.put(HexFormat.of().formatHex(command), hex(answer));
        return this;
    }

    /**
     * Connecting and closing keep no state, so a script can be reused.
     */
    @Override
    public void connect() {
    }

    @Override
    public byte[] transceive(byte[] data) throws IOException {
        // Checked before the lookup, so scripted answers are ignored while it is set.
        if (failure != null) {
            throw failure;
        }
        return answers.getOrDefault(HexFormat.of().formatHex(data), hex("6A82"));
    }

    @Override
    public void close() {
    }
}
