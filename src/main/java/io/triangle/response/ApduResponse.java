package io.triangle.response;

/**
 * Represents an EMV response message. An EMV response message is composed of an
 * optional data component (which will contain varied tag-length-value data), and
 * two mandatory ISO7816 trailer status words.
 */
public class ApduResponse {
	/**
	 * SW1 and SW2 are the last two bytes of the raw response, and everything before them is the
	 * data.
	 */
	private byte sw1;
	private byte sw2;
	protected byte[] data;

	/**
	 * Initializes an ApduResponse. Splits the raw response into its data and the
	 * trailing SW1 and SW2 status bytes.
	 */
	
	protected ApduResponse(final byte[] data) {
		if (data == null)
		{
			throw new NullPointerException("data");
		}

		if (data.length < 2)
		{
			throw new IllegalArgumentException("Data must be at least 2 bytes " +
					"long to include the SW1 and SW2 response codes.");
		}
		
		this.setSw1(data[data.length - 2]);
		this.setSw2(data[data.length - 1]);

		// A copy without the status words; if only SW1 and SW2 were received, the data is empty.
		this.data = new byte[data.length - 2];
		System.arraycopy(data, 0, this.data, 0, data.length - 2);
	}
	
	public byte getSw1() {
		return sw1;
	}

	public void setSw1(byte sw1) {
		this.sw1 = sw1;
	}

	public byte getSw2() {
		return sw2;
	}

	public void setSw2(byte sw2) {
		this.sw2 = sw2;
	}
}
