/*
 * Tests how Match deals a 40-card deck and then moves played and captured cards between the hands,
 * the table and the two team piles, for a local player with three CPUs. Each test builds the match
 * data by hand through matchWithMeAt, deals with avviaGameView and only then plays turns with
 * newEndTurn. The last test checks that a tournament date read at noon keeps its hour. libGDX is
 * started headless once for the whole class.
 */
package com.beltenia.iscopone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.ArrayMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

public class MatchTest {

	@BeforeClass
	public static void startGdx() {
		GdxTestSupport.start();
	}

	static List<Integer> list(Integer... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	/** The local player sits at real position 0 (Sud); three CPUs hold the other seats. */
	static Match matchWithThreeCpus() {
		return matchWithMeAt(0);
	}

	static Match matchWithMeAt(int mySeat) {
		List<Player> players = new ArrayList<>();
		Player me = new Player("me", "Me", new byte[0], 0, 0, 0, 0, 0, 1, mySeat, 0);
		me.setAmI(true);
		players.add(me);
		// The CPUs take the other seats in order, numbered from 2; for example mySeat 1 gives CPUs
		// 2, 3 and 4 at seats 0, 2 and 3.
		for (int seat = 0, index = 2; seat < 4; seat++) {
			if (seat != mySeat) players.add(new Player(index++, seat));
		}
		ArrayMap<String, Object> data = new ArrayMap<>();
		data.put("matchid", "m1");
		List<Integer> parameter = list(5, 5, 5, 5, 0, 0, 0);
		// The entry at the local player's seat becomes 1, so mySeat 1 gives 5, 1, 5, 5, 0, 0, 0.
		parameter.set(mySeat, 1);
		data.put("parameter", parameter);
		// Every hand, capture pile, table and scopa list starts empty.
		for (String name : new String[] { "carteSud", "carteEst", "carteNord", "carteOvest", "preseSudNord",
				"preseEstOvest", "carteAterra", "scopeSudNord", "scopeEstOvest" }) {
			data.put(name, new ArrayList<Integer>());
		}
		data.put("punteggioSN", 0);
		data.put("punteggioEO", 0);
		data.put("mode", 11);
		return new Match(NetworkPlayer.MatchState.MatchStateInGameView, players, data);
	}

	static List<Integer> deck() {
		List<Integer> deck = new ArrayList<>();
		for (int card = 1; card <= 40; card++) deck.add(card);
		return deck;
	}

	@Test
	public void dealingGivesEachSeatItsTenCardsAndMakesThisClientTheCpuHost() {
		Match match = matchWithThreeCpus();
		// The fifth entry of the second list, 2, is the value getDealer returns below.
		match.avviaGameView(deck(), list(0, 0, 0, 0, 2, 0));
		// real seats: Sud 1-10, Est 11-20, Nord 21-30, Ovest 31-40
		assertEquals(deck().subList(0, 10), match.getCarteSud());
		assertEquals(deck().subList(10, 20), match.getCarteEst());
		assertEquals(deck().subList(30, 40), match.getCarteOvest());
		// With the local player at real seat 0, the virtual positions equal the real ones.
		assertEquals(0, match.playerfromPosition(0, true).getVirtualPosition());
		assertEquals(3, match.playerfromPosition(3, true).getVirtualPosition());
		assertEquals(2, match.getDealer());
		assertTrue(match.playerfromPosition(0, false).isHostCPU());
	}

	@Test
	public void aCaptureByAnotherSeatMovesTheCardsToItsTeam() {
		Match match = matchWithThreeCpus();
		match.avviaGameView(deck(), list(0, 0, 0, 0, 2, 0));
		// Est (an opponent) lays a 3, Nord (our partner) takes it with a 3, Ovest takes 5 + 2 with a 7
		match.newEndTurn(list(13), 1);
		assertEquals(list(13), match.getCarteATerra());
		// A list of two or more cards is a capture, with the played card last. Nord is our
		// partner, so both cards go to preseNostre.
		match.newEndTurn(list(13, 23), 2);
		assertEquals(list(), match.getCarteATerra());
		assertEquals(list(13, 23), match.getPreseNostre());
		assertTrue(!match.getCarteNord().contains(23));
		assertEquals(list(23), match.getGiocateDaNord());
		match.newEndTurn(list(15), 1);
		match.newEndTurn(list(22), 2);
		// Ovest's 7 takes 5 + 2 = 7, so all three cards go to the other team and the table is left
		// empty.
		match.newEndTurn(list(15, 22, 37), 3);
		assertEquals(list(15, 22, 37), match.getPreseAltri());
		assertEquals(list(), match.getCarteATerra());
	}

	@Test
	public void anotherSeatsCardLeavesItsOwnHandWhereverTheLocalPlayerSits() {
		Match match = matchWithMeAt(1);
		match.avviaGameView(deck(), list(0, 0, 0, 0, 2, 0));
		// At real seat 1 the local player is virtual seat 0, so here the real and virtual numbers
		// differ. The seat passed to newEndTurn is the real one.
		assertEquals(0, match.playerfromPosition(1, true).getVirtualPosition());
		// real Sud lays a 3, real Nord takes it with a 3
		match.newEndTurn(list(3), 0);
		match.newEndTurn(list(3, 23), 2);
		assertTrue(!match.getCarteSud().contains(3));
		assertTrue(!match.getCarteNord().contains(23));
		// Est is the local seat here and has played nothing, so it still holds ten cards.
		assertEquals(10, match.getCarteEst().size());
	}

	@Test
	public void aTournamentMatchAtNoonKeepsItsHour() {
		MatchDetailsTournament details = new MatchDetailsTournament();
		details.setData("2024-05-01 12:30:00");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(details.getDateStamp());
		// At noon a 12-hour reading and a 24-hour reading of the hour would differ, and the test
		// requires HOUR_OF_DAY to be 12.
		assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
	}
}
