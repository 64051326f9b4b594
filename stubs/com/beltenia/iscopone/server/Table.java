/*
 * Part of the stand-in for the game's server (StandInServer): one match at a table of four seats,
 * the deck, the turns, the captured cards and the end-of-round tallies. Real positions: 0 Sud,
 * 1 Est, 2 Nord, 3 Ovest; Sud-Nord are team 0, Est-Ovest team 1. Cards 1..40, value id % 10
 * with 0 meaning 10; 1-10 are the denari and 7 the settebello.
 */
package com.beltenia.iscopone.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

class Table {

	/** Primiera value of each card value 1..10. */
	static final int[] PRIMIERA = { 0, 16, 12, 13, 14, 15, 18, 21, 10, 10, 10 };

	final String id;
	final int mode;
	/** The human at each seat; null where a CPU plays it (its moves come from the CPU host client). */
	final StandInServer.Client[] seats = new StandInServer.Client[4];
	final List<List<Integer>> hands = new ArrayList<>();
	final List<Integer> table = new ArrayList<>();
	final List<List<Integer>> prese = new ArrayList<>();
	final List<List<Integer>> scope = new ArrayList<>();
	final int[] totals = new int[2];
	final Set<StandInServer.Client> rematch = new HashSet<>();
	int dealer, turn, round, moves, lastCapture;
	boolean playing, over;
	long turnStart;

	Table(String id, int mode, int dealer) {
		this.id = id;
		this.mode = mode;
		this.dealer = dealer;
		for (int i = 0; i < 4; i++) {
			hands.add(new ArrayList<>());
		}
		for (int t = 0; t < 2; t++) {
			prese.add(new ArrayList<>());
			scope.add(new ArrayList<>());
		}
	}

	static int team(int seat) {
		return seat % 2;
	}

	static int value(int card) {
		return card % 10 == 0 ? 10 : card % 10;
	}

	/** Deals a shuffled deck, ten cards a seat; the seat after the dealer plays first. */
	void deal(Random random) {
		List<Integer> deck = new ArrayList<>();
		for (int card = 1; card <= 40; card++) {
			deck.add(card);
		}
		Collections.shuffle(deck, random);
		for (int seat = 0; seat < 4; seat++) {
			hands.get(seat).clear();
			hands.get(seat).addAll(deck.subList(seat * 10, seat * 10 + 10));
		}
		table.clear();
		for (int t = 0; t < 2; t++) {
			prese.get(t).clear();
			scope.get(t).clear();
		}
		round++;
		moves = 0;
		lastCapture = dealer;
		turn = (dealer + 1) % 4;
		playing = true;
		over = false;
	}

	/** The seat flags the client reads: 1 a human, 5 a CPU. */
	int[] seatFlags() {
		int[] flags = new int[4];
		for (int seat = 0; seat < 4; seat++) {
			flags[seat] = seats[seat] == null ? 5 : 1;
		}
		return flags;
	}

	int humans() {
		int humans = 0;
		for (StandInServer.Client client : seats) {
			humans += client == null ? 0 : 1;
		}
		return humans;
	}

	/**
	 * Plays a move of the seat whose turn it is: the captured table cards first, the played card
	 * last. False, and nothing changes, when it isn't that seat's turn or the cards aren't there.
	 */
	boolean move(int seat, List<Integer> cards) {
		if (!playing || seat != turn || cards.isEmpty()) {
			return false;
		}
		int played = cards.get(cards.size() - 1);
		List<Integer> captured = cards.subList(0, cards.size() - 1);
		if (!hands.get(seat).contains(played) || !table.containsAll(captured)) {
			return false;
		}
		hands.get(seat).remove((Integer) played);
		moves++;
		if (captured.isEmpty()) {
			table.add(played);
		} else {
			table.removeAll(captured);
			prese.get(team(seat)).addAll(captured);
			prese.get(team(seat)).add(played);
			lastCapture = seat;
			// a scopa clears the table, except with the last card of the round
			if (table.isEmpty() && moves < 40) {
				scope.get(team(seat)).add(played);
			}
		}
		if (moves == 40) {
			prese.get(team(lastCapture)).addAll(table);
			table.clear();
			playing = false;
		} else {
			turn = (turn + 1) % 4;
		}
		return true;
	}

	/** The denari of a pile. */
	static List<Integer> oro(List<Integer> pile) {
		List<Integer> oro = new ArrayList<>();
		for (int card : pile) {
			if (card <= 10) {
				oro.add(card);
			}
		}
		return oro;
	}

	/** The best card of each suit for the primiera, -1 for a suit the pile lacks. */
	static List<Integer> settanta(List<Integer> pile) {
		List<Integer> best = new ArrayList<>(Collections.nCopies(4, -1));
		for (int card : pile) {
			int suit = (card - 1) / 10;
			if (best.get(suit) == -1 || PRIMIERA[value(card)] > PRIMIERA[value(best.get(suit))]) {
				best.set(suit, card);
			}
		}
		return best;
	}

	static int primiera(List<Integer> best) {
		int sum = 0;
		for (int card : best) {
			sum += card == -1 ? 0 : PRIMIERA[value(card)];
		}
		return sum;
	}

	/** The points each team made this round: cards, denari, settebello, primiera and scope. */
	int[] roundPoints() {
		int[] points = { scope.get(0).size(), scope.get(1).size() };
		int[] cards = { prese.get(0).size(), prese.get(1).size() };
		int[] oro = { oro(prese.get(0)).size(), oro(prese.get(1)).size() };
		int[] settanta = { primiera(settanta(prese.get(0))), primiera(settanta(prese.get(1))) };
		for (int[] tally : new int[][] { cards, oro, settanta }) {
			if (tally[0] != tally[1]) {
				points[tally[0] > tally[1] ? 0 : 1]++;
			}
		}
		points[prese.get(0).contains(7) ? 0 : 1]++;
		return points;
	}

	/** A team has reached the match's points and the totals differ. */
	boolean isOver() {
		return totals[0] != totals[1] && (totals[0] >= mode || totals[1] >= mode);
	}
}
