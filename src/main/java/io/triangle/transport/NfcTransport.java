/*
 * Carries APDUs over an Android IsoDep tag, passing connect, transceive and close straight
 * through.
 */
package io.triangle.transport;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class NfcTransport implements Transport {
	private IsoDep tag;
	
	public NfcTransport(IsoDep nfcTag) {
		if (nfcTag == null) {
			throw new IllegalArgumentException("nfcTag");
		}
		tag = nfcTag;
		
		// Set before any connect, so each exchange waits up to 1800 ms for the card.
		tag.setTimeout(1800);
	}
	
	@Override
	public void connect() throws IOException {
		tag.connect();
	}
	
	@Override
	public byte[] transceive(byte[] data) throws IOException {
		return tag.transceive(data);
	}
	
	@Override
	public void close() throws IOException {
		tag.close();
	}
}
