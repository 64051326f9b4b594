package com.beltenia.iscopone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltenia.iscopone.server.StandInServer;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Two clients at one match of the stand-in server, as their NetworkManagers and Matches see it. */
public class ServerRelayTest {

	/**
	 * One server for the whole class, started before the first test and stopped after the last.
	 */
	static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		GdxTestSupport.start();
		server = new StandInServer();
		server.start(80, 8001);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Up to 200 polls of 25 ms (about 5 s), then a final assert so a timeout fails.
	 */
	static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Logins must run one at a time: readyToFindMatch is static, and it is reset first so the wait
	 * sees this login's answer, not an earlier one.
	 */
	static NetworkManager login(String id, String alias) throws InterruptedException {
		NetworkManager networkManager = new NetworkManager();
		assertTrue(networkManager.connect("gameserver.example", 8001));
		NetworkPlayer.readyToFindMatch = false;
		networkManager.sendPlayerLogin(id, alias, id, (byte) 1, 512, -2, 500, 0, 0, 0, 0, 261);
		await(() -> NetworkPlayer.readyToFindMatch);
		return networkManager;
	}

	/** The client's own player marked and the seats turned round it, as the lobby and MpGame do. */
	static Match seated(NetworkManager networkManager, String id) {
		Match match = networkManager.match;
		match.playerFromId(id).setAmI(true);
		// Virtual positions are turned round the player marked with setAmI, so the marking has to
		// come first.
		match.calculateVirtualPosition();
		return match;
	}

	@Test
	public void aJoinedPlayerSharesMovesAndLeaving() throws Exception {
		NetworkManager anna = login("anna", "Anna"), bruno = login("bruno", "Bruno");
		try {
			anna.sendStartMatchWith3CPU("anna", true);
			// The Match exists before the deal arrives; waiting for 10 cards in Sud waits for the
			// deal too.
			await(() -> anna.match != null && anna.match.getCarteSud().size() == 10);
			Match annaMatch = seated(anna, "anna");
			assertEquals(21, annaMatch.getMode());

			// the lobby's list of matches with a free seat; Bruno takes the first free one (Est)
			NetworkPlayer.matchesListNeedRefresh = false;
			// The flag is cleared before asking, so the wait below sees this answer rather than a
			// stale one.
			bruno.ask4Hole();
			await(() -> NetworkPlayer.matchesListNeedRefresh);
			List<Object> listed = NetworkPlayer.getMatchWithHolesList().get(0);
			assertEquals(Arrays.asList(annaMatch.getIdMatch(), 1, "Anna", 0), listed.subList(0, 4));
			bruno.joinPartitaConBuco(annaMatch.getIdMatch());
			await(() -> bruno.match != null && !annaMatch.playerfromPosition(1, true).getIsCpuControl());
			Match brunoMatch = seated(bruno, "bruno");
			assertEquals(1, NetworkPlayer.isRestore);
			assertEquals("Bruno", annaMatch.playerfromPosition(1, true).getAlias());
			assertEquals(annaMatch.getCarteNord(), brunoMatch.getCarteNord());
			assertEquals(annaMatch.getCurrentTurn(), brunoMatch.getCurrentTurn());

			// the seat whose turn it is lays a card: Bruno's own, any other through Anna's client
			// (the human or the CPUs' host)
			int seat = annaMatch.getCurrentTurn();
			// Only the client owning a seat may send its move: seat 1 is Bruno's, every other seat
			// goes through Anna.
			NetworkManager mover = seat == 1 ? bruno : anna;
			List<List<Integer>> hands = Arrays.asList(annaMatch.getCarteSud(), annaMatch.getCarteEst(), annaMatch.getCarteNord(),
					annaMatch.getCarteOvest());
			int card = hands.get(seat).get(0);
			mover.sendMyMove(Arrays.asList(card), false, seat);
			// The turn passes to the next seat and wraps: seat 3 is followed by seat 0.
			await(() -> annaMatch.getCurrentTurn() == (seat + 1) % 4 && brunoMatch.getCurrentTurn() == (seat + 1) % 4);
			// each client lays the others' cards itself (its own through MpGame)
			List<Integer> laid = Arrays.asList(card), none = Arrays.asList();
			assertEquals(seat == 0 ? none : laid, annaMatch.getCarteATerra());
			assertEquals(seat == 1 ? none : laid, brunoMatch.getCarteATerra());
			// No MpGame runs here, so a card from Anna's own hand stays in it; a card of any other
			// seat is removed.
			assertEquals(seat == 0, hands.get(seat).contains(card));

			// Bruno leaves: back to the lobby, and his seat is a CPU's again for Anna
			NetworkPlayer.readyToFindMatch = false;
			bruno.leaveMatch();
			// Both conditions are waited on because they arrive on different clients' receiving
			// threads.
			await(() -> NetworkPlayer.readyToFindMatch && annaMatch.playerfromPosition(1, true).getIsCpuControl());
			assertEquals("cpu", annaMatch.playerfromPosition(1, true).getAlias());
			assertTrue(annaMatch.notifyTempList.get(annaMatch.notifyTempList.size() - 1).startsWith("Bruno"));
		} finally {
			// Disconnecting in finally keeps a failed assertion from leaving connections open to
			// the class-wide server.
			anna.disconnect();
			bruno.disconnect();
		}
	}
}
