/*
 * Builds the single-player menu on a scene2d Stage: the background, the player's stats, avatar and
 * chip count, and buttons that lead to the store, the main menu or a pre-match panel where bet,
 * game type, last-scopa and speed are chosen. Settings and chips are read from and written to the
 * "iScoponePrefs" preferences. Play works in two presses: the first opens the panel and sets
 * startReady, and the second charges the bet and starts SpGame with the chosen values. Textures,
 * atlases, skins, fonts and the stage go into the disposable list, which clean() frees when hide()
 * runs as the screen is left.
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpMenu extends iScoponeScreen {

	Image avatarImg,gameBet,gameType,singlePlayerLogo,gameSettingsBG;
	Texture avatarTexture;
	TextButton playBtn,acquistaBtn,miniGamesBtn,lastScopaBtn,betArrowLeft,betArrowRight,typeArrowLeft,typeArrowRight,backBtn;
	/**
	 * Collects the disposable objects this screen creates so clean() can free them in one pass;
	 * each builder method adds what it creates here.
	 */
	List<Disposable> disposable = new ArrayList<Disposable>();
	Slider gameSpeed;
	Label gameSpeedValLabel,ultimaScopaLabel,chipsLabel,currentBetLabel,currentTypeLabel;
	ActionResolver actionResolver;
	/**
	 * Static, so the one Stage reference is shared by every SpMenu instance; each constructor
	 * replaces it with a new Stage.
	 */
	static Stage stage;
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	Music menuMusic;
	/**
	 * Display labels and chip amounts are parallel arrays indexed by currentBet, so both must keep
	 * the same nine entries; the arrow handlers wrap the index at 0 and 8.
	 */
	String[] possibleBet = {"100","200","500","1k","2k","5k","10k","20k","50k"};
	int[] possibleBetValues = {100,200,500,1000,2000,5000,10000,20000,50000};
	/**
	 * Indexed by currentType, which the type arrows keep at 0 or 1; SpGame receives the index
	 * itself, which equals the matching possibleTypeValues entry.
	 */
	String[] possibleType = {"secca","a 21"};
	int[] possibleTypeValues = {0,1};
	
	/**
	 * startReady is true while the pre-match panel is open and decides what the play and back
	 * buttons do; isLastScopa mirrors the last-scopa toggle and its stored preference.
	 */
	boolean startReady=false,isLastScopa = false;
	/**
	 * gameSpeedVal starts from the stored speed, or 3 if none is stored; playerBet starts at 100
	 * to match possibleBetValues[0], the bet selected while currentBet is 0.
	 */
	int currentBet=0,currentType = 0,gameTypeVal=0,gameSpeedVal=gamePrefs.getInteger("GameSpeed", 3),playerChips = 0,playerBet = 100,playerGameType=0;
	/**
	 * Seconds since chips were last reloaded from preferences in render().
	 */
	float time = 0;
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Courier.fnt"), false);
	BitmapFont statsFont = new BitmapFont(Gdx.files.internal("data/Courier.fnt"), false);
	
	/**
	 * Builds the whole menu at construction, in this order: stage and input, stored chips and
	 * last-scopa flag, background, looping music, avatar and buttons, then a one-time chip info
	 * panel and the ads set-up.
	 */
	public SpMenu(Game game, ActionResolver actionResolver) {
		super(game);
		disposable.add(font);
		disposable.add(statsFont);
		this.actionResolver = actionResolver;
		
		// The StretchViewport keeps the ratioW by ratioH virtual size, so every fixed position
		// below is in those units whatever the screen size.
		stage = new Stage(new StretchViewport(ratioW,ratioH));
		disposable.add(stage);
		stage.clear();
		// Input must go to this stage, or none of the listeners below would receive touches.
		Gdx.input.setInputProcessor (stage);
		
		playerChips = gamePrefs.getInteger("Chips");
		isLastScopa = gamePrefs.getBoolean("isLastScopa", false);
		
		createBg();
		createMenuMusic("data/music/"+gamePrefs.getInteger("MusicNum")+".mp3");
		loadAvatar();
		createButtons();
		// Both values come from the JSON in the "AdsSettings" preference; with no settings the ids
		// are null and are replaced by a single 0 id.
		int maxClicks = getMaxClicksFromAdsSettings();
		int[] ids = getAdsIdsFromAdsSettings();
		if(ids == null){
			ids = new int[]{0};
		}
		// The chip info panel is shown only while "ChipInfoPanel" is 0; the flag is set to 1 and
		// flushed right after building it, so it appears on the first visit only.
		if(gamePrefs.getInteger("ChipInfoPanel", 0) == 0){
			final Texture dialogBgTex = new Texture(Gdx.files.internal("data/notifyBoxBG.png"));
			disposable.add(dialogBgTex);
			final Image dialogBg = new Image(dialogBgTex);
			Window.WindowStyle chipInfoDialogStyle = new Window.WindowStyle();
			chipInfoDialogStyle.titleFont = font;
			chipInfoDialogStyle.titleFontColor = Color.WHITE;
			final Window chipInfoDialog = new Window("", chipInfoDialogStyle);
			chipInfoDialog.setWidth(720); 
			chipInfoDialog.setHeight(250);
			chipInfoDialog.setPosition(ratioW/2-chipInfoDialog.getWidth()/2, ratioH/2-chipInfoDialog.getHeight()/2);
			chipInfoDialog.setBackground(dialogBg.getDrawable());
        	Label.LabelStyle chipsInfoTextStyle = new Label.LabelStyle();
        	chipsInfoTextStyle.font = font;
        	Label chipsInfoText = new Label("     Le Chip si ottengono: \n   - Vincendo le partite; \n   - Acquistandole dallo store; \n   - Cliccando sulla pubblicita' \n     (qualora interessati);\n\n", chipsInfoTextStyle);
        	Label okBtn = new Label("Ok!", chipsInfoTextStyle);
        	okBtn.setColor(Color.GREEN);
        	okBtn.setWidth(75);
        	okBtn.setHeight(75);
        	// The position is relative to the window, since the label is added as a child of
        	// chipInfoDialog.
        	okBtn.setPosition(ratioW/2,0);
        	okBtn.addListener(new ClickListener() {
        		@Override
                public void clicked(InputEvent event, float x, float y) {
					chipInfoDialog.clearChildren();
					chipInfoDialog.remove();
					// The dialog background texture is freed when the panel is closed; clean()
					// frees it too if the screen is left first (a second dispose does nothing).
					dialogBgTex.dispose();
				}
			});
        	chipInfoDialog.addActor(chipsInfoText);
        	chipInfoDialog.addActor(okBtn);
        	stage.addActor(chipInfoDialog);
        	
        	gamePrefs.putInteger("ChipInfoPanel", 1);
    		gamePrefs.flush();
		
		}

		// Ads are enabled only when the device reports a connection; every route out of this
		// screen calls disableAds() before switching.
		if(actionResolver.isDeviceConnected()){
			System.out.println("Enabling ads: "+ids+" maxClicks: "+maxClicks);
        	actionResolver.enableAds(ids,maxClicks);
		}
	}
	
	/**
	 * Reads the click limit from key "5" of the stored ads JSON, where it is held as a string and
	 * parsed; an empty setting or a JSONException leaves the default of 50.
	 */
	int getMaxClicksFromAdsSettings(){
		int maxClicks = 50;
		try {
			String adsSettings = gamePrefs.getString("AdsSettings");
			if(!"".equals(adsSettings)){
				JSONObject json = new JSONObject(adsSettings);
			            	
			    // maxClicks
			    maxClicks = Integer.parseInt(json.getString("5"));
			}
		} catch (JSONException e) {
		}
		return maxClicks;
	}
	
	/**
	 * Returns null when "AdsSettings" is empty; otherwise parses key "1" as ids joined by dashes,
	 * so "3-7-12" gives {3, 7, 12}. JSONException is not caught here.
	 */
	int[] getAdsIdsFromAdsSettings(){
		int[] ids = null;
        
		String adsSettings = gamePrefs.getString("AdsSettings");
		if(!"".equals(adsSettings)){
		String[] stringIdsValues;
			JSONObject json = new JSONObject(adsSettings);
		            	
		    // array of ids
		    stringIdsValues = json.getString("1").split("-");
		    ids = new int[stringIdsValues.length];
		    for(int k=0;k<stringIdsValues.length;k++){
		    	ids[k] = Integer.parseInt(stringIdsValues[k]);
		    }
		}
		return ids;
	}
 
	/**
	 * Creates the store, mini-games, play and back buttons from one atlas and skin, both kept in
	 * the disposable list since the button styles keep drawing from them.
	 */
	private void createButtons(){
		
		//create skins for buttons
		final TextureAtlas spMenuButtonsAtlas = new TextureAtlas(Gdx.files.internal("data/SPMenuButtons.pack"));
		disposable.add(spMenuButtonsAtlas);
		final Skin spMenuButtonsSkin = new Skin();
		disposable.add(spMenuButtonsSkin);
		spMenuButtonsSkin.addRegions(spMenuButtonsAtlas);
		
		//acquista button click
		TextButton.TextButtonStyle acquistaButtonStyle = new TextButton.TextButtonStyle();
		acquistaButtonStyle.up = spMenuButtonsSkin.getDrawable("Acquista");		
		acquistaButtonStyle.down = spMenuButtonsSkin.getDrawable("AcquistaDown");
		acquistaButtonStyle.font = font;
		acquistaBtn = new TextButton("", acquistaButtonStyle);
		acquistaBtn.setWidth(239); 
		acquistaBtn.setHeight(67);
		acquistaBtn.setPosition(125,420);
		// touchDown returns true so the stage sends the matching touchUp to this listener; the
		// same pattern is used by every button below.
		acquistaBtn.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				actionResolver.disableAds();
				game.setScreen(new InAppMenu(game, actionResolver,false,null));				
			}
		});
		// The mini-games button below is built and given a listener but is never added to the
		// stage.
		stage.addActor(acquistaBtn);
		
		//mini games button click
		TextButton.TextButtonStyle miniGamesButtonStyle = new TextButton.TextButtonStyle();
		miniGamesButtonStyle.up = spMenuButtonsSkin.getDrawable("MiniGames");		
		miniGamesButtonStyle.down = spMenuButtonsSkin.getDrawable("MiniGamesDown");
		miniGamesButtonStyle.font = font;
		miniGamesBtn = new TextButton("", miniGamesButtonStyle);
		miniGamesBtn.setWidth(239); 
		miniGamesBtn.setHeight(67);
		miniGamesBtn.setPosition(125,350);
		miniGamesBtn.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				createMiniGamesMenu();				
			}
		});
		
		//play button click
		TextButton.TextButtonStyle playButtonStyle = new TextButton.TextButtonStyle();
		playButtonStyle.up = spMenuButtonsSkin.getDrawable("buttonPlay");
		playButtonStyle.down = spMenuButtonsSkin.getDrawable("buttonPlayDown");
		playButtonStyle.disabled = spMenuButtonsSkin.getDrawable("buttonPlayDisabled");
		playButtonStyle.font = font;
		playBtn = new TextButton("", playButtonStyle);
		playBtn.setWidth(171); 
		playBtn.setHeight(96);
		playBtn.setPosition(ratioW/2-85,170);
		// The play handler picks one of four branches from startReady, the disabled state and
		// chips versus bet.
		playBtn.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Starting a game needs the panel open, play enabled and enough chips; for example
				// 300 chips with a 200 bet leaves 100 chips stored before SpGame starts.
				if(startReady && playBtn.isDisabled() == false && playerChips >= playerBet){
					System.out.println("current bet: "+playerBet+" current game type: "+currentType+" last scopa is: "+isLastScopa+" game speed: "+gameSpeedVal);
					playerChips = playerChips - playerBet;
					gamePrefs.putInteger("Chips", playerChips);
					// Counts games played at the start of a game, before its result is known.
					int giocate = gamePrefs.getInteger("PartiteGiocate");
					gamePrefs.putInteger("PartiteGiocate", giocate+1);
					// This flush also writes any pending GameSpeed and isLastScopa values put by
					// the panel's listeners, which do not flush on their own.
					gamePrefs.flush();
					// Hashes the just-stored chip count joined with the device id and stores it as
					// "LastMD5", so it is computed after the bet is charged.
					String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
					gamePrefs.putString("LastMD5", md5String);
					gamePrefs.flush();
					actionResolver.disableAds();
					game.setScreen(new SpGame(game, actionResolver,playerBet, currentType, isLastScopa, gameSpeedVal));
				}
				else if(startReady && playBtn.isDisabled() == false && playerChips < playerBet){
					actionResolver.showToast("Chips insufficienti");
					actionResolver.showAdColonyAd();
				}
				else if(startReady == false && playBtn.isDisabled() == false){
					createPreMatchMenu();
				}
				else if(playBtn.isDisabled()){
					actionResolver.showAdColonyAd();
				}
				
			}
		});
		stage.addActor(playBtn);
		
		//back button click
		TextButton.TextButtonStyle backButtonStyle = new TextButton.TextButtonStyle();
		backButtonStyle.up = spMenuButtonsSkin.getDrawable("Back");
		backButtonStyle.down = spMenuButtonsSkin.getDrawable("BackDown");
		backButtonStyle.font = font;
		backBtn = new TextButton("", backButtonStyle);
		backBtn.setWidth(113); 
		backBtn.setHeight(65);
		backBtn.setPosition(1024,ratioH-80);
		backBtn.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// With the panel closed, back leaves for the main menu; with it open, back closes
				// the panel and keeps this screen.
				if(!startReady){
					actionResolver.disableAds();
					game.setScreen(new MainMenu(game,actionResolver));
				}
				else if(startReady){
					startReady=false;
					destroyPreMatchMenu();
				}
				
			}
		});
		stage.addActor(backBtn);
		
	}
	
	/**
	 * A local PlayerAvatar.jpg takes priority over the bundled default; both branches lay the
	 * image out the same way.
	 */
	private void loadAvatar(){
		
		if (Gdx.files.local("data/PlayerAvatar.jpg").exists()) {
		
			avatarTexture = new Texture(Gdx.files.local("data/PlayerAvatar.jpg"));
			disposable.add(avatarTexture);
			avatarImg = new Image(avatarTexture);
			avatarImg.setWidth(150);
			avatarImg.setHeight(150);
			// With height 150, y is ratioH/2 - (75 - 152), which is ratioH/2 + 77.
			avatarImg.setPosition(498, ratioH/2-(avatarImg.getHeight()/2-152));
			stage.addActor(avatarImg);
			
	    } 
		else {
	        //set default avatar image
	    	avatarTexture = new Texture(Gdx.files.internal("data/DefaultPlayerAvatar.jpg"));
	    	disposable.add(avatarTexture);
			avatarImg = new Image(avatarTexture);
			avatarImg.setWidth(150);
			avatarImg.setHeight(150);
			avatarImg.setPosition(498, ratioH/2-(avatarImg.getHeight()/2-152));
			stage.addActor(avatarImg);
	        
	    }
		
	}
	
	/**
	 * Music starts before volume and looping are set; the volume comes from the "MusicVol"
	 * preference, and hide() stops and disposes the track.
	 */
	private void createMenuMusic(String musicPath){
		
		menuMusic = Gdx.audio.newMusic(Gdx.files.internal(musicPath));
		menuMusic.play();
		menuMusic.setVolume(gamePrefs.getFloat("MusicVol"));
		menuMusic.setLooping(true);
		
		
	}

	/**
	 * Adds the background, logo, chips label, nickname and stats panel; it runs first in the
	 * constructor, so these actors sit beneath everything added later.
	 */
	private void createBg(){
		
		Texture bgTexture = new Texture(Gdx.files.internal("data/GameMenuBG.jpg"));
		disposable.add(bgTexture);
		Image bg = new Image(bgTexture);
		bg.setWidth(ratioW); 
		bg.setHeight(ratioH);
		bg.setPosition(0,0);
		bg.toBack();
		stage.addActor(bg);
		
		Texture singlePlayerLogoTex = new Texture(Gdx.files.internal("data/SinglePlayerLogo.png"));
		disposable.add(singlePlayerLogoTex);
		singlePlayerLogo = new Image(singlePlayerLogoTex);
		singlePlayerLogo.setWidth(290); 
		singlePlayerLogo.setHeight(98);
		singlePlayerLogo.setPosition(772,138);
		stage.addActor(singlePlayerLogo);
		
		Label.LabelStyle playerChipsLabelStyle = new Label.LabelStyle();
		playerChipsLabelStyle.font = font;
		// chipsLabel is kept as a field because render() rewrites its text every 5 seconds.
		chipsLabel = new Label("chips: "+playerChips,playerChipsLabelStyle);
		chipsLabel.setPosition(ratioW/2-chipsLabel.getWidth()/2, 340);
		stage.addActor(chipsLabel);
		
		
		Label.LabelStyle playerNickLabelStyle = new Label.LabelStyle();
		playerNickLabelStyle.font = font;
		Label playerNickLabel = new Label(gamePrefs.getString("PlayerNick"), playerNickLabelStyle);
		playerNickLabel.setWrap(true);
		playerNickLabel.setPosition(ratioW/2-playerNickLabel.getWidth()/2,ratioH-80);
		stage.addActor(playerNickLabel);

		Texture statsTex = new Texture(Gdx.files.internal("data/Stats.png"));
		disposable.add(statsTex);
		Image statsImg = new Image(statsTex);
		statsImg.setWidth(280);
		statsImg.setHeight(180);
		statsImg.setPosition(110, 170);
		stage.addActor(statsImg);
		
		Label.LabelStyle playerStatsLabelStyle = new Label.LabelStyle();
		playerStatsLabelStyle.font = font;
		playerStatsLabelStyle.fontColor = Color.GREEN;
		Label playerStatsLabel = new Label("Single Player", playerStatsLabelStyle);
		playerStatsLabel.setWrap(true);
		playerStatsLabel.setPosition(122, 300);
		stage.addActor(playerStatsLabel);

		//shrink font for stats
		statsFont.getData().scale(-0.30f);
		Label.LabelStyle playerPartiteLabelStyle = new Label.LabelStyle();
		playerPartiteLabelStyle.font = statsFont;
		playerPartiteLabelStyle.fontColor = Color.WHITE;
		Label playerPartiteLabel = new Label("Partite Giocate", playerPartiteLabelStyle);
		playerPartiteLabel.setWrap(true);
		playerPartiteLabel.setPosition(122, 260);
		stage.addActor(playerPartiteLabel);
		
		Label.LabelStyle playerPartiteLabelValStyle = new Label.LabelStyle();
		playerPartiteLabelValStyle.font = statsFont;
		playerPartiteLabelValStyle.fontColor = Color.YELLOW;
		Label playerPartiteLabelVal = new Label(""+gamePrefs.getInteger("PartiteGiocate"), playerPartiteLabelValStyle);
		playerPartiteLabelVal.setWrap(true);
		playerPartiteLabelVal.setPosition(340, 260);
		stage.addActor(playerPartiteLabelVal);
		
		Label.LabelStyle playerVittorieLabelStyle = new Label.LabelStyle();
		playerVittorieLabelStyle.font = statsFont;
		playerVittorieLabelStyle.fontColor = Color.WHITE;
		Label playerVittorieLabel = new Label("Vittorie", playerVittorieLabelStyle);
		playerVittorieLabel.setWrap(true);
		playerVittorieLabel.setPosition(122, 220);
		stage.addActor(playerVittorieLabel);
		
		Label.LabelStyle playerVinteLabelValStyle = new Label.LabelStyle();
		playerVinteLabelValStyle.font = statsFont;
		playerVinteLabelValStyle.fontColor = Color.YELLOW;
		Label playerVittorieLabelVal = new Label(""+gamePrefs.getInteger("PartiteVinte"), playerVinteLabelValStyle);
		playerVittorieLabelVal.setWrap(true);
		playerVittorieLabelVal.setPosition(340, 220);
		stage.addActor(playerVittorieLabelVal);
		
	}
	
	/**
	 * Covers the whole stage with an 80% black overlay image; the texture comes from a 256 by 256
	 * pixmap stretched to ratioW by ratioH.
	 */
	private void createMiniGamesMenu(){
		//blackOut BG
		Pixmap layer = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
		layer.fillRectangle(0, 0, ratioW, ratioH);
		Texture layerTexture = new Texture(layer, Pixmap.Format.RGB888, false);
		// The pixmap is no longer needed once the texture has been built from it, so only the
		// texture goes into the disposable list.
		layer.dispose();
		disposable.add(layerTexture);

		final Image layerBg = new Image(layerTexture);
		layerBg.setColor(0.0f, 0.0f, 0.0f, 0.80f) ;
		layerBg.setPosition(0,0);
		layerBg.setWidth(ratioW);
		layerBg.setHeight(ratioH);
		
		stage.addActor(layerBg);
		
	}
	
	/**
	 * Opens the pre-match panel and sets startReady; it may run again after destroyPreMatchMenu(),
	 * so earlier panel images are removed first and new textures are loaded each time.
	 */
	private void createPreMatchMenu(){
		startReady = true;
		// destroyPreMatchMenu() only slides these three images off screen, so they are removed
		// here before being made again.
		if(gameSettingsBG != null){
			gameSettingsBG.remove();
		}
		Texture gameSettingsBGTex = new Texture(Gdx.files.internal("data/GameSettingsBG.png"));
		disposable.add(gameSettingsBGTex);
		gameSettingsBG = new Image(gameSettingsBGTex);
		gameSettingsBG.setWidth(310); 
		gameSettingsBG.setHeight(510);
		// Starts 310 units left of the stage, its own width, and slides to x 78 in 0.3 seconds;
		// the bet and type images slide in from x 1200 the same way.
		gameSettingsBG.setPosition(-310,131);
		stage.addActor(gameSettingsBG);
		
		MoveToAction repositionPreMatchSettingsMenuAction = new MoveToAction();
		repositionPreMatchSettingsMenuAction.setPosition(78,gameSettingsBG.getY());
		repositionPreMatchSettingsMenuAction.setDuration(0.30f);
		gameSettingsBG.addAction(repositionPreMatchSettingsMenuAction);
		
		if(gameBet != null){
			gameBet.remove();
		}
		Texture gameBetTex = new Texture(Gdx.files.internal("data/GameBet.png"));
		disposable.add(gameBetTex);
		gameBet = new Image(gameBetTex);
		gameBet.setWidth(180); 
		gameBet.setHeight(95);
		gameBet.setPosition(1200,400);
		stage.addActor(gameBet);
		
		MoveToAction repositionPreMatchGameBetMenuAction = new MoveToAction();
		repositionPreMatchGameBetMenuAction.setPosition(800,gameBet.getY());
		repositionPreMatchGameBetMenuAction.setDuration(0.30f);
		gameBet.addAction(repositionPreMatchGameBetMenuAction);
		
		if(gameType != null){
			gameType.remove();
		}
		Texture gameTypeTex = new Texture(Gdx.files.internal("data/GameType.png"));
		disposable.add(gameTypeTex);
		gameType = new Image(gameTypeTex);
		gameType.setWidth(125); 
		gameType.setHeight(90);
		gameType.setPosition(1200,280);
		stage.addActor(gameType);
		
		MoveToAction repositionPreMatchGameTypeMenuAction = new MoveToAction();
		repositionPreMatchGameTypeMenuAction.setPosition(835,gameType.getY());
		repositionPreMatchGameTypeMenuAction.setDuration(0.30f);
		gameType.addAction(repositionPreMatchGameTypeMenuAction);
		
		//setup gamespeed slider skin
		Skin sliderSkin = new Skin();
		Texture sliderBGTex = new Texture(Gdx.files.internal("data/sliderBG.png"));
		disposable.add(sliderBGTex);
		sliderSkin.add("sliderbackground",sliderBGTex);
		Texture sliderKnobTex = new Texture(Gdx.files.internal("data/sliderKnob.png"));
		disposable.add(sliderKnobTex);
		sliderSkin.add("sliderknob",sliderKnobTex);
		disposable.add(sliderSkin);
		Slider.SliderStyle gameSpeedSliderStyle = new Slider.SliderStyle(); 
		gameSpeedSliderStyle.background = sliderSkin.getDrawable("sliderbackground");
		gameSpeedSliderStyle.background.setMinWidth(200); 
		gameSpeedSliderStyle.background.setMinHeight(15); 
		gameSpeedSliderStyle.knob = sliderSkin.getDrawable("sliderknob");
		gameSpeedSliderStyle.knob.setMinWidth(30); 
		gameSpeedSliderStyle.knob.setMinHeight(30);
		// Speed runs from 1 to 6 in steps of 1, and its starting value is the stored gameSpeedVal.
		gameSpeed = new Slider( 1, 6, 1, false, gameSpeedSliderStyle);
		gameSpeed.setWidth(250); 
		gameSpeed.setPosition(110,364);
		gameSpeed.setValue(gameSpeedVal);
		gameSpeed.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// The value is read on touch release, so dragging updates the field, label and
				// preference only when the finger lifts.
				gameSpeedVal = (int)gameSpeed.getValue();
				gameSpeedValLabel.setText(gameSpeedVal+"X");
				gamePrefs.putInteger("GameSpeed",(int)gameSpeed.getValue());
			}
		});
		stage.addActor(gameSpeed);
		
		//GameSpeedValueLabel
		Label.LabelStyle preMatchLabelStyle = new Label.LabelStyle();
		preMatchLabelStyle.font = font;
		gameSpeedValLabel = new Label(gameSpeedVal+"X",preMatchLabelStyle);
		gameSpeedValLabel.setWrap(true);
		gameSpeedValLabel.setWidth(175);
		gameSpeedValLabel.setPosition(210, 300);
		stage.addActor(gameSpeedValLabel);
		
		//Ultima scopa label
		ultimaScopaLabel = new Label("ULTIMA SCOPA",preMatchLabelStyle);
		ultimaScopaLabel.setWrap(true);
		ultimaScopaLabel.setWidth(300);
		ultimaScopaLabel.setPosition(122, 230);
		stage.addActor(ultimaScopaLabel);
		
		//current bet label
		currentBetLabel = new Label(possibleBet[currentBet],preMatchLabelStyle);
		currentBetLabel.setWrap(true);
		currentBetLabel.setWidth(100);
		currentBetLabel.setPosition(865, 408);
		stage.addActor(currentBetLabel);
		
		//current game type label
		currentTypeLabel = new Label(possibleType[currentType],preMatchLabelStyle);
		currentTypeLabel.setWrap(true);
		currentTypeLabel.setWidth(100);
		currentTypeLabel.setPosition(852, 290);
		stage.addActor(currentTypeLabel);
		
		//setup skins
		TextureAtlas spMenuSettingsButtonsAtlas = new TextureAtlas(Gdx.files.internal("data/SPGameSettingsButtons.pack"));
		// This atlas and skin are made on every call and kept in the disposable list until
		// clean().
		Skin spMenuSettingsButtonsSkin = new Skin();
		spMenuSettingsButtonsSkin.addRegions(spMenuSettingsButtonsAtlas);
		disposable.add(spMenuSettingsButtonsAtlas);
		disposable.add(spMenuSettingsButtonsSkin);
		//ultima scopa click
		TextButton.TextButtonStyle lastScopaButtonStyle = new TextButton.TextButtonStyle();
		lastScopaButtonStyle.up = spMenuSettingsButtonsSkin.getDrawable("buttonLastScopaOff");
		lastScopaButtonStyle.checked = spMenuSettingsButtonsSkin.getDrawable("buttonLastScopaOn");
		lastScopaButtonStyle.font = font;
		lastScopaBtn = new TextButton("", lastScopaButtonStyle);
		lastScopaBtn.setWidth(146); 
		lastScopaBtn.setHeight(73);
		lastScopaBtn.setPosition(162,160);
		// The checked state is set before the listener is added, so restoring the stored flag does
		// not fire changed().
		lastScopaBtn.setChecked(isLastScopa);
		// Keeps isLastScopa and its preference in step with the toggle; the value reaches SpGame
		// when play starts the game.
		lastScopaBtn.addListener(new ChangeListener() {
		public void changed(ChangeEvent event, Actor actor) {
            if(lastScopaBtn.isChecked()){
        		isLastScopa=true;
        		gamePrefs.putBoolean("isLastScopa",isLastScopa);
            }
            else if(!lastScopaBtn.isChecked()){
        		isLastScopa=false;
        		gamePrefs.putBoolean("isLastScopa",isLastScopa);
            }
        }
		});
		stage.addActor(lastScopaBtn);
		
		
		//left arrow style
		TextButton.TextButtonStyle leftArrowStyle = new TextButton.TextButtonStyle();
		leftArrowStyle.up = spMenuSettingsButtonsSkin.getDrawable("FrecciaSX");
		leftArrowStyle.down = spMenuSettingsButtonsSkin.getDrawable("FrecciaSXDown");
		leftArrowStyle.font = font;
		
		//right arrow style
		TextButton.TextButtonStyle rightArrowStyle = new TextButton.TextButtonStyle();
		rightArrowStyle.up = spMenuSettingsButtonsSkin.getDrawable("FrecciaDX");
		rightArrowStyle.down = spMenuSettingsButtonsSkin.getDrawable("FrecciaDXDown");
		rightArrowStyle.font = font;
		
		//left arrow click (bet)
		betArrowLeft = new TextButton("", leftArrowStyle);
		betArrowLeft.setWidth(87); 
		betArrowLeft.setHeight(80);
		betArrowLeft.setPosition(750,390);
		betArrowLeft.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Moving left below 0 wraps to 8: from the 100 bet, one press selects "50k" with a
				// stake of 50000.
				currentBet--;
				if(currentBet < 0){
					currentBet = 8;
				}
				
				currentBetLabel.setText(possibleBet[currentBet]);
				playerBet = possibleBetValues[currentBet];
				// Disables play when the new bet is above the chips held in playerChips, which
				// render() reloads every 5 seconds.
				if(playerBet > playerChips){
					playBtn.setDisabled(true);
				}
				else{
					playBtn.setDisabled(false);
					
				}
			}
		});
		stage.addActor(betArrowLeft);
		
		//right arrow click (bet)
		betArrowRight = new TextButton("", rightArrowStyle);
		betArrowRight.setWidth(87); 
		betArrowRight.setHeight(80);
		betArrowRight.setPosition(950,390);
		betArrowRight.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Moving right past 8 wraps to 0, so from "50k" one press returns to the 100 bet.
				currentBet++;
				if(currentBet > 8){
					currentBet = 0;
				}
				currentBetLabel.setText(possibleBet[currentBet]);
				playerBet = possibleBetValues[currentBet];
				
				if(playerBet > playerChips){
					playBtn.setDisabled(true);
				}
				else{
					playBtn.setDisabled(false);
				}
			}
		});
		stage.addActor(betArrowRight);
		
		//left arrow click (game type)
		typeArrowLeft = new TextButton("", leftArrowStyle);
		typeArrowLeft.setWidth(87); 
		typeArrowLeft.setHeight(80);
		typeArrowLeft.setPosition(750,270);
		typeArrowLeft.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// With two game types, either arrow moves from 0 to 1 or from 1 to 0.
				currentType--;
				if(currentType < 0){
					currentType = 1;
				}
				
				currentTypeLabel.setText(possibleType[currentType]);
				
			}
		});
		stage.addActor(typeArrowLeft);
		
		//right arrow click (game type)
		typeArrowRight = new TextButton("", rightArrowStyle);
		typeArrowRight.setWidth(87); 
		typeArrowRight.setHeight(80);
		typeArrowRight.setPosition(950,270);
		typeArrowRight.addListener(new InputListener () {
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	            return true;
	         }
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				currentType++;
				if(currentType > 1){
					currentType = 0;
				}
				currentTypeLabel.setText(possibleType[currentType]);
				
			}
		});
		stage.addActor(typeArrowRight);
		
		
	}
	
	/**
	 * Removes the panel's controls at once but slides the three images back off screen over 1
	 * second; they stay on the stage until createPreMatchMenu() or clean() removes them.
	 */
	private void destroyPreMatchMenu(){
		gameSpeed.remove();
		gameSpeedValLabel.remove();
		lastScopaBtn.remove();
		ultimaScopaLabel.remove();
		betArrowLeft.remove();
		betArrowRight.remove();
		typeArrowLeft.remove();
		typeArrowRight.remove();
		currentBetLabel.remove();
		currentTypeLabel.remove();
		
		MoveToAction destroyPreMatchMenuAction = new MoveToAction();
		destroyPreMatchMenuAction.setPosition(-310,gameSettingsBG.getY());
		destroyPreMatchMenuAction.setDuration(1.00f);
		gameSettingsBG.addAction(destroyPreMatchMenuAction);
		
		MoveToAction destroyPreMatchGameBetMenuAction = new MoveToAction();
		destroyPreMatchGameBetMenuAction.setPosition(1200,gameBet.getY());
		destroyPreMatchGameBetMenuAction.setDuration(1.00f);
		gameBet.addAction(destroyPreMatchGameBetMenuAction);
		
		MoveToAction destroyPreMatchGameTypeMenuAction = new MoveToAction();
		destroyPreMatchGameTypeMenuAction.setPosition(1200,gameType.getY());
		destroyPreMatchGameTypeMenuAction.setDuration(1.00f);
		gameType.addAction(destroyPreMatchGameTypeMenuAction);
		
		
	}
	
	@Override
	public void show() {
		
	}

	@Override
	public void render(float delta) {
		
		//Color Buffer con color al posto di png
		Gdx.gl.glClearColor(0.09f , 0.28f , 0.20f  ,  1 ) ;
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Reloads chips from preferences every 5 seconds, so changes made outside this screen
		// reach the label and the play checks within that time.
		time += delta;
		if(time >= 5){
			playerChips = gamePrefs.getInteger("Chips");
			chipsLabel.setText("chips: "+playerChips);
			time = 0;
		}

		// Runs every frame from the stored chips, so play is disabled under 100 chips, the
		// smallest bet, and enabled at 100 or more, whatever the chosen bet.
		if(gamePrefs.getInteger("Chips") < 100){
			playBtn.setDisabled(true);
		}
		else if(gamePrefs.getInteger("Chips") >= 100){
			playBtn.setDisabled(false);
		}
		
		// Actions such as the panel slides advance in act, before the frame is drawn.
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}
	
	/**
	 * Called from hide(): removes all actors, frees every collected resource, empties the list so
	 * nothing is freed twice through it, then disposes the screen.
	 */
	void clean(){
		
		Array<Actor> stageActors = stage.getActors();
		// Removing from the last index down keeps the indices still to visit valid while actors
		// leave the stage's array.
		for(int k=stageActors.size-1;k>=0;k--){
			stageActors.get(k).remove();
		}
		Iterator<Disposable> disposableItemsIterator = disposable.iterator();
		while (disposableItemsIterator.hasNext()) {
			Disposable tmpDisp = disposableItemsIterator.next();
			if(tmpDisp != null){
				tmpDisp.dispose();
			}
		}
		disposable.clear();
		// When hide() runs from Game.setScreen, getScreen() still returns this screen at that
		// point.
		game.getScreen().dispose();
		dispose();
		
	}

	/**
	 * Game.setScreen calls hide() on this screen, which is how every button that leaves the menu
	 * triggers clean().
	 */
	@Override
	public void hide() {
		Gdx.app.debug("iScopone", "Nascondo MainMenu");
		clean();
		// The music is stopped and disposed separately because the Music object is not in the
		// disposable list.
		menuMusic.stop();
		menuMusic.dispose();
		System.gc();
	}

}
