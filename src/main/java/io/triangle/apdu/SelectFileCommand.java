package io.triangle.apdu;

import io.triangle.response.SelectFileResponse;
import io.triangle.session.CardSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Represents a SELECT command for a file selected by name.
 *
 */
public class SelectFileCommand extends
		ApduCommand<SelectFileResponse> {
	
	/**
	 * P1 0x04 selects by name; P2 0x00 gives the first match and 0x02 the next one.
	 */
	public SelectFileCommand(final byte[] fileName, boolean first) {
		super((byte) 0x00, (byte) 0xA4, (byte) 0x04,
				first ? (byte) 0x00 : (byte) 0x02, fileName, (byte) 0x00);
		
		// This check runs after super(), but the base constructor accepts null data, so this line
		// is where a null name is reported.
		if (fileName == null)
		{
			throw new IllegalArgumentException("fileName can't be null");
		}
		
		// The 5..16 byte range matches the length of an application identifier.
		if (fileName.length > 16 || fileName.length < 5)
		{
			throw new IllegalArgumentException("File name must be between 5 and 16 bytes");
		}
	}
	
	/**
	 * Initializes a SelectFileCommand.
	 * 
	 * @param fileName
	 *            Name of the file.
	 * @param first
	 *            True to select the first occurrence of the file, false to select
	 *            the next occurrence.
	 * @throws UnsupportedEncodingException 
	 *            If the US-ASCII encoding is not supported.
	 */
	public SelectFileCommand(final String fileName, boolean first) throws UnsupportedEncodingException {
		this(fileName.getBytes("US-ASCII"), first);
	}
	
	public SelectFileResponse send(CardSession session) throws IOException {
		return new SelectFileResponse(session.transceive(toBytes()));
	}
}
