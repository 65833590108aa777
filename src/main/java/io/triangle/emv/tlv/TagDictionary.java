/*
 * Holds a fixed table of EMV data elements and scans raw byte arrays for their tags, producing a
 * TlvMap from tag bytes to value bytes. The table lives in one lazily created instance reached
 * through getInstance. findByTag and findByTagPair search that table linearly. getTags supplies
 * the whole table to parse when the caller gives no narrower set of expected tags. parse builds a
 * hash lookup from the expected elements, then walks the input one byte at a time: it tries a
 * one-byte tag, then a two-byte tag, reads a short- or long-form length and copies out the value.
 * Constructed (Variable) elements are entered rather than stepped over, so their nested elements
 * land in the same flat map.
 */
package io.triangle.emv.tlv;

import io.triangle.session.ByteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Only getInstance creates an instance, because the constructor is private; all lookups go through
 * that one shared table.
 */
public class TagDictionary {

    /**
     * Stays null until the first getInstance call, which fills it; later calls return the same
     * object.
     */
    private static TagDictionary instance;
    /**
     * Each entry gives a name, an owner, a format and one or two tag bytes, followed by two
     * integers. Array order matters: the find methods return the first matching entry. Some tag
     * bytes appear twice; for example, 9F 66 occurs twice near the end, and a search in array
     * order always stops at the earlier one. Entries whose tag byte is 0x0 take part only if
     * hasTag() accepts them, because parse skips any element for which it returns false.
     */
    private DataElement[] tags = {
            new DataElement("Account Type", DataOwner.Terminal, DataFormat.Numeric, (byte)0x5F, (byte)0x57, 1, 1),
            new DataElement("Acquirer Identifier", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x01, 6, 6),
            new DataElement("Additional Terminal Capabilities", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x40, 5, 5),
            new DataElement("Amount Authorised (Binary)", DataOwner.Terminal, DataFormat.Binary, (byte)0x81, 4, 4),
            new DataElement("Amount Authorised (Numeric)", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x02, 6, 6),
            new DataElement("Amount Other (Binary)", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x04, 4, 4),
            new DataElement("Amount Other (Numeric)", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x03, 6, 6),
            new DataElement("Amount Reference Currency", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x3A, 4, 4),
            new DataElement("Application Cryptogram", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x26, 8, 8),
            new DataElement("Application Currency Code", DataOwner.Card, DataFormat.Numeric, (byte)0x9F, (byte)0x42, 2, 2),
            new DataElement("Application Currency Exponent", DataOwner.Card, DataFormat.Numeric, (byte)0x9F, (byte)0x44, 1, 1),
            new DataElement("Application Discretionary Data", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x05, 1, 32),
            new DataElement("Application Effective Date", DataOwner.Card, DataFormat.Numeric, (byte)0x5F, (byte)0x25, 3, 3),
            new DataElement("Application Expiration Date", DataOwner.Card, DataFormat.Numeric, (byte)0x5F, (byte)0x24, 3, 3),
            new DataElement("Application File Locator (AFL)", DataOwner.Card, DataFormat.Binary, (byte)0x94, 0, 252),
            new DataElement("Application Dedicated File (ADF) Name", DataOwner.Card, DataFormat.Binary, (byte)0x4F, 5, 16),
            new DataElement("Application Identifier (AID) \u2013 terminal", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x06, 5, 16),
            new DataElement("Application Interchange Profile", DataOwner.Card, DataFormat.Binary, (byte)0x82, 2, 2),
            new DataElement("Application Label", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x50, 1, 16),
            new DataElement("Application Preferred Name", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x9F, (byte)0x12, 1, 16),
            new DataElement("Application Primary Account Number (PAN)", DataOwner.Card, DataFormat.CompressedNumeric, (byte)0x5A, 0, 10),
            new DataElement("Application Primary Account Number (PAN) Sequence Number", DataOwner.Card, DataFormat.Numeric, (byte)0x5F, (byte)0x34, 1, 1),
            new DataElement("Application Priority Indicator", DataOwner.Card, DataFormat.Binary, (byte)0x87, 1, 1),
            new DataElement("Application Reference Currency", DataOwner.Card, DataFormat.Numeric, (byte)0x9F, (byte)0x3B, 2, 8),
            new DataElement("Application Reference Currency Exponent", DataOwner.Card, DataFormat.Numeric, (byte)0x9F, (byte)0x43, 1, 4),
            new DataElement("Application Selection Indicator", DataOwner.Terminal, DataFormat.Unspecified, (byte)0x0, 0, 0),
            new DataElement("Application Template", DataOwner.Card, DataFormat.Variable, (byte)0x61, 0, 252),
            new DataElement("Application Transaction Counter (ATC)", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x36, 2, 2),
            new DataElement("Application Usage Control", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x07, 2, 2),
            new DataElement("Application Version Number", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x08, 2, 2),
            new DataElement("Application Version Number", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x09, 2, 2),
            new DataElement("Authorisation Code", DataOwner.Issuer, DataFormat.Unspecified, (byte)0x89, 6, 6),
            new DataElement("Authorisation Response Code", DataOwner.Terminal, DataFormat.AlphaNumeric, (byte)0x8A, 2, 2),
            new DataElement("Authorisation Response Cryptogram (ARPC)", DataOwner.Issuer, DataFormat.Binary, (byte)0x0, 4, 9),
            new DataElement("Bank Identifier Code (BIC)", DataOwner.Card, DataFormat.Variable, (byte)0x5F, (byte)0x54, 8, 11),
            new DataElement("Card Risk Management Data Object List 1 (CDOL1)", DataOwner.Card, DataFormat.Binary, (byte)0x8C, 0, 252),
            new DataElement("Card Risk Management Data Object List 2 (CDOL2)", DataOwner.Card, DataFormat.Binary, (byte)0x8D, 0, 252),
            new DataElement("Card Status Update (CSU)", DataOwner.Issuer, DataFormat.Binary, (byte)0x0, 4, 4),
            new DataElement("Cardholder Name", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x5F, (byte)0x20, 2, 26),
            new DataElement("Cardholder Name Extended", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x9F, (byte)0x0B, 27, 45),
            new DataElement("Cardholder Verification Method (CVM) List", DataOwner.Card, DataFormat.Binary, (byte)0x8E, 10, 252),
            new DataElement("Cardholder Verification Method (CVM) Results", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x34, 3, 3),
            new DataElement("Certification Authority Public Key Check Sum", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 20, 20),
            new DataElement("Certification Authority Public Key Exponent", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 1, 3),
            new DataElement("Certification Authority Public Key Index", DataOwner.Card, DataFormat.Binary, (byte)0x8F, 1, 1),
            new DataElement("Certification Authority Public Key Index", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x22, 1, 1),
            new DataElement("Certification Authority Public Key Modulus", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 0, 248),
            new DataElement("Command Template", DataOwner.Terminal, DataFormat.Binary, (byte)0x83, 0, 0),
            new DataElement("Cryptogram Information Data", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x27, 1, 1),
            new DataElement("Data Authentication Code", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x45, 2, 2),
            new DataElement("Dedicated File (DF) Name", DataOwner.Card, DataFormat.Binary, (byte)0x84, 5, 16),
            new DataElement("Default Dynamic Data Authentication Data Object List (DDOL)", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 0, 0),
            new DataElement("Default Transaction Certificate Data Object List (TDOL)", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 0, 0),
            new DataElement("Directory Definition File (DDF) Name", DataOwner.Card, DataFormat.Binary, (byte)0x9D, 5, 16),
            new DataElement("Directory Discretionary Template", DataOwner.Card, DataFormat.Variable, (byte)0x73, 0, 252),
            new DataElement("Dynamic Data Authentication Data Object List (DDOL)", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x49, 0, 252),
            new DataElement("Enciphered Personal Identification Number (PIN) Data", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 8, 8),
            new DataElement("File Control Information (FCI) Issuer Discretionary Data", DataOwner.Card, DataFormat.Variable, (byte)0xBF, (byte)0x0C, 0, 222),
            new DataElement("File Control Information (FCI) Proprietary Template", DataOwner.Card, DataFormat.Variable, (byte)0xA5, 0, 0),
            new DataElement("File Control Information (FCI) Template", DataOwner.Card, DataFormat.Variable, (byte)0x6F, 0, 252),
            new DataElement("ICC Dynamic Number", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x4C, 2, 8),
            new DataElement("Integrated Circuit Card (ICC) PIN Encipherment Public Key Certificate", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x2D, 0, 0),
            new DataElement("Integrated Circuit Card (ICC) PIN Encipherment Public Key Exponent", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x2E, 1, 3),
            new DataElement("Integrated Circuit Card (ICC) PIN Encipherment Public Key Remainder", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x2F, 0, 0),
            new DataElement("Integrated Circuit Card (ICC) Public Key Certificate", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x46, 0, 0),
            new DataElement("Integrated Circuit Card (ICC) Public Key Exponent", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x47, 1, 3),
            new DataElement("Integrated Circuit Card (ICC) Public Key Remainder", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x48, 0, 0),
            new DataElement("Interface Device (IFD) Serial Number", DataOwner.Terminal, DataFormat.AlphaNumeric, (byte)0x9F, (byte)0x1E, 8, 8),
            new DataElement("International Bank Account Number (IBAN)", DataOwner.Card, DataFormat.Variable, (byte)0x5F, (byte)0x53, 0, 34),
            new DataElement("Issuer Action Code - Default", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x0D, 5, 5),
            new DataElement("Issuer Action Code - Denial", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x0E, 5, 5),
            new DataElement("Issuer Action Code - Online", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x0F, 5, 5),
            new DataElement("Issuer Application Data", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x10, 0, 32),
            new DataElement("Issuer Authentication Data", DataOwner.Issuer, DataFormat.Binary, (byte)0x91, 8, 16),
            new DataElement("Issuer Code Table Index", DataOwner.Card, DataFormat.Numeric, (byte)0x9F, (byte)0x11, 1, 1),
            new DataElement("Issuer Country Code", DataOwner.Card, DataFormat.Numeric, (byte)0x5F, (byte)0x28, 2, 2),
            new DataElement("Issuer Country Code (alpha2 format)", DataOwner.Card, DataFormat.Alphabetic, (byte)0x5F, (byte)0x55, 2, 2),
            new DataElement("Issuer Country Code (alpha3 format)", DataOwner.Card, DataFormat.Alphabetic, (byte)0x5F, (byte)0x56, 3, 3),
            new DataElement("Issuer Identification Number (IIN)", DataOwner.Card, DataFormat.Numeric, (byte)0x42, 3, 3),
            new DataElement("Issuer Public Key Certificate", DataOwner.Card, DataFormat.Binary, (byte)0x90, 0, 0),
            new DataElement("Issuer Public Key Exponent", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x32, 1, 3),
            new DataElement("Issuer Public Key Remainder", DataOwner.Card, DataFormat.Binary, (byte)0x92, 0, 0),
            new DataElement("Issuer Script Command", DataOwner.Issuer, DataFormat.Binary, (byte)0x86, 0, 261),
            new DataElement("Issuer Script Identifier", DataOwner.Issuer, DataFormat.Binary, (byte)0x9F, (byte)0x18, 4, 4),
            new DataElement("Issuer Script Results", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 0, 0),
            new DataElement("Issuer Script Template 1", DataOwner.Issuer, DataFormat.Binary, (byte)0x71, 0, 0),
            new DataElement("Issuer Script Template 2", DataOwner.Issuer, DataFormat.Binary, (byte)0x72, 0, 0),
            new DataElement("Issuer URL", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x5F, (byte)0x50, 0, 0),
            new DataElement("Language Preference", DataOwner.Card, DataFormat.AlphaNumeric, (byte)0x5F, (byte)0x2D, 2, 8),
            new DataElement("Last Online Application Transaction Counter (ATC) Register", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x13, 2, 2),
            new DataElement("Log Entry", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x4D, 2, 2),
            new DataElement("Log Format", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x4F, 0, 0),
            new DataElement("Lower Consecutive Offline Limit", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x14, 1, 1),
            new DataElement("Maximum Target Percentage to be used for Biased Random Selection", DataOwner.Terminal, DataFormat.Unspecified, (byte)0x0, 0, 0),
            new DataElement("Merchant Category Code", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x15, 2, 2),
            new DataElement("Merchant Identifier", DataOwner.Terminal, DataFormat.AlphaNumericSpecial, (byte)0x9F, (byte)0x16, 15, 15),
            new DataElement("Merchant Name and Location", DataOwner.Terminal, DataFormat.AlphaNumericSpecial, (byte)0x9F, (byte)0x4E, 0, 0),
            new DataElement("Message Type", DataOwner.Terminal, DataFormat.Numeric, (byte)0x0, 1, 1),
            new DataElement("Personal Identification Number (PIN) Pad Secret Key", DataOwner.Terminal, DataFormat.Unspecified, (byte)0x0, 0, 0),
            new DataElement("Personal Identification Number (PIN) Try Counter", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x17, 1, 1),
            new DataElement("Point-of-Service (POS) Entry Mode", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x39, 1, 1),
            new DataElement("Processing Options Data Object List (PDOL)", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x38, 0, 0),
            new DataElement("Proprietary Authentication Data", DataOwner.Issuer, DataFormat.Binary, (byte)0x0, 0, 8),
            new DataElement("READ RECORD Response Message Template", DataOwner.Card, DataFormat.Variable, (byte)0x70, 0, 252),
            new DataElement("Response Message Template Format 1", DataOwner.Card, DataFormat.Variable, (byte)0x80, 0, 0),
            new DataElement("Response Message Template Format 2", DataOwner.Card, DataFormat.Variable, (byte)0x77, 0, 0),
            new DataElement("Service Code", DataOwner.Card, DataFormat.Numeric, (byte)0x5F, (byte)0x30, 2, 2),
            new DataElement("Short File Identifier (SFI)", DataOwner.Card, DataFormat.Binary, (byte)0x88, 1, 1),
            new DataElement("Signed Dynamic Application Data", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x4B, 0, 0),
            new DataElement("Signed Static Application Data", DataOwner.Card, DataFormat.Binary, (byte)0x93, 0, 0),
            new DataElement("Static Data Authentication Tag List", DataOwner.Card, DataFormat.Unspecified, (byte)0x9F, (byte)0x4A, 0, 0),
            new DataElement("Target Percentage to be Used for Random Selection", DataOwner.Terminal, DataFormat.Unspecified, (byte)0x0, 0, 0),
            new DataElement("Terminal Action Code - Default", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 5, 5),
            new DataElement("Terminal Action Code - Denial", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 5, 5),
            new DataElement("Terminal Action Code - Online", DataOwner.Terminal, DataFormat.Binary, (byte)0x0, 5, 5),
            new DataElement("Terminal Capabilities", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x33, 3, 3),
            new DataElement("Terminal Country Code", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x1A, 2, 2),
            new DataElement("Terminal Floor Limit", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x1B, 4, 4),
            new DataElement("Terminal Identification", DataOwner.Terminal, DataFormat.AlphaNumeric, (byte)0x9F, (byte)0x1C, 8, 8),
            new DataElement("Terminal Risk Management Data", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x1D, 1, 8),
            new DataElement("Terminal Type", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x35, 1, 1),
            new DataElement("Terminal Verification Results", DataOwner.Terminal, DataFormat.Binary, (byte)0x95, 5, 5),
            new DataElement("Threshold Value for Biased Random Selection", DataOwner.Terminal, DataFormat.Unspecified, (byte)0x0, 0, 0),
            new DataElement("Track 1 Discretionary Data", DataOwner.Card, DataFormat.AlphaNumericSpecial, (byte)0x9F, (byte)0x1F, 0, 0),
            new DataElement("Track 2 Discretionary Data", DataOwner.Card, DataFormat.CompressedNumeric, (byte)0x9F, (byte)0x20, 0, 0),
            new DataElement("Track 2 Equivalent Data", DataOwner.Card, DataFormat.Binary, (byte)0x57, 0, 19),
            new DataElement("Transaction Amount", DataOwner.Terminal, DataFormat.Numeric, (byte)0x0, 6, 6),
            new DataElement("Transaction Certificate Data Object List (TDOL)", DataOwner.Card, DataFormat.Binary, (byte)0x97, 0, 252),
            new DataElement("Transaction Certificate (TC) Hash Value", DataOwner.Terminal, DataFormat.Binary, (byte)0x98, 20, 20),
            new DataElement("Transaction Currency Code", DataOwner.Terminal, DataFormat.Numeric, (byte)0x5F, (byte)0x2A, 2, 2),
            new DataElement("Transaction Currency Exponent", DataOwner.Terminal, DataFormat.Numeric, (byte)0x5F, (byte)0x36, 1, 1),
            new DataElement("Transaction Date", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9A, 3, 3),
            new DataElement("Transaction Personal Identification Number (PIN) Data", DataOwner.Terminal, DataFormat.Binary, (byte)0x99, 0, 0),
            new DataElement("Transaction Reference Currency Code", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x3C, 2, 2),
            new DataElement("Transaction Reference Currency Exponent", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x3D, 1, 1),
            new DataElement("Transaction Sequence Counter", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x41, 2, 4),
            new DataElement("Transaction Status Information", DataOwner.Terminal, DataFormat.Binary, (byte)0x9B, 2, 2),
            new DataElement("Transaction Time", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9F, (byte)0x21, 3, 3),
            new DataElement("Transaction Type", DataOwner.Terminal, DataFormat.Numeric, (byte)0x9C, 1, 1),
            new DataElement("Unpredictable Number", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x37, 4, 4),
            new DataElement("Upper Consecutive Offline Limit", DataOwner.Card, DataFormat.Binary, (byte)0x9F, (byte)0x23, 1, 1),
            new DataElement("Mag Stripe Application Version Number (Card)", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x6C, 2, 2),
            new DataElement("MSD position of CVC3 (PCVC3) in Track 1", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x62, 6, 6),
            new DataElement("MSD position of UN and ATC (PUNATC) in Track 1", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x63, 6, 6),
            new DataElement("MSD number of digits from ATC (NATC) in Track 1", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x64, 1, 1),
            new DataElement("MSD position of CVC3 (PCVC3) in Track 2", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x65, 2, 2),
            new DataElement("MSD position of UN and ATC (PUNATC) in Track 2", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x66, 2, 2),
            new DataElement("MSD number of digits from ATC (NATC) in Track 2", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x67, 1, 1),
            new DataElement("MSD Track 2 Data", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x6B, 1, 19),
            new DataElement("MSD Track 1 Data", DataOwner.Terminal, DataFormat.Binary, (byte)0x56, 1, 76),
            new DataElement("Terminal Transaction Qualifiers", DataOwner.Terminal, DataFormat.Binary, (byte)0x9F, (byte)0x66, 4, 4)
    };

    /**
     * Empty and private, so the tags array initialiser is the only setup; getInstance is the sole
     * way to obtain the dictionary.
     */
    private TagDictionary() {

    }


    /**
     * Checks the entries in array order and returns the first one whose matchesTag accepts the
     * single byte. It returns null when nothing matches, so callers must handle a null result.
     */
    public DataElement findByTag(byte tag) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].matchesTag(tag)) {
                return tags[i];
            }
        }

        return null;
    }

    /**
     * Works like findByTag but passes both tag bytes to matchesTag. It returns the first match in
     * array order, which means the earlier entry wins for a repeated pair, and it returns null
     * when no entry matches.
     */
    public DataElement findByTagPair(byte tagByte0, byte tagByte1) {

        for (int i = 0; i < tags.length; i++) {
            if (tags[i].matchesTag(tagByte0, tagByte1)) {
                return tags[i];
            }
        }

        return null;
    }

    /**
     * Returns the internal array itself, not a copy. Any change a caller makes to an element of
     * this array is seen by every later lookup and by every parse call that uses the default tags.
     */
    public DataElement[] getTags() {
        return tags;
    }


    /**
     * Returns a TlvMap holding every recognised tag found in data. expectedTags limits which tags
     * are recognised, and null means the full dictionary. Bytes that begin no recognised tag are
     * stepped over one at a time, so parsing resumes at the very next byte. Elements whose length
     * is malformed or runs past the end of the data are also skipped in this way instead of
     * failing the parse.
     */
    public static TlvMap parse(byte[] data, DataElement[] expectedTags) {

        TlvMap tlvMap;

        // An empty input yields an empty map right away, without building the lookup table or
        // touching the singleton.
        if (data.length == 0) {

            tlvMap = new TlvMap();

        } else {

            // A null expectedTags makes parse use the shared dictionary array, which forces the
            // singleton into existence on first use.
            if (expectedTags == null) {
                expectedTags = TagDictionary.getInstance().getTags();
            }

            tlvMap = new TlvMap();

            // construct a table to look up tags easily
            Map<Integer, DataElement> tagTable = new HashMap<>(expectedTags.length);

            // Only elements that report a tag go into the lookup table. Because put overwrites,
            // when two elements produce the same integer key the one later in expectedTags is the
            // one parse finds.
            for (DataElement tag : expectedTags) {
                if (!tag.hasTag()) {
                    continue;
                }

                // The key is the integer form of the element's tag bytes. The scan below builds
                // its keys from the input bytes in the same way, so the two must agree for a tag
                // to be found.
                tagTable.put(ByteUtils.bytesToInt(tag.getTag()), tag);
            }


            // The loop stops one byte before the end, so every tag read here has a length byte
            // after it; a two-byte tag is only tried when a length byte can follow it too.
            for (int i=0; i<data.length-1; i++) {

                byte tagLength = 1;           // assume tag length is 1 byte
                // Masking with 0xff turns the signed byte into the range 0 to 255, so a byte such
                // as 0x9F gives 159 rather than a negative key.
                int tagInt = data[i] & 0xff;

                // A two-byte tag is tried only when the one-byte key is unknown. A byte that is
                // itself a known one-byte tag is therefore never read as the first half of a
                // two-byte tag.
                if (!tagTable.containsKey(tagInt)) {
                    if (i+2 < data.length) {
                        tagInt = ByteUtils.bytesToInt(new byte[] {data[i], data[i+1]});
                        tagLength++;
                    }
                }

                // tag stays null when neither the one-byte nor the two-byte key is known; nothing
                // is then added, and the loop moves on by exactly one byte.
                DataElement tag = null;
                if (tagTable.containsKey(tagInt)) {
                    tag = tagTable.get(tagInt);
                }

                if (tag != null) {
                    int valueLength;

                    // lenIndex is the first byte after the tag, which is where the length field
                    // starts.
                    int lenIndex = i + tagLength;

                    byte leadingByte = data[lenIndex];

                    // lengthLength counts every byte of the length field, including the leading
                    // byte, so that start and the step past the element can both be worked out
                    // from it.
                    int lengthLength = 1;

                    // leadingByte is signed, so shifting it right by 7 gives 0 for 0x00 to 0x7F
                    // and -1 for 0x80 to 0xFF. Only the first range is taken as a short-form
                    // length, where the byte itself is the value length: 0x05 means five value
                    // bytes.
                    if ((leadingByte >> 7) == 0) {

                        valueLength = leadingByte & 0xff;

                    } else {

                        // long form: the low 7 bits give the number of following length bytes
                        byte lengthOfLength = (byte)(leadingByte & 0x7F);

                        // The last length byte sits at lenIndex + lengthOfLength, so it has to be
                        // below data.length. When it is not, this element is abandoned and the
                        // scan continues at the next byte.
                        if (lenIndex + lengthOfLength >= data.length) {  // length bytes run past the end of the data
                            continue;
                        }

                        // The length bytes are read big-endian. For 81 C8, lengthOfLength is 1 and
                        // valueLength becomes 200. For 82 01 00, two bytes give 256. A leading
                        // 0x80 has no following bytes, so its length is 0.
                        valueLength = 0;

                        for (int j=0; j<lengthOfLength; j++) {

                            // Four or more length bytes can push bits into the sign of the int or
                            // shift them out altogether. The valueLength < 0 test below catches
                            // the negative case.
                            valueLength = valueLength << 8;

                            valueLength += data[lenIndex + j + 1] & 0xff;

                        }

                        // After this, lengthLength is 1 plus the number of extra length bytes. For
                        // example, a leading 0x81 gives 2.
                        lengthLength += lengthOfLength;
                    }

                    // The bound is measured from the value start, so a value that runs past the
                    // end of the data is skipped.
                    if (valueLength < 0 || valueLength > data.length - lenIndex - lengthLength) {  // looks like truncated length data
                        // Skipping here moves i forward by only one byte, so a recognised tag
                        // whose value is truncated does not stop the parse. Its bytes are scanned
                        // again as possible tags.
                        continue;
                    }

                    // valueLength can be 0, which gives an empty array that is still stored under
                    // the tag.
                    byte[] singleTagValue = new byte[valueLength];

                    // start is the first value byte. For tag 82 at index 0 with length byte 02,
                    // lenIndex is 1, lengthLength is 1 and start is 2.
                    int start = lenIndex + lengthLength;

                    // Math.min stops the copy at the end of data.
                    System.arraycopy(data, start, singleTagValue, 0, Math.min(singleTagValue.length, data.length - start));

                    // The tag bytes are taken from data at i, and at i+1 for a two-byte tag, so
                    // the map key keeps the bytes exactly as they appeared in the input.
                    if (tagLength == 1) tlvMap.addSingleTag(data[i], singleTagValue);
                    else if (tagLength == 2) tlvMap.addTwoByteTag(data[i], data[i+1], singleTagValue);
                    else assert(false);

                    // variable (constructed) elements are descended into rather than skipped
                    if (tag.getFormat() == DataFormat.Variable) {
                        // This puts i on the last length byte, so the loop's i++ lands on the
                        // first value byte. Example: 70 03 5A 01 12 with tag 70 at index 0 gives i
                        // = 0 + 1 + 1 - 1 = 1, so scanning resumes at index 2 on 5A, and 5A is
                        // added to the same map as 70.
                        i += lengthLength + tagLength - 1;
                    } else {
                        // This puts i on the last value byte, so the loop's i++ lands on whatever
                        // follows the element. For tag 82, length 02 and two value bytes at index
                        // 0, i becomes 0 + 1 + 1 + 2 - 1 = 3, and the next scan starts at index 4.
                        i += lengthLength + tagLength + valueLength - 1;
                    }
                }
            }
        }

        // Tags that occur more than once, including nested ones found inside Variable elements,
        // are all handed to the same TlvMap. How repeats are stored is decided by its add methods.
        return tlvMap;
    }



    /**
     * Creates the dictionary on the first call and returns that same instance afterwards. The null
     * check and the assignment are not synchronised.
     */
    public static TagDictionary getInstance() {

        if (instance == null) {
            instance = new TagDictionary();
        }

        return instance;
    }
}
