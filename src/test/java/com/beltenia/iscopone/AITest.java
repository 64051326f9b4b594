package com.beltenia.iscopone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class AITest {

	static List<Integer> list(Integer... cards) {
		return new ArrayList<>(Arrays.asList(cards));
	}

	static int value(int card) {
		// Cards are 1 to 40, and the value is the last digit with 0 as 10: 30 is worth 10 and 25
		// is worth 5.
		return card % 10 == 0 ? 10 : card % 10;
	}

	List<Integer> move(List<Integer> hand, List<Integer> table) {
		// A move lists the captured cards first and the played card last; a discard is the played
		// card alone.
		return new AI().faiMossaCertificata(hand, table, list(), list(), list(), list(), list(), "ovest");
	}

	/** The played card comes from the hand; the captured ones lie on the table and add up to it. */
	static void assertLegal(List<Integer> move, List<Integer> hand, List<Integer> table) {
		int played = move.get(move.size() - 1);
		assertTrue(hand.contains(played));
		int sum = 0;
		for (int card : move.subList(0, move.size() - 1)) {
			assertTrue(table.contains(card));
			sum += value(card);
		}
		// A sum of 0 is a plain discard; any capture must add up exactly to the played card's
		// value.
		assertTrue(sum == 0 || sum == value(played));
	}

	@Test
	public void directCaptureOfTheSameValueWinsOverASum() {
		// a 5 of spade in hand; the table holds a 5 of coppe, and 2 + 3 that also make 5
		assertEquals(list(25, 15), move(list(15), list(25, 32, 23)));
	}

	@Test
	public void takesTheScopaWhenThereIsOne() {
		List<Integer> hand = list(14, 38, 22);
		List<Integer> table = list(33, 35);
		List<Integer> move = move(hand, table);
		assertLegal(move, hand, table);
		assertEquals(list(33, 35, 38), move);
	}

	@Test
	public void everyMoveOfWholeSelfPlayedRoundsIsLegal() {
		// The fixed seed makes the 150 rounds the same on every run.
		java.util.Random random = new java.util.Random(7);
		for (int round = 0; round < 150; round++) {
			List<Integer> deck = new ArrayList<>();
			for (int card = 1; card <= 40; card++) deck.add(card);
			java.util.Collections.shuffle(deck, random);
			List<List<Integer>> hands = new ArrayList<>();
			// Four hands of ten cards; the 40 turns below play every card once.
			for (int seat = 0; seat < 4; seat++) hands.add(list(deck.subList(seat * 10, seat * 10 + 10).toArray(new Integer[0])));
			List<Integer> table = list();
			for (int turn = 0; turn < 40; turn++) {
				List<Integer> hand = hands.get(turn % 4);
				// Copies are passed so the AI cannot change the hand or table that the checks and
				// the bookkeeping use.
				List<Integer> move = move(new ArrayList<>(hand), new ArrayList<>(table));
				assertLegal(move, hand, table);
				// The argument is an Integer, so this removes the card by value, not by index.
				hand.remove(move.get(move.size() - 1));
				// One card is laid on the table. Otherwise removeAll takes the captured cards off;
				// the played card was never on it.
				if (move.size() == 1) table.add(move.get(0));
				else table.removeAll(move);
			}
		}
	}

	@Test
	public void coinCaptureAfterAnEarlierSumNoLongerThrows() {
		List<Integer> hand = list(30, 36);
		List<Integer> table = list(8, 33, 11, 32, 17);
		List<Integer> move = move(hand, table);
		assertLegal(move, hand, table);
	}

	@Test
	public void aCaptureTakesOneTableCardOfEachValue() {
		// a 7 on two 7s; an 8 on 3 + 5 beside another 3; a 7 on 2 + 5 beside another 2
		assertEquals(list(27, 17), move(list(17), list(27, 37, 30, 29)));
		assertEquals(list(13, 15, 18), move(list(18), list(13, 15, 23, 29, 30)));
		assertEquals(list(12, 15, 17), move(list(17), list(12, 15, 22, 30, 29)));
	}

	@Test
	public void theCoinSevenIsTakenWithAnEightAndAnAce() {
		assertEquals(list(7, 11, 18), move(list(18, 15), list(7, 11, 5, 29)));
	}

	@Test
	public void aCoinCardSumIsNotJoinedToASevenCapture() {
		// the coin 5 takes 2 + 3; the 7 of spade could take the 7 of bastoni
		assertEquals(list(12, 13, 5), move(list(5, 17), list(27, 12, 13, 30)));
	}

	@Test
	public void aDiscardThatMakesTenIsWeighedLikeAnyOther() {
		// three 10s already seen: the 6 on the 4 leaves a 10, the 5 a 9
		List<Integer> move = new AI().faiMossaCertificata(list(16, 15), list(4), list(10, 20, 30), list(), list(), list(), list(), "ovest");
		assertEquals(list(16), move);
	}

	@Test
	public void risksAreWeighedOnTheCardsLeftAndTheWeightsAlone() {
		// the 2 takes the 2 leaving 3 + 6; the 9 takes 3 + 6 leaving the 2 alone
		assertEquals(list(22, 2), move(list(2, 9), list(22, 3, 6)));
		// the 5 taking the 5 (leaving 1 + 2 + 3, three 6s seen) weighs 1, the number of the coin ace listed before it
		List<Integer> move = new AI().faiMossaCertificata(list(21, 25), list(1, 2, 3, 15), list(16, 26, 36), list(), list(), list(), list(), "ovest");
		assertEquals(list(15, 25), move);
	}
}
