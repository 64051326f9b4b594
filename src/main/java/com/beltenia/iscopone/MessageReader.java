/*
 * Reads values back from a byte array one after another, advancing one shared offset. Fields must
 * therefore be read in the same order they were written.
 */
package com.beltenia.iscopone;

import java.io.UnsupportedEncodingException;

public class MessageReader {
	byte[] inputBuffer;
	int offset;

	public MessageReader(byte[] data) {
		offset = 0;
		inputBuffer = data;
	}

	byte readByte() {
		byte retval = inputBuffer[offset];
		offset++;
		return retval;
	}

	public static int byteArrayToInt(byte[] b)
	{
		// The bytes are big-endian, with b[0] as the high byte, so 00 00 01 02 gives 258. Masking
		// with 0xFF stops negative bytes from sign-extending.
		return (b[3] & 0xFF) | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16 | (b[0] & 0xFF) << 24;
	}

	int readInt() {
		byte[] inval = new byte[]{inputBuffer[offset], inputBuffer[offset + 1], inputBuffer[offset + 2], inputBuffer[offset + 3]};
		int retval = byteArrayToInt(inval);
		offset += 4;
		return retval;
	}

	String readString() {

		// Strings and images both start with a four-byte length prefix. The bytes that follow are
		// decoded as UTF-8 for strings and returned raw for images.
		int length = readInt();
		byte[] string = new byte[length];
		for (int k = 0; k < length; ++k) {
			string[k] = inputBuffer[offset];
			offset++;
		}
		String s=null;
		try {
			s = new String(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	byte[] readImage() {
		byte[] retval;
		int length = readInt();
		retval = new byte[length];
		for (int k = 0; k < length; ++k) {
			retval[k] = inputBuffer[offset + k];
		}
		offset += length;
		return retval;
	}

	int getOffset() {
		return offset;
	}

}
