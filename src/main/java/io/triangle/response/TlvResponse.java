package io.triangle.response;

import io.triangle.emv.tlv.DataElement;
import io.triangle.emv.tlv.TagDictionary;
import io.triangle.emv.tlv.TlvMap;

import java.util.ArrayList;

/**
 * Represents a response message containing a field coded in TLV format.
 * 
 */
public abstract class TlvResponse extends ApduResponse {
	/**
	 * Parsed lazily on first access and then cached, so the raw data is parsed at most once.
	 */
	private TlvMap tlv = null;

	public TlvResponse(final byte[] data) {
		super(data);
	}

	/**
	 * Gets the map of tags defined on this message.
	 */
	public TlvMap getTlv() {
		ensureTlv();
		return tlv;
	}
	
	/**
	 * Gets the buffer of sequences of byte values for a given single-byte tag.
	 * @param tag
	 * @return A buffer containing the values for the tag or null if the tag is not defined
	 * on the response.
	 */
	public ArrayList<byte[]> getValues(byte tag) {
		ensureTlv();
		// Null when the tag is absent rather than an empty list.
		return tlv.containsSingleTag(tag) ? tlv.getSingleTagValues(tag) : null;
	}

	/**
	 * Returns an object of type TlvMap representing the TLV data of this response.
	 */
	protected TlvMap createTlv() {
		return TagDictionary.parse(data, getTagDefinitions());
	}

	/**
	 * Tags of any length other than one or two bytes are never found, so the result is null.
	 */
	public byte[] getValue(byte[] tag) {
		ensureTlv();
		byte[] tagValue = null;
		if (tlv.containsTag(tag)) {
			ArrayList<byte[]> tagValues = tlv.getTagValues(tag);
			// This assert only runs when -ea is enabled, so repeated tags still reach the next
			// line.
			assert (tagValues.size() == 1);
			// The first value for the requested tag ID is returned - there may be
			// other values if the tag occurs more than once.
			tagValue = tagValues.get(0);
		}

		return tagValue;
	}
	
	public byte[] getTagValue(final byte tag) {
		return getValue(new byte[] {tag});
	}
	
	public byte[] getTwoByteTagValue(byte firstTag, byte secondTag) {
		return getValue(new byte[] {firstTag, secondTag});
	}

	/**
	 * Not synchronized, so concurrent first calls may each parse the data.
	 */
	private void ensureTlv() {
		if (tlv == null) {
			tlv = createTlv();
		}
	}

	/**
	 * Returns a collection of supported tags to be processed by the programmed
	 * dictionary.
	 */
	abstract protected DataElement[] getTagDefinitions();
}
