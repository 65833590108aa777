/*
 * Checks the bytes that SELECT and READ RECORD commands build and the arguments their constructors
 * refuse.
 */
package io.triangle.apdu;

import static io.triangle.transport.ScriptedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ApduCommandTest {

    @Test
    public void commandsGiveTheirBytes() throws Exception {
        // P2 is 00 when the flag is true and 02 when it is false. Lc 0E counts the 14 bytes of the
        // name, and the final 00 accepts an answer of any length.
        assertArrayEquals(hex("00 A4 04 00 0E 325041592E5359532E4444463031 00"),
                new SelectFileCommand("2PAY.SYS.DDF01", true).toBytes());
        assertArrayEquals(hex("00 A4 04 02 07 A0000000031010 00"),
                new SelectFileCommand(hex("A0000000031010"), false).toBytes());
        // P2 is the SFI times 8 plus 4, so SFI 1 gives 0C and SFI 31 gives FC. The last byte is
        // the expected length, which is 00 unless given.
        assertArrayEquals(hex("00 B2 01 0C 00"), new ReadRecordCommand((byte) 1, 1).toBytes());
        assertArrayEquals(hex("00 B2 03 FC 10"), new ReadRecordCommand((byte) 3, 31, (byte) 0x10).toBytes());
    }

    @Test
    public void badNamesAndFilesAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> new SelectFileCommand((byte[]) null, true));
        // Names of 4 or 17 bytes are refused, while the 7- and 14-byte names above are accepted.
        assertThrows(IllegalArgumentException.class, () -> new SelectFileCommand(new byte[4], true));
        assertThrows(IllegalArgumentException.class, () -> new SelectFileCommand(new byte[17], true));
        assertThrows(IllegalArgumentException.class, () -> new ReadRecordCommand((byte) 1, 32));
        // At 257 bytes the error is the one for the APDU data limit.
        IllegalArgumentException tooLong = assertThrows(IllegalArgumentException.class,
                () -> new SelectFileCommand(new byte[257], true));
        assertEquals("Data of an APDU command must be less than or equal to 256 bytes", tooLong.getMessage());
    }
}
