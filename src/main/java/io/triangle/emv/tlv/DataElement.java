package io.triangle.emv.tlv;

/**
 * Represents an EMV TLV data element.
 * 
 * A data element is an atom of information that is treated as a whole,
 * composed of one or more consecutive bytes.
 * 
 */
public class DataElement {
	// Used to describe the data element.
	private String name;
	// The data element's tag, one or two bytes.
	private byte[] tag;
	// The data element's format.
	private DataFormat format;
	// Owner of the data element.
	private DataOwner owner;
	// The data element's minimum length.
	private int minLength;
	// The data element's maximum length.
	private int maxLength;

	/**
	 * minLength and maxLength are stored without any check that one is not above the other.
	 */
	public DataElement(
			String name,
			DataOwner owner,
			DataFormat format,
			byte singleByteTag,
			int minLength,
			int maxLength) {
		this(name, owner, format, new byte[] { singleByteTag }, minLength, maxLength);
	}
	
	public DataElement(
			String name,
			DataOwner owner,
			DataFormat format,
			byte firstByteTag,
			byte secondByteTag,
			int minLength,
			int maxLength) {
		this(name, owner, format, new byte[] { firstByteTag, secondByteTag }, minLength, maxLength);
	}
	
	private DataElement(
			String name,
			DataOwner owner,
			DataFormat format,
			byte[] tag,
			int minLength,
			int maxLength
			) {
	
		this.name = name;
		this.tag = tag;
		this.format = format;
		this.owner = owner;
		this.minLength = minLength;
		this.maxLength = maxLength;
	}
	
	public byte[] getTag() {
		return tag;
	}

	/**
	 * Checks if this data element has the specified tag as its ID.
	 */
	public boolean matchesTag(byte tagByte) {
		// The tag length must match as well, so a two-byte tag never matches a single-byte query.
		return tag.length == 1 && tag[0] == tagByte;
	}
	
	public boolean matchesTag(byte firstTagByte, byte secondTagByte) {
		return tag.length == 2 && tag[0] == firstTagByte && tag[1] == secondTagByte;
	}
	
	// A single zero byte stands for "no tag".
	public boolean hasTag() {
		// A two-byte tag always counts as present, even when both bytes are zero.
		return tag.length != 1 || tag[0] != 0x0;
	}

	public DataFormat getFormat() {
		return format;
	}
}
