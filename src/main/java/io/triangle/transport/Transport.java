/*
 * Byte-level link to a card: connect first, exchange APDUs, then close.
 */
package io.triangle.transport;

import java.io.IOException;

public interface Transport {
    void connect() throws IOException;
	
	byte[] transceive(byte[] data) throws IOException;
	
	void close() throws IOException;
}
