/*
 * Credits chips to the locally stored balance and counts one ad click, storing a hash of the new
 * balance tied to the device.
 */
package com.beltenia.iscopone;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class AdsHelper {

	static Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

	public static void addChips(int chips, String deviceID){
		String scoreHash;

		System.out.println("Aggiungo: "+chips);
		
		// libGDX returns 0 for a missing key, so the first credit starts from zero.
		int playerChips = gamePrefs.getInteger("Chips");
		playerChips = playerChips + chips;
		gamePrefs.putInteger("Chips", playerChips);
		gamePrefs.flush();

		// The hash input is the new stored total followed by deviceID as text; a total of 150 and
		// ID "abc" hash the string "150abc".
		scoreHash = MD5Maker.makeMD5(String.valueOf(gamePrefs.getInteger("Chips")+deviceID));
		gamePrefs.putString("LastMD5", scoreHash);
		gamePrefs.flush();

		// Segnalo click
		int numClicks = gamePrefs.getInteger("AdsClicks");
		numClicks++;
		gamePrefs.putInteger("AdsClicks", numClicks);
		gamePrefs.flush();
	}
	
}
