/*
 * Holds the platform ActionResolver and, when created, opens the splash screen, or the main menu
 * directly when debug is set, passing both the game and the resolver to the screen.
 */
package com.beltenia.iscopone;

import com.beltenia.iscopone.screens.MainMenu;
import com.beltenia.iscopone.screens.SplashScreen;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;

public class iScopone extends Game implements ApplicationListener {
	
	ActionResolver actionResolver;
	boolean debug = false;

	public iScopone(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}
	
	@Override
	public void create() {

		if(debug){
			setScreen(new MainMenu(this, actionResolver));
		} else {
			setScreen(new SplashScreen(this, actionResolver));
		}
		
		
	}



}
