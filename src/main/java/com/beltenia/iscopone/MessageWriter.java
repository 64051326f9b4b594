/*
 * Builds an outgoing message as a growing list of bytes. It uses the layout MessageReader reads:
 * big-endian four-byte ints, and strings and images prefixed with their length.
 */
package com.beltenia.iscopone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class MessageWriter {
	List<Byte> outputBuffer;

	public MessageWriter() {
		outputBuffer = new ArrayList<Byte>();
	}

	void writeBytes(byte[] bytes, int length) {
		for (int k = 0; k < length; ++k) {
			outputBuffer.add(bytes[k]);
		}
	}
	
	void writeByte(byte value) {
		outputBuffer.add(value);
	}

	void writeInt(int intValue) {
		// ByteBuffer defaults to big-endian order, so 258 is written as 00 00 01 02, matching
		// byteArrayToInt.
		byte[] value = ByteBuffer.allocate(4).putInt(intValue).array();
		for (int k = 0; k < value.length; ++k) {
			outputBuffer.add(value[k]);
		}
	}

	void writeString(String value) {
		byte[] utf8Value = null;
		try {
			utf8Value = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The prefix counts UTF-8 bytes, not characters, so a two-byte character adds two to the
		// length.
		int length = utf8Value.length;
		writeInt(length);
		writeBytes(utf8Value, length);
	}

	void writeImage() {
		FileHandle avatar;
		// Sends the player's local avatar if one exists and otherwise the bundled default,
		// prefixed with its byte length.
		if (Gdx.files.local("data/PlayerAvatar.jpg").exists()) {
			avatar = Gdx.files.local("data/PlayerAvatar.jpg");
		} else {
			avatar = Gdx.files.internal("data/DefaultPlayerAvatar.jpg");
		}
		byte[] avatarBytes = avatar.readBytes();
		writeInt(avatarBytes.length);
		for (int k = 0; k < avatarBytes.length; k++) {
			writeByte(avatarBytes[k]);
		}
	}

	/**
	 * Returns the live list itself, so any later write also shows up in it.
	 */
	List<Byte> getMessage()
	{
		return outputBuffer;
	}
}
