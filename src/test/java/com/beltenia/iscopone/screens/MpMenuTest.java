/*
 * Opens MpMenu, with a NetworkManager connected to a loopback ServerSocket the test accepts, so
 * the test reads the client's frames and writes the server's. Frames both ways are an int length
 * followed by the payload, and strings are an int UTF-8 byte count followed by the bytes.
 * ActionResolver is a dynamic proxy that answers DEVICE for getDeviceID and an empty or zero value
 * for everything else. openShortMatch taps the short-match button, checks the request, sends a
 * MatchStarted frame and a deal, then renders until MpGame is the screen, and the game tests then
 * work on that MpGame directly.
 */
package com.beltenia.iscopone.screens;

import static com.beltenia.iscopone.GdxTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.GdxTestSupport;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.Player;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The lobby against a server socket of the test, driven as the game loop drives it. */
public class MpMenuTest {

	static final String DEVICE = "device-42";

	ServerSocket server;
	Socket client;
	DataInputStream fromClient;
	DataOutputStream toClient;
	/**
	 * A fresh manager per test instance gives each test its own connection, opened in openLobby.
	 */
	NetworkManager networkManager = new NetworkManager();
	/**
	 * Game only holds the current screen, and the tests call setScreen and render themselves.
	 */
	Game game = new Game() {
		@Override
		public void create() {}
	};
	MpMenu menu;

	@Before
	public void openLobby() throws IOException {
		GdxTestSupport.start();
		// NetworkPlayer keeps static state across tests, so the match and the match state are
		// reset before the lobby opens.
		NetworkPlayer.match = null;
		NetworkPlayer.setNotInMatch();
		server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		assertTrue(networkManager.connect("localhost", server.getLocalPort()));
		client = server.accept();
		// readFrame then fails with a timeout after 10 s instead of blocking forever when the
		// client sends nothing.
		client.setSoTimeout(10000);
		fromClient = new DataInputStream(client.getInputStream());
		toClient = new DataOutputStream(client.getOutputStream());
		// Primitive return types get 0 or false, because a null would fail when it is unboxed to
		// int or boolean.
		ActionResolver actionResolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
				new Class[] { ActionResolver.class }, (proxy, method, args) -> {
					Class<?> type = method.getReturnType();
					if (method.getName().equals("getDeviceID")) return DEVICE;
					if (type == String.class) return "";
					if (type == int.class) return 0;
					if (type == boolean.class) return false;
					return null;
				});
		// The lobby is built and set as the screen on the libGDX thread, like the renders that
		// follow.
		GdxTestSupport.onGdxThread(() -> {
			menu = new MpMenu(game, actionResolver, networkManager);
			game.setScreen(menu);
		});
	}

	@After
	public void close() throws IOException {
		// Closing the ServerSocket does not close a socket it already accepted, so the client
		// socket is closed separately.
		server.close();
		networkManager.disconnect();
		client.close();
	}

	@Test
	public void shortMatchAgainst3CpuOpensMpGameAsTheLocalPlayer() throws Exception {
		Match match = openShortMatch();
		Player me = match.playerfromPosition(0, false);
		assertEquals(DEVICE, me.getPlayerId());
		assertTrue(me.getAmI());
		assertEquals(0, me.getRealPosition());
		assertEquals(4, match.getPlayers().size());
		assertNull(NetworkPlayer.match); // taken once: a finished match never reopens
	}

	@Test
	public void aRandomMoveRefusedAsAnAmbiguousCaptureLeavesHandAndTableWhole() throws Exception {
		Match match = openShortMatch();
		MpGame mpGame = (MpGame) game.getScreen();
		// four sevens, each taking 3 + 4 or 12 (a 2) + 15 (a 5), and an ace that takes nothing
		for (int run = 0; run < 5; run++) {
			GdxTestSupport.onGdxThread(() -> {
				match.getCarteSud().clear();
				match.getCarteSud().addAll(Arrays.asList(7, 17, 27, 37, 21));
				match.getCarteATerra().clear();
				match.getCarteATerra().addAll(Arrays.asList(3, 4, 12, 15));
				mpGame.isMyTurn = true;
				mpGame.doRandomMove();
			});
			// Whatever is chosen, only card 21 leaves the hand and goes to the end of the table,
			// and the four sevens stay. The hand is compared sorted because its order may change.
			assertEquals(Arrays.asList(7, 17, 27, 37), match.getCarteSud().stream().sorted().collect(Collectors.toList()));
			assertEquals(Arrays.asList(3, 4, 12, 15, 21), match.getCarteATerra());
		}
	}

	@Test
	public void aCardChoiceCancelledInTheOptionsIsNotSavedByALaterOk() throws Exception {
		openShortMatch();
		MpGame mpGame = (MpGame) game.getScreen();
		// The arrow changes the card choice and cancel drops it, so reopening the options and
		// pressing OK must leave the stored value unchanged.
		int stored = mpGame.gamePrefs.getInteger("CardType");
		GdxTestSupport.onGdxThread(mpGame::inGameMenu);
		tap(mpGame.optionsBtn);
		tap(mpGame.arrowDxCardButton);
		tap(mpGame.cancBtn);
		GdxTestSupport.onGdxThread(mpGame::inGameMenu);
		tap(mpGame.optionsBtn);
		tap(mpGame.okBtn);
		assertEquals(stored, mpGame.gamePrefs.getInteger("CardType"));
	}

	@Test
	public void ourTurnHighlightLiesUnderTheCardsAndCleanEmptiesTheStage() throws Exception {
		Match match = openShortMatch();
		MpGame mpGame = (MpGame) game.getScreen();
		GdxTestSupport.onGdxThread(() -> {
			mpGame.isMyTurn = true;
			// Removing the highlight first makes highlightCurrentPlayer add it again, which is the
			// path whose z-order is checked.
			mpGame.playerHighlight.remove();
			mpGame.highlightCurrentPlayer();
		});
		assertTrue(mpGame.playerHighlight.getZIndex() < mpGame.cardsImages[match.getCarteSud().get(0)].getZIndex());
		GdxTestSupport.onGdxThread(mpGame::clean);
		// clean must leave no actors at all on the stage.
		assertEquals(0, mpGame.stage.getActors().size);
	}

	/** Taps the short match against three CPUs and answers as the server does, up to MpGame. */
	Match openShortMatch() throws Exception {
		tap(menu.shortBtn);
		DataInputStream frame = readFrame();
		assertEquals(44, frame.readByte()); // MessageStartWith3CPUShort
		assertEquals(DEVICE, readString(frame));

		// MatchStarted: this device at index 1, real position 0; three CPUs; then the deal
		Frame started = new Frame(3, 1);
		writeString(started, "m1");
		started.writeByte(1);
		writeString(started, DEVICE);
		writeString(started, "Me");
		started.writeInt(0); // avatar
		for (int value : new int[] { 0, 500, 0, 0, 0, 0, 1, 0 }) started.writeInt(value);
		started.writeInt(3);
		for (int value : new int[] { 2, 1, 3, 2, 4, 3 }) started.writeInt(value);
		for (int value : new int[] { 1, 5, 5, 5, 0, 0, 0 }) started.writeInt(value);
		for (int list = 0; list < 9; list++) started.writeInt(0);
		for (int value : new int[] { 0, 0, 11, 0 }) started.writeInt(value); // scores, mode, isRestore
		send(started);
		// Cards 1 to 40 in order give this player the first hand of ten.
		Frame deal = new Frame(12, 2);
		for (int card = 1; card <= 40; card++) deal.writeInt(card);
		for (int value : new int[] { 0, 0, 0, 0, 0, 0 }) deal.writeInt(value);
		send(deal);

		// The receiver thread sets the state, so the test polls every 20 ms for up to 10 s; if the
		// state never arrives, the screen check below fails.
		for (long end = System.currentTimeMillis() + 10000; NetworkPlayer.matchState != NetworkPlayer.MatchState.MatchStateInGameView
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		// The Match is read before the render because MpMenu takes it and clears
		// NetworkPlayer.match, as the first test asserts.
		Match match = NetworkPlayer.match;
		// One render lets MpMenu see the in-game state and switch to MpGame.
		GdxTestSupport.onGdxThread(game::render);
		assertTrue(game.getScreen() instanceof MpGame);
		return match;
	}

	@Test
	public void freeSeatListJoinsTheChosenMatch() throws Exception {
		tap(menu.holesBtn);
		assertEquals(38, readFrame().readByte()); // MessageUpdatePlayer comes first
		assertEquals(24, readFrame().readByte()); // MessageAsk4Hole

		// The list holds one entry: match "m7", the int 1, the alias "Anna", 0, then eight ints 0
		// to 7. The row is labelled with the alias, as asserted below.
		Frame holes = new Frame(25, 0);
		holes.writeInt(1);
		writeString(holes, "m7");
		holes.writeInt(1);
		writeString(holes, "Anna");
		holes.writeInt(0);
		for (int k = 0; k < 8; k++) holes.writeInt(k);
		send(holes);

		// The list arrives on the receiving thread, so frames are rendered until the table has a
		// row, for up to 10 s.
		for (long end = System.currentTimeMillis() + 10000; menu.matchesTable.getChildren().size == 0
				&& System.currentTimeMillis() < end;) {
			GdxTestSupport.onGdxThread(game::render);
		}
		Actor row = menu.matchesTable.getChildren().first();
		assertEquals("Anna", String.valueOf(((TextButton) row).getText()));
		tap(row);
		DataInputStream join = readFrame();
		assertEquals(26, join.readByte()); // MessageJoinMatchWithHole
		assertEquals("m7", readString(join));
	}

	@Test
	public void loginIsSentAgainOnceAfterAReconnect() throws Exception {
		// The flag is set as it is after a reconnect, and two renders must send exactly one login
		// and clear it.
		networkManager.sendLoginNeeded = true;
		GdxTestSupport.onGdxThread(game::render);
		GdxTestSupport.onGdxThread(game::render);
		assertFalse(networkManager.sendLoginNeeded);
		DataInputStream login = readFrame();
		assertEquals(100, login.readByte());
		assertEquals(DEVICE, readString(login));
		tap(menu.longBtn);
		// A second login would have been read here, so frame 41 from the long-match button proves
		// there was none.
		assertEquals(41, readFrame().readByte()); // the next frame: no second login
	}


	/**
	 * readFully blocks until the whole payload has arrived, or the socket timeout ends it.
	 */
	DataInputStream readFrame() throws IOException {
		byte[] payload = new byte[fromClient.readInt()];
		fromClient.readFully(payload);
		return new DataInputStream(new ByteArrayInputStream(payload));
	}

	static String readString(DataInputStream in) throws IOException {
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** A server frame: u8 id, int match state, then the fields written to it. */
	static class Frame extends DataOutputStream {
		Frame(int id, int matchState) throws IOException {
			super(new ByteArrayOutputStream());
			writeByte(id);
			writeInt(matchState);
		}

		byte[] bytes() {
			// out is the ByteArrayOutputStream passed to super, kept by FilterOutputStream.
			return ((ByteArrayOutputStream) out).toByteArray();
		}
	}

	void send(Frame frame) throws IOException {
		byte[] bytes = frame.bytes();
		toClient.writeInt(bytes.length);
		toClient.write(bytes);
		toClient.flush();
	}

	/**
	 * The count is in UTF-8 bytes, not characters, so "è" counts 2.
	 */
	static void writeString(DataOutputStream out, String value) throws IOException {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
}
