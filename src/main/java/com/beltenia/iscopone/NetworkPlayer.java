/*
 * Tracks the network session in static state shared across the game: the current match, its
 * MatchState and GameState, the restore flag, whether a match search may start, and a map of
 * matches with holes. The state setters keep readyToFindMatch in step with matchState.
 * changeMatchGameState maps numeric server states onto MatchState.
 */
package com.beltenia.iscopone;

import com.badlogic.gdx.utils.ArrayMap;

import java.util.List;

public class NetworkPlayer {
	
	public static boolean readyToFindMatch = false;
	public enum GameState {
		GameStateIntro,
		GameStateSetup,
		GameStateInTeamMaker,
		GameStateInGameView,
		GameStateInGameViewSingle,
		GameStateInEndView,
		GameStateInGiochini,
	}
	
	/**
	 * Order matters here, because changeMatchGameState compares and maps numeric states by
	 * ordinal, from 0 for MatchStateNotInMatch to 4 for MatchStateGameOver.
	 */
	public enum MatchState {
		MatchStateNotInMatch,
		MatchStateInTeamMaker,
		MatchStateInGameView,
		MatchStateInEndView,
		MatchStateGameOver,
	}

	public static Match match;
	public static MatchState matchState;
	public static GameState gameState;
	public static int isRestore; // 0 = Nuova Partita, 1 = Ripristino Partita in corso
	
	// HolledMatch
	public static int holedMatches = 0;
	public static ArrayMap<Integer, List<Object>> matchWithHoles = null;
	public static boolean matchesListNeedRefresh = false; // notifica per refreshare la lista dei match
	
	public static void matchStarted(Match extMatch, MatchState extServerMatchState, int extIsRestore) {
		match = extMatch;
		matchState = extServerMatchState;
		isRestore = extIsRestore;
		// Starting a match blocks new searches until setNotInMatch enables them again.
		readyToFindMatch = false;
	}

	public static void setNotInMatch(){
		matchState = MatchState.MatchStateNotInMatch;
		readyToFindMatch = true;
	}
	
	public static void setInGameView(){
		matchState = MatchState.MatchStateInGameView;
		readyToFindMatch = false;
	}
	
	public static void trovatiMatchConHole(ArrayMap<Integer, List<Object>> matchWithHolesList){
		matchWithHoles = matchWithHolesList;
		// holedMatches records the size at this moment and does not follow later changes to the
		// map.
		holedMatches = matchWithHolesList.size;
	}
	
	public static int getHoledMatches(){
		return holedMatches;
	}
	
	public static ArrayMap<Integer, List<Object>> getMatchWithHolesList(){
		return matchWithHoles;
	}
	
	public static void changeMatchGameState(int currentState)
	{
		// Cambio il MatchStatus solo se è cambiato rispetto a quello del server
		if(NetworkPlayer.matchState.ordinal() !=  currentState) {
			switch (currentState) {
			case 0:
				NetworkPlayer.matchState = MatchState.MatchStateNotInMatch;
				break;
			case 1:
				NetworkPlayer.matchState = MatchState.MatchStateInTeamMaker;
				break;
			case 2:
				NetworkPlayer.matchState = MatchState.MatchStateInGameView;
				break;
			case 3:
				NetworkPlayer.matchState = MatchState.MatchStateInEndView;
				break;
			case 4:
				NetworkPlayer.matchState = MatchState.MatchStateGameOver;
				break;
			}
		}
			
	}
	
	public static MatchState getMatchState(){
		return matchState;
	}
	
}
