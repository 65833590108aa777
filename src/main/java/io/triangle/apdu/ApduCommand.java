/*
 * Builds the byte form of a short command APDU. It holds a four-byte header of class, instruction
 * and two parameter bytes. An optional length-prefixed data field and an optional one-byte
 * expected length follow the header. Subclasses set these fields through the protected
 * constructors, which all pass into one private constructor that checks the data size.
 */
package io.triangle.apdu;

import io.triangle.response.ApduResponse;

public abstract class ApduCommand<T extends ApduResponse> {
	protected byte cla;
	protected byte ins;
	protected byte p1;
	protected byte p2;
	protected byte[] data;
	protected Byte le;

	protected ApduCommand(byte cla, byte ins, byte p1, byte p2, byte le) {
		this(cla, ins, p1, p2, null, le);
	}

	protected ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data,
						  byte le) {
		this(cla, ins, p1, p2, data, Byte.valueOf(le));
	}

	private ApduCommand(byte cla, byte ins, byte p1, byte p2, byte[] data,
						Byte le) {
		if (data != null && data.length > 256) {
			throw new IllegalArgumentException("Data of an APDU command must " +
					"be less than or equal to 256 bytes");
		}

		this.cla = cla;
		this.ins = ins;
		this.p1 = p1;
		this.p2 = p2;
		this.data = data;
		this.le = le;
	}

	public byte[] toBytes() {
		int headerLen = 4;
		int dataLen = (this.data != null) ? (this.data.length + 1) : 0;
		int trailer = (this.le != null) ? 1 : 0;
		byte[] baseCmd = new byte[headerLen + dataLen + trailer];
		baseCmd[0] = this.cla;
		baseCmd[1] = this.ins;
		baseCmd[2] = this.p1;
		baseCmd[3] = this.p2;

		if (this.data != null) {
			baseCmd[4] = (byte) this.data.length;
			System.arraycopy(this.data, 0, baseCmd, 5, this.data.length);

			if (this.le != null) {
				// Le comes after the data and its length byte. With 3 data bytes the array holds
				// 4+4+1=9 bytes: Lc at index 4, data at 5..7, and Le at 4+3+1=8.
				baseCmd[4 + this.data.length + 1] = this.le;
			}
		} else if (this.le != null) {
			baseCmd[4] = this.le;
		}

		return baseCmd;
	}
}
