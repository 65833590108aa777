/*
 * Wraps the reply to a READ RECORD command and reports success only when the status words are 90
 * 00.
 */
package io.triangle.response;

import io.triangle.emv.tlv.DataElement;

public class ReadRecordResponse extends TlvResponse {
    public ReadRecordResponse(byte[] data) throws Exception {
        super(data);
    }

    @Override
    protected DataElement[] getTagDefinitions() {
        return null;
    }

    public boolean isSuccess() {
        return getSw1() == (byte)0x90 && getSw2() == 0x00;
    }
}
