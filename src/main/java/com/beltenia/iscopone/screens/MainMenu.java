/*
 * Drives the game's main menu screen. On construction it syncs the stored language and, when
 * online and the DateString check passes, pushes device details, stats and a tournament request to
 * the server. It then starts looping music and an ambient sound, and builds a stage with a
 * backdrop, a flickering neon strip and four buttons. The buttons either switch to other screens
 * or open overlay panels (options, avatar from photo, avatar builder, how-to) drawn on the same
 * stage, whose Back or Close handlers remove the actors they added. The textures, atlases and
 * skins the methods create are appended to the shared disposable list, which clean() frees when
 * the screen is hidden. render() polls preferences every frame, so a flag written elsewhere takes
 * effect on the next frame.
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.ServerSync;
import com.beltenia.iscopone.TimeHelper;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Filter;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Slider.SliderStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Main menu screen; the inherited ratioW and ratioH give the virtual stage size used for all
 * layout, and the inherited game is the owner used for every setScreen call.
 */
public class MainMenu extends iScoponeScreen {

	/* ************************* */
	/* VARIABILI GLOBALI UTENTE */
	/* ****************************** */
	// Avatar variables
	Texture photoAvatarTexture;
	/**
	 * Absolute path returned by the camera or gallery launcher; render() reads it once the
	 * RefreshAvatar preference turns true, and the photo Done button moves that file into local
	 * storage.
	 */
	String avatarPath;
	/**
	 * Preview of the chosen photo in the from-photo overlay; render() replaces it when a new photo
	 * arrives and that overlay's Back handler removes it.
	 */
	Image photoAvatarImg;
	/**
	 * Current avatar preview in the options overlay; updateAvatarBox() removes the previous image
	 * before creating the next, and the options Back handler removes whichever one the field
	 * holds.
	 */
	Image avatarBoxImg;
	/**
	 * Set by createAvatarFromPhoto(); render() builds the photo Done button from this atlas, so
	 * that overlay must have been opened before a refresh is handled.
	 */
	TextureAtlas createAvatarButtonsAtlas;
	/**
	 * Created in render() once a photo is loaded; kept in a field rather than a local so the
	 * from-photo Back handler can reach and remove it.
	 */
	TextButton createAvatarDoneButton;

	/* ******************************** */

	TextButton spButton, mpButton, howToButton, optionsButton;
	/**
	 * neonBg is the strip whose alpha render() animates; cardImage and boardImage are created in
	 * the constructor but only shown inside the options overlay.
	 */
	Image boardImage, cardImage, neonBg;
	Texture boardTexture, cardTexture;
	BitmapFont font;

	ActionResolver actionResolver;
	Stage stage;

	Music menuMusic;

	/**
	 * Resources freed in clean(); entries are appended on construction, on every overlay opening
	 * and on every arrow press, and the list can hold null entries.
	 */
	List<Disposable> disposable = new ArrayList<Disposable>();

	/**
	 * Created with the menu and handed to MpMenu only after connectToServer() sees a successful
	 * login.
	 */
	NetworkManager networkManager = new NetworkManager();

	/**
	 * Shared preference store; field initializers run before the constructor body, so currentCard
	 * and currentBoard below already hold the saved choices, or 0 when nothing was saved, when the
	 * constructor starts.
	 */
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	int currentCard = gamePrefs.getInteger("CardType");
	int currentBoard = gamePrefs.getInteger("BoardType");

	/**
	 * Ambient neon sound, loaded through the Music API and looped; its volume follows the SfxVol
	 * preference and the options slider.
	 */
	Music menuSfx;
	long menuSfxId = 0;

	/**
	 * needFirstRefresh forces the server sync on the start that first stamps DateString;
	 * isFirstStart makes render() leave for FirstStartScreen.
	 */
	boolean avatarRefresh = false, needFirstRefresh = false;
	boolean isFirstStart = false;

	/* Variables for creation of a new avatar */
	int currentLayerBg = 0, currentLayerGender = 0, currentLayerHair = 0, currentLayerEyes = 0, currentLayerNose = 0,
			currentLayerMouth = 0, currentLayer = 0;
	/**
	 * Avatar builder state: the indices above pick files in the data/avatar folders and are reset
	 * each time createNewAvatar() opens; isAvatarMale picks the male or female subfolder for hair
	 * and eyes and follows currentLayerGender == 0.
	 */
	boolean isAvatarMale = true;

	/**
	 * Order matters here: preferences and sync run first, the stage must exist before createBg()
	 * and createButtons() add actors, and the stage becomes the input processor so the buttons
	 * receive touches.
	 */
	public MainMenu(Game game, ActionResolver actionResolver) {
		super(game);

		this.actionResolver = actionResolver;

		// Ads are turned off on entry and again on part of every second from render().
		this.actionResolver.disableAds();

		System.out.println("Android Version: " + actionResolver.getAndroidVersion());

		// Gestisce ed aggiorna la lingua selezionata in caso venga rilevato un
		// cambiamento rispetto a quella precedentemente salvata
		String phoneLanguage = actionResolver.getLanguage();
		// Writes and flushes only when the device language differs from the stored one, so after
		// construction the Language key mirrors the phone setting that later toasts compare
		// against ITA.
		if (!phoneLanguage.equals(gamePrefs.getString("Language"))) {
			gamePrefs.putString("Language", phoneLanguage);
			gamePrefs.flush();
		}

		// Connectivity is read once and reused for both sync conditions below.
		boolean isDeviceConnected = actionResolver.isDeviceConnected();
		// Gestione tempi di aggiornamento per l'invio di PushToken, Stats, ASK
		// Tournament
		if (gamePrefs.getString("DateString") == "" && isDeviceConnected == true) {
			// When this branch runs it stamps DateString with the current time and sets
			// needFirstRefresh, so the next block runs on this same start whatever is24hPassed
			// returns for the fresh stamp.
			gamePrefs.putString("DateString", TimeHelper.getCurrentTimeStamp());
			gamePrefs.flush();
			needFirstRefresh = true;
		}

		// Fetch from server only once a day (24h)
		if (isDeviceConnected == true && (TimeHelper.is24hPassed(gamePrefs.getString("DateString"))
				|| needFirstRefresh == true)) {

			// The flag is cleared and DateString restamped before any network call, so the stamp
			// moves forward whatever the calls below return.
			needFirstRefresh = false;
			System.out.println("Updating!");
			gamePrefs.putString("DateString", TimeHelper.getCurrentTimeStamp());
			gamePrefs.flush();

			// The device ID is read from the platform layer and used as the identifier in the
			// details and stats calls.
			String AdID = actionResolver.getDeviceID();
			String PushToken = actionResolver.getPushToken(); // in futuro
																// sarebbe bene
																// salvare il
																// token per
																// evitare di
																// doverlo
																// reinviare
																// ogni volta,
																// ma per ora
																// viene
																// ricalcolato
																// sempre il
																// push token
			System.out.println("PushToken: " + (PushToken != null ? "received" : "null"));
			// The nick comes from preferences and is an empty string when the key was never
			// written.
			String PlayerNick = gamePrefs.getString("PlayerNick");
			String AppVersion = "" + actionResolver.getAppVersion();
			String PushProvider = "" + actionResolver.getPushProvider();
			ServerSync.sendUpdatedUserDetailsToServer(AdID, PushToken, PlayerNick, AppVersion, PushProvider);

			// Stats are sent with a fixed app name, the ad click count from the platform layer and
			// the local chip count.
			String AppName = "iScoponeAndroid";
			int AdsPoints = actionResolver.getAdsClicks();
			System.out.println(AdsPoints);
			int Chips = gamePrefs.getInteger("Chips");
			int partite_giocate_vinte, partite_giocate_vinte_server;
			int totale_partite_giocate, totale_partite_giocate_server;
			partite_giocate_vinte = gamePrefs.getInteger("PartiteVinte");
			// Local counters PartiteVinte and PartiteGiocate are sent next to the server copies
			// that restoreLocalPrefs() stores under the lower-case keys; the server copies default
			// to 0 when missing.
			partite_giocate_vinte_server = gamePrefs.getInteger("partite_giocate_vinte", 0);
			totale_partite_giocate = gamePrefs.getInteger("PartiteGiocate");
			totale_partite_giocate_server = gamePrefs.getInteger("totale_partite_giocate", 0);
			String playerLanguage = gamePrefs.getString("Language");

			String AdSettingsFull = ServerSync.sendStatsToServer(AppName, AdID, PlayerNick, AdsPoints, Chips,
					partite_giocate_vinte, partite_giocate_vinte_server, totale_partite_giocate,
					totale_partite_giocate_server, playerLanguage, AppVersion);
			// The string returned by the stats call is stored as it is under AdsSettings.
			gamePrefs.putString("AdsSettings", AdSettingsFull);
			gamePrefs.flush();

			// Invio ASK To Server
			String DeviceID = actionResolver.getDeviceID();
			// The tournament request is the last of the three calls and reuses the device ID.
			ServerSync.sendAskTournamentToServer(DeviceID);

		}

		// RefreshAvatar is reset to false each time the menu is created, so render() reacts only
		// to a change made after this point.
		gamePrefs.putBoolean("RefreshAvatar", false);
		gamePrefs.flush();

		// MusicNum selects the track file; the options overlay cycles it through 0, 1 and 2 with
		// the same file naming.
		createMenuMusic("data/music/" + gamePrefs.getInteger("MusicNum") + ".mp3");
		createMenuSfx();

		// A stretch viewport of the inherited virtual size keeps every position below in one fixed
		// coordinate space whatever the screen resolution.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		stage.clear();

		// The stage goes into the disposable list so clean() frees it with everything else.
		this.disposable.add(stage);
		Gdx.input.setInputProcessor(stage);

		// Prendo la texture del dorso della carta
		cardTexture = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));

		// Prendo la texture della board
		boardTexture = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));

		// Creo la board e la carta
		boardImage = new Image(boardTexture);
		// Both images exist from now on so the options overlay and its arrow handlers can resize,
		// replace and remove them.
		cardImage = new Image(cardTexture);

		// One bitmap font is shared by every button and label style in this class; it is not put
		// into the disposable list.
		font = new BitmapFont(Gdx.files.internal("data/CourierOrange.fnt"), false);

		// Imposto i dati per la destroy dei dati
		disposable.add(cardTexture);
		disposable.add(boardTexture);
		// photoAvatarTexture is still null here, so this appends a null entry that clean() skips.
		disposable.add(photoAvatarTexture);

		// Create background
		this.createBg();
		this.createButtons();

		// On every start after the first, the chip checksum is verified; on the first start
		// isFirstStart instead sends render() to FirstStartScreen.
		if (gamePrefs.getInteger("FirstStart") != 0) {
			checkMoneyHacking();
		}

		if (gamePrefs.getInteger("FirstStart") == 0)
			isFirstStart = true;

	}

	/**
	 * Rebuilds the chip checksum as MD5 of the chip count concatenated with the device ID (int
	 * plus String gives a string, so 1500 and an ID of abc give 1500abc) and compares it with the
	 * LastMD5 value that restoreLocalPrefs() writes. On a mismatch it shows a toast in Italian or
	 * English and schedules Gdx.app.exit() on a Timer task 3 seconds later, leaving time for the
	 * toast to be read.
	 */
	void checkMoneyHacking() {
		String checkerString = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
		String checkerStringLast = gamePrefs.getString("LastMD5");
		if (!checkerString.equals(checkerStringLast)) {
			if (gamePrefs.getString("Language").equals("ITA")) {
				actionResolver.showToast("Rilevato tentativo di hacking dell chips!");
			} else {
				actionResolver.showToast("Detected hacking attempt of chips!");
			}
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					Gdx.app.exit();
				}

			}, 3);

		}
	}

	/**
	 * Streams and loops a track and overwrites menuMusic; callers must dispose the previous track
	 * first, as the music-change handler does, or both keep playing.
	 */
	private void createMenuMusic(String fileName) {
		menuMusic = Gdx.audio.newMusic(Gdx.files.internal(fileName));
		menuMusic.play();
		menuMusic.setVolume(gamePrefs.getFloat("MusicVol"));
		menuMusic.setLooping(true);
	}

	/**
	 * Same pattern as createMenuMusic() for the fixed neon sound; clean() stops and disposes it.
	 */
	private void createMenuSfx() {
		menuSfx = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/neon.mp3"));
		menuSfx.play();
		menuSfx.setVolume(gamePrefs.getFloat("SfxVol"));
		menuSfx.setLooping(true);
	}

	/**
	 * Adds the full-screen backdrop first and the neon strip after it, so the strip draws on top;
	 * the strip spans the width and the top 310 units, so with a stage height of 720 it sits at y
	 * 410.
	 */
	private void createBg() {
		/* Background */
		Texture background = new Texture(Gdx.files.internal("data/MainMenu.jpg"));
		disposable.add(background);
		Image bg = new Image(background);
		bg.setWidth(ratioW);
		bg.setHeight(ratioH);

		bg.setPosition(0, 0);
		bg.toBack();
		stage.addActor(bg);

		/* Animated neon */
		Texture neon = new Texture(Gdx.files.internal("data/IntroNeon.jpg"));
		disposable.add(neon);
		neonBg = new Image(neon);
		neonBg.setWidth(ratioW);
		neonBg.setHeight(310);
		neonBg.setPosition(0, ratioH - 310);
		stage.addActor(neonBg);
	}

	// Function to create all the buttons
	private void createButtons() {
		// The skin wraps the atlas regions so each style can look up its up and down drawables by
		// region name; atlas and skin both go into disposable.
		TextureAtlas menuButtonsAtlas = new TextureAtlas("data/MainMenuButtons.pack");
		disposable.add(menuButtonsAtlas);
		final Skin mainMenuBtnSkin = new Skin();
		disposable.add(mainMenuBtnSkin);
		mainMenuBtnSkin.addRegions(menuButtonsAtlas);

		TextButtonStyle menuOptionsButtonStyle = new TextButtonStyle();
		menuOptionsButtonStyle.up = mainMenuBtnSkin.getDrawable("Options");
		menuOptionsButtonStyle.down = mainMenuBtnSkin.getDrawable("OptionsDown");
		// Text is empty on every menu button, so the font only satisfies the style; the look comes
		// from the drawables.
		menuOptionsButtonStyle.font = this.font;

		TextButtonStyle spGameButtonStyle = new TextButtonStyle();
		spGameButtonStyle.up = mainMenuBtnSkin.getDrawable("SinglePlayer");
		spGameButtonStyle.down = mainMenuBtnSkin.getDrawable("SinglePlayerDown");
		spGameButtonStyle.font = this.font;

		TextButtonStyle mpGameButtonStyle = new TextButtonStyle();
		mpGameButtonStyle.up = mainMenuBtnSkin.getDrawable("MultiPlayer");
		mpGameButtonStyle.down = mainMenuBtnSkin.getDrawable("MultiPlayerDown");
		mpGameButtonStyle.font = this.font;

		TextButtonStyle howToButtonStyle = new TextButtonStyle();
		howToButtonStyle.up = mainMenuBtnSkin.getDrawable("HowTo");
		howToButtonStyle.down = mainMenuBtnSkin.getDrawable("HowToDown");
		howToButtonStyle.font = this.font;

		// The four buttons share y 144 and are laid out left to right at x 90, 330, 598 and 860.
		optionsButton = new TextButton("", menuOptionsButtonStyle);
		optionsButton.setWidth(188);
		optionsButton.setHeight(122);
		optionsButton.setPosition(90, 144);
		// touchDown must return true for scene2d to deliver the matching touchUp, so every button
		// in this class acts on release.
		optionsButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Builds a fresh set of options actors on each press and stacks them over the
				// menu.
				createOptionsMenu();
			}
		});

		spButton = new TextButton("", spGameButtonStyle);
		spButton.setWidth(208);
		spButton.setHeight(122);
		spButton.setPosition(330, 144);
		spButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Changing screen makes Game call hide() on this menu, which runs clean() and
				// frees its resources.
				game.setScreen(new SpMenu(game, actionResolver));
			}
		});

		mpButton = new TextButton("", mpGameButtonStyle);
		mpButton.setWidth(208);
		mpButton.setHeight(122);
		mpButton.setPosition(598, 144);
		mpButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Controllo se isLoginPresent() se si collego automaticamente
				// altrimenti tornare a LoginToServer
				if (gamePrefs.getString("isLoginPresent").equals("1") && actionResolver.isDeviceConnected() == true) {
					// Blocking call made on the input thread; the response list is positional and
					// entries 1 to 6 feed restoreLocalPrefs(), while entry 0 is not read here.
					List<String> serverResponse = ServerSync.loginPlayerToMultiplayer(
							gamePrefs.getString("PlayerNick"), gamePrefs.getString("PlayerPass"));

					// More than six entries are needed because index 6 is read; any shorter reply,
					// including an empty one, is reported as a timeout.
					if (serverResponse.size() > 6) {
						restoreLocalPrefs(serverResponse.get(1), serverResponse.get(2), serverResponse.get(3),
								serverResponse.get(4), serverResponse.get(5), serverResponse.get(6));
						connectToServer();

					} else {
						// The toast is in English only, unlike the connection errors in
						// connectToServer().
						actionResolver.showToast("Connection timed out. Please try again.");
					}

				} else if (actionResolver.isDeviceConnected() == true) {
					// Without a stored login the player is sent to the login screen, which runs
					// this menu's hide() and clean().
					game.setScreen(new LoginToServerScreen(game, actionResolver));
				} else {
					actionResolver.showToast("Your device is offline. Please connect your device to internet");
				}
			}
		});

		howToButton = new TextButton("", howToButtonStyle);
		howToButton.setWidth(188);
		howToButton.setHeight(122);
		howToButton.setPosition(860, 144);
		howToButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				createHowToMenu();
			}
		});

		// Buttons are added after createBg(), so they draw above the backdrop and the neon strip.
		stage.addActor(optionsButton);
		stage.addActor(spButton);
		stage.addActor(mpButton);
		stage.addActor(howToButton);
	}

	/**
	 * Stores the server's match and tournament counters, adds the server chip value to the local
	 * chips (200 local plus "300" gives 500), recomputes LastMD5 from the new total so the next
	 * checkMoneyHacking() matches, and marks the login as present. Each value goes through
	 * Integer.parseInt, so a non-numeric field throws NumberFormatException and the steps after it
	 * do not run.
	 */
	void restoreLocalPrefs(String playerPartiteVinte, String playerTotalePartiteGiocate, String playerTorneiGiocati,
			String playerTorneiVinti, String playerPuntiTornei, String playerChips) {
		gamePrefs.putInteger("partite_giocate_vinte", Integer.parseInt(playerPartiteVinte));
		gamePrefs.putInteger("totale_partite_giocate", Integer.parseInt(playerTotalePartiteGiocate));
		gamePrefs.putInteger("tornei_giocati", Integer.parseInt(playerTorneiGiocati));
		gamePrefs.putInteger("tornei_vinti", Integer.parseInt(playerTorneiVinti));
		gamePrefs.putInteger("punti_tornei", Integer.parseInt(playerPuntiTornei));
		gamePrefs.flush();

		// Salva Chips
		int readedChips = gamePrefs.getInteger("Chips");
		readedChips += Integer.parseInt(playerChips);
		gamePrefs.putInteger("Chips", readedChips);
		gamePrefs.flush();

		// Salva chip hack
		String checkerString = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
		gamePrefs.putString("LastMD5", checkerString);
		gamePrefs.flush();

		// Segno il login come presente
		gamePrefs.putString("isLoginPresent", "1");
		gamePrefs.flush();
	}

	/**
	 * Shows a progress dialog, opens the connection, sends the login, then polls the static
	 * NetworkPlayer.readyToFindMatch for up to 3 seconds (30 checks 100 ms apart) on the calling
	 * thread; only when the flag is true does it hand networkManager to MpMenu. Each outcome hides
	 * the dialog.
	 */
	private void connectToServer() {
		// Connect to the chosen server
		actionResolver.showProgressDialog("Connecting", "Connecting to game server...", 0, 0);

		// A false result skips the login and the wait entirely.
		boolean success = networkManager.connect("gameserver.example", 8001);
		if (!success) {
			// Connection was not successful. Try again.
			actionResolver.hideProgressDialog();

			if (gamePrefs.getString("Language").equals("ITA")) {
				actionResolver.showToast("Impossibile connettersi al server");
			} else {
				actionResolver.showToast("Unable to connect to game server");
			}

		} else {
			// Connection succesfull, login to server
			networkManager.sendPlayerLogin(actionResolver.getDeviceID(), gamePrefs.getString("PlayerNick"),
					actionResolver.getDeviceID(), (byte) 1, 512, -2, gamePrefs.getInteger("Chips", 0), 0, 0, 0,
					gamePrefs.getInteger("partite_giocate_vinte", 0), 261);

			// Aspetto la risposta del server, al più 3 secondi
			try {
				// The loop exits as soon as the flag is true, so a quick reply costs at most about
				// 100 ms of waiting.
				for (int k = 0; k < 30 && NetworkPlayer.readyToFindMatch == false; k++)
					Thread.sleep(100);
			} catch (InterruptedException e) {
				// Restores the interrupt status so it stays visible to callers; the flag check
				// below still decides the outcome.
				Thread.currentThread().interrupt();
			}

			// Still false after the wait means no usable reply; the menu stays up and a localized
			// toast explains it.
			if (NetworkPlayer.readyToFindMatch == false) {
				actionResolver.hideProgressDialog();
				if (gamePrefs.getString("Language").equals("ITA")) {
					actionResolver.showToast("Problemi di connessione al server");
				} else {
					actionResolver.showToast("Unable to connect to game server");
				}

				System.out.println("Problemi di connessione al server");
			} else {
				actionResolver.hideProgressDialog();
				// networkManager moves to the next screen already connected and logged in.
				game.setScreen(new MpMenu(game, actionResolver, networkManager));
			}

		}

	}

	// Schermata mid-level
	private void createOptionsMenu() {

		// Names are indexed by MusicNum, so their order must match data/music/0.mp3 to 2.mp3.
		String menuMusicListNames[] = new String[3];
		menuMusicListNames[0] = "Original";
		menuMusicListNames[1] = "Jazz";
		menuMusicListNames[2] = "Relax";

		/* Create new optionsLayer for options and add it to the main menu */
		Pixmap pm = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
		pm.fillRectangle(0, 0, ratioW, ratioH);
		Texture layerTexture = new Texture(pm, Pixmap.Format.RGB888, false);
		disposable.add(layerTexture);
		pm.dispose();

		Image layerBg = new Image(layerTexture);
		// A black tint multiplies every texel to black, leaving only the alpha to decide how much
		// of the menu shows through.
		layerBg.setColor(0, 0, 0, 0.8f);
		layerBg.setPosition(0, 0);
		layerBg.setWidth(ratioW);
		layerBg.setHeight(ratioH);

		stage.addActor(layerBg);

		/* Load and create titleBar */
		Texture titleBarTexture = new Texture(Gdx.files.internal("data/titleBar.png"));
		disposable.add(titleBarTexture);
		Image titleBarImg = new Image(titleBarTexture);
		titleBarImg.setWidth(985);
		titleBarImg.setHeight(57);

		// The title bar hugs the top edge: y is the stage height minus its 57-unit height.
		titleBarImg.setPosition(150, ratioH - titleBarImg.getHeight());

		stage.addActor(titleBarImg);

		/* Create confBox */
		Texture confBoxTexture = new Texture(Gdx.files.internal("data/confBox.png"));
		disposable.add(confBoxTexture);
		Image confBoxImg = new Image(confBoxTexture);
		confBoxImg.setWidth(322);
		confBoxImg.setHeight(400);
		// The configuration box on the left frames the card and board thumbnails and their arrows.
		confBoxImg.setPosition(35, 80);
		stage.addActor(confBoxImg);

		/* Change avatar from */
		TextureAtlas optionsMenuButtonsAtlas = new TextureAtlas("data/OptionsMenuButtons.pack");
		disposable.add(optionsMenuButtonsAtlas);
		final Skin optionsSkin = new Skin();
		// The options atlas supplies the avatar buttons, the music button, the arrows and the Back
		// button.
		optionsSkin.addRegions(optionsMenuButtonsAtlas);
		disposable.add(optionsSkin);

		TextButtonStyle avatarPhotoOptionsButtonStyle = new TextButtonStyle();
		avatarPhotoOptionsButtonStyle.up = optionsSkin.getDrawable("avatarRullino");
		avatarPhotoOptionsButtonStyle.down = optionsSkin.getDrawable("avatarRullinoDown");
		avatarPhotoOptionsButtonStyle.font = font;

		final TextButton optionsAvatarPhotoButton = new TextButton("", avatarPhotoOptionsButtonStyle);
		optionsAvatarPhotoButton.setWidth(137);
		optionsAvatarPhotoButton.setHeight(68);
		// The photo button at x 730 and the builder button at x 930 sit under the avatar preview
		// that updateAvatarBox() places at x 780.
		optionsAvatarPhotoButton.setPosition(730, 120);
		optionsAvatarPhotoButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Opens the photo overlay above this one; the options actors stay on the stage
				// underneath.
				createAvatarFromPhoto();
			}
		});

		stage.addActor(optionsAvatarPhotoButton);

		/* Choose avatar array */
		TextButtonStyle avatarNewOptionsButtonStyle = new TextButtonStyle();
		avatarNewOptionsButtonStyle.up = optionsSkin.getDrawable("avatarCrea");
		avatarNewOptionsButtonStyle.down = optionsSkin.getDrawable("avatarCreaDown");
		avatarNewOptionsButtonStyle.font = font;

		final TextButton optionsAvatarNewButton = new TextButton("", avatarNewOptionsButtonStyle);
		optionsAvatarNewButton.setWidth(137);
		optionsAvatarNewButton.setHeight(68);
		optionsAvatarNewButton.setPosition(930, 120);
		optionsAvatarNewButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				createNewAvatar();
			}
		});

		stage.addActor(optionsAvatarNewButton);

		/* Label OPTIONS */
		LabelStyle optionsLabelStyle = new LabelStyle();
		optionsLabelStyle.font = font;
		final Label optionsLabel = new Label("OPTIONS", optionsLabelStyle);
		optionsLabel.setWrap(true);
		optionsLabel.setWidth(150);
		// x places the label near the middle of the title bar: 80 + 985 / 2 = 572.5.
		optionsLabel.setPosition(80f + (titleBarImg.getWidth() / 2), ratioH - titleBarImg.getHeight() + 5f);

		stage.addActor(optionsLabel);

		/* Label AVATAR */
		final Label avatarLabel = new Label("AVATAR", optionsLabelStyle);
		avatarLabel.setWrap(true);
		avatarLabel.setWidth(150);
		avatarLabel.setPosition(850f, 480f);

		stage.addActor(avatarLabel);

		/* Set avatar */
		updateAvatarBox();

		/* Label MUSIC */
		final Label musicLabel = new Label("MUSIC", optionsLabelStyle);
		musicLabel.setWrap(true);
		musicLabel.setWidth(150);
		// Music and sound labels are placed from the stage centre, so they follow the virtual
		// width.
		musicLabel.setPosition((ratioW / 2) - 52, 480f);

		stage.addActor(musicLabel);

		/* Label SOUND FX */
		final Label soundFxLabel = new Label("SOUND FX", optionsLabelStyle);
		soundFxLabel.setWrap(true);
		soundFxLabel.setWidth(180);
		soundFxLabel.setPosition((ratioW / 2) - 85, 250f);

		stage.addActor(soundFxLabel);

		/* Label MUSIC NAME */
		final Label soundNameLabel = new Label(menuMusicListNames[gamePrefs.getInteger("MusicNum")], optionsLabelStyle);
		// MusicNum indexes the three-entry name array, whose entries 0 to 2 match the tracks.
		soundNameLabel.setWrap(true);
		soundNameLabel.setAlignment(Align.center);
		soundNameLabel.setWidth(180);
		soundNameLabel.setPosition((ratioW / 2) - 95, 415f);

		stage.addActor(soundNameLabel);

		/* Pulsante cambio musica */
		TextButtonStyle menuChangeMusciButtonStyle = new TextButtonStyle();
		menuChangeMusciButtonStyle.up = optionsSkin.getDrawable("cambiaMusica");
		menuChangeMusciButtonStyle.down = optionsSkin.getDrawable("cambiaMusicaDown");
		menuChangeMusciButtonStyle.font = font;

		final TextButton optionsChangeMusicButton = new TextButton("", menuChangeMusciButtonStyle);
		optionsChangeMusicButton.setWidth(60);
		optionsChangeMusicButton.setHeight(60);
		// The 60-unit button is centred on the stage: x is half the width minus 30.
		optionsChangeMusicButton.setPosition((ratioW / 2) - 30, 340f);
		optionsChangeMusicButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Cycles 0, 1, 2 and back to 0: from 2 the pre-increment gives 3, which resets to
				// 0.
				int currentMusic = gamePrefs.getInteger("MusicNum");
				if (++currentMusic > 2)
					currentMusic = 0;

				// Musica menu
				menuMusic.dispose();
				// The old track is disposed before createMenuMusic() replaces the field, so only
				// the new track plays.
				createMenuMusic("data/music/" + currentMusic + ".mp3");

				// Salvo il dato
				gamePrefs.putInteger("MusicNum", currentMusic);
				gamePrefs.flush();

				// Aggiorno il nome.
				soundNameLabel.setText(menuMusicListNames[currentMusic]);
			}
		});

		stage.addActor(optionsChangeMusicButton);

		/* Slider settings */
		Skin sliderSkin = new Skin();
		// Both sliders share one style built from two textures; the minimum sizes give a 200x15
		// track and a 30x30 knob.
		disposable.add(sliderSkin);

		Texture sliderBgTexture = new Texture(Gdx.files.internal("data/sliderBG.png"));
		disposable.add(sliderBgTexture);
		sliderSkin.add("sliderbackground", sliderBgTexture);

		Texture sliderKnobTexture = new Texture(Gdx.files.internal("data/sliderKnob.png"));
		disposable.add(sliderKnobTexture);
		sliderSkin.add("sliderknob", sliderKnobTexture);

		Slider.SliderStyle optionsSliderStyle = new SliderStyle();
		optionsSliderStyle.background = sliderSkin.getDrawable("sliderbackground");
		optionsSliderStyle.background.setMinWidth(200);
		optionsSliderStyle.background.setMinHeight(15);
		optionsSliderStyle.knob = sliderSkin.getDrawable("sliderknob");
		optionsSliderStyle.knob.setMinWidth(30);
		optionsSliderStyle.knob.setMinHeight(30);

		/* MusicSlider */
		final Slider musicVol = new Slider(0, 1, 0.1f, false, optionsSliderStyle);
		// Range 0 to 1 in 0.1 steps, the range Music.setVolume takes; the value is saved and
		// applied only on touchUp, so dragging alone changes nothing until release.
		musicVol.setWidth(250);
		musicVol.setPosition((ratioW / 2) - 125, 310);
		musicVol.setValue(gamePrefs.getFloat("MusicVol"));
		musicVol.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				gamePrefs.putFloat("MusicVol", musicVol.getValue());
				gamePrefs.flush();

				// The volume is read back from preferences right after writing, so the track plays
				// exactly the stored value.
				menuMusic.setVolume(gamePrefs.getFloat("MusicVol"));
			}
		});

		stage.addActor(musicVol);

		/* SfxSlider */
		final Slider sfxVol = new Slider(0, 1, 0.1f, false, optionsSliderStyle);
		sfxVol.setWidth(250);
		sfxVol.setPosition((ratioW / 2) - 125, 220);
		sfxVol.setValue(gamePrefs.getFloat("SfxVol"));
		sfxVol.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				gamePrefs.putFloat("SfxVol", sfxVol.getValue());
				gamePrefs.flush();

				// Only the neon sound follows this slider; it is the one sound effect this class
				// plays.
				menuSfx.setVolume(gamePrefs.getFloat("SfxVol"));
			}
		});

		stage.addActor(sfxVol);

		/* Label CARD TYPE */
		final Label cardTypeLabel = new Label("CARD TYPE", optionsLabelStyle);
		cardTypeLabel.setWrap(true);
		cardTypeLabel.setWidth(250);
		cardTypeLabel.setHeight(100);
		cardTypeLabel.setPosition(102f, 400f);

		stage.addActor(cardTypeLabel);

		/* Cards Type set */
		cardImage.setWidth(92);
		cardImage.setHeight(135);
		cardImage.setPosition(150, 280);
		stage.addActor(cardImage);

		/* Label BOARD TYPE */
		final Label boardTypeLabel = new Label("BOARD TYPE", optionsLabelStyle);
		boardTypeLabel.setWrap(true);
		boardTypeLabel.setWidth(250);
		boardTypeLabel.setPosition(92f, 225f);

		stage.addActor(boardTypeLabel);

		/* Boards Type set */

		boardImage.setWidth(150);
		boardImage.setHeight(86);
		boardImage.setPosition(118, 130);
		stage.addActor(boardImage);

		/* Pulsanti frecce DX e SX */
		TextButtonStyle frecciaDXOptionsButtonStyle = new TextButtonStyle();
		frecciaDXOptionsButtonStyle.up = optionsSkin.getDrawable("FrecciaDX");
		frecciaDXOptionsButtonStyle.down = optionsSkin.getDrawable("FrecciaDXDown");
		frecciaDXOptionsButtonStyle.font = font;

		TextButtonStyle frecciaSXOptionsButtonStyle = new TextButtonStyle();
		frecciaSXOptionsButtonStyle.up = optionsSkin.getDrawable("FrecciaSX");
		frecciaSXOptionsButtonStyle.down = optionsSkin.getDrawable("FrecciaSXDown");
		frecciaSXOptionsButtonStyle.font = font;

		TextButton frecciaDXCardButton = new TextButton("", frecciaDXOptionsButtonStyle);
		frecciaDXCardButton.setWidth(87);
		frecciaDXCardButton.setHeight(80);
		// Arrow x comes from the thumbnail's x when the overlay is built: 150 + 100 = 250 on the
		// right and 150 - 100 = 50 on the left.
		frecciaDXCardButton.setPosition(cardImage.getX() + 100, 310);
		frecciaDXCardButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The right arrow steps the card index up through 0 to 5 and wraps from 5 to 0.
				currentCard++;
				if (currentCard > 5)
					currentCard = 0;

				// Salvo le vecchie coordinate e poi le elimino
				float w = cardImage.getWidth();
				float h = cardImage.getHeight();
				float oldX = cardImage.getX();
				float oldY = cardImage.getY();
				cardImage.remove();
				cardTexture.dispose();

				// Carico il dorso della carta
				cardTexture = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
				// The new texture joins disposable so clean() frees it with the rest.
				disposable.add(cardTexture);
				cardImage = new Image(cardTexture);
				cardImage.setWidth(w);
				cardImage.setHeight(h);
				cardImage.setPosition(oldX, oldY);
				stage.addActor(cardImage);

				// CardType is saved on each press, so the choice persists even if the overlay is
				// never closed.
				gamePrefs.putInteger("CardType", currentCard);
				gamePrefs.flush();
			}
		});

		stage.addActor(frecciaDXCardButton);

		TextButton frecciaSXCardButton = new TextButton("", frecciaSXOptionsButtonStyle);
		frecciaSXCardButton.setWidth(87);
		frecciaSXCardButton.setHeight(80);
		frecciaSXCardButton.setPosition(cardImage.getX() - 100, 310);
		frecciaSXCardButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The left arrow steps the card index down and wraps from 0 to 5.
				currentCard--;
				if (currentCard < 0)
					currentCard = 5;

				// Salvo le vecchie coordinate e poi le elimino
				float w = cardImage.getWidth();
				float h = cardImage.getHeight();
				float oldX = cardImage.getX();
				float oldY = cardImage.getY();
				cardImage.remove();
				cardTexture.dispose();

				// Carico il dorso della carta
				cardTexture = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
				disposable.add(cardTexture);
				cardImage = new Image(cardTexture);
				cardImage.setWidth(w);
				cardImage.setHeight(h);
				cardImage.setPosition(oldX, oldY);
				stage.addActor(cardImage);

				gamePrefs.putInteger("CardType", currentCard);
				gamePrefs.flush();
			}
		});

		stage.addActor(frecciaSXCardButton);

		// Boards
		TextButton frecciaDXBoardButton = new TextButton("", frecciaDXOptionsButtonStyle);
		frecciaDXBoardButton.setWidth(87);
		frecciaDXBoardButton.setHeight(80);
		// Board arrows are placed from the thumbnail's x: right at 118 + 145 = 263 and left at 118
		// - 82 = 36.
		frecciaDXBoardButton.setPosition(boardImage.getX() + 145, 135);
		frecciaDXBoardButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// This right-hand button steps the board index down through 0 to 10, wrapping from
				// 0 to 10; the left-hand button below steps it up.
				currentBoard--;
				if (currentBoard < 0)
					currentBoard = 10;

				// Salvo le vecchie coordinate e poi le elimino
				float w = boardImage.getWidth();
				float h = boardImage.getHeight();
				float oldX = boardImage.getX();
				float oldY = boardImage.getY();
				boardImage.remove();
				boardTexture.dispose();

				// Carico la board
				boardTexture = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
				disposable.add(boardTexture);
				boardImage = new Image(boardTexture);
				boardImage.setWidth(w);
				boardImage.setHeight(h);
				boardImage.setPosition(oldX, oldY);
				stage.addActor(boardImage);

				// BoardType is saved on each press, like CardType.
				gamePrefs.putInteger("BoardType", currentBoard);
				gamePrefs.flush();
			}
		});

		stage.addActor(frecciaDXBoardButton);

		TextButton frecciaSXBoardButton = new TextButton("", frecciaSXOptionsButtonStyle);
		frecciaSXBoardButton.setWidth(87);
		frecciaSXBoardButton.setHeight(80);
		frecciaSXBoardButton.setPosition(boardImage.getX() - 82, 135);
		frecciaSXBoardButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Steps the board index up and wraps from 10 to 0.
				currentBoard++;
				if (currentBoard > 10)
					currentBoard = 0;

				// Salvo le vecchie coordinate e poi le elimino
				float w = boardImage.getWidth();
				float h = boardImage.getHeight();
				float oldX = boardImage.getX();
				float oldY = boardImage.getY();
				boardImage.remove();
				boardTexture.dispose();

				// Carico la board
				boardTexture = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
				disposable.add(boardTexture);
				boardImage = new Image(boardTexture);
				boardImage.setWidth(w);
				boardImage.setHeight(h);
				boardImage.setPosition(oldX, oldY);
				stage.addActor(boardImage);

				gamePrefs.putInteger("BoardType", currentBoard);
				gamePrefs.flush();
			}
		});

		stage.addActor(frecciaSXBoardButton);

		/* Pulsante di IMG BACK (backButtonRed.png) */
		TextButtonStyle optionsBackButtonStyle = new TextButtonStyle();
		optionsBackButtonStyle.up = optionsSkin.getDrawable("backButtonRed");
		optionsBackButtonStyle.down = optionsSkin.getDrawable("backButtonRedHigh");
		optionsBackButtonStyle.font = font;

		final TextButton optionsBackButton = new TextButton("Back", optionsBackButtonStyle);
		optionsBackButton.setWidth(150);
		optionsBackButton.setHeight(57);

		// Back sits in the top-left corner, at y equal to the stage height minus 57.
		optionsBackButton.setPosition(0, ratioH - optionsBackButton.getHeight());
		optionsBackButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Removes each actor this overlay added; cardImage, boardImage and avatarBoxImg
				// are read from their fields at release time, so the images currently shown are
				// the ones removed.
				layerBg.remove();
				titleBarImg.remove();
				confBoxImg.remove();
				optionsAvatarPhotoButton.remove();
				optionsAvatarNewButton.remove();
				avatarLabel.remove();
				avatarBoxImg.remove();
				musicLabel.remove();
				soundFxLabel.remove();
				soundNameLabel.remove();
				optionsLabel.remove();
				optionsChangeMusicButton.remove();
				musicVol.remove();
				sfxVol.remove();
				cardTypeLabel.remove();
				cardImage.remove();
				boardTypeLabel.remove();
				boardImage.remove();
				frecciaDXBoardButton.remove();
				frecciaDXCardButton.remove();
				frecciaSXBoardButton.remove();
				frecciaSXCardButton.remove();
				optionsBackButton.remove();
			}
		});

		stage.addActor(optionsBackButton);
	}

	/**
	 * Slides a dark veil in from the right edge (x from ratioW to 0 over 1 second) and offers
	 * camera and gallery buttons that store the returned path in avatarPath. The chosen photo is
	 * shown later by render(), which watches the RefreshAvatar preference. The placeholder preview
	 * and photoAvatarTexture are reset each time the overlay opens.
	 */
	private void createAvatarFromPhoto() {

		/* Create new optionsLayer for options and add it to the main menu */
		Pixmap pm = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
		pm.fillRectangle(0, 0, ratioW, ratioH);
		Texture layerTexture = new Texture(pm, Pixmap.Format.RGB888, false);
		disposable.add(layerTexture);
		pm.dispose();

		Image layerBg = new Image(layerTexture);
		layerBg.setColor(0, 0, 0, 0.9f);
		layerBg.setPosition(ratioW, 0);
		layerBg.setWidth(ratioW);
		layerBg.setHeight(ratioH);

		MoveToAction moveAction = new MoveToAction();
		moveAction.setPosition(0, layerBg.getY());
		moveAction.setDuration(1f);
		// The veil is added before the buttons, so it slides in underneath them while they already
		// sit in place.
		layerBg.addAction(moveAction);

		stage.addActor(layerBg);

		/* Camera Button */
		createAvatarButtonsAtlas = new TextureAtlas("data/createAvatarFromPhotoButtons.pack");
		disposable.add(createAvatarButtonsAtlas);
		final Skin createAvatarButtonsSkin = new Skin();
		disposable.add(createAvatarButtonsSkin);
		createAvatarButtonsSkin.addRegions(createAvatarButtonsAtlas);

		TextButtonStyle avatarCameraButtonsStyle = new TextButtonStyle();
		avatarCameraButtonsStyle.up = createAvatarButtonsSkin.getDrawable("avatarCamera");
		avatarCameraButtonsStyle.down = createAvatarButtonsSkin.getDrawable("avatarCameraDown");
		avatarCameraButtonsStyle.font = font;

		final TextButton avatarCameraButton = new TextButton("", avatarCameraButtonsStyle);
		avatarCameraButton.setPosition(650, (ratioH / 2) - 34);
		avatarCameraButton.setWidth(137);
		avatarCameraButton.setHeight(68);
		avatarCameraButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// launchCamera's return value is kept for render(); nothing here waits for the
				// picture.
				avatarPath = actionResolver.launchCamera();
			}
		});
		stage.addActor(avatarCameraButton);

		/* Camera Gallery */
		TextButtonStyle avatarGalleryButtonsStyle = new TextButtonStyle();
		avatarGalleryButtonsStyle.up = createAvatarButtonsSkin.getDrawable("avatarAlbum");
		avatarGalleryButtonsStyle.down = createAvatarButtonsSkin.getDrawable("avatarAlbumDown");
		avatarGalleryButtonsStyle.font = font;

		final TextButton avatarGalleryButton = new TextButton("", avatarGalleryButtonsStyle);
		avatarGalleryButton.setPosition(850, (ratioH / 2) - 34);
		avatarGalleryButton.setWidth(137);
		avatarGalleryButton.setHeight(68);
		avatarGalleryButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The gallery result goes into the same field, so whichever launcher returns last
				// decides the path render() uses.
				avatarPath = actionResolver.launchGallery();
			}
		});
		stage.addActor(avatarGalleryButton);

		/* Load and create titleBar */
		Texture titleBarTexture = new Texture(Gdx.files.internal("data/titleBar.png"));
		disposable.add(titleBarTexture);
		final Image titleBarImg = new Image(titleBarTexture);
		titleBarImg.setWidth(985);
		titleBarImg.setHeight(57);
		titleBarImg.setPosition(150, ratioH - titleBarImg.getHeight());
		stage.addActor(titleBarImg);

		/* Show selected or default avatar */
		/* Photo avatar Image init */
		photoAvatarTexture = new Texture(Gdx.files.internal("data/photoBG.png"));
		// Placeholder preview until a photo arrives; render() disposes this texture before loading
		// the chosen file.
		disposable.add(photoAvatarTexture);
		photoAvatarImg = new Image(photoAvatarTexture);
		photoAvatarImg.setWidth(350);
		photoAvatarImg.setHeight(350);
		// The 350-unit preview is vertically centred: y is half the stage height minus 175.
		photoAvatarImg.setPosition(150, (ratioH / 2) - (photoAvatarImg.getHeight() / 2));
		stage.addActor(photoAvatarImg);

		/* Load OptionsBack Pack and Skin */
		TextureAtlas optionsMenuButtonsAtlas = new TextureAtlas("data/OptionsMenuButtons.pack");
		// A second copy of the options atlas and skin is loaded only for the Back button style.
		disposable.add(optionsMenuButtonsAtlas);

		final Skin optionsSkin = new Skin();
		disposable.add(optionsSkin);
		optionsSkin.addRegions(optionsMenuButtonsAtlas);

		/* Pulsante di IMG BACK (backButtonRed.png) */
		TextButtonStyle optionsBackButtonStyle = new TextButtonStyle();
		optionsBackButtonStyle.up = optionsSkin.getDrawable("backButtonRed");
		optionsBackButtonStyle.down = optionsSkin.getDrawable("backButtonRedHigh");
		optionsBackButtonStyle.font = font;

		final TextButton optionsBackButton = new TextButton("Back", optionsBackButtonStyle);
		optionsBackButton.setWidth(150);
		optionsBackButton.setHeight(57);
		optionsBackButton.setPosition(0, ratioH - optionsBackButton.getHeight());
		optionsBackButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Removes the overlay, then refreshes the options avatar preview so a
				// PlayerAvatar.jpg saved by Done shows up; the null checks cover a Done button
				// that was never created.
				avatarGalleryButton.remove();
				avatarCameraButton.remove();
				titleBarImg.remove();
				layerBg.remove();
				optionsBackButton.remove();
				if (createAvatarDoneButton != null)
					createAvatarDoneButton.remove();
				if (photoAvatarImg != null)
					photoAvatarImg.remove();
				updateAvatarBox();
			}
		});

		stage.addActor(optionsBackButton);

	}

	/**
	 * Layer-based avatar builder: six 300x300 images stacked at the same spot in draw order
	 * background, gender, eyes, hair, nose, mouth, each with left and right arrows that cycle its
	 * index and swap the drawable in place. Done composites the same layers into a 150x150 pixmap
	 * and writes it to local storage; Back removes the overlay and refreshes the avatar preview.
	 */
	private void createNewAvatar() {

		/* Reset avatar data */
		currentLayerBg = 0;
		currentLayerGender = 0;
		currentLayerHair = 0;
		currentLayerEyes = 0;
		currentLayerNose = 0;
		currentLayerMouth = 0;
		// Each index restarts at 0 and the gender at male, matching the male folders used for the
		// initial eyes and hair textures below.
		isAvatarMale = true;

		/* Create new optionsLayer for options and add it to the main menu */
		Pixmap pm = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
		pm.fillRectangle(0, 0, ratioW, ratioH);
		Texture layerTexture = new Texture(pm, Pixmap.Format.RGB888, false);
		disposable.add(layerTexture);
		pm.dispose();

		Image avatarLayerBg = new Image(layerTexture);
		avatarLayerBg.setColor(0, 0, 0, 0.9f);
		// The veil starts one stage width to the right and slides to x 0 over one second.
		avatarLayerBg.setPosition(ratioW, 0);
		avatarLayerBg.setWidth(ratioW);
		avatarLayerBg.setHeight(ratioH);

		MoveToAction layerBgAction = new MoveToAction();
		layerBgAction.setPosition(0, avatarLayerBg.getY());
		layerBgAction.setDuration(1f);
		avatarLayerBg.addAction(layerBgAction);

		stage.addActor(avatarLayerBg);

		/* Create bgLayer */
		Texture layerBGTex = new Texture(Gdx.files.internal("data/avatar/bg/" + currentLayerBg + ".jpg"));
		disposable.add(layerBGTex);
		final Image layerBG = new Image(layerBGTex);
		layerBG.setWidth(300);
		layerBG.setHeight(300);
		// Each layer shares x 675 and a y centred on its 300-unit height (stage height / 2 - 150),
		// so the layers overlap exactly and transparent areas show the layers beneath.
		layerBG.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerBG);

		/* Create genderLayer */
		Texture layerGenderTex = new Texture(Gdx.files.internal("data/avatar/gender/" + currentLayerGender + ".png"));
		disposable.add(layerGenderTex);
		final Image layerGender = new Image(layerGenderTex);
		layerGender.setWidth(300);
		layerGender.setHeight(300);
		layerGender.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerGender);

		/* Create eyesLayer */
		Texture layerEyesTex = new Texture(Gdx.files.internal("data/avatar/eyes/male/" + currentLayerEyes + ".png"));
		disposable.add(layerEyesTex);
		final Image layerEyes = new Image(layerEyesTex);
		layerEyes.setWidth(300);
		layerEyes.setHeight(300);
		layerEyes.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerEyes);

		/* Create hairLayer */
		Texture layerHairTex = new Texture(Gdx.files.internal("data/avatar/hair/male/" + currentLayerHair + ".png"));
		disposable.add(layerHairTex);
		final Image layerHair = new Image(layerHairTex);
		layerHair.setWidth(300);
		layerHair.setHeight(300);
		layerHair.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerHair);

		/* Create noseLayer */
		Texture layerNoseTex = new Texture(Gdx.files.internal("data/avatar/nose/" + currentLayerNose + ".png"));
		disposable.add(layerNoseTex);
		final Image layerNose = new Image(layerNoseTex);
		layerNose.setWidth(300);
		layerNose.setHeight(300);
		layerNose.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerNose);

		/* Create mouthLayer */
		Texture layerMouthTex = new Texture(Gdx.files.internal("data/avatar/mouth/" + currentLayerMouth + ".png"));
		disposable.add(layerMouthTex);
		final Image layerMouth = new Image(layerMouthTex);
		layerMouth.setWidth(300);
		layerMouth.setHeight(300);
		layerMouth.setPosition(675, ((ratioH / 2) - 150));
		stage.addActor(layerMouth);

		/* Load and create titleBar */
		Texture titleBarTexture = new Texture(Gdx.files.internal("data/titleBar.png"));
		disposable.add(titleBarTexture);
		final Image titleBarImg = new Image(titleBarTexture);
		titleBarImg.setWidth(985);
		titleBarImg.setHeight(57);
		titleBarImg.setPosition(150, ratioH - titleBarImg.getHeight());
		// The title bar and the configuration box are added after the layers, so they draw above
		// them.
		stage.addActor(titleBarImg);

		/* Create confBox */
		Texture confBoxTexture = new Texture(Gdx.files.internal("data/confBox.png"));
		disposable.add(confBoxTexture);
		final Image confBoxImg = new Image(confBoxTexture);
		confBoxImg.setWidth(422);
		confBoxImg.setHeight(500);
		confBoxImg.setPosition(35, 40);
		stage.addActor(confBoxImg);

		// Creo bottone Done per salvare l'avatar
		TextureAtlas createNewAvatarButtonsAtlas = new TextureAtlas(Gdx.files.internal("data/createNewAvatar.pack"));
		disposable.add(createNewAvatarButtonsAtlas);
		final Skin createNewAvatarDoneButtonSkin = new Skin();
		disposable.add(createNewAvatarDoneButtonSkin);
		createNewAvatarDoneButtonSkin.addRegions(createNewAvatarButtonsAtlas);

		TextButtonStyle createNewAvatarDoneButtonStyle = new TextButtonStyle();
		createNewAvatarDoneButtonStyle.up = createNewAvatarDoneButtonSkin.getDrawable("done");
		createNewAvatarDoneButtonStyle.down = createNewAvatarDoneButtonSkin.getDrawable("doneDown");
		createNewAvatarDoneButtonStyle.font = font;

		final TextButton createNewAvatarDoneButton = new TextButton("", createNewAvatarDoneButtonStyle);
		createNewAvatarDoneButton.setWidth(137);
		createNewAvatarDoneButton.setHeight(68);
		// Done sits below the preview, at half the stage height minus 240.
		createNewAvatarDoneButton.setPosition(750, (ratioH / 2) - 240);
		createNewAvatarDoneButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Reloads each current layer as a pixmap; hair and eyes come from the male or
				// female folder by isAvatarMale, the same choice the arrows make.
				Pixmap bgPm = new Pixmap(Gdx.files.internal("data/avatar/bg/" + currentLayerBg + ".jpg"));
				disposable.add(bgPm);
				Pixmap genderPm = new Pixmap(Gdx.files.internal("data/avatar/gender/" + currentLayerGender + ".png"));
				disposable.add(genderPm);
				Pixmap eyesPm;
				Pixmap hairPm;
				if (isAvatarMale) {
					hairPm = new Pixmap(Gdx.files.internal("data/avatar/hair/male/" + currentLayerHair + ".png"));
					eyesPm = new Pixmap(Gdx.files.internal("data/avatar/eyes/male/" + currentLayerEyes + ".png"));
				} else {
					hairPm = new Pixmap(Gdx.files.internal("data/avatar/hair/female/" + currentLayerHair + ".png"));
					eyesPm = new Pixmap(Gdx.files.internal("data/avatar/eyes/female/" + currentLayerEyes + ".png"));
				}
				// These pixmaps stay in disposable until clean(); each press adds seven entries,
				// the six layers plus the target.
				disposable.add(hairPm);
				disposable.add(eyesPm);

				Pixmap nosePm = new Pixmap(Gdx.files.internal("data/avatar/nose/" + currentLayerNose + ".png"));
				disposable.add(nosePm);
				Pixmap mouthPm = new Pixmap(Gdx.files.internal("data/avatar/mouth/" + currentLayerMouth + ".png"));
				disposable.add(mouthPm);
				Pixmap target = new Pixmap(150, 150, Pixmap.Format.RGBA8888);
				disposable.add(target);

				// Each drawPixmap copies the top-left 150x150 of a layer unscaled into the target,
				// in the same order the preview stacks them, so later layers cover earlier ones.
				target.setFilter(Filter.BiLinear);
				target.drawPixmap(bgPm, 0, 0, 150, 150, 0, 0, 150, 150);
				target.drawPixmap(genderPm, 0, 0, 150, 150, 0, 0, 150, 150);
				target.drawPixmap(eyesPm, 0, 0, 150, 150, 0, 0, 150, 150);
				target.drawPixmap(hairPm, 0, 0, 150, 150, 0, 0, 150, 150);
				target.drawPixmap(nosePm, 0, 0, 150, 150, 0, 0, 150, 150);
				target.drawPixmap(mouthPm, 0, 0, 150, 150, 0, 0, 150, 150);

				FileHandle imageFH = Gdx.files.local("data/PlayerAvatar.jpg");
				// Opening the handle for writing without append and closing it at once creates or
				// truncates the local file before writePNG fills it.
				StreamUtils.closeQuietly(imageFH.write(false));

				try {
					// PNG data is written under the PlayerAvatar.jpg name that updateAvatarBox()
					// loads; a failure is only printed.
					PixmapIO.writePNG(imageFH, target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		stage.addActor(createNewAvatarDoneButton);

		LabelStyle newAvatarLabelStyle = new LabelStyle();
		newAvatarLabelStyle.font = font;
		final Label bgLabel = new Label("Background", newAvatarLabelStyle);
		bgLabel.setWrap(true);
		bgLabel.setWidth(200);
		bgLabel.setPosition(152f, 460f);
		stage.addActor(bgLabel);

		final Label genderLabel = new Label("Gender", newAvatarLabelStyle);
		genderLabel.setWrap(true);
		genderLabel.setWidth(160);
		genderLabel.setPosition(182f, 390f);
		stage.addActor(genderLabel);

		final Label hairLabel = new Label("Hair", newAvatarLabelStyle);
		hairLabel.setWrap(true);
		hairLabel.setWidth(160);
		hairLabel.setPosition(210f, 320f);
		stage.addActor(hairLabel);

		final Label eyesLabel = new Label("Eyes", newAvatarLabelStyle);
		eyesLabel.setWrap(true);
		eyesLabel.setWidth(160);
		eyesLabel.setPosition(200f, 250f);
		stage.addActor(eyesLabel);

		final Label noseLabel = new Label("Nose", newAvatarLabelStyle);
		noseLabel.setWrap(true);
		noseLabel.setWidth(160);
		noseLabel.setPosition(200f, 180f);
		stage.addActor(noseLabel);

		final Label mouthLabel = new Label("Mouth", newAvatarLabelStyle);
		mouthLabel.setWrap(true);
		mouthLabel.setWidth(160);
		mouthLabel.setPosition(190f, 110f);
		stage.addActor(mouthLabel);

		/* Pulsanti frecce DX e SX */
		TextButtonStyle createNewAvatarArrowSx = new TextButtonStyle();
		createNewAvatarArrowSx.up = createNewAvatarDoneButtonSkin.getDrawable("FrecciaSX");
		createNewAvatarArrowSx.down = createNewAvatarDoneButtonSkin.getDrawable("FrecciaSXDown");
		createNewAvatarArrowSx.font = font;

		TextButtonStyle createNewAvatarArrowDx = new TextButtonStyle();
		createNewAvatarArrowDx.up = createNewAvatarDoneButtonSkin.getDrawable("FrecciaDX");
		createNewAvatarArrowDx.down = createNewAvatarDoneButtonSkin.getDrawable("FrecciaDXDown");
		createNewAvatarArrowDx.font = font;

		/* Load OptionsBack Pack and Skin */
		TextureAtlas optionsMenuButtonsAtlas = new TextureAtlas("data/OptionsMenuButtons.pack");
		disposable.add(optionsMenuButtonsAtlas);

		final Skin optionsSkin = new Skin();
		disposable.add(optionsSkin);
		optionsSkin.addRegions(optionsMenuButtonsAtlas);

		/* Pulsante di IMG BACK (backButtonRed.png) */
		TextButtonStyle optionsBackButtonStyle = new TextButtonStyle();
		optionsBackButtonStyle.up = optionsSkin.getDrawable("backButtonRed");
		optionsBackButtonStyle.down = optionsSkin.getDrawable("backButtonRedHigh");
		optionsBackButtonStyle.font = font;

		/* BACKGROUND */
		final TextButton changeBgButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeBgButtonDx.setWidth(87);
		changeBgButtonDx.setHeight(80);
		changeBgButtonDx.setPosition(340, 442);
		changeBgButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerBg++;
				// The background index runs 0 to 4 with wraparound; each press loads a new texture
				// and swaps it into the existing layerBG image.
				if (currentLayerBg > 4)
					currentLayerBg = 0;

				Texture layerBGTex = new Texture(Gdx.files.internal("data/avatar/bg/" + currentLayerBg + ".jpg"));
				disposable.add(layerBGTex);
				layerBG.setDrawable(new SpriteDrawable(new Sprite(layerBGTex)));
			}
		});

		stage.addActor(changeBgButtonDx);

		final TextButton changeBgButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeBgButtonSx.setWidth(87);
		changeBgButtonSx.setHeight(80);
		changeBgButtonSx.setPosition(55, 442);
		changeBgButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerBg--;
				if (currentLayerBg < 0)
					currentLayerBg = 4;

				Texture layerBGTex = new Texture(Gdx.files.internal("data/avatar/bg/" + currentLayerBg + ".jpg"));
				disposable.add(layerBGTex);
				layerBG.setDrawable(new SpriteDrawable(new Sprite(layerBGTex)));
			}
		});

		stage.addActor(changeBgButtonSx);

		/* GENDER */
		final TextButton changeGenderButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeGenderButtonDx.setWidth(87);
		changeGenderButtonDx.setHeight(80);
		changeGenderButtonDx.setPosition(340, 372);
		changeGenderButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerGender++;
				// The gender index runs 0 to 1 with wraparound; a change resets eyes and hair to 0
				// and loads variant 0 from the new gender's folders, so the preview and the Done
				// composite use the same files.
				if (currentLayerGender > 1) // 1 è il max n di tipi
					currentLayerGender = 0;

				// Porto gli altri parametri a = 0
				currentLayerEyes = 0;
				currentLayerHair = 0;

				Texture layerGenderTex = new Texture(
						Gdx.files.internal("data/avatar/gender/" + currentLayerGender + ".png"));
				disposable.add(layerGenderTex);
				layerGender.setDrawable(new SpriteDrawable(new Sprite(layerGenderTex)));

				// Gender 0 is treated as male; isAvatarMale then picks the folder in the hair and
				// eyes arrows and in Done.
				if (currentLayerGender == 0) {
					isAvatarMale = true;
					Texture layerHairTex = new Texture(Gdx.files.internal("data/avatar/hair/male/0.png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));

					Texture layerEyesTex = new Texture(Gdx.files.internal("data/avatar/eyes/male/0.png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				} else {
					isAvatarMale = false;
					Texture layerHairTex = new Texture(Gdx.files.internal("data/avatar/hair/female/0.png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));

					Texture layerEyesTex = new Texture(Gdx.files.internal("data/avatar/eyes/female/0.png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				}
			}
		});

		stage.addActor(changeGenderButtonDx);

		final TextButton changeGenderButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeGenderButtonSx.setWidth(87);
		changeGenderButtonSx.setHeight(80);
		changeGenderButtonSx.setPosition(55, 372);
		changeGenderButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerGender--;
				// Stepping down from 0 wraps to 1, so both gender arrows toggle between the two
				// values.
				if (currentLayerGender < 0)
					currentLayerGender = 1; // 1 è il max n di tipi

				// Porto gli altri parametri a = 0
				currentLayerEyes = 0;
				currentLayerHair = 0;

				Texture layerGenderTex = new Texture(
						Gdx.files.internal("data/avatar/gender/" + currentLayerGender + ".png"));
				disposable.add(layerGenderTex);
				layerGender.setDrawable(new SpriteDrawable(new Sprite(layerGenderTex)));
				if (currentLayerGender == 0) {
					isAvatarMale = true;
					Texture layerHairTex = new Texture(Gdx.files.internal("data/avatar/hair/male/0.png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));

					Texture layerEyesTex = new Texture(Gdx.files.internal("data/avatar/eyes/male/0.png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				} else {
					isAvatarMale = false;
					Texture layerHairTex = new Texture(Gdx.files.internal("data/avatar/hair/female/0.png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));

					Texture layerEyesTex = new Texture(Gdx.files.internal("data/avatar/eyes/female/0.png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				}
			}
		});

		stage.addActor(changeGenderButtonSx);

		/* HAIR */
		final TextButton changeHairButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeHairButtonDx.setWidth(87);
		changeHairButtonDx.setHeight(80);
		changeHairButtonDx.setPosition(340, 302);
		changeHairButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerHair++;
				// Hair runs 0 to 9 in either gender folder.
				if (currentLayerHair > 9)
					currentLayerHair = 0;

				// The folder follows isAvatarMale, so the same index loads a different file per
				// gender.
				if (isAvatarMale) {
					Texture layerHairTex = new Texture(
							Gdx.files.internal("data/avatar/hair/male/" + currentLayerHair + ".png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));
				} else {
					Texture layerHairTex = new Texture(
							Gdx.files.internal("data/avatar/hair/female/" + currentLayerHair + ".png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));
				}
			}
		});

		stage.addActor(changeHairButtonDx);

		final TextButton changeHairButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeHairButtonSx.setWidth(87);
		changeHairButtonSx.setHeight(80);
		changeHairButtonSx.setPosition(55, 302);
		changeHairButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerHair--;
				if (currentLayerHair < 0)
					currentLayerHair = 9;

				if (isAvatarMale) {
					Texture layerHairTex = new Texture(
							Gdx.files.internal("data/avatar/hair/male/" + currentLayerHair + ".png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));
				} else {
					Texture layerHairTex = new Texture(
							Gdx.files.internal("data/avatar/hair/female/" + currentLayerHair + ".png"));
					disposable.add(layerHairTex);
					layerHair.setDrawable(new SpriteDrawable(new Sprite(layerHairTex)));
				}
			}
		});

		stage.addActor(changeHairButtonSx);

		/* EYES */
		final TextButton changeEyesButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeEyesButtonDx.setWidth(87);
		changeEyesButtonDx.setHeight(80);
		changeEyesButtonDx.setPosition(340, 232);
		changeEyesButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerEyes++;
				// Eyes run 0 to 3 in either gender folder.
				if (currentLayerEyes > 3)
					currentLayerEyes = 0;

				if (isAvatarMale) {
					Texture layerEyesTex = new Texture(
							Gdx.files.internal("data/avatar/eyes/male/" + currentLayerEyes + ".png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				} else {
					Texture layerEyesTex = new Texture(
							Gdx.files.internal("data/avatar/eyes/female/" + currentLayerEyes + ".png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				}
			}
		});

		stage.addActor(changeEyesButtonDx);

		final TextButton changeEyesButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeEyesButtonSx.setWidth(87);
		changeEyesButtonSx.setHeight(80);
		changeEyesButtonSx.setPosition(55, 232);
		changeEyesButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerEyes--;
				if (currentLayerEyes < 0)
					currentLayerEyes = 3;

				if (isAvatarMale) {
					Texture layerEyesTex = new Texture(
							Gdx.files.internal("data/avatar/eyes/male/" + currentLayerEyes + ".png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				} else {
					Texture layerEyesTex = new Texture(
							Gdx.files.internal("data/avatar/eyes/female/" + currentLayerEyes + ".png"));
					disposable.add(layerEyesTex);
					layerEyes.setDrawable(new SpriteDrawable(new Sprite(layerEyesTex)));
				}
			}
		});

		stage.addActor(changeEyesButtonSx);

		/* NOSE */
		final TextButton changeNoseButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeNoseButtonDx.setWidth(87);
		changeNoseButtonDx.setHeight(80);
		changeNoseButtonDx.setPosition(340, 162);
		changeNoseButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerNose++;
				// Nose runs 0 to 2 and has no gender folder.
				if (currentLayerNose > 2)
					currentLayerNose = 0;

				Texture layerNoseTex = new Texture(Gdx.files.internal("data/avatar/nose/" + currentLayerNose + ".png"));
				disposable.add(layerNoseTex);
				layerNose.setDrawable(new SpriteDrawable(new Sprite(layerNoseTex)));
			}
		});

		stage.addActor(changeNoseButtonDx);

		final TextButton changeNoseButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeNoseButtonSx.setWidth(87);
		changeNoseButtonSx.setHeight(80);
		changeNoseButtonSx.setPosition(55, 162);
		changeNoseButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerNose--;
				if (currentLayerNose < 0)
					currentLayerNose = 2;

				Texture layerNoseTex = new Texture(Gdx.files.internal("data/avatar/nose/" + currentLayerNose + ".png"));
				disposable.add(layerNoseTex);
				layerNose.setDrawable(new SpriteDrawable(new Sprite(layerNoseTex)));
			}
		});

		stage.addActor(changeNoseButtonSx);

		/* MOUTH */
		final TextButton changeMouthButtonDx = new TextButton("", createNewAvatarArrowDx);
		changeMouthButtonDx.setWidth(87);
		changeMouthButtonDx.setHeight(80);
		changeMouthButtonDx.setPosition(340, 92);
		changeMouthButtonDx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerMouth++;
				// Mouth runs 0 to 6 and has no gender folder.
				if (currentLayerMouth > 6)
					currentLayerMouth = 0;

				Texture layerMouthTex = new Texture(
						Gdx.files.internal("data/avatar/mouth/" + currentLayerMouth + ".png"));
				disposable.add(layerMouthTex);
				layerMouth.setDrawable(new SpriteDrawable(new Sprite(layerMouthTex)));
			}
		});

		stage.addActor(changeMouthButtonDx);

		final TextButton changeMouthButtonSx = new TextButton("", createNewAvatarArrowSx);
		changeMouthButtonSx.setWidth(87);
		changeMouthButtonSx.setHeight(80);
		changeMouthButtonSx.setPosition(55, 92);
		changeMouthButtonSx.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				currentLayerMouth--;
				if (currentLayerMouth < 0)
					currentLayerMouth = 6;

				Texture layerMouthTex = new Texture(
						Gdx.files.internal("data/avatar/mouth/" + currentLayerMouth + ".png"));
				disposable.add(layerMouthTex);
				layerMouth.setDrawable(new SpriteDrawable(new Sprite(layerMouthTex)));
			}
		});

		stage.addActor(changeMouthButtonSx);

		final TextButton optionsBackButton = new TextButton("Back", optionsBackButtonStyle);
		optionsBackButton.setWidth(150);
		optionsBackButton.setHeight(57);
		optionsBackButton.setPosition(0, ratioH - optionsBackButton.getHeight());
		optionsBackButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Rimuovo i pulsanti di dx e sx
				changeBgButtonDx.remove();
				changeBgButtonSx.remove();
				changeGenderButtonDx.remove();
				changeGenderButtonSx.remove();
				changeHairButtonDx.remove();
				changeHairButtonSx.remove();
				changeEyesButtonDx.remove();
				changeEyesButtonSx.remove();
				changeNoseButtonDx.remove();
				changeNoseButtonSx.remove();
				changeMouthButtonDx.remove();
				changeMouthButtonSx.remove();

				// Rimuovo le label dal menu
				bgLabel.remove();
				genderLabel.remove();
				hairLabel.remove();
				eyesLabel.remove();
				noseLabel.remove();
				mouthLabel.remove();

				// Caricamento avatar
				createNewAvatarDoneButton.remove();

				// Chiudo tutto
				confBoxImg.remove();
				titleBarImg.remove();
				layerBG.remove();
				layerGender.remove();
				layerHair.remove();
				layerEyes.remove();
				layerNose.remove();
				layerMouth.remove();
				avatarLayerBg.remove();

				optionsBackButton.remove();
				// updateAvatarBox() re-adds the preview last, so it draws above the options panel
				// again and shows any image Done just wrote.
				updateAvatarBox();
			}
		});

		stage.addActor(optionsBackButton);
	}

	/**
	 * Swaps the options avatar preview: removes the previous image, loads the local
	 * PlayerAvatar.jpg when it exists and otherwise the bundled default, and adds the new image
	 * last so it draws on top. Each call appends a new texture to disposable.
	 */
	private void updateAvatarBox() {
		if (avatarBoxImg != null) {
			avatarBoxImg.remove();
		}
		Texture avatarBoxTexture = null;

		if (Gdx.files.local("data/PlayerAvatar.jpg").exists() == true)
			avatarBoxTexture = new Texture(Gdx.files.local("data/PlayerAvatar.jpg"));
		else
			avatarBoxTexture = new Texture(Gdx.files.internal("data/DefaultPlayerAvatar.jpg"));
		disposable.add(avatarBoxTexture);
		avatarBoxImg = new Image(avatarBoxTexture);
		avatarBoxImg.setWidth(260);
		avatarBoxImg.setHeight(260);
		avatarBoxImg.setPosition(780, 220);
		stage.addActor(avatarBoxImg);
	}

	/**
	 * Builds a full-screen backdrop, two language buttons that open the how-to pages, a Close
	 * button, and a panel added last so it covers them. The panel then slides left by its own
	 * width, from x 13 to 13 - 220 = -207, uncovering the buttons.
	 */
	private void createHowToMenu() {

		Texture layerTexture = new Texture(Gdx.files.internal("data/HowToBG.jpg"));
		disposable.add(layerTexture);

		final Image layerBg = new Image(layerTexture);
		layerBg.setPosition(0, 0);
		layerBg.setWidth(ratioW);
		layerBg.setHeight(ratioH);

		Texture howToPanelTex = new Texture(Gdx.files.internal("data/HowToPanel.jpg"));
		disposable.add(howToPanelTex);

		final Image howToPanelImg = new Image(howToPanelTex);
		howToPanelImg.setWidth(220);
		howToPanelImg.setHeight(615);
		howToPanelImg.setPosition(13, 13);

		// Positions are captured as ints before the slide starts, so Close can return the panel to
		// x 13.
		final int howToPanelOrigPos = (int) (howToPanelImg.getX());
		final int howToPaneltoPosition = (int) (howToPanelOrigPos - howToPanelImg.getWidth());

		MoveToAction action = new MoveToAction();
		action.setPosition(howToPaneltoPosition, howToPanelImg.getY());
		action.setDuration(1f);
		// The action only runs once the panel is on the stage, which happens at the end of this
		// method.
		howToPanelImg.addAction(action);

		// Creo il bottone per cambiare lingua

		/* Pulsante ITALIAN e ENGLISH buttons */
		TextureAtlas howToButtonsAtlas = new TextureAtlas("data/howToButtons.pack");
		disposable.add(howToButtonsAtlas);
		final Skin howToButtonsSkin = new Skin();
		disposable.add(howToButtonsSkin);
		howToButtonsSkin.addRegions(howToButtonsAtlas);

		TextButtonStyle italianButtonsStyle = new TextButtonStyle();
		italianButtonsStyle.up = howToButtonsSkin.getDrawable("itaFlag");
		italianButtonsStyle.down = howToButtonsSkin.getDrawable("itaFlagDown");
		italianButtonsStyle.font = font;

		final TextButton italianButton = new TextButton("", italianButtonsStyle);
		italianButton.setPosition(70, 500f);
		italianButton.setWidth(99);
		italianButton.setHeight(99);
		italianButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Opens the Italian page in the platform browser through Gdx.net; the English
				// button does the same for the English page.
				Gdx.net.openURI("http://howto.example/iscopone/Home.html");
			}
		});

		TextButtonStyle englishButtonsStyle = new TextButtonStyle();
		englishButtonsStyle.up = howToButtonsSkin.getDrawable("engFlag");
		englishButtonsStyle.down = howToButtonsSkin.getDrawable("engFlagDown");
		englishButtonsStyle.font = font;

		final TextButton englishButton = new TextButton("", englishButtonsStyle);
		englishButton.setPosition(70, 275f);
		englishButton.setWidth(99);
		englishButton.setHeight(99);
		englishButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				Gdx.net.openURI("http://howto.example/iscopone/Iscopone_english/Home.html");
			}
		});

		/* Pulsante CLOSE */

		TextButtonStyle closeButtonsStyle = new TextButtonStyle();
		closeButtonsStyle.up = howToButtonsSkin.getDrawable("close");
		closeButtonsStyle.down = howToButtonsSkin.getDrawable("closeDown");
		closeButtonsStyle.font = font;

		final TextButton closeButton = new TextButton("", closeButtonsStyle);
		closeButton.setPosition(70, 50f);
		closeButton.setWidth(108);
		closeButton.setHeight(97);
		closeButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				MoveToAction action = new MoveToAction();
				// Close first slides the panel back over the buttons to its original x.
				action.setPosition(howToPanelOrigPos, howToPanelImg.getY());
				action.setDuration(1f);

				// Runs after the move in the sequence, so the overlay stays until the panel has
				// slid back; returning true ends the action after one call.
				Action removeHowToMenu = new Action() {
					@Override
					public boolean act(float delta) {
						layerBg.remove();
						italianButton.remove();
						englishButton.remove();
						howToPanelImg.remove();
						closeButton.remove();
						return true;
					}
				};

				SequenceAction closeHowToMenu = new SequenceAction();
				closeHowToMenu.addAction(action);
				closeHowToMenu.addAction(removeHowToMenu);

				// The sequence is attached to the panel, which the last step itself removes.
				howToPanelImg.addAction(closeHowToMenu);
			}
		});

		// The add order sets the draw order: backdrop, buttons, then the panel on top.
		stage.addActor(layerBg);
		stage.addActor(italianButton);
		stage.addActor(englishButton);
		stage.addActor(closeButton);
		stage.addActor(howToPanelImg);

	}

	@Override
	public void show() {
	}

	/**
	 * The neon timer starts at 4.0, so the first flicker window opens 2.1 seconds after the menu
	 * appears.
	 */
	float animCounter = 4.0f;
	float adsTimer = 0.0f;
	int test = 0;

	@Override
	public void render(float delta) {
		// disableAds() is called on each frame from 0.8 to 1.0 seconds of each one-second cycle;
		// at 60 frames per second that is about 12 calls per second.
		adsTimer += delta;
		if (adsTimer > 0.8f) {
			actionResolver.disableAds();
		}
		if (adsTimer >= 1.0f) {
			adsTimer = 0.0f;
		}

		Gdx.gl.glClearColor(0.09f, 0.28f, 0.2f, 1);
		Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT);

		animCounter += delta;
		// From 6.1 to 10.0 the neon alpha gets a new value each frame; nextInt() % 6 keeps the
		// sign of nextInt(), so the value passed ranges from -1 to 9. From 10.0 to 11.0 the last
		// value holds.
		if (animCounter >= 6.1f && animCounter <= 10.0f) {
			Random generator = new Random();
			neonBg.setColor(neonBg.getColor().r, neonBg.getColor().g, neonBg.getColor().b,
					generator.nextInt() % 6 + 4);
		} else if (animCounter >= 11.0f) {
			// At 11.0 alpha returns to 1 and the counter restarts at 0.3, so the next window opens
			// 5.8 seconds later.
			neonBg.setColor(neonBg.getColor().r, neonBg.getColor().g, neonBg.getColor().b, 1f);
			animCounter = 0.3f;
		}

		// Polled every frame; within this class RefreshAvatar is only written false, and this
		// block writes false again at the end so it runs once per change.
		if (gamePrefs.getBoolean("RefreshAvatar") == true) {
			// Bisogna uccidere tutte le texture precedenti e crearne di nuove

			System.out.println("ppaatthh: " + avatarPath);

			if (photoAvatarTexture != null)
				photoAvatarTexture.dispose();

			// Only an existing file at avatarPath replaces the preview; otherwise the flag is
			// simply cleared.
			if (Gdx.files.absolute(avatarPath).exists()) {
				photoAvatarTexture = new Texture(Gdx.files.absolute(avatarPath));
				// The new texture joins disposable so clean() frees it.
				disposable.add(photoAvatarTexture);
				if (photoAvatarImg != null)
					photoAvatarImg.remove();
				photoAvatarImg = new Image(photoAvatarTexture);
				photoAvatarImg.setWidth(350);
				photoAvatarImg.setHeight(350);
				photoAvatarImg.setPosition(150, (ratioH / 2) - (photoAvatarImg.getHeight() / 2));
				stage.addActor(photoAvatarImg);

				/* Create Done button */
				final Skin createAvatarDoneSkin = new Skin();
				disposable.add(createAvatarDoneSkin);
				// Uses createAvatarButtonsAtlas from createAvatarFromPhoto(), which must have run
				// before this point.
				createAvatarDoneSkin.addRegions(createAvatarButtonsAtlas);

				TextButtonStyle createAvatarDoneButtonStyle = new TextButtonStyle();
				createAvatarDoneButtonStyle.up = createAvatarDoneSkin.getDrawable("done");
				createAvatarDoneButtonStyle.down = createAvatarDoneSkin.getDrawable("doneDown");
				createAvatarDoneButtonStyle.font = font;

				// Overwrites the field that the from-photo Back handler removes.
				createAvatarDoneButton = new TextButton("", createAvatarDoneButtonStyle);
				createAvatarDoneButton.setWidth(137);
				createAvatarDoneButton.setHeight(68);
				createAvatarDoneButton.setPosition(750, (ratioH / 2) - 200);
				createAvatarDoneButton.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						// Salvo il nuovo avatar: sposto l'immagine scelta
						// nel local storage
						if (Gdx.files.absolute(avatarPath).exists() == true) {
							// Moves the picked file to local data/PlayerAvatar.jpg, the path
							// updateAvatarBox() checks first.
							Gdx.files.absolute(avatarPath).moveTo(Gdx.files.local("data/PlayerAvatar.jpg"));
							Gdx.files.absolute(avatarPath).delete();
						}

						if (gamePrefs.getString("Language").equals("ITA")) {
							actionResolver.showToast("Avatar salvato con successo");
						} else {
							actionResolver.showToast("Avatar saved successfully");
						}
					}
				});

				stage.addActor(createAvatarDoneButton);
			}
			gamePrefs.putBoolean("RefreshAvatar", false);
			gamePrefs.flush();
		}

		// Checked after the avatar block and before drawing, so a first start leaves on the first
		// frame without drawing the menu; setScreen triggers hide() and clean().
		if (isFirstStart == true) {
			game.setScreen(new FirstStartScreen(game, actionResolver));
			return;
		}

		// Actions such as the slides and the how-to close sequence advance here, before the frame
		// is drawn.
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true recentres the camera so the virtual stage stays aligned after a size change.
		stage.getViewport().update(width, height, true);
	}

	/**
	 * Empties the stage, disposes each non-null entry in disposable and clears the list, stops and
	 * disposes both audio streams, then disposes the current screen. Game.setScreen calls hide()
	 * on the outgoing screen before replacing it, so getScreen() here still returns this menu.
	 */
	void clean() {
		System.out.println("Cleaning");

		Array<Actor> stageActors = stage.getActors();
		for (int k = 0; k < stageActors.size; k++) {
			stageActors.get(k).remove();
		}
		// stage.clear() empties the stage root after the removal loop.
		stage.clear();

		// Distruggo tutti gli oggetti
		for (Iterator<Disposable> disposableItemsIterator = disposable.iterator(); disposableItemsIterator.hasNext();) {
			Disposable tmpDisp = disposableItemsIterator.next();
			// Null entries, such as the photoAvatarTexture appended while still unset, are
			// skipped.
			if (tmpDisp != null) {
				tmpDisp.dispose();
			}
		}

		// Svuoto la lista
		disposable.clear();

		// Distruggo musica
		this.menuMusic.stop();
		// The audio streams are not in disposable, so they are stopped and disposed separately
		// here.
		this.menuMusic.dispose();

		// Distruggo sfx
		this.menuSfx.stop();
		this.menuSfx.dispose();

		// Altro cleanup
		game.getScreen().dispose();
	}

	@Override
	public void hide() {
		// hide() is the only caller of clean() in this class; System.gc() afterwards only requests
		// a collection.
		Gdx.app.debug("iScopone", "Nascondo MainMenu");

		clean();
		System.gc();
	}

}
