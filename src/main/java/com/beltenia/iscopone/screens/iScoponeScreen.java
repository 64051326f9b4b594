package com.beltenia.iscopone.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

/** The base of every screen: all screens are laid out on 1136x640. */
public abstract class iScoponeScreen implements Screen {

	Game game;
	/**
	 * The virtual width and height; every screen positions its actors in these units, whatever the
	 * real display size.
	 */
	int ratioW = 1136, ratioH = 640;

	public iScoponeScreen(Game game) {
		this.game = game;
	}

	@Override
	public void show() {}

	@Override
	public void render(float delta) {}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void hide() {}

	// Screens free their own objects in hide(); reached again from there, so it holds nothing
	@Override
	public void dispose() {}
}
