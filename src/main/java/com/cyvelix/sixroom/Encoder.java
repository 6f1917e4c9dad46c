package com.cyvelix.sixroom;

import java.io.IOException;
import java.io.OutputStream;


/**
 * Contract for a byte codec: encode writes the encoded form of length bytes starting at offset to
 * outStream.
 */
public interface Encoder {
	 /**
     * Encodes byte array
     * @param data input
     * @param length data length
     * @param outStream output, encoded data
     */
    public int encode(byte[] data, final int offset, final int length,
            OutputStream outStream) throws IOException;

    public int decode(String data, OutputStream outStream) throws IOException;

    /**
     * Byte-array counterpart of the String decode; reads length bytes from data starting at
     * offset.
     */
    public int decode(byte[] data, final int offset, final int length,
            OutputStream outStream) throws IOException;
}
