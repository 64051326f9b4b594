package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import lombok.SneakyThrows;
import org.json.JSONObject;

public class MpGame extends iScoponeScreen {

	Music stageMusic;
	List<Disposable> disposable = new ArrayList<Disposable>();
	List<Image> onTopImages = new ArrayList<Image>();
	List<Label> onTopLabels = new ArrayList<Label>();
	List<TextButton> onTopButtons = new ArrayList<TextButton>();
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	/**
	 * These sounds, the font and the textures load when the screen is constructed and are disposed
	 * in hide(), so an instance cannot be shown again after hide().
	 */
	Music ioButtoIlCavalloSFX = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/iobuttoilcavallo.mp3"));
	Music cardMove =  Gdx.audio.newMusic(Gdx.files.internal("data/sfx/cardmove.mp3"));
	Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
	Music abbiamoVinto = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/abbiamovinto.mp3"));
	Music scopa = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/scopa.mp3"));
	Music perso = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/machestaiaconta.mp3"));
	Music trillo = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/trillo.mp3"));
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);
	Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));;
	Texture cursorTex = new Texture(Gdx.files.internal("data/Cursor.png"));
	boolean showInterstitial = false;
	private ActionResolver actionResolver;
	BitmapFont fontCpu;
	BitmapFont fontInfo;
	BitmapFont arialFont;
	BitmapFont arialMiddleFont;
	BitmapFont arialLittleFont;
	BitmapFont chatFont;
	Stage stage;
	TextureAtlas buttonsAtlas;
	TextureAtlas endMatchMenuButtonsAtlas;

	// Reads the max clicks value (key "5") from the stored ads settings JSON; 50 when none are stored.
	@SneakyThrows
	int getMaxClicksFromAdsSettings() {
		// Preferences.getString returns "" for a missing key, so an absent setting falls back to
		// 50 rather than failing to parse.
		String adsSettings = gamePrefs.getString("AdsSettings");
		int i;
		if("".equals(adsSettings))
			i = 50;
		else {
			JSONObject adsSettingsJsonObj;
			adsSettingsJsonObj = new JSONObject(adsSettings);
			String maxClicks = adsSettingsJsonObj.getString("5");
			// A non-numeric value throws NumberFormatException, which @SneakyThrows lets through
			// undeclared like any JSON parse error.
			i = Integer.parseInt(maxClicks);
		}
		return i;
	}


	void clean(){
		Array<Actor> stageActors = stage.getActors();
		for(int k=0; k<stageActors.size; k++)
			stageActors.get(k).remove();
		// Null entries are skipped. Clearing the list afterwards stops a later clean() from
		// disposing the same items twice.
		for(Iterator<Disposable> disposableItemsIterator=disposable.iterator(); disposableItemsIterator.hasNext();){
			Disposable tmpDisp = disposableItemsIterator.next();
			if(tmpDisp != null)
				tmpDisp.dispose();
		}
		disposable.clear();
		onTopButtons.clear();
		onTopImages.clear();
		onTopLabels.clear();
		// The flag is reset after use, so each request shows the end-round interstitial only once.
		if(showInterstitial) {
			actionResolver.showEndRoundInterstitial();
			showInterstitial = false;
		}

	}


	@Override
	public void hide() {
		Gdx.app.debug("iScopone","Esco dal multi player");
		// Actors are detached and their disposables released before the shared atlases, fonts and
		// textures below are disposed.
		clean();
		buttonsAtlas.dispose();
		endMatchMenuButtonsAtlas.dispose();
		// Each track is stopped before it is disposed, so nothing is still playing when its
		// resources are released.
		stageMusic.stop();
		stageMusic.dispose();
		if(font != null)
			font.dispose();
		if(fontCpu != null)
			fontCpu.dispose();
		if(fontInfo!= null)
			fontInfo.dispose();
		if(arialFont != null)
			arialFont.dispose();
		if(arialMiddleFont != null)
			arialMiddleFont.dispose();
		if(arialLittleFont != null)
			arialLittleFont.dispose();
		if(backCardTex != null)
			backCardTex.dispose();
		if(chatFont != null)
			chatFont.dispose();
		ioButtoIlCavalloSFX.stop();
		ioButtoIlCavalloSFX.dispose();
		cardMove.stop();
		cardMove.dispose();
		settebello.stop();
		settebello.dispose();
		abbiamoVinto.stop();
		abbiamoVinto.dispose();
		scopa.stop();
		scopa.dispose();
		perso.stop();
		perso.dispose();
		trillo.stop();
		trillo.dispose();
		cursorTex.dispose();
		// This releases whatever screen the game currently holds, in addition to this one's own
		// assets.
		game.getScreen().dispose();
		System.gc();
	}
	
	@Override
    public void resize (int width, int height) {
        // true centers the camera on the new viewport.
		stage.getViewport().update(width, height, true);
    }
}
