/*
 * Tests SpGame's capture rules on a single match, built with an empty Game and the test phone.
 * Before each test the table is cleared and the turn given to the player; each test then lays out
 * the table, calls play as a touch and a render would, and checks the table, the captures, the
 * scope and the toasts. Some tests call render or calcolaSettanta directly.
 */
package com.beltenia.iscopone.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.beltenia.iscopone.GdxTestSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** The rules of a single-player match, on SpGame's own state (cards 0..39: id + 1 is the game's card). */
public class SpGameTest {

	List<String> toasts = new ArrayList<>();
	SpGame spGame;

	@Before
	public void newMatch() {
		GdxTestSupport.onGdxThread(() -> {
			Game game = new Game() {
				@Override
				public void create() {}
			};
			spGame = new SpGame(game, GdxTestSupport.phone(toasts, false), 10, 0, false, 3);
			// The constructor deals table cards; clearing them lets each test place exactly the
			// cards it checks.
			spGame.tableCards.clear();
			spGame.turn = spGame.playerTurn;
		});
	}

	static List<Integer> list(Integer... values) {
		return new ArrayList<>(Arrays.asList(values));
	}

	/** Plays the card as a touch on it does, then resolves it as render does. */
	int play(int card) {
		// Only removes the card if the hand holds it, so a card that was never dealt can be played
		// too.
		spGame.playerCards.remove((Integer) card);
		spGame.tableCards.add(card);
		spGame.giocatePlayer.add(card);
		// Forced captures are checked first; only when checkForced gives a non-zero result are the
		// sums looked at. The tests show 0 after a direct capture, 1 after a sum capture and −1
		// while a choice is pending or was refused.
		spGame.calculateForcedMoves();
		if (spGame.checkForced() == 0) return 0;
		spGame.calculatePossibleMoves();
		return spGame.checkPossible();
	}

	@Test
	public void aDirectCaptureTakesTheCardOfTheSameValue() {
		// Values 3 and 5; the played 22 is a 3, so it takes 2 and leaves 14.
		spGame.tableCards.addAll(list(2, 14));
		GdxTestSupport.onGdxThread(() -> assertEquals(0, play(22)));
		assertEquals(list(14), spGame.tableCards);
		assertTrue(spGame.presePlayerCpu.containsAll(list(2, 22)));
	}

	@Test
	public void aSumThatClearsTheTableIsAScopa() {
		// Values 1 and 4 against a played 5: 1 + 4 = 5 takes both and empties the table.
		spGame.tableCards.addAll(list(0, 13));
		GdxTestSupport.onGdxThread(() -> assertEquals(1, play(24)));
		assertEquals(list(), spGame.tableCards);
		assertEquals(list(24), spGame.scopePlayerCpu);
	}

	@Test
	public void severalSumsWaitForThePlayersChoiceAndAWrongChoiceIsSentBack() {
		// a 5 on 1, 3, 2, 4: 1 + 4 and 3 + 2 both make 5
		spGame.tableCards.addAll(list(0, 12, 21, 33));
		// The played card 4 is a 5; it is added to the hand so that being sent back shows up in
		// playerCards.
		spGame.playerCards.addAll(list(4, 7));
		GdxTestSupport.onGdxThread(() -> assertEquals(-1, play(4)));
		assertTrue(spGame.playerCards.contains(4));
		assertTrue(toasts.get(0).startsWith("Presa multipla a scelta"));

		// 1 + 3 = 4, not 5, so the choice is refused and the table stays as it was.
		spGame.selectedTableCards.addAll(list(0, 12));
		GdxTestSupport.onGdxThread(() -> assertEquals(-1, play(4)));
		assertEquals(list(0, 12, 21, 33), spGame.tableCards);
		assertTrue(spGame.playerCards.contains(4));
		assertTrue(toasts.contains("Mossa non valida"));

		spGame.selectedTableCards.clear();
		// 1 + 4 = 5 takes ids 0 and 33, which leaves 12 and 21.
		spGame.selectedTableCards.addAll(list(0, 33));
		GdxTestSupport.onGdxThread(() -> assertEquals(1, play(4)));
		assertEquals(list(12, 21), spGame.tableCards);
		assertTrue(spGame.presePlayerCpu.containsAll(list(0, 33, 4)));
	}

	@Test
	public void aCpuMultipleCaptureTakesOneCardOfEachValue() {
		spGame.turn = spGame.cpuTurn[0];
		// a 7 of spade on 3, 4, 3, 1: only one 3 goes with the 4
		spGame.tableCards.addAll(list(2, 3, 12, 0));
		GdxTestSupport.onGdxThread(() -> play(16));
		assertEquals(2, spGame.tableCards.size());
		assertEquals(3, spGame.preseCpuCpu.size());
	}

	@Test
	public void theLastScopaDoesNotCountWhenTheRuleSaysSo() {
		// With 39 turns done, the render plays out the 40th and ends the round, clearing the cards
		// left on the table.
		spGame.turni = 39;
		spGame.nextTurn = false;
		spGame.tableCards.addAll(list(0, 13, 24));
		spGame.checkTurn = true;
		GdxTestSupport.onGdxThread(() -> spGame.render(0.01f));
		assertEquals(40, spGame.turni);
		assertEquals(list(), spGame.tableCards);
		assertEquals(list(), spGame.scopePlayerCpu);
		assertTrue(toasts.contains("Ultima scopa non conteggiata"));
	}

	@Test
	public void primieraCountsTheBestCardOfEachSuit() {
		// 7 of denari, 6 of spade, ace of coppe, 8 and 2 of bastoni
		assertEquals(21 + 18 + 16 + 12, spGame.calcolaSettanta(list(6, 15, 20, 37, 31), 1));
		assertEquals(list(6, 15, 20, 31), spGame.settantaTeam1);
	}
}
