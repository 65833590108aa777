/*
 * Builds a READ RECORD command for one record of a short file, sends it through a card session and
 * returns the parsed reply.
 */
package io.triangle.apdu;

import io.triangle.response.ReadRecordResponse;
import io.triangle.session.CardSession;

public class ReadRecordCommand extends ApduCommand<ReadRecordResponse> {

	public ReadRecordCommand(byte recordNumber, int sfi, byte le){
		// For SFI 1, P2 is (1<<3)|0x04 = 0x0C. The five-bit check runs only after super has
		// already built P2.
		super((byte)0x00, (byte)0xB2, recordNumber, (byte)((sfi << 3) | 0x04), le);
		if((sfi >> 5) !=0)
			throw new IllegalArgumentException("File index must fit within 5 bits");
	}

	public ReadRecordCommand(byte recordNumber, int sfi){
		this(recordNumber, sfi, (byte)0x00);
	}

	public ReadRecordResponse send(CardSession session) throws Exception {
		return new ReadRecordResponse(session.transceive(toBytes()));
	}
}
