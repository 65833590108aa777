/*
 * Checks how answers are split into status words and TLV data, and how tags are found inside
 * nested templates. It also covers how the tag dictionary and parser treat two-byte tags,
 * long-form lengths, a restricted tag list and values that run past the data.
 */
package io.triangle.response;

import static io.triangle.transport.ScriptedCard.hex;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import io.triangle.emv.tlv.DataElement;
import io.triangle.emv.tlv.TagDictionary;
import io.triangle.emv.tlv.TlvMap;

import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class TlvResponseTest {

    /**
     * 6F, of 0x29 = 41 bytes, holds 84 with the 14-byte directory name, and A5. A5 holds BF0C,
     * which holds one 61 template with an AID under 4F, label 50 and 87. 9000 is the status.
     */
    public static final String DIRECTORY_ANSWER = "6F29 840E325041592E5359532E4444463031 A517 BF0C14"
            + " 6112 4F07A0000000031010 500456495341 870101 9000";
    /**
     * This answer has no 61 template; A5 carries label 50, preferred name 9F12 and 88 with SFI 2.
     */
    public static final String APPLICATION_ANSWER = "6F1D 8407A0000000031010"
            + " A512 500456495341 9F1206435245444954 880102 9000";

    @Test
    public void directoryAnswerIsParsedThroughItsTemplates() {
        SelectFileResponse response = new SelectFileResponse(hex(DIRECTORY_ANSWER));

        assertTrue(response.isSuccess());
        assertArrayEquals("2PAY.SYS.DDF01".getBytes(), response.getTagValue((byte) 0x84));
        // Tag 61 sits three templates deep, so getValues searches nested templates and returns the
        // template's inner bytes.
        List<byte[]> templates = response.getValues((byte) 0x61);
        assertEquals(1, templates.size());
        assertArrayEquals(hex("4F07A0000000031010 500456495341 870101"), templates.get(0));
        // The directory answer has 87 but no 88, so it gives no SFI.
        assertNull(response.getSfi());
        assertEquals("VISA", new String(response.getApplicationLabel()));
    }

    @Test
    public void applicationAnswerGivesLabelNameAndSfi() {
        SelectFileResponse response = new SelectFileResponse(hex(APPLICATION_ANSWER));

        assertEquals("VISA", new String(response.getApplicationLabel()));
        assertEquals("CREDIT", new String(response.getPreferredName()));
        assertEquals(Byte.valueOf((byte) 2), response.getSfi());
        Set<String> tags = new HashSet<>();
        for (byte[] tag : response.getTlv().getAllTags()) {
            tags.add(HexFormat.of().formatHex(tag));
        }
        // The constructed tags 6F and A5 are listed beside the primitive ones, each only once, and
        // 9F12 stays as two bytes.
        assertEquals(Set.of("6f", "84", "a5", "50", "88", "9f12"), tags);
    }

    @Test
    public void errorStatusHasNoData() {
        SelectFileResponse response = new SelectFileResponse(hex("6A82"));

        assertFalse(response.isSuccess());
        assertTrue(response.getTlv().getAllTags().isEmpty());
        // Two status bytes are needed, so a one-byte answer is refused.
        assertThrows(IllegalArgumentException.class, () -> new SelectFileResponse(hex("90")));
        assertThrows(NullPointerException.class, () -> new SelectFileResponse(null));
    }

    @Test
    public void repeatedTagsKeepTheirOrderUnderALongFormLength() throws Exception {
        // 81 means the length is in the next byte. 0E = 14, which is exactly the two 7-byte 61
        // templates.
        ReadRecordResponse record = new ReadRecordResponse(hex("70810E 61054F03AABBCC 61054F03DDEEFF 9000"));

        assertTrue(record.isSuccess());
        List<byte[]> templates = record.getValues((byte) 0x61);
        assertEquals(2, templates.size());
        assertArrayEquals(hex("4F03AABBCC"), templates.get(0));
        assertArrayEquals(hex("4F03DDEEFF"), templates.get(1));
    }

    @Test
    public void dictionaryFindsOneAndTwoByteTags() {
        TagDictionary dictionary = TagDictionary.getInstance();
        DataElement preferredName = dictionary.findByTagPair((byte) 0x9F, (byte) 0x12);

        assertArrayEquals(hex("9F12"), preferredName.getTag());
        // 9F alone is only the first byte of a two-byte tag, so a single-byte lookup finds
        // nothing.
        assertNull(dictionary.findByTag((byte) 0x9F));
        assertTrue(List.of(dictionary.getTags()).contains(preferredName));
        // When given a list holding only 9F12, the parser keeps that tag and drops 50.
        TlvMap map = TagDictionary.parse(hex("9F120141 500142"), new DataElement[] { preferredName });
        assertTrue(map.containsTwoByteTag((byte) 0x9F, (byte) 0x12));
        assertFalse(map.containsSingleTag((byte) 0x50));
    }

    @Test
    public void fileLocatorIsKeptWhole() {
        // The value of 94 begins with byte 50, which must not be read as a label tag inside it.
        TlvMap map = TagDictionary.parse(hex("7706 9404 50010100"), null);

        assertArrayEquals(hex("50010100"), map.getSingleTagValues((byte) 0x94).get(0));
        assertFalse(map.containsSingleTag((byte) 0x50));
    }

    @Test
    public void valueCutShortIsSkipped() {
        // 5A claims 5 bytes but only 4 follow, so the element is left out and no exception is
        // thrown.
        assertFalse(TagDictionary.parse(hex("5A05 12345678"), null).containsSingleTag((byte) 0x5A));
        TlvMap exact = TagDictionary.parse(hex("5A04 12345678"), null);
        assertArrayEquals(hex("12345678"), exact.getSingleTagValues((byte) 0x5A).get(0));
    }
}
