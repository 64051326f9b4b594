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
		return card % 10 == 0 ? 10 : card % 10;
	}

	List<Integer> move(List<Integer> hand, List<Integer> table) {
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
		java.util.Random random = new java.util.Random(7);
		for (int round = 0; round < 150; round++) {
			List<Integer> deck = new ArrayList<>();
			for (int card = 1; card <= 40; card++) deck.add(card);
			java.util.Collections.shuffle(deck, random);
			List<List<Integer>> hands = new ArrayList<>();
			for (int seat = 0; seat < 4; seat++) hands.add(list(deck.subList(seat * 10, seat * 10 + 10).toArray(new Integer[0])));
			List<Integer> table = list();
			for (int turn = 0; turn < 40; turn++) {
				List<Integer> hand = hands.get(turn % 4);
				List<Integer> move = move(new ArrayList<>(hand), new ArrayList<>(table));
				assertLegal(move, hand, table);
				hand.remove(move.get(move.size() - 1));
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
}
