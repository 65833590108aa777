/*
 * Stores TLV values by tag and keeps every value seen for a tag in insertion order, so a repeated
 * tag is not overwritten. One-byte tags are keyed by the byte itself. Two-byte tags are packed
 * into an int through ByteUtils.bytesToInt, so adding, checking and reading a two-byte tag must
 * all build the key the same way. Lookups by tag array choose the map by the array's length, and
 * getAllTags turns the keys back into arrays.
 */
package io.triangle.emv.tlv;

import io.triangle.session.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TlvMap {
	private HashMap<Byte, ArrayList<byte[]>> singleByteTags = 
			new HashMap<Byte, ArrayList<byte[]>>();
	
	private HashMap<Integer, ArrayList<byte[]>> twoByteTags = 
			new HashMap<Integer, ArrayList<byte[]>>();
	
	public void addSingleTag(byte tag, byte[] value) {
		if (singleByteTags.containsKey(tag)) {
			singleByteTags.get(tag).add(value);
		} else {
			ArrayList<byte[]> newSet = new ArrayList<byte[]>();
			newSet.add(value);
			singleByteTags.put(tag, newSet);
		}
	}
	
	public void addTwoByteTag(byte firstTag, byte secondTag, byte[] value) {
		int intKey = ByteUtils.bytesToInt(new byte[] { firstTag, secondTag }); 
		if (twoByteTags.containsKey(intKey)) {
			twoByteTags.get(intKey).add(value);
		} else {
			ArrayList<byte[]> newSet = new ArrayList<byte[]>();
			newSet.add(value);
			twoByteTags.put(intKey, newSet);
		}
	}
	
	/**
	 * A tag array whose length is neither one nor two always reports false.
	 */
	public boolean containsTag(byte[] tag) {
		boolean found = false;
		if (tag.length == 1) {
			found = containsSingleTag(tag[0]);
		} else if (tag.length == 2) {
			found = containsTwoByteTag(tag[0], tag[1]);
		}

		return found;
	}
	
	public boolean containsSingleTag(byte tag) {
		return singleByteTags.containsKey(tag);
	}
	
	public boolean containsTwoByteTag(byte firstTag, byte secondTag) {
		int intKey = ByteUtils.bytesToInt(new byte[] { firstTag, secondTag }); 
		return twoByteTags.containsKey(intKey);
	}
	
	/**
	 * Returns null when the tag is absent or its length is neither one nor two. Otherwise it
	 * returns the list the map itself holds, so changes to it show up in the map.
	 */
	public ArrayList<byte[]> getTagValues(byte[] dataElementTag) {
		ArrayList<byte[]> tagValues = null;
		if (dataElementTag.length == 1)
		{
			tagValues = getSingleTagValues(dataElementTag[0]);
		}
		else if (dataElementTag.length == 2)
		{
			tagValues = getTwoByteTagValues(dataElementTag[0], dataElementTag[1]);
		}
		
		return tagValues;
	}
	
	public ArrayList<byte[]> getSingleTagValues(byte tag) {
		return singleByteTags.get(tag);
	}
	
	public ArrayList<byte[]> getTwoByteTagValues(byte firstTag, byte secondTag) {
		int intKey = ByteUtils.bytesToInt(new byte[] { firstTag, secondTag });
		return twoByteTags.get(intKey);
	}
	
	/**
	 * Single-byte tags come before two-byte ones, and each group follows HashMap iteration order.
	 */
	public ArrayList<byte[]> getAllTags() {
		ArrayList<byte[]> allTags = new ArrayList<byte[]>(singleByteTags.size() +
				twoByteTags.size());
		for (byte tag : singleByteTags.keySet()) {
			allTags.add(new byte[] { tag });
		}
		
		for (int twoByteTag : twoByteTags.keySet()) {
			allTags.add(ByteUtils.intToBytes(twoByteTag));
		}
		
		return allTags;
	}
}
