/*
 * Drives a NetworkManager against a ServerSocket the test owns, writing server frames to it and
 * polling the static NetworkPlayer state that the client's receiving thread fills in. Every frame
 * is an int byte count followed by the payload, and every payload starts with a byte id and an int
 * match state. The first test builds a Match from frame 3, then applies a deal (12) and a move
 * (15). The second closes the server side and checks that the receiver thread keeps retrying on
 * the same port and flags a fresh login once it reconnects.
 */
package com.beltenia.iscopone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class NetworkManagerTest {

	/**
	 * The count must go first because the client reads an int length before the payload, and flush
	 * makes the frame reach the socket now rather than when the buffer fills.
	 */
	static void send(DataOutputStream out, MessageWriter message) throws Exception {
		List<Byte> bytes = message.getMessage();
		out.writeInt(bytes.size());
		for (byte b : bytes) out.writeByte(b);
		out.flush();
	}

	static MessageWriter header(int id, int matchState) {
		MessageWriter message = new MessageWriter();
		message.writeByte((byte) id);
		message.writeInt(matchState);
		return message;
	}

	static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, so a condition has about 5 seconds, and the last
		// check is repeated inside the assert so a late success still passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void framesFromTheServerBuildTheMatchAndApplyAnotherSeatsMove() throws Exception {
		GdxTestSupport.start();
		// The match is static and survives earlier tests, so it is cleared here and the await
		// below can only pass on the Match this frame builds.
		NetworkPlayer.match = null;
		// Port 0 lets the system pick a free port, which getLocalPort reads back for both the
		// connect and, in the second test, the rebind.
		try (ServerSocket server = new ServerSocket(0)) {
			NetworkManager networkManager = new NetworkManager();
			// The connection waits in the server's backlog until accept takes it, so connect can
			// return before the test accepts.
			assertTrue(networkManager.connect("localhost", server.getLocalPort()));
			try (Socket client = server.accept()) {
				DataOutputStream out = new DataOutputStream(client.getOutputStream());
				MessageWriter started = header(3, 2);
				started.writeString("match-7");
				started.writeByte((byte) 1);
				started.writeString("device-1");
				started.writeString("Mario");
				started.writeInt(0); // no avatar bytes
				for (int value : new int[] { 0, 500, 0, 0, 0, 0, 1, 0 }) started.writeInt(value);
				started.writeInt(3);
				for (int value : new int[] { 2, 1, 3, 2, 4, 3 }) started.writeInt(value);
				for (int value : new int[] { 1, 5, 5, 5, 3, 0, 0 }) started.writeInt(value);
				for (int list = 0; list < 9; list++) started.writeInt(0);
				for (int value : new int[] { 0, 0, 11, 0 }) started.writeInt(value);
				send(out, started);
				await(() -> NetworkPlayer.match != null);
				Match match = NetworkPlayer.match;
				assertEquals("match-7", match.getIdMatch());
				assertEquals(4, match.getPlayers().size());
				assertEquals(11, match.getMode());
				// The player is marked as this client before the deal, so the move from seat 1 is
				// applied as another seat's move.
				match.playerFromId("device-1").setAmI(true);

				MessageWriter deal = header(12, 2);
				// The cards 1 to 40 are dealt in order, so Est holds 11 to 20, as the later assert
				// shows.
				for (int card = 1; card <= 40; card++) deal.writeInt(card);
				for (int value : new int[] { 0, 0, 0, 0, 3, 0 }) deal.writeInt(value);
				send(out, deal);
				MessageWriter move = header(15, 2);
				// Seat 1 lays card 14, which leaves Est's 11 to 20 without 14 and puts [14] on the
				// table.
				for (int value : new int[] { 1, 1, 14 }) move.writeInt(value);
				send(out, move);
				// The frames are handled on the receiving thread, so the test waits for the laid
				// card instead of reading at once.
				await(() -> match.getCarteATerra().size() == 1);
				assertEquals(Arrays.asList(14), match.getCarteATerra());
				assertEquals(Arrays.asList(11, 12, 13, 15, 16, 17, 18, 19, 20), match.getCarteEst());
				assertNotNull(match.playerfromPosition(0, false));
				assertEquals(NetworkPlayer.MatchState.MatchStateInGameView, NetworkPlayer.getMatchState());
				networkManager.disconnect();
			}
		}
	}

	@Test
	public void aConnectionClosedByTheServerIsRetriedUntilItIsBackThenTheLoginGoesAgain() throws Exception {
		GdxTestSupport.start();
		NetworkManager networkManager = new NetworkManager();
		int port;
		try (ServerSocket server = new ServerSocket(0)) {
			port = server.getLocalPort();
			assertTrue(networkManager.connect("localhost", port));
			server.accept().close();
		}
		// the retry 3 s on finds no server: the reconnect waits on in the same call, not a nested one
		Thread receiver = networkManager.receiverHandlerThread;
		Thread.sleep(4500);
		// Exactly one reconnect frame on the receiver's stack means the failed retry looped inside
		// the first call rather than calling reconnect again from within itself.
		assertEquals(1, Arrays.stream(receiver.getStackTrace()).filter(frame -> frame.getMethodName().equals("reconnect")).count());
		try (ServerSocket server = new ServerSocket(port)) {
			// With this timeout, accept throws after 5 s if the client never returns, instead of
			// blocking the test.
			server.setSoTimeout(5000);
			try (Socket client = server.accept()) {
				await(() -> networkManager.sendLoginNeeded);
				networkManager.sendPlayerLogin("device-1", "Mario", "device-1", (byte) 0, 512, 1, 500, 0, 0, 0, 0, 261);
				DataInputStream in = new DataInputStream(client.getInputStream());
				in.readInt();
				assertEquals(100, in.readUnsignedByte());
				// The login's three strings are each an int length followed by that many bytes, so
				// they are skipped without decoding.
				for (int k = 0; k < 3; k++) in.readFully(new byte[in.readInt()]);
				assertEquals(0, in.readByte()); // continueMatch
				networkManager.disconnect();
			}
		}
	}
}
