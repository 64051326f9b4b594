/*
 * Keeps the current match, its numeric server state and the new-or-restore flag in static fields,
 * which matchStarted replaces together.
 */
package com.beltenia.iscopone;

public class NetworkGameHelper {
	public static Match match;
	public static int serverMatchState;
	public static int isRestore; // 0 = Nuova Partita, 1 = Ripristino Partita in corso
	public static void matchStarted(Match extMatch, int extServerMatchState, int extIsRestore) {
		match = extMatch;
		serverMatchState = extServerMatchState;
		isRestore = extIsRestore;

	}

}
