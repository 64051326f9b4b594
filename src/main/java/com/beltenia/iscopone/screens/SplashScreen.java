/*
 * Shows a fixed 1024x768 intro image for just over three seconds, then opens MainMenu. Its batch
 * and texture are created in show() and released in hide().
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class SplashScreen extends iScoponeScreen {

	SpriteBatch batch;
	TextureRegion intro;
	float time = 0;
	
	ActionResolver actionResolver;
	
	public SplashScreen(Game game, ActionResolver actionResolver) {
		super(game);
		this.actionResolver = actionResolver;		
	}

	@Override
	public void show() {
		intro = new TextureRegion(new Texture(Gdx.files.internal("data/landscapeArk.png")),0,0,1024,768);
		
		batch = new SpriteBatch();
		// The projection maps 1024x768 units onto the window, so the region fills the screen at
		// any resolution.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 1024, 768);
	}

	@Override
	public void render(float delta) {
		//Pulizia background
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();
		batch.draw(intro, 0, 0);
		batch.end();

		time += delta;
		// Time builds up from frame deltas; setScreen calls hide(), which frees the batch and
		// texture.
		if (time > 3.0) {
			game.setScreen(new MainMenu(game, actionResolver));
		}
	}

	@Override
	public void hide() {
		Gdx.app.debug("iScopone", "Creazione Intro");
		batch.dispose();
		intro.getTexture().dispose();
	}

}
