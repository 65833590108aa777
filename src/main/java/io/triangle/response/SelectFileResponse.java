package io.triangle.response;

import io.triangle.emv.tlv.DataElement;
import io.triangle.emv.tlv.TagDictionary;

public class SelectFileResponse extends TlvResponse {
	
	public SelectFileResponse(final byte[] data)
	{
		super(data);
	}

	@Override
	protected DataElement[] getTagDefinitions()
	{
		// Tags the parser should recognise in the FCI returned by SELECT.
		TagDictionary dictionary = TagDictionary.getInstance();
		DataElement[] tags = new DataElement[] {
				dictionary.findByTag((byte) 0x6F), /* FCI Template */
				dictionary.findByTag((byte) 0x84), /* Dedicated File (DF) Name */
				dictionary.findByTag((byte) 0xA5), /* FCI Proprietary Template */
				dictionary.findByTag((byte) 0x50), /* Application Label */
				dictionary.findByTag((byte) 0x87), /* Application Priority Indicator */
				dictionary.findByTagPair((byte) 0x9F, (byte) 0x38), /* Processing Options Data Object List */
				dictionary.findByTagPair((byte) 0x5F, (byte) 0x2D), /* Language Preference  */
				dictionary.findByTagPair((byte) 0x9F, (byte) 0x11), /* Issuer Code Table Index */
				dictionary.findByTagPair((byte) 0x9F, (byte) 0x12), /* Application Preferred Name */
				dictionary.findByTagPair((byte) 0xBF, (byte) 0x0C), /* File Control Information (FCI) Issuer Discretionary Data */
				dictionary.findByTagPair((byte) 0x9F, (byte) 0x4D), /* Log Entry */
				dictionary.findByTag((byte) 0x88), /* Short File Identifier */
				dictionary.findByTag((byte) 0x61) /* Application Template */
		};
		
		return tags;
	}
	
	public boolean isSuccess()
	{
		return getSw1() == (byte)0x90 && getSw2() == 0x00;
	}
	
	public byte[] getApplicationLabel()
	{
		return getTagValue((byte)0x50);
	}
	
	public byte[] getPreferredName()
	{
		return getTwoByteTagValue((byte)0x9F, (byte)0x12);
	}

	/**
	 * Returns null when tag 88 is missing or empty; only the first byte is used.
	 */
	public Byte getSfi() {
		byte[] sfiTag88 = getTagValue((byte) 0x88);
		// The ternary must produce a Byte so that null is possible; this is also where the byte is
		// boxed.
		return (sfiTag88 != null && sfiTag88.length > 0) ? sfiTag88[0] : null;
	}
}
