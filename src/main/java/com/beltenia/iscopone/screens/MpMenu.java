package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.Player;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The multiplayer lobby: a match against three CPUs (short or long), the matches with a free
 * seat, the chip shop and the way back to the main menu. It opens MpGame when the server starts a
 * match for this player.
 */
public class MpMenu extends iScoponeScreen {

	ActionResolver actionResolver;
	NetworkManager networkManager;
	Stage stage;
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	List<Disposable> disposable = new ArrayList<Disposable>();
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Courier.fnt"), false);
	Skin mpMenuButtonsSkin;
	TextButton shortBtn, longBtn, holesBtn, shopBtn, backBtn;
	Table matchesTable;

	public MpMenu(Game game, ActionResolver actionResolver, NetworkManager networkManager) {
		super(game);
		disposable.add(font);
		this.actionResolver = actionResolver;
		this.networkManager = networkManager;

		// The stage works in 1136 × 640 units, stretched to whatever the screen is, so all
		// positions below are in those units.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		disposable.add(stage);
		// Input goes to this stage from construction on; the next screen has to set its own
		// processor.
		Gdx.input.setInputProcessor(stage);

		createBg();
		createButtons();
	}

	private void createBg() {
		Texture bgTexture = new Texture(Gdx.files.internal("data/MpMenuBG.png"));
		disposable.add(bgTexture);
		Image bg = new Image(bgTexture);
		bg.setWidth(ratioW);
		bg.setHeight(ratioH);
		stage.addActor(bg);

		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = font;
		titleStyle.fontColor = Color.ORANGE;
		Label title = new Label("Multiplayer - " + gamePrefs.getString("PlayerNick"), titleStyle);
		title.setPosition(100, ratioH - 80);
		stage.addActor(title);

		// the matches with a free seat, filled when the server answers ask4Hole
		matchesTable = new Table();
		matchesTable.top();
		ScrollPane matchesPane = new ScrollPane(matchesTable);
		matchesPane.setBounds(420, 100, 620, 400);
		stage.addActor(matchesPane);
	}

	private void createButtons() {
		TextureAtlas mpMenuButtonsAtlas = new TextureAtlas(Gdx.files.internal("data/MpMenuButtons.pack"));
		disposable.add(mpMenuButtonsAtlas);
		mpMenuButtonsSkin = new Skin();
		disposable.add(mpMenuButtonsSkin);
		mpMenuButtonsSkin.addRegions(mpMenuButtonsAtlas);

		shortBtn = addButton("Short", "", 100, 420);
		longBtn = addButton("Long", "", 100, 340);
		holesBtn = addButton("Holes", "", 100, 260);
		shopBtn = addButton("Shop", "", 100, 180);
		// The top right corner: 1136 - 250 = 886, 640 - 84 = 556.
		backBtn = addButton("Back", "", ratioW - 250, ratioH - 84);
	}

	TextButton addButton(String region, String text, float x, float y) {
		TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
		style.up = mpMenuButtonsSkin.getDrawable(region);
		// Each region needs a pair named region + "Down" in the atlas (e.g. "Short" and
		// "ShortDown"); Skin throws for a missing name.
		style.down = mpMenuButtonsSkin.getDrawable(region + "Down");
		style.font = font;
		TextButton button = new TextButton(text, style);
		button.setWidth(240);
		button.setHeight(64);
		button.setPosition(x, y);
		// The one listener serves every button and tells them apart by the actor in touchUp.
		button.addListener(buttonListener);
		stage.addActor(button);
		return button;
	}

	InputListener buttonListener = new InputListener() {
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// scene2d sends touchUp only to a listener that returned true from touchDown.
			return true;
		}

		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			// The listener actor is the button itself, even when the touch lands on its label.
			Actor pressed = event.getListenerActor();
			if (pressed == shortBtn || pressed == longBtn) {
				networkManager.sendStartMatchWith3CPU(actionResolver.getDeviceID(), pressed == longBtn);
			} else if (pressed == holesBtn) {
				networkManager.ask4Hole();
			} else if (pressed == shopBtn) {
				game.setScreen(new InAppMenu(game, actionResolver, true, networkManager));
			} else if (pressed == backBtn) {
				networkManager.disconnect();
				game.setScreen(new MainMenu(game, actionResolver));
			} else {
				// a row of the list: its name is the match id
				networkManager.joinPartitaConBuco(pressed.getName());
			}
		}
	};

	/** Each entry: match id, k, k × (alias, int), 8 ints (NetworkManager.readMatchWithHole). */
	void refreshMatchesList() {
		// Old rows are removed before the current list is rebuilt, so the list never shows a row
		// twice.
		matchesTable.clearChildren();
		if (NetworkPlayer.getHoledMatches() == 0) {
			Label.LabelStyle noneStyle = new Label.LabelStyle();
			noneStyle.font = font;
			matchesTable.add(new Label("Nessun tavolo libero", noneStyle));
			return;
		}
		for (int j = 0; j < NetworkPlayer.getHoledMatches(); j++) {
			List<Object> dati = NetworkPlayer.getMatchWithHolesList().get(j);
			String aliases = "";
			// dati.get(1) is k; alias i sits at 2 + 2i, so with k = 2 the aliases are at 2 and 4.
			for (int i = 0; i < (Integer) dati.get(1); i++) {
				aliases += (i > 0 ? ", " : "") + dati.get(2 + 2 * i);
			}
			// addButton puts the row on the stage; adding it to the table below moves it there,
			// since an actor has one parent.
			TextButton row = addButton("Row", aliases, 0, 0);
			row.setName((String) dati.get(0));
			matchesTable.add(row).width(600).height(64).padBottom(8).row();
		}
	}

	void startMatch(Match match) {
		// The local player is the one whose id is the device id sent at login; nothing else marks
		// it, and MpGame seats every player around it.
		for (Player player : match.getPlayers()) {
			if (player.getPlayerId().equals(actionResolver.getDeviceID())) {
				player.setAmI(true);
			}
		}
		// getInteger answers 0 when the key is missing.
		game.setScreen(new MpGame(game, actionResolver, networkManager, match, gamePrefs.getInteger("puntiTorneoAttule")));
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.09f, 0.28f, 0.20f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// after a reconnect the server knows this player again only from a new login
		if (networkManager.sendLoginNeeded) {
			// The flag is cleared before sending, so each reconnect sends exactly one login.
			networkManager.sendLoginNeeded = false;
			networkManager.sendPlayerLogin(actionResolver.getDeviceID(), gamePrefs.getString("PlayerNick"),
					actionResolver.getDeviceID(), (byte) 1, 512, -2, gamePrefs.getInteger("Chips", 0), 0, 0, 0,
					gamePrefs.getInteger("partite_giocate_vinte", 0), 261);
		}

		if (NetworkPlayer.matchesListNeedRefresh) {
			// Cleared first, so a refresh requested while this one runs is not lost.
			NetworkPlayer.matchesListNeedRefresh = false;
			refreshMatchesList();
		}

		// A match is handed on through NetworkPlayer: a new one is dealt (in game view), or one in
		// progress is restored. It is taken once, so a finished match never opens again.
		Match match = NetworkPlayer.match;
		if (match != null && (NetworkPlayer.matchState == NetworkPlayer.MatchState.MatchStateInGameView || NetworkPlayer.isRestore == 1)) {
			NetworkPlayer.match = null;
			startMatch(match);
			// setScreen has already run hide(), which disposed the stage, so nothing may be drawn
			// after it.
			return;
		}

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true keeps the camera centred on the 1136 × 640 area after a resize.
		stage.getViewport().update(width, height, true);
	}

	void clean() {
		// the stage is among the disposables: disposing it removes its actors too
		for (Iterator<Disposable> disposableItemsIterator = disposable.iterator(); disposableItemsIterator.hasNext();) {
			disposableItemsIterator.next().dispose();
		}
		// Clearing the list means a second call disposes nothing twice.
		disposable.clear();
	}

	@Override
	public void hide() {
		Gdx.app.debug("iScopone", "Nascondo MpMenu");
		clean();
		System.gc();
	}
}
