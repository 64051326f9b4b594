/*
 * Runs single-player matches of a four-seat card game on a libGDX stage, where the human and the
 * CPU at cpuTurn[1] play against the CPUs at cpuTurn[0] and cpuTurn[2]. Cards are ids 0..39 with
 * face value id % 10 + 1, kept in per-seat and team lists and drawn through the shared cardsImages
 * array. resetSpGame builds the stage and deals. render then advances the seats, waits for the
 * human's tap or schedules a move chosen by AI on a Timer, and resolves each play with checkForced
 * and, failing that, checkPossible. After forty plays endMatchMenu scores the team piles page by
 * page and settles chips in the preferences.
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.AI;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class SpGame extends iScoponeScreen{	
	
	/**
	 * Resources registered here are disposed together by clean(): textures, skins, the arrow atlas
	 * and the stage itself. Fonts, the two button atlases, the music and the sound effects are not
	 * registered, so hide() releases them by hand.
	 */
	List<Disposable> disposable = new ArrayList<Disposable>();

	Stage stage;
	Music stageMusic;
	Image background,bar;
	Texture cpuAnimSheet;
	Animation<TextureRegion> cpuAnimation;
	TextureRegion[] cpuAnimFrames;
	float cpuAnimTime = 0;
	
	
	/**
	 * One preferences object holds both settings (CardType, BoardType, MusicNum, MusicVol, SfxVol,
	 * PlayerNick, AdsSettings) and progress (Chips, PartiteVinte, PartiteGiocate, LastMD5). Every
	 * read and write in this class goes through it, and writes are flushed right away.
	 */
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	Image[] cpuBG = new Image[3];
	Image[] cpuBGAnim = new Image[3];
	Image[] cpuAvatar = new Image[3];
	Image cpuHighlight;
	/**
	 * One Image per card id, indexed by the id itself and reused across hands and matches. Once an
	 * Image exists, initCards swaps its texture instead of creating a new actor, so listeners and
	 * stage membership carry over.
	 */
	Image[] cardsImages = new Image[40];
	/**
	 * Card ids in the human's hand, kept ordered by face value by sortPlayerCards. A card's
	 * display slot is its index in this list.
	 */
	List <Integer> playerCards = new ArrayList<Integer>();
	/**
	 * Card ids face up on the table, in the order they were played. While a play is being
	 * resolved, the last element is the card just played, and checkForced, checkPossible and
	 * getTableCardsSum all rely on that.
	 */
	List<Integer> tableCards = new ArrayList<Integer>();
	/**
	 * Hands of the CPUs at cpuTurn[0], cpuTurn[1] and cpuTurn[2], ten cards each. Their Images are
	 * not on stage until the card is played.
	 */
	List<Integer> cpu1Cards = new ArrayList<Integer>();
	List<Integer> cpu2Cards = new ArrayList<Integer>();
	List<Integer> cpu3Cards = new ArrayList<Integer>();
	List<Integer> forcedMoves = new ArrayList<Integer>();
	List<Integer> possibleMoves = new ArrayList<Integer>();
	/**
	 * Table card ids the human has tapped to choose a multi-card capture. clearSelectedTableCards
	 * empties it and restores the normal textures at the start of every new turn.
	 */
	List<Integer> selectedTableCards = new ArrayList<Integer>();
	List<Integer> deck = new ArrayList<Integer>();
	
	/**
	 * Captured card ids of the human's team, the player plus cpuTurn[1]. End scoring counts cards,
	 * denari, settebello and settanta from this list.
	 */
	List<Integer> presePlayerCpu = new ArrayList<Integer>();
	/**
	 * Captured card ids of the other team, the CPUs at cpuTurn[0] and cpuTurn[2].
	 */
	List<Integer> preseCpuCpu = new ArrayList<Integer>();
	/**
	 * Gets one entry per scopa made by the human's team: the id of the capturing card. Only the
	 * list size counts toward points.
	 */
	List<Integer> scopePlayerCpu = new ArrayList<Integer>();
	List<Integer> scopeCpuCpu = new ArrayList<Integer>();
	/**
	 * Card ids picked by calcolaSettanta for display, one per suit in suit order. A negative entry
	 * marks a suit with no captured card.
	 */
	List<Integer> settantaTeam1 = new ArrayList<Integer>();
	List<Integer> settantaTeam2 = new ArrayList<Integer>();
	
	/**
	 * Play history per seat, in play order. runTurn passes shifted copies of these to the AI, and
	 * a rejected human play removes its last entry again.
	 */
	List<Integer> giocatePlayer = new ArrayList<Integer>();
	List<Integer> giocateCpu0 = new ArrayList<Integer>();
	List<Integer> giocateCpu1 = new ArrayList<Integer>();
	List<Integer> giocateCpu2 = new ArrayList<Integer>();
	
	
	/**
	 * Sound effects loaded once per screen instance. They are not in the disposable list, so they
	 * survive clean() across replays and are released only in hide().
	 */
	Music ioButtoIlCavalloSFX = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/iobuttoilcavallo.mp3"));
	Music cardMove = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/cardmove.mp3"));
	Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
	Music abbiamoVinto = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/abbiamovinto.mp3"));
	Music scopa = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/scopa.mp3"));
	Music perso = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/machestaiaconta.mp3"));

	Label[] cpuName = new Label[3];
	
	TextureAtlas buttonsAtlas = new TextureAtlas("data/InGameMenu.pack");
	Skin buttonsSkin = new Skin();
	
	Image inGameMenuBG,boardImage,cardImage,playerHighlight = new Image(),dealer;
	TextButton inGameMenuBtn;
	TextButton okBtn, cancBtn, optionsBtn, exitBtn, cancelBtn, arrowDxCardButton, arrowSxCardButton, arrowDxBoardButton, arrowSxBoardButton, yesBtn, noBtn;
	Slider musicVol, sfxVol;

	/**
	 * Captured card counts per team, filled on end-menu page 0. lastCpuTurn records the seat the
	 * CPU highlight was built for, which lets highlightCurrentPlayer tell when that highlight is
	 * stale.
	 */
	int playerCpuScoreCards = 0, cpuCpuScoreCards = 0, lastCpuTurn;
	/**
	 * Pulsing alpha shared by the player and CPU highlights. It moves 0.015 per frame between 0
	 * and 1, turning around at either end.
	 */
	float alphaHighlight = 0;
	/**
	 * Flags of the turn state machine read by render. nextTurn asks render to move on to the next
	 * seat, checkTurn asks it to resolve the card just played, firstTurn keeps the opening step
	 * from moving the seat, and isInGameMenu makes render build or re-raise the in-game menu.
	 */
	boolean alphaGoingDown = false, firstTurn = true, nextTurn = true, checkTurn = false, isMatchEnded = false, isInGameMenu = false;
	/**
	 * Working picks of the options menu arrows. They reach the preferences only when OK is
	 * pressed.
	 */
	int currentCard = gamePrefs.getInteger("CardType");
	int currentBoard = gamePrefs.getInteger("BoardType");
	
	/**
	 * File-name suffix of the current card style, set by initCards. A selected table card uses the
	 * same name with "h" added after the suffix.
	 */
	String cardSuffix = "";
	AI ai = new AI();
	
	/**
	 * turni counts the plays resolved in this hand, and forty ends it. turn is the seat (0..3) now
	 * moving, while playerTurn and cpuTurn[k] are the seats of the human and of each CPU.
	 */
	int turni = 0, playerTurn = 0, turn = 0;
	int[] cpuTurn = new int[3];
	
	TextureAtlas endMatchMenuButtonsAtlas = new TextureAtlas("data/EndMatchMenuButtons.pack");
	Skin endMatchMenuButtonsSkin = new Skin();
	
	Image endMatchMenuBG;
	TextButton endMatchMenuNextBtn;
	Label endMatchMenuPlayerCpuLabel, endMatchMenuCpuCpuLabel;
	Label endMatchMenuCurrentPointCheck;
	Label endMatchMenuPlayerCpuScopeLabel, endMatchMenuPlayerCpuCarteLabel, endMatchMenuPlayerCpuDenariLabel, endMatchMenuPlayerCpuSettantaLabel, 
			endMatchMenuPlayerCpuSettebelloLabel, endMatchMenuPlayerCpuParzialeLabel, endMatchMenuPlayerCpuTotaleLabel;
	Label endMatchMenuCpuCpuScopeLabel, endMatchMenuCpuCpuCarteLabel, endMatchMenuCpuCpuDenariLabel, endMatchMenuCpuCpuSettantaLabel,
			endMatchMenuCpuCpuSettebelloLabel, endMatchMenuCpuCpuParzialeLabel, endMatchMenuCpuCpuTotaleLabel;
	
	/**
	 * End-screen page, advanced by the Next button: 0 is captured cards, 1 is settanta, 2 is
	 * denari, 3 is the summary.
	 */
	int endMatchMenuPag = 0;
	/**
	 * Seat of the last capture. When the hand ends, the cards left on the table go to that seat's
	 * team. The default is seat 0 if nobody captured anything.
	 */
	int ultimaPresa = 0;
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);
	BitmapFont fontCpu = new BitmapFont(Gdx.files.internal("data/Courier.fnt"), false);
	/**
	 * Once-per-page guards for endMatchMenu, which timers may call many times. playerHaveToPlay is
	 * true while the human still owes a card this turn.
	 */
	boolean isInMatchEndedMenu = false,isEndMatchCardsDisplayed = false,playerHaveToPlay = false, isEndMatchSettantaDisplayed = false,
			isEndMatchDenariDisplayed = false, isEndMatchRiepilogoDisplayed = false;
	/**
	 * Per-team scoring: settanta totals, settebello and denari counts, match points of this hand
	 * (finalMatchPoints*), points carried from earlier hands (parziale*) and their sum (totale*).
	 */
	int settantaTeamPlayerCpuVal = 0, settantaTeamCpuCpuVal = 0, settebelloPlayerCpu = 0, settebelloCpuCpu = 0, carteOroPlayerCpu = 0, carteOroCpuCpu = 0, finalMatchPointsPlayerCpu = 0, finalMatchPointsCpuCpu = 0, parzialePlayerCpu, parzialeCpuCpu, totalePlayerCpu=0, totaleCpuCpu=0;

	/**
	 * cardsTexChanged records that a new card style was picked in the options menu. isLastTurn is
	 * set during the fortieth play so the last-scopa rule can apply.
	 */
	boolean cardsTexChanged = false, isLastTurn = false; 
	boolean firstMatch = true, isEndMatchMenuStarted = false;
	/**
	 * Index in playerCards of the card just played, used to put a rejected card back into the same
	 * slot.
	 */
	int lastPlayedCardPos = 0;
	/**
	 * Set by checkPossible after a CPU completes a multiple-choice capture. It is what lets render
	 * accept return code 2 as a finished play.
	 */
	boolean CheckIsOk = false;
	/**
	 * True until the first card lands on the table. It makes the opening deal glide into the hand
	 * over 0.8 s; later moves take 0.2 s.
	 */
	boolean isFirstPlayerTurn;
	
	ActionResolver actionResolver;
	/**
	 * playerBet is the chip stake. currentType 0 decides the match in one hand, while 1 plays
	 * hands until a team reaches 21. With isLastScopa false, a scopa on the last play is not
	 * scored.
	 */
	int playerBet, currentType;
	boolean isLastScopa;
	int gameSpeed;
	
	/**
	 * Stores the match options and starts the first hand. gameSpeed is the delay in seconds before
	 * each CPU move and before the end menu opens: for example, a gameSpeedVal of 6 gives 8 - 6 =
	 * 2 seconds.
	 */
	public SpGame(Game game, ActionResolver actionResolver, int playerBet, int currentType, boolean isLastScopa, int gameSpeedVal) {
		
		super(game);
		
		this.actionResolver = actionResolver;
		this.playerBet = playerBet;
		this.currentType = currentType;
		this.isLastScopa = isLastScopa;
		gameSpeed = 8-gameSpeedVal;
		
		resetSpGame();
		
	}
	
	/**
	 * Prepares a fresh hand. It makes a new stage the input processor, clears all per-hand lists
	 * and scoring fields, then builds the stage, CPU animation, music, card images, deck and deal
	 * in that order. initCards must run before the deal, because dealing positions existing card
	 * Images, and the deal must run before the first display. Carried points (parziale*) are left
	 * untouched, and the seats are only drawn on the first match.
	 */
	void resetSpGame(){
		
		actionResolver.disableAds();
		
		// Each hand replaces the stage. Before a replay or continue, clean() has already disposed
		// the old stage through the disposable list.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		disposable.add(stage);
		stage.clear();
		buttonsSkin.addRegions(buttonsAtlas);
		disposable.add(buttonsSkin);
		endMatchMenuButtonsSkin.addRegions(endMatchMenuButtonsAtlas);
		disposable.add(endMatchMenuButtonsSkin);
		
		Gdx.input.setInputProcessor(stage);
		
		cpuAnimTime = 0;
	
		// Nulling the CPU panels forces createStage to rebuild them on the new stage.
		for(int k=0;k<3;k++){
			cpuBG[k] = null;
			cpuBGAnim[k] = null;
			cpuAvatar[k] = null;
		}
		
		playerCards.clear();
		tableCards.clear();
		cpu1Cards.clear();
		cpu2Cards.clear();
		cpu3Cards.clear();
		
		forcedMoves.clear();
		possibleMoves.clear();
		selectedTableCards.clear();
		deck.clear();
		settantaTeam1.clear();
		settantaTeam2.clear();
		presePlayerCpu.clear();
		preseCpuCpu.clear();
		scopePlayerCpu.clear();
		scopeCpuCpu.clear();
		playerCpuScoreCards = 0;
		cpuCpuScoreCards = 0;
		
		giocatePlayer.clear();
		giocateCpu0.clear();
		giocateCpu1.clear();
		giocateCpu2.clear();
		
		lastCpuTurn = 0;
		lastPlayedCardPos = 0;
		
		alphaHighlight = 0;
		alphaGoingDown = false;
		firstTurn = true;
		cardSuffix = "";
		nextTurn = true;
		checkTurn = false;
		turni = 0;
		isMatchEnded = false;
		isLastTurn = false;
		isInGameMenu = false;
		
		currentCard = gamePrefs.getInteger("CardType");
		currentBoard = gamePrefs.getInteger("BoardType");
		
		turn = 0;
		
		isEndMatchMenuStarted = false;
		endMatchMenuPag = 0;
		ultimaPresa = 0;
		isInMatchEndedMenu = false;
		isEndMatchCardsDisplayed = false;
		playerHaveToPlay = false;
		isEndMatchSettantaDisplayed = false;
		isEndMatchDenariDisplayed = false;
		isEndMatchRiepilogoDisplayed = false;
		settantaTeamPlayerCpuVal = 0;
		settantaTeamCpuCpuVal = 0;
		settebelloPlayerCpu = 0; 
		settebelloCpuCpu = 0; 
		carteOroPlayerCpu = 0; 
		carteOroCpuCpu = 0; 
		finalMatchPointsPlayerCpu = 0; 
		finalMatchPointsCpuCpu = 0;
		totalePlayerCpu=0;
		totaleCpuCpu=0;
		
		if(endMatchMenuBG!=null){
			endMatchMenuBG.remove();
		}
		
		isFirstPlayerTurn = true;
				
		// Seats are drawn at random only for the first match. Each CPU k sits k+1 seats after the
		// player, modulo 4: playerTurn 2 gives cpuTurn {3, 0, 1}. Because render moves turn
		// downward, the play order after the human is cpuTurn[2], then cpuTurn[1], then
		// cpuTurn[0].
		if(firstMatch){
			playerTurn = new Random().nextInt(4);
			int tmp = playerTurn;
			for(int k=0;k<3;k++){
				tmp++;
				if(tmp > 3){
					tmp = 0;
				}
				cpuTurn[k] = tmp;
			}
			firstMatch = false;
		}
		
		firstTurn = true;
		
		System.out.println("PlayerTurn="+playerTurn+" cpu1Turn="+cpuTurn[0]+" cpu2Turn="+cpuTurn[1]+" cpu3Turn="+cpuTurn[2]);

		createStage();
		
		createCpuAnimation();
		
		// The MusicNum preference picks the track file by number.
		initMusic("data/music/"+gamePrefs.getInteger("MusicNum") +".mp3");
	
		initCards();
		
		initDeck();
		
		initPlayerAndCpusCards();
		
		updatePlayerCardsDisplay();
	}
	
	/**
	 * Adds the table background, the top bar, three CPU panels with animated frames, avatars and
	 * name labels, the dealer marker and the in-game menu button. cpuBGAnim and cpuAvatar are
	 * positioned relative to their panel, so the panel loop must run first.
	 */
	void createStage(){
		
		LabelStyle cpuNameLabelStyle = new LabelStyle();
		cpuNameLabelStyle.font = fontCpu;
		
		// The background is reused while it is still on the stage. After clean() it has no stage,
		// so it is rebuilt with the current BoardType.
		if(background==null || background.getStage()==null){
			Texture backgroundTex = new Texture(Gdx.files.internal("data/boards/"+gamePrefs.getInteger("BoardType")+".jpg"));
			disposable.add(backgroundTex);
			background = new Image(backgroundTex);
			background.setWidth(ratioW);
			background.setHeight(ratioH);
			background.setPosition(0,0);
			background.toBack();
			stage.addActor(background);
		}
		
		Texture barTex = new Texture(Gdx.files.internal("data/GameSPBar.png"));
		disposable.add(barTex);
		bar = new Image(barTex);
		bar.setWidth(ratioW);
		bar.setHeight(60);
		bar.setPosition(0, ratioH-60);
		stage.addActor(bar);
		
		Texture cpuBGTexture = new Texture(Gdx.files.internal("data/otherPlayerBG.png"));
		disposable.add(cpuBGTexture);
		Texture cpuAvatarTexture = new Texture(Gdx.files.internal("data/avatarCPU.png"));
		disposable.add(cpuAvatarTexture);
		
		for(int k=0;k<3;k++){
			if(cpuBG[k]==null || cpuBG[k].getStage()==null){
				cpuBG[k] = new Image(cpuBGTexture);
				cpuBG[k].setWidth(115);
				cpuBG[k].setHeight(100);
				// Panel 0 sits on the left, panel 1 at top centre and panel 2 on the right. These
				// match the screen edges from which runTurn starts each CPU's played card.
				if(k==0){
					cpuBG[k].setPosition(40,400);
				}else if(k==1){
					cpuBG[k].setPosition((ratioW/2)-75,475);
				}else if(k==2){
					cpuBG[2].setPosition(980,400);
				}
				stage.addActor(cpuBG[k]);
			}
		}
		
		cpuBGAnim[0] = new Image(cpuBGTexture);
		cpuBGAnim[0].setWidth(85);
		cpuBGAnim[0].setHeight(75);
		cpuBGAnim[0].setPosition(cpuBG[0].getX(), cpuBG[0].getY());
		cpuBGAnim[0].setPosition(cpuBGAnim[0].getX()+15, cpuBGAnim[0].getY()+13);
		stage.addActor(cpuBGAnim[0]);
		
		cpuBGAnim[1] = new Image(cpuBGTexture);
		cpuBGAnim[2] = new Image(cpuBGTexture);
		cpuAvatar[0] = new Image(cpuAvatarTexture);
		cpuAvatar[1] = new Image(cpuAvatarTexture);
		cpuAvatar[2] = new Image(cpuAvatarTexture);
		
		cpuBGAnim[1].setWidth(85);
		cpuBGAnim[1].setHeight(75);
		cpuBGAnim[1].setPosition(cpuBG[1].getX(), cpuBG[1].getY());
		cpuBGAnim[1].setPosition(cpuBGAnim[1].getX()+15, cpuBGAnim[1].getY()+13);
		stage.addActor(cpuBGAnim[1]);
		
		cpuBGAnim[2].setWidth(85);
		cpuBGAnim[2].setHeight(75);
		cpuBGAnim[2].setPosition(cpuBG[2].getX(), cpuBG[2].getY());
		cpuBGAnim[2].setPosition(cpuBGAnim[2].getX()+15, cpuBGAnim[2].getY()+13);
		stage.addActor(cpuBGAnim[2]);
		
		for(int k=0;k<3;k++){
			cpuAvatar[k].setWidth(48);
			cpuAvatar[k].setHeight(48);
			cpuAvatar[k].setPosition(cpuBG[k].getX(), cpuBG[k].getY());
			cpuAvatar[k].setPosition(cpuAvatar[k].getX()+20,cpuAvatar[k].getY()+40);
			stage.addActor(cpuAvatar[k]);
			cpuName[k] = new Label("CPU", cpuNameLabelStyle);
			cpuName[k].sizeBy(1, 1);
			cpuName[k].setPosition(cpuAvatar[k].getX()-5, cpuAvatar[k].getY()-30);
			stage.addActor(cpuName[k]);
			// The dealer marker goes on the CPU holding seat 0, which plays first because turn
			// starts at 0. When the human holds seat 0, no marker is drawn.
			if(cpuTurn[k]==0){
				Texture dealerTex = new Texture(Gdx.files.internal("data/dealer.png"));
				disposable.add(dealerTex);
				dealer = new Image(dealerTex);
				dealer.setWidth(50);
				dealer.setHeight(50);
				if(k==0){
					dealer.setPosition(cpuAvatar[k].getX()+15, cpuAvatar[k].getY()+50);
				}else if(k==1){
					dealer.setPosition(cpuAvatar[k].getX()+15, cpuAvatar[k].getY()-85);
				}else if(k==2){
					dealer.setPosition(cpuAvatar[k].getX()+15, cpuAvatar[k].getY()+50);
				}
				stage.addActor(dealer);
			}

		}
		
		TextButtonStyle inGameMenuStyle = new TextButtonStyle();
		inGameMenuStyle.up = buttonsSkin.getDrawable("Menu");
		inGameMenuStyle.down = buttonsSkin.getDrawable("MenuDown");
		inGameMenuStyle.font = font;
		inGameMenuBtn = new TextButton("", inGameMenuStyle);
		
		inGameMenuBtn.setWidth(79);
		inGameMenuBtn.setHeight(62);
		inGameMenuBtn.setPosition(1050, ratioH-65);
		// Only sets the flag. render sees it and calls inGameMenu, which builds the menu on the
		// first call and re-raises it on later calls.
		inGameMenuBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if(!isInGameMenu){
					isInGameMenu = true;
				}
			}
		});
		stage.addActor(inGameMenuBtn);
	}
	
	/**
	 * Cuts the sheet into five equal columns of one row and plays them at 0.075 s per frame, a
	 * 0.375 s loop. The frame array is allocated once and refilled on later hands.
	 */
	void createCpuAnimation(){
		
		cpuAnimSheet = new Texture(Gdx.files.internal("data/MatrixCPU.png"));
		disposable.add(cpuAnimSheet);
		TextureRegion[][] tmp = TextureRegion.split(cpuAnimSheet, cpuAnimSheet.getWidth()/5, cpuAnimSheet.getHeight());
	    int index = 0;
	    if(cpuAnimFrames==null){
	    	cpuAnimFrames = new TextureRegion[5];
	    }
	    for(int i=0;i<1;i++){
			for(int j=0;j<5;j++){
				cpuAnimFrames[index++] = tmp[i][j];
			}
		}
	    cpuAnimation = new Animation<TextureRegion>(0.075f, cpuAnimFrames);
	}
	
	/**
	 * Disposes any previous track, then plays the given file looping at the saved music volume.
	 */
	void initMusic(String musicString){
		if(stageMusic != null){
			stageMusic.dispose();
		}
		stageMusic = Gdx.audio.newMusic(Gdx.files.internal(musicString));
		stageMusic.play();
		stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
		stageMusic.setLooping(true);
	}
	
	/**
	 * Loads the face textures of all 40 ids in the current card style. Style 0 and any unknown
	 * stored value use no suffix, while styles 1..5 add a short code. File names are id+1, so id 0
	 * loads "1" plus the suffix. An existing Image loses its actions and gets scale 1, alpha 1,
	 * the base 80x125 size and a centred position, which undoes everything the hand and the end
	 * menu did to it.
	 */
	void initCards(){
		
		cardSuffix = "";
		
		int currentCardType = gamePrefs.getInteger("CardType");
		
		switch(currentCardType){
			case 0:
				cardSuffix = "";
				break;
			case 1:
				cardSuffix = "f";
				break;
			case 2:
				cardSuffix = "n";
				break;
			case 3:
				cardSuffix = "p";
				break;
			case 4:
				cardSuffix = "tr";
				break;
			case 5:
				cardSuffix = "b";
				break;
			default: break;
		}
		for(int k=0;k<40;k++){
			
			
			if(cardsImages[k]==null){
				Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/"+(k+1)+cardSuffix+".png"));
				disposable.add(cardsImageTex);
				cardsImages[k] = new Image(cardsImageTex);
				cardsImages[k].setWidth(80);
				cardsImages[k].setHeight(125);
			}else{
				cardsImages[k].clearActions();
				Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/"+(k+1)+cardSuffix+".png"));
				disposable.add(cardsImageTex);
				cardsImages[k].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));
				cardsImages[k].setWidth(80);
				cardsImages[k].setHeight(125);
				cardsImages[k].setScale(1);
				cardsImages[k].setColor(cardsImages[k].getColor().r, cardsImages[k].getColor().g, cardsImages[k].getColor().b, 1);
				cardsImages[k].setPosition((ratioW/2)-(cardsImages[k].getWidth()/2), (ratioH/2)-(cardsImages[k].getHeight()/2));
			}
		}
	}
	
	void initDeck(){
		for(int k=0;k<40;k++){
			deck.add(k);
		}
	}
	
	/**
	 * Deals ten random cards to each seat by drawing a random index from what is left of the deck,
	 * so the 40-card deck is empty afterwards. The human's cards are parked at screen centre so
	 * their first move animates them into the hand. CPU cards stay off stage until they are
	 * played.
	 */
	void initPlayerAndCpusCards(){
		Random random = new Random();
		for(int k=0; k<10; k++){
			int rnd = random.nextInt(deck.size());
			playerCards.add(deck.get(rnd));
			deck.remove(rnd);
		}
		for(int k=0; k<10; k++){
			int rnd = random.nextInt(deck.size());
			cpu1Cards.add(deck.get(rnd));
			deck.remove(rnd);
		}
		for(int k=0; k<10; k++){
			int rnd = random.nextInt(deck.size());
			cpu2Cards.add(deck.get(rnd));
			deck.remove(rnd);
		}
		for(int k=0; k<10; k++){
			int rnd = random.nextInt(deck.size());
			cpu3Cards.add(deck.get(rnd));
			deck.remove(rnd);
		}
		sortPlayerCards();
		
		for (Integer coord : playerCards) {
			cardsImages[coord].setPosition(ratioW/2, ratioH/2);
		}
		
		System.out.println("CPU 1 cards:"+cpu1Cards);
		System.out.println("CPU 2 cards:"+cpu2Cards);
		System.out.println("CPU 3 cards:"+cpu3Cards);
	}
	
	/**
	 * Orders the hand by face value only, ignoring suit. For each slot j it swaps in any later
	 * card with a smaller value and keeps val in step, so slot j ends with the smallest value
	 * left. Example: ids 15, 2, 30 have values 6, 3, 1. Slot 0 swaps in 2 and then 30, giving 30,
	 * 15, 2, and slot 1 then swaps to give 30, 2, 15.
	 */
	void sortPlayerCards(){
		for(int j=0;j<(playerCards.size()-1);j++){
			// Face value: (id+1)%10 is 0 only for the tenth card of a suit, which is mapped back
			// to 10, so the result is id%10+1.
			int val = (playerCards.get(j)+1)%10;
			if(val==0){
				val = 10;
			}
			for (int k=j+1;k<playerCards.size();k++) {
				int nextVal = (playerCards.get(k)+1)%10;
				if(nextVal==0){
					nextVal = 10;
				}
				if(val>nextVal){
					Collections.swap(playerCards, k, j);
					val = nextVal;
				}
			}
		}
	}
	
	/**
	 * Lays out the hand along the bottom. It is called every frame, so each call adds a
	 * MoveToAction toward the card's current slot. Fewer cards are drawn larger and shifted right:
	 * with 10 cards ratio is 2, width 83 and slot p at x = 104 + 93p; with 4 cards ratio is 8,
	 * width 92 and x = 416 + 102p.
	 */
	void updatePlayerCardsDisplay(){

		int ratio = 12 - playerCards.size();
		int p=0;
		
		for (final Integer coord : playerCards) {

			cardsImages[coord].setWidth(80 + ratio * 1.5f);
			cardsImages[coord].setHeight(125 + ratio * 1.5f);
			
			MoveToAction movePlayerCardAction = new MoveToAction();
			movePlayerCardAction.setPosition(ratio*50+(p*(cardsImages[coord].getWidth()+ 10) + (ratio * 2)), 10);
			if(isFirstPlayerTurn){
				movePlayerCardAction.setDuration(0.8f);
			}else{
				movePlayerCardAction.setDuration(0.2f); 
			}
			
			cardsImages[coord].addAction(movePlayerCardAction);

			// The play listener is attached only when the Image is not on stage. That happens the
			// first time a card reaches the hand, or after a rejected card's Image was removed, so
			// listeners do not pile up frame after frame.
			if(cardsImages[coord].getStage()== null){
				cardsImages[coord].clearListeners();
				cardsImages[coord].addListener(new InputListener(){
					
					@Override
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {
						
						// Only the first touch pointer can play a card.
						if(pointer>0){
							return false;
						}
						return true;
					}
					
					@Override
					public void touchUp(InputEvent event, float x, float y,
							int pointer, int button) {
						 
						// Ignored outside the human's turn. The card moves from the hand to the
						// end of tableCards and into the play history, then render sees checkTurn
						// and resolves the play.
						if(turn==playerTurn){
							lastPlayedCardPos = playerCards.indexOf(coord);
							playerCards.remove(coord);
							tableCards.add(coord);
							giocatePlayer.add(coord);
							if(cardMove.isPlaying()){
								cardMove.stop();
							}
							cardMove.setVolume(gamePrefs.getFloat("SfxVol"));
							cardMove.play();
							// A face value of 9 adds a voice effect; runTurn applies the same test
							// to CPU plays.
							if((coord + 1) % 10 == 9){
								ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
								ioButtoIlCavalloSFX.play();
							}
							checkTurn = true;
						}
					}			
				});
				cardsImages[coord].toFront();
				stage.addActor(cardsImages[coord]);
			}
			// While the in-game menu is open the cards are not raised, so they stay beneath it.
			if(!isInGameMenu){
				cardsImages[coord].toFront();
			}
			p++;
		}
	}
	
	/**
	 * Lays out the table row and gives each table card a tap listener that toggles it in
	 * selectedTableCards. It is called every frame, so it replaces the listeners and retargets the
	 * moves each time. Fewer cards are drawn larger: with 4 cards ratio is 6, size 110x155, and
	 * slot p sits at x = ratioW/2 - 220 + 110p, a row centred on screen.
	 */
	void updateTableCardsDisplay(){
		
		int ratio = 10 - tableCards.size();
		
		int cardsNum = tableCards.size();
		int p=0;
		
		for (final Integer coord : tableCards) {
			
			cardsImages[coord].clearListeners();
			cardsImages[coord].addListener(new InputListener(){
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					
						return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					if(turn==playerTurn){
						System.out.println("carta selezionata");
						if(selectedTableCards.contains(coord)){
							selectedTableCards.remove(coord);
							// Deselecting reloads the plain face; selecting loads the "h" variant
							// of the same card style.
							Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/"+(coord+1)+cardSuffix+".png"));
							disposable.add(cardsImageTex);
							cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));
						}else{
							selectedTableCards.add(coord);
							Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/"+(coord+1)+cardSuffix+"h.png"));
							disposable.add(cardsImageTex);
							cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));
						}
					}
				}			
			});
			
			cardsImages[coord].setWidth(80 + ratio * 5f);
			cardsImages[coord].setHeight(125 + ratio * 5f);
			
			MoveToAction moveTableCardAction = new MoveToAction();	
			moveTableCardAction.setPosition((ratioW/2 - (cardsNum*(cardsImages[coord].getWidth()/2) )) + p*cardsImages[coord].getWidth() , (ratioH/2)-100);
			moveTableCardAction.setDuration(0.2f);
			cardsImages[coord].addAction(moveTableCardAction);
			
			if(!isInGameMenu){
				cardsImages[coord].toFront();
			}
			if(cardsImages[coord].getStage()==null){
				stage.addActor(cardsImages[coord]);
			}
			// The first card on the table ends the slow opening animation of the hand.
			if(isFirstPlayerTurn){
				isFirstPlayerTurn = false;
			}
			p++;
		}
	}

	/**
	 * Called every frame while isInGameMenu is set. If the panel is already on stage, it only
	 * pushes the panel to z-index 100 and every present control to 101, so actors added or raised
	 * since stay underneath. Otherwise it builds the main panel with the options, leave and cancel
	 * buttons.
	 */
	void inGameMenu(){
		if(inGameMenuBG!=null && inGameMenuBG.getStage()!=null){
			inGameMenuBG.setZIndex(100);
			if(optionsBtn.getStage()!=null){
				optionsBtn.setZIndex(101);
			}
			if(exitBtn.getStage()!=null){
				exitBtn.setZIndex(101);
			}
			if(cancelBtn.getStage()!=null){
				cancelBtn.setZIndex(101);
			}
			if(okBtn!=null && okBtn.getStage()!=null){
				okBtn.setZIndex(101);
			}
			if(cancBtn!=null && cancBtn.getStage()!=null){
				cancBtn.setZIndex(101);
			}
			if(musicVol!=null && musicVol.getStage()!=null){
				musicVol.setZIndex(101);
			}
			if(sfxVol!=null && sfxVol.getStage()!=null){
				sfxVol.setZIndex(101);
			}
			if(cardImage!=null && cardImage.getStage()!=null){
				cardImage.setZIndex(101);
			}
			if(boardImage!=null && boardImage.getStage()!=null){
				boardImage.setZIndex(101);
			}
			if(yesBtn!=null && yesBtn.getStage()!=null){
				yesBtn.setZIndex(101);
			}
			if(noBtn!=null && noBtn.getStage()!=null){
				noBtn.setZIndex(101);
			}
			
			if(arrowDxBoardButton!=null && arrowDxBoardButton.getStage()!=null){
				arrowDxBoardButton.setZIndex(101);
			}
			if(arrowSxBoardButton!=null && arrowSxBoardButton.getStage()!=null){
				arrowSxBoardButton.setZIndex(101);
			}
			if(arrowDxCardButton!=null && arrowDxCardButton.getStage()!=null){
				arrowDxCardButton.setZIndex(101);
			}
			if(arrowSxCardButton!=null && arrowSxCardButton.getStage()!=null){
				arrowSxCardButton.setZIndex(101);
			}
			
		}else{
			// A fresh build resets cardsTexChanged, so the toast after OK only reflects card picks
			// made during this visit.
			cardsTexChanged = false;
			Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGame.png"));
			disposable.add(inGameMenuBGTex);
			inGameMenuBG = new Image(inGameMenuBGTex);
			inGameMenuBG.setWidth(448);
			inGameMenuBG.setHeight(573);
			inGameMenuBG.setPosition(ratioW/2-224, ratioH/2-300);
			stage.addActor(inGameMenuBG);
			inGameMenuBG.setZIndex(100);
			
			//OPTIONS // OK CANC
			TextButtonStyle optionsBtnStyle = new TextButtonStyle();
			optionsBtnStyle.up = buttonsSkin.getDrawable("opzioni");
			optionsBtnStyle.down = buttonsSkin.getDrawable("opzioniDown");
			optionsBtnStyle.font = font;
			optionsBtn = new TextButton("", optionsBtnStyle);
			
			optionsBtn.setWidth(336);
			optionsBtn.setHeight(111);
			optionsBtn.setPosition(inGameMenuBG.getX()+50, 400);
			optionsBtn.addListener(new InputListener() {
		
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					
					return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y,
						int pointer, int button) {
					
					// Replaces the three main buttons with the options controls: volume sliders,
					// card style and board pickers, and OK and Cancel.
					optionsBtn.remove();
					exitBtn.remove();
					cancelBtn.remove();
					
					Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGameOptions.png"));
					disposable.add(inGameMenuBGTex);
					inGameMenuBG.setDrawable(new SpriteDrawable(new Sprite(inGameMenuBGTex)));
					
					Skin sliderSkin = new Skin();
					disposable.add(sliderSkin);
					Texture sliderBGTex = new Texture(Gdx.files.internal("data/sliderBG.png"));
					disposable.add(sliderBGTex);
					sliderSkin.add("sliderbackground", sliderBGTex);
					Texture sliderKnobTex = new Texture(Gdx.files.internal("data/sliderKnob.png"));
					disposable.add(sliderKnobTex);
					sliderSkin.add("sliderknob", sliderKnobTex);
					
					Slider.SliderStyle optionsSliderStyle = new SliderStyle();
					optionsSliderStyle.background = sliderSkin.getDrawable("sliderbackground");
					optionsSliderStyle.background.setMinWidth(200);
					optionsSliderStyle.background.setMinHeight(15);
					optionsSliderStyle.knob = sliderSkin.getDrawable("sliderknob");
					optionsSliderStyle.knob.setMinWidth(30);
					optionsSliderStyle.knob.setMinHeight(30);
					
					// Both sliders run 0..1 in steps of 0.1, and the value is saved and flushed on
					// release. Music volume is applied at once, while sound-effect volume is read
					// from the preferences each time an effect plays.
					musicVol = new Slider(0, 1, 0.1f, false, optionsSliderStyle);
					musicVol.setWidth(250);
					musicVol.setPosition(ratioW/2-125, 390);
					musicVol.setValue(gamePrefs.getFloat("MusicVol"));
					musicVol.addListener(new InputListener(){
						
						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
							gamePrefs.putFloat("MusicVol",musicVol.getValue());
							gamePrefs.flush();
							stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
						}
					});
					stage.addActor(musicVol);
					
					sfxVol = new Slider(0, 1, 0.1f, false, optionsSliderStyle);
					sfxVol.setWidth(250);
					sfxVol.setPosition(ratioW/2-125, 445);
					sfxVol.setValue(gamePrefs.getFloat("SfxVol"));
					sfxVol.addListener(new InputListener(){
						
						@Override
						public boolean touchDown(InputEvent event, float x,
								float y, int pointer, int button) {
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y,
								int pointer, int button) {
							gamePrefs.putFloat("SfxVol",sfxVol.getValue());
							gamePrefs.flush();
						}
					});
					stage.addActor(sfxVol);
					
					Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/"+gamePrefs.getInteger("CardType")+".png"));
					disposable.add(cardImageTex);
					cardImage = new Image(cardImageTex);
					cardImage.setWidth(60);
					cardImage.setHeight(103);
					cardImage.setPosition(452, 262);
					stage.addActor(cardImage);
					
					TextureAtlas arrowButtonsAtlas = new TextureAtlas("data/SPGameSettingsButtons.pack");
					disposable.add(arrowButtonsAtlas);
					Skin arrowButtonsSkin = new Skin();
					disposable.add(arrowButtonsSkin);
					arrowButtonsSkin.addRegions(arrowButtonsAtlas);
					
					TextButtonStyle arrowDxStyle = new TextButtonStyle();
					arrowDxStyle.up = arrowButtonsSkin.getDrawable("FrecciaDX");
					arrowDxStyle.down = arrowButtonsSkin.getDrawable("FrecciaDXDown");
					arrowDxStyle.font = font;
					
					TextButtonStyle arrowSxStyle = new TextButtonStyle();
					arrowSxStyle.up = arrowButtonsSkin.getDrawable("FrecciaSX");
					arrowSxStyle.down = arrowButtonsSkin.getDrawable("FrecciaSXDown");
					arrowSxStyle.font = font;
					
					arrowDxCardButton = new TextButton("", arrowDxStyle);
					
					arrowDxCardButton.setWidth(57);
					arrowDxCardButton.setHeight(50);
					arrowDxCardButton.setPosition(cardImage.getX()+45, 210);
					arrowDxCardButton.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							// Card styles cycle through 0..5, the range initCards maps to
							// suffixes. The pick stays in currentCard until OK.
							currentCard++;
							if(currentCard>5){
								currentCard = 0;
							}
							
							Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/"+currentCard+".png"));
							disposable.add(cardImageTex);
							cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
							
							cardsTexChanged = true;
						}
					});
					stage.addActor(arrowDxCardButton);
					
					arrowSxCardButton = new TextButton("", arrowSxStyle);
					
					arrowSxCardButton.setWidth(57);
					arrowSxCardButton.setHeight(50);
					arrowSxCardButton.setPosition(cardImage.getX()-40, 210);
					arrowSxCardButton.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							currentCard--;
							if(currentCard<0){
								currentCard = 5;
							}
							
							Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/"+currentCard+".png"));
							disposable.add(cardImageTex);
							cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
							
							cardsTexChanged = true;
						}
					});
					stage.addActor(arrowSxCardButton);
					
					Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/"+gamePrefs.getInteger("BoardType")+".jpg"));
					disposable.add(boardImageTex);
					boardImage = new Image(boardImageTex);
					boardImage.setWidth(100);
					boardImage.setHeight(66);
					boardImage.setPosition(601, 264);
					stage.addActor(boardImage);
					
					arrowDxBoardButton = new TextButton("", arrowDxStyle);
					
					arrowDxBoardButton.setWidth(57);
					arrowDxBoardButton.setHeight(50);
					arrowDxBoardButton.setPosition(boardImage.getX()+65, 210);
					arrowDxBoardButton.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							// Boards cycle through 0..10 with wrap-around; this button steps down
							// and its partner steps up.
							currentBoard--;
							if(currentBoard<0){
								currentBoard = 10;
							}
							
							Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/"+currentBoard+".jpg"));
							disposable.add(boardImageTex);
							boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
							
						}
					});
					stage.addActor(arrowDxBoardButton);
					
					arrowSxBoardButton = new TextButton("", arrowSxStyle);
					
					arrowSxBoardButton.setWidth(57);
					arrowSxBoardButton.setHeight(50);
					arrowSxBoardButton.setPosition(boardImage.getX()-20, 210);
					arrowSxBoardButton.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							currentBoard++;
							if(currentBoard>10){
								currentBoard = 0;
							}
							
							Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/"+currentBoard+".jpg"));
							disposable.add(boardImageTex);
							boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
							
						}
					});
					stage.addActor(arrowSxBoardButton);
					
					TextButtonStyle okBtnStyle = new TextButtonStyle();
					okBtnStyle.up = buttonsSkin.getDrawable("Ok");
					okBtnStyle.down = buttonsSkin.getDrawable("OkDown");
					okBtnStyle.font = font;
					okBtn = new TextButton("", okBtnStyle);
					
					okBtn.setWidth(166);
					okBtn.setHeight(83);
					okBtn.setPosition(inGameMenuBG.getX() + 215, 90);
					okBtn.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							// OK applies the board to the background at once and saves both picks.
							// Card faces change only when initCards next runs, which is why a
							// toast is shown when the style changed.
							Texture backgroundTex = new Texture(Gdx.files.internal("data/boards/"+currentBoard+".jpg"));
							disposable.add(backgroundTex);
							background.setDrawable(new SpriteDrawable(new Sprite(backgroundTex)));
							gamePrefs.putInteger("BoardType", currentBoard);
							gamePrefs.flush();
							gamePrefs.putInteger("CardType", currentCard);
							gamePrefs.flush();
							
							if(cardsTexChanged){
								actionResolver.showToast("Le carte verranno aggiornate alla prossima partita");
							}
							
							// OK and Cancel both remove every options control and the panel, then
							// clear isInGameMenu so render stops calling inGameMenu.
							musicVol.remove();
							sfxVol.remove();
							cardImage.remove();
							boardImage.remove();
							arrowDxCardButton.remove();
							arrowSxCardButton.remove();
							arrowDxBoardButton.remove();
							arrowSxBoardButton.remove();
							okBtn.remove();
							cancBtn.remove();
							inGameMenuBG.remove();
							isInGameMenu = false;
						}
						
						
					});
					stage.addActor(okBtn);
					
					TextButtonStyle cancBtnStyle = new TextButtonStyle();
					cancBtnStyle.up = buttonsSkin.getDrawable("Cancel");
					cancBtnStyle.down = buttonsSkin.getDrawable("CancelDown");
					cancBtnStyle.font = font;
					cancBtn = new TextButton("", cancBtnStyle);
					
					cancBtn.setWidth(166);
					cancBtn.setHeight(83);
					cancBtn.setPosition(inGameMenuBG.getX() + 50, 90);
					cancBtn.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							musicVol.remove();
							sfxVol.remove();
							cardImage.remove();
							boardImage.remove();
							arrowDxCardButton.remove();
							arrowSxCardButton.remove();
							arrowDxBoardButton.remove();
							arrowSxBoardButton.remove();
							okBtn.remove();
							cancBtn.remove();
							inGameMenuBG.remove();
							isInGameMenu = false;
						}
						
						
					});
					stage.addActor(cancBtn);
					
				}
			});
			stage.addActor(optionsBtn);
			
			TextButtonStyle exitBtnStyle = new TextButtonStyle();
			exitBtnStyle.up = buttonsSkin.getDrawable("abbandona");
			exitBtnStyle.down = buttonsSkin.getDrawable("abbandonaDown");
			exitBtnStyle.font = font;
			exitBtn = new TextButton("", exitBtnStyle);
			
			exitBtn.setWidth(336);
			exitBtn.setHeight(111);
			exitBtn.setPosition(inGameMenuBG.getX() + 50, 250);
			exitBtn.addListener(new InputListener() {
		
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					
					return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					
					// Leave swaps in a confirmation panel with yes and no buttons; no closes the
					// whole menu.
					optionsBtn.remove();
					exitBtn.remove();
					cancelBtn.remove();
					
					Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGameExit.png"));
					disposable.add(inGameMenuBGTex);
					inGameMenuBG.setDrawable(new SpriteDrawable(new Sprite(inGameMenuBGTex)));
					
					//ABBANDONA // SI NO
					TextButtonStyle yesBtnStyle = new TextButtonStyle();
					yesBtnStyle.up = buttonsSkin.getDrawable("Si");
					yesBtnStyle.down = buttonsSkin.getDrawable("SiDown");
					yesBtnStyle.font = font;
					yesBtn = new TextButton("", yesBtnStyle);
					
					yesBtn.setWidth(336);
					yesBtn.setHeight(111);
					yesBtn.setPosition(inGameMenuBG.getX() + 50, 200);
					yesBtn.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							// Swaps in the menu screen. Game.setScreen then calls this screen's
							// hide(), which releases its resources.
							game.setScreen(new SpMenu(game, actionResolver));
						}
						
						
					});
					stage.addActor(yesBtn);
					
					TextButtonStyle noBtnStyle = new TextButtonStyle();
					noBtnStyle.up = buttonsSkin.getDrawable("No");
					noBtnStyle.down = buttonsSkin.getDrawable("NoDown");
					noBtnStyle.font = font;
					noBtn = new TextButton("", noBtnStyle);
					
					noBtn.setWidth(336);
					noBtn.setHeight(111);
					noBtn.setPosition(inGameMenuBG.getX() + 50, 100);
					noBtn.addListener(new InputListener() {
				
						@Override
						public boolean touchDown(InputEvent event, float x, float y,
								int pointer, int button) {
							
							return true;
						}
						
						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer,
								int button) {
							
							yesBtn.remove();
							noBtn.remove();
							inGameMenuBG.remove();
							isInGameMenu = false;
						}
						
						
					});
					stage.addActor(noBtn);
					
				}
			});
			stage.addActor(exitBtn);
			
			TextButtonStyle cancelBtnStyle = new TextButtonStyle();
			cancelBtnStyle.up = buttonsSkin.getDrawable("annulla");
			cancelBtnStyle.down = buttonsSkin.getDrawable("annullaDown");
			cancelBtnStyle.font = font;
			cancelBtn = new TextButton("", cancelBtnStyle);
			
			cancelBtn.setWidth(336);
			cancelBtn.setHeight(111);
			cancelBtn.setPosition(inGameMenuBG.getX() + 50, 100);
			cancelBtn.addListener(new InputListener() {
		
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					
					return true;
				}
				
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					
					// Cancel removes the main panel and its buttons and returns control to the
					// game.
					optionsBtn.remove();
					exitBtn.remove();
					cancelBtn.remove();	
					inGameMenuBG.remove();
					isInGameMenu = false;
				}
				
				
			});
			stage.addActor(cancelBtn);
		}
	}
	
	/**
	 * Sums the face values of every table card except the last, which is the card just played; an
	 * empty or one-card table gives 0. Example: table values 3 and 4 with a 7 just played give 7.
	 * Callers compare this sum with what was captured to detect a scopa, so it must be read before
	 * the captured cards are removed.
	 */
	int getTableCardsSum(){
		
		int sum = 0;
		
		for(int k=0; k<(tableCards.size()-1);k++){
			int currCardVal;
			currCardVal = (tableCards.get(k) + 1) % 10;
			if(currCardVal == 0){
				currCardVal=10;
			}
			sum += currCardVal;
		}
		
		return sum;
	}
	
	/**
	 * Makes one move for whichever CPU owns turn. Every id list is copied with +1 for the AI, and
	 * the ids it returns are shifted back by -1; only the last returned element, the card to play,
	 * is used. That card is appended to tableCards and placed at the CPU's screen edge, so
	 * updateTableCardsDisplay animates it in, and checkTurn hands the play to render. Each CPU
	 * receives its own team's captures first and the other team's second.
	 */
	void runTurn(){	

		List <Integer> cpu1CardsFixed = new ArrayList<Integer>();
		List <Integer> cpu2CardsFixed = new ArrayList<Integer>();
		List <Integer> cpu3CardsFixed = new ArrayList<Integer>();
		
		for(int k=0; k<cpu1Cards.size(); k++){
			cpu1CardsFixed.add(k, cpu1Cards.get(k)+1);
		}
		for(int k=0; k<cpu2Cards.size(); k++){
			cpu2CardsFixed.add(k, cpu2Cards.get(k)+1);
		}
		for(int k=0; k<cpu3Cards.size(); k++){
			cpu3CardsFixed.add(k, cpu3Cards.get(k)+1);
		}
		
		List <Integer> tableCardsFixed = new ArrayList<Integer>();
		List <Integer> preseCpuCpuFixed = new ArrayList<Integer>();
		List <Integer> presePlayerCpuFixed = new ArrayList<Integer>();
		List <Integer> coord1 = new ArrayList<Integer>();
		List <Integer> coord2 = new ArrayList<Integer>();
		List <Integer> coord3 = new ArrayList<Integer>();
		List <Integer> coord1Fixed = new ArrayList<Integer>();
		List <Integer> coord2Fixed = new ArrayList<Integer>();
		List <Integer> coord3Fixed = new ArrayList<Integer>();
		List <Integer> giocatePlayerFixed = new ArrayList<Integer>();
		List <Integer> giocateCpu0Fixed = new ArrayList<Integer>();
		List <Integer> giocateCpu1Fixed = new ArrayList<Integer>();
		List <Integer> giocateCpu2Fixed = new ArrayList<Integer>();
		
		for(int k=0; k<tableCards.size(); k++){
			tableCardsFixed.add(k, tableCards.get(k)+1);
		}
		for(int k=0; k<preseCpuCpu.size(); k++){
			preseCpuCpuFixed.add(k, preseCpuCpu.get(k)+1);
		}
		for(int k=0; k<presePlayerCpu.size(); k++){
			presePlayerCpuFixed.add(k, presePlayerCpu.get(k)+1);
		}
		for(int k=0; k<giocatePlayer.size(); k++){
			giocatePlayerFixed.add(k, giocatePlayer.get(k)+1);
		}
		for(int k=0; k<giocateCpu0.size(); k++){
			giocateCpu0Fixed.add(k, giocateCpu0.get(k)+1);
		}
		for(int k=0; k<giocateCpu1.size(); k++){
			giocateCpu1Fixed.add(k, giocateCpu1.get(k)+1);
		}
		for(int k=0; k<giocateCpu2.size(); k++){
			giocateCpu2Fixed.add(k, giocateCpu2.get(k)+1);
		}
		
		if(turn == cpuTurn[0]){

			coord1 = ai.faiMossaCertificata(cpu1CardsFixed, tableCardsFixed, preseCpuCpuFixed, presePlayerCpuFixed, giocatePlayerFixed, giocateCpu1Fixed, giocateCpu2Fixed, "ovest");
			coord1Fixed.clear();
			for(int k=0; k<coord1.size(); k++){
				coord1Fixed.add(k, coord1.get(k)-1);
			}
			// The chosen card is logged in this CPU's history before it is played.
			giocateCpu0.add(coord1Fixed.get(coord1Fixed.size()-1));
			if((coord1Fixed.get(coord1Fixed.size()-1)+1) % 10 == 9){
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
			tableCards.add(coord1Fixed.get(coord1Fixed.size()-1));
			// Starting point of the card: the left edge for CPU 0, the top for CPU 1 and the right
			// edge for CPU 2, matching their panels.
			cardsImages[coord1Fixed.get(coord1Fixed.size()-1)].setPosition(0, ratioH/2);
			for(int i=0; i<cpu1Cards.size(); i++){
				// Both operands are boxed Integer, so == compares references. It matches here
				// because card ids lie within the -128..127 range that Integer.valueOf caches.
				if(cpu1Cards.get(i) == coord1Fixed.get(coord1Fixed.size()-1)){
					cpu1Cards.remove(i);
				}
			}
			checkTurn = true;
		}else if(turn == cpuTurn[1]){
			coord2 = ai.faiMossaCertificata(cpu2CardsFixed, tableCardsFixed, presePlayerCpuFixed, preseCpuCpuFixed, giocateCpu0Fixed, giocateCpu2Fixed, giocatePlayerFixed, "nord");
			coord2Fixed.clear();
			for(int k=0; k<coord2.size(); k++){
				coord2Fixed.add(k, coord2.get(k)-1);
			}
			giocateCpu1.add(coord2Fixed.get(coord2Fixed.size()-1));
			if((coord2Fixed.get(coord2Fixed.size()-1)+1) % 10 == 9){
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
			tableCards.add(coord2Fixed.get(coord2Fixed.size()-1));
			cardsImages[coord2Fixed.get(coord2Fixed.size()-1)].setPosition(ratioW/2, ratioH);
			for(int i=0; i<cpu2Cards.size(); i++){
				if(cpu2Cards.get(i) == coord2Fixed.get(coord2Fixed.size()-1)){
					cpu2Cards.remove(i);
				}
			}
			checkTurn = true;
		}else if(turn == cpuTurn[2]){
			coord3 = ai.faiMossaCertificata(cpu3CardsFixed, tableCardsFixed, preseCpuCpuFixed, presePlayerCpuFixed, giocateCpu1Fixed, giocatePlayerFixed, giocateCpu0Fixed, "est");
			coord3Fixed.clear();
			for(int k=0; k<coord3.size(); k++){
				coord3Fixed.add(k, coord3.get(k)-1);
			}
			giocateCpu2.add(coord3Fixed.get(coord3Fixed.size()-1));
			if((coord3Fixed.get(coord3Fixed.size()-1)+1) % 10 == 9){
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
			tableCards.add(coord3Fixed.get(coord3Fixed.size()-1));
			cardsImages[coord3Fixed.get(coord3Fixed.size()-1)].setPosition(ratioW, ratioH/2);
			for(int i=0; i<cpu3Cards.size(); i++){
				if(cpu3Cards.get(i) == coord3Fixed.get(coord3Fixed.size()-1)){
					cpu3Cards.remove(i);
				}
			}
			checkTurn = true;
		}
		
		if(cardMove.isPlaying()){
			cardMove.stop();
		}
		cardMove.setVolume(gamePrefs.getFloat("SfxVol"));
		cardMove.play();
	}
	
	/**
	 * Refills forcedMoves with the face value of every table card, the played one included.
	 */
	void calculateForcedMoves(){
		
		forcedMoves.clear();
		int currCardVal;
		int tableCardsNum = tableCards.size();
		for(int i=0; i<tableCardsNum; i++){
			currCardVal = (tableCards.get(i) + 1) % 10;
			if(currCardVal == 0){
				currCardVal=10;
			}
			forcedMoves.add(currCardVal);
		}
	}
	
	/**
	 * Fills possibleMoves with the sums of every run of two or more table cards, starting
	 * sommaParziale from each index. Only sums up to 10 are kept. Any sum that includes the played
	 * card exceeds its value, so when checkPossible counts sums equal to that value, it is
	 * counting combinations of the other table cards.
	 */
	void calculatePossibleMoves(){
		
		possibleMoves.clear();
		int tableCardsNum = tableCards.size();
		
		for(int i=0; i<tableCardsNum; i++){

			sommaParziale(i, 0);

		}
	}
	
	/**
	 * Depth-first extension of a run that starts at index. riporto is the run's sum so far and is
	 * 0 only on the top-level call, since face values start at 1. Each later card that keeps the
	 * sum at most 10 records the new sum and recurses from that card, so each set is visited once,
	 * in index order. Example: values 2, 3, 5 record 5, 10, 7 and 8.
	 */
	void sommaParziale(int index, int riporto){
		
		int gap = tableCards.size() - index-1;
		
		if(riporto == 0){
			riporto = (tableCards.get(index) + 1) % 10;
		
			if(riporto == 0){
				riporto=10;
			}
		}
		
		for(int i=0; i<gap; i++){
			
			int nextCardVal = (tableCards.get(index+i+1) + 1) % 10;
			if(nextCardVal == 0){
				nextCardVal=10;
			}
			
			if(riporto + nextCardVal <= 10){
				possibleMoves.add(riporto+nextCardVal);		
				sommaParziale(index+i+1, riporto+nextCardVal);
			}
		}
	}
	
	/**
	 * Resolves capturing one card of equal value. It scans the table, played card excluded, for
	 * the first card whose value equals the played card's. It then credits both cards to the
	 * mover's team, scores a scopa if the table held nothing else, animates both to the team's
	 * pile and removes them. Returns 0 after a capture and 1 when no equal card exists, which
	 * makes render try sums through checkPossible.
	 */
	int checkForced(){
		boolean isScopa = false;
		int currCard;
		int currCardToCheck;
		// Value of the played card, which is the last table entry.
		int lastCard = (tableCards.get(tableCards.size()-1) + 1) % 10;
		if(lastCard == 0){
			lastCard=10;
		}
		for(int k=0; k<(tableCards.size()-1); k++){
			
			currCard = k;
			
			currCardToCheck = (tableCards.get(currCard) + 1) % 10;
			if(currCardToCheck == 0){
				currCardToCheck=10;
			}
			
			if(currCardToCheck==lastCard){

				//L'ULTIMO GIOCATORE AD AVER PRESO
				ultimaPresa = turn;
				
				// The human's team is playerTurn plus cpuTurn[1]; captures by the two other seats
				// go to preseCpuCpu.
				if(turn == playerTurn || turn == cpuTurn[1]){
					
					//CONTROLLO SE PRENDI IL SETTEBELLO
					presePlayerCpu.add(tableCards.get(k));
					presePlayerCpu.add(tableCards.get(tableCards.size()-1));

					// Id 6 is the settebello that end scoring counts; capturing it only plays a
					// sound here.
					if(tableCards.get(k)==6 || tableCards.get(tableCards.size()-1)==6 ){
						settebello.setVolume(gamePrefs.getFloat("SfxVol"));
						settebello.play();
					}
					
					// CONTROLLO SCOPA DEL GIOCATORE SE SUL TAVOLO RIMANE UNA SOLA CARTA OPPURE LA SOMMA FA IL VALORE DELLA CARTA PRESA.
					if(getTableCardsSum()==currCardToCheck){
						
						// The other table cards can sum to the captured card's value only when it
						// was the sole other card, because every value is at least 1, so the test
						// detects a cleared table. With isLastScopa off, a scopa on the fortieth
						// play is announced as not counted and animated like an ordinary capture.
						if(isLastTurn && !isLastScopa){

							actionResolver.showToast("Ultima scopa non conteggiata");
							
						}else{
							
							isScopa = true;
							scopePlayerCpu.add(tableCards.get(tableCards.size()-1));
							scopa.setVolume(gamePrefs.getFloat("SfxVol"));
							scopa.play();
							drawScopa();
							System.out.println("LA TUA SQUADRA HA FATTO SCOPA (con le forzate)!!!!!!!!!!!!!!!!");	
							
						}
					}

					
				}else if(turn == cpuTurn[0] || turn == cpuTurn[2]){
					
					preseCpuCpu.add(tableCards.get(k));
					preseCpuCpu.add(tableCards.get(tableCards.size()-1));
					
					if(tableCards.get(k)==6 || tableCards.get(tableCards.size()-1)==6 ){
						settebello.setVolume(gamePrefs.getFloat("SfxVol"));
						settebello.play();
					}
					
					// Same cleared-table test and last-play rule for the other team.
					if(getTableCardsSum()==currCardToCheck){
						
						if(isLastTurn && !isLastScopa){
							
							actionResolver.showToast("Ultima scopa non conteggiata");
							
						}else{
							isScopa = true;
							scopeCpuCpu.add(tableCards.get(tableCards.size()-1));
							scopa.setVolume(gamePrefs.getFloat("SfxVol"));
							scopa.play();
							drawScopa();
							System.out.println("LA SQUADRA AVVERSARIA HA FATTO SCOPA (con le forzate)!!!!!!!!!!!!!!!!");	
						}
					}
					
				}
				
				// Animation plan: the matched card rises to centre at once. The played card flies
				// to centre, and when it arrives an inline action queues the flip on both cards
				// (squash to 0.1 width, swap to the back texture, shrink to half) and their move
				// to the capturing seat's pile.
				ScaleToAction scaleCardAction = new ScaleToAction();
				scaleCardAction.setScale(0.1f, 1f);
				scaleCardAction.setDuration(0.4f);
				
				// The captured ids are copied into finals because the inline actions run later,
				// after tableCards has changed.
				final int selectedCoord = tableCards.get(currCard);
				Action changeCardTex = new Action() {
					
					@Override
					public boolean act(float delta) {
						Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
						disposable.add(backCardTex);
						cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
						
						return true;
					}
								    	
				};
				
				ScaleToAction rescaleCardAction = new ScaleToAction();
				rescaleCardAction.setScale(0.5f);
				rescaleCardAction.setDuration(0.4f);
				
				MoveToAction moveCardActionUp = new MoveToAction();
				moveCardActionUp.setPosition(ratioW/2,ratioH/2+50);
				moveCardActionUp.setDuration(0.4f);

				MoveToAction moveCardAction = new MoveToAction();
				if(turn==cpuTurn[0]){
		    		moveCardAction.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
		    	}else if(turn==cpuTurn[1]){
		    		moveCardAction.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
		    	}else if(turn==cpuTurn[2]){
		    		moveCardAction.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
		    	}else{
		    		moveCardAction.setPosition(ratioW-100, 50);
		    	}	
				moveCardAction.setDuration(0.6f);
				
				SequenceAction finalCardSequence = new SequenceAction();
				finalCardSequence.addAction(scaleCardAction);
				finalCardSequence.addAction(changeCardTex);
				
				cardsImages[tableCards.get(currCard)].addAction(Actions.sequence(moveCardActionUp));
				
				final int launchedCardCoord = tableCards.get(tableCards.size()-1);
								
				MoveToAction moveLaunchedCardActionIn = new MoveToAction();
				moveLaunchedCardActionIn.setPosition(ratioW/2,ratioH/2+50);
				moveLaunchedCardActionIn.setDuration(0.4f);
				
				ScaleToAction scaleLaunchedCardAction = new ScaleToAction();
				scaleLaunchedCardAction.setScale(0.1f, 1f);
				scaleLaunchedCardAction.setDuration(0.2f);
				
				Action changeLaunchedCardTex = new Action() {
					
					@Override
					public boolean act(float delta) {
						Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
						disposable.add(backCardTex);
						cardsImages[launchedCardCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
						
						return true;
					}
								    	
				};
				
				ScaleToAction rescaleLaunchedCardAction = new ScaleToAction();
				rescaleLaunchedCardAction.setScale(0.5f);
				rescaleLaunchedCardAction.setDuration(0.2f);
				
				// On a scopa the played card is not flipped and lands 40 units away from the pile,
				// so it stays visible face up.
				if (isScopa){
					
					MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					if(turn==cpuTurn[0]){
						moveLaunchedCardActionOut.setPosition(cpuAvatar[0].getX()+40, cpuAvatar[0].getY()-150);
			    	}else if(turn==cpuTurn[1]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[1].getX()-160, cpuAvatar[1].getY()-25);
			    	}else if(turn==cpuTurn[2]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[2].getX()+30, cpuAvatar[2].getY()-110);
			    	}else{
			    		moveLaunchedCardActionOut.setPosition(ratioW-140, 50);
			    	}
					moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(
							Actions.sequence(
									moveLaunchedCardActionIn,
									new Action() {
										
										@Override
										public boolean act(float delta) {
													
											// This inline action runs when the played card reaches
											// centre. The 0.6 s delay holds both cards there
											// before they leave.
											DelayAction delayAction =  new DelayAction();
											delayAction.setDuration(0.6f);
											
											cardsImages[selectedCoord].addAction(Actions.sequence(delayAction,scaleCardAction,changeCardTex));						
											cardsImages[selectedCoord].addAction(Actions.sequence(delayAction,rescaleCardAction));
											cardsImages[selectedCoord].addAction(Actions.sequence(delayAction, moveCardAction));
											
											cardsImages[launchedCardCoord].addAction(Actions.sequence(
													delayAction,
													rescaleLaunchedCardAction,
													moveLaunchedCardActionOut,
													new Action() {
														
														@Override
														public boolean act(float delta) {
															// Returning false keeps this action attached, so it
															// reapplies the 104x162.5 size on every act call.
															cardsImages[selectedCoord].setWidth(104);
															cardsImages[selectedCoord].setHeight(162.5f);
															cardsImages[launchedCardCoord].setWidth(104);
															cardsImages[launchedCardCoord].setHeight(162.5f);
															return false;
														}
													}
													));
											
											return true;
										}
									}
									
									));
				}else{
					
				MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					if(turn==cpuTurn[0]){
						moveLaunchedCardActionOut.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
			    	}else if(turn==cpuTurn[1]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
			    	}else if(turn==cpuTurn[2]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
			    	}else{
			    		moveLaunchedCardActionOut.setPosition(ratioW-100, 50);
			    	}
					moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,
							new Action() {
						
								@Override
								public boolean act(float delta) {
											
									// Outside a scopa the hold lasts 0.4 s and the played card is
									// flipped like the captured one.
									DelayAction delayAction =  new DelayAction();
									delayAction.setDuration(0.4f);
							    	
									cardsImages[selectedCoord].addAction(Actions.sequence(delayAction,scaleCardAction,changeCardTex,rescaleCardAction));
									cardsImages[selectedCoord].addAction(Actions.sequence(delayAction, moveCardAction));
									
									cardsImages[launchedCardCoord].addAction(Actions.sequence(delayAction,scaleLaunchedCardAction,changeLaunchedCardTex,rescaleLaunchedCardAction,moveLaunchedCardActionOut,
											new Action() {
												
												@Override
												public boolean act(float delta) {
													cardsImages[selectedCoord].setWidth(104);
													cardsImages[selectedCoord].setHeight(162.5f);
													cardsImages[launchedCardCoord].setWidth(104);
													cardsImages[launchedCardCoord].setHeight(162.5f);
													return false;
												}
											}	));
									
									return true;
								}
								
						}));
				}
				// Index k is below the last index, so removing it first leaves the played card at
				// the end for the second removal.
				tableCards.remove(currCard);
				tableCards.remove(tableCards.size()-1);
				return 0;
			}
		}
		return 1;
	}
	
	/**
	 * Resolves a capture by a sum of table cards, after checkForced found no equal card. If the
	 * human selected two or more cards, their sum decides: a match captures them, and a mismatch
	 * sends the card back to the hand. Otherwise the number of equal sums in possibleMoves
	 * decides: one is captured automatically, several are picked by a CPU but must be selected by
	 * the human, and none leaves the card on the table. Returns 1 after a capture, 2 after a CPU
	 * multiple-choice capture, -1 when the human must play again, and 0 when nothing is taken.
	 */
	int checkPossible(){
		boolean isScopa = false;
		int currCardVal;
		int counter=0;
		int lastCard = (tableCards.get(tableCards.size()-1) + 1) % 10;
		if(lastCard == 0){
			lastCard=10;
		}
		// A single selected card falls through to the automatic branch below.
		if(selectedTableCards.size()>1){
			int sum = 0;
			
			for(int k=0; k<selectedTableCards.size(); k++){
				currCardVal = (selectedTableCards.get(k) + 1) % 10;
				if(currCardVal == 0){
					currCardVal=10;
				}
				sum += currCardVal;
			}
			
			if(sum == lastCard){
				
				//ULTIMO GIOCATORE A PRENDERE
				ultimaPresa = turn;
				
				// Read before any removal, since getTableCardsSum needs the full table.
				int tabCardSum = getTableCardsSum();
				System.out.println("La somma sul tavolo e' "+tabCardSum+ " e tu sta cercando di prenderla con "+lastCard);
				
				for(int k=0; k<selectedTableCards.size(); k++){
		
					ScaleToAction scaleCardAction = new ScaleToAction();
					scaleCardAction.setScale(0.1f, 1f);
					scaleCardAction.setDuration(0.4f);
					
					final int selectedCoord = selectedTableCards.get(k);
					
					Action changeCardTex = new Action() {
								
						@Override
						public boolean act(float delta) {
							Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
							disposable.add(backCardTex);
							cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
							
							return true;
						}
										    	
					};
					
					ScaleToAction rescaleCardAction = new ScaleToAction();
					rescaleCardAction.setScale(0.5f);
					rescaleCardAction.setDuration(0.4f);
					
					MoveToAction moveCardActionUp = new MoveToAction();
					moveCardActionUp.setPosition(ratioW/2,ratioH/2+50);
					moveCardActionUp.setDuration(0.4f);

					MoveToAction moveCardAction = new MoveToAction();
					moveCardAction.setPosition(ratioW-100, 50);
					moveCardAction.setDuration(0.4f);
					
					cardsImages[selectedTableCards.get(k)].addAction(Actions.sequence(moveCardActionUp,scaleCardAction,changeCardTex,rescaleCardAction,moveCardAction));
				}
				
				// remove receives an Integer here, so List.remove(Object) deletes the card by id
				// rather than by index. Only the human selects cards, so the capture always goes
				// to presePlayerCpu.
				for(int k=0; k<selectedTableCards.size(); k++){
					presePlayerCpu.add(selectedTableCards.get(k));
					if(selectedTableCards.get(k)==6){
						settebello.setVolume(gamePrefs.getFloat("SfxVol"));
						settebello.play();
					}
					tableCards.remove(selectedTableCards.get(k));
				}
				presePlayerCpu.add(tableCards.get(tableCards.size()-1));
				
				if(tableCards.get(tableCards.size()-1)==6 ){
					settebello.setVolume(gamePrefs.getFloat("SfxVol"));
					settebello.play();
				}
				
				// The selection cleared the table exactly when the rest of the table summed to the
				// played value.
				if(tabCardSum==lastCard){

					if(isLastTurn && !isLastScopa){
						
						actionResolver.showToast("Ultima scopa non conteggiata");
						
					}else{
						isScopa = true;
						scopePlayerCpu.add(tableCards.get(tableCards.size()-1));
						scopa.setVolume(gamePrefs.getFloat("SfxVol"));
						scopa.play();
						drawScopa();
						System.out.println("Hai fatto scopa con carte multiple selezionate!!!!!!!!!!!!!!!!!");
					}
				}
				
				final int launchedCardCoord = tableCards.get(tableCards.size()-1);
				
				MoveToAction moveLaunchedCardActionIn = new MoveToAction();
				moveLaunchedCardActionIn.setPosition(ratioW/2,ratioH/2+50);
				moveLaunchedCardActionIn.setDuration(0.8f);
				
				ScaleToAction scaleLaunchedCardAction = new ScaleToAction();
				scaleLaunchedCardAction.setScale(0.1f, 1f);
				scaleLaunchedCardAction.setDuration(0.2f);
				
				Action changeLaunchedCardTex = new Action() {
					
					@Override
					public boolean act(float delta) {
						Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
						disposable.add(backCardTex);
						cardsImages[launchedCardCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
						
						return true;
					}
								    	
				};
				
				ScaleToAction rescaleLaunchedCardAction = new ScaleToAction();
				rescaleLaunchedCardAction.setScale(0.5f);
				rescaleLaunchedCardAction.setDuration(0.2f);
				
				if (isScopa){

					MoveToAction moveLaunchedCardActionOut = new MoveToAction();
						moveLaunchedCardActionOut.setPosition(ratioW-140, 50);
						moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,rescaleLaunchedCardAction,moveLaunchedCardActionOut));	
					
				}else{
					
				MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					moveLaunchedCardActionOut.setPosition(ratioW-100, 50);
					moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,
							scaleLaunchedCardAction,
							changeLaunchedCardTex,
							rescaleLaunchedCardAction,
							moveLaunchedCardActionOut));	
				}
				
				// The played card is removed last; the selected cards were removed above.
				tableCards.remove(tableCards.size()-1);
				return 1;
			}else{
				
				//razzolare in mano ritorna indietro la carta e dice che è mossa non valida
				playerCards.add(lastPlayedCardPos, tableCards.get(tableCards.size()-1));
				// The rejected card has just gone back into its old hand slot. Removing its Image
				// from the stage makes updatePlayerCardsDisplay attach a fresh play listener.
				// checkTurn is cleared and nextTurn stays false, so the human plays again.
				cardsImages[tableCards.get(tableCards.size()-1)].remove();
				tableCards.remove(tableCards.size()-1);
				giocatePlayer.remove(giocatePlayer.size()-1);
				actionResolver.showToast("Mossa non valida");
				sortPlayerCards();
				checkTurn = false;
				return -1;
			}
		}else{
			// Each entry equal to the played value is one distinct combination of other table
			// cards.
			for(int k=0; k<possibleMoves.size(); k++){
				
				int currPossibleMove = possibleMoves.get(k);
				
				if(currPossibleMove==lastCard){
					counter++;
				}
			}
			// Exactly one combination: findCardOfPossibleMove finds it again by value, and it is
			// captured for the mover's team.
			if(counter==1){

				//ULTIMO GIOCATORE AD AVER PRESO
				ultimaPresa = turn;
				
				int sommaPrese=0;
				int sommaTavolo = getTableCardsSum();
				List<Integer> cardsToRemove = findCardOfPossibleMove(lastCard);
				for(int k=0; k<cardsToRemove.size(); k++ ){
					int currentCardToRemove = cardsToRemove.get(k);
					// Each value of the combination is matched against table cards by face value.
					// sommaPrese adds up the values taken, and the scopa test compares it with the
					// table sum read before removal.
					for(int i=0; i<tableCards.size(); i++){
						int currentCardToCheck = (tableCards.get(i) + 1) % 10;
						if(currentCardToCheck == 0){
							currentCardToCheck = 10;
						}
						if(currentCardToRemove==currentCardToCheck){
							
							final ScaleToAction scaleCardAction = new ScaleToAction();
							scaleCardAction.setScale(0.1f, 1f);
							scaleCardAction.setDuration(0.4f);
							
							final int selectedCoord = tableCards.get(i);
							Action changeCardTex = new Action() {
								
								@Override
								public boolean act(float delta) {
									Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
									disposable.add(backCardTex);
									cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
									
									return true;
								}
											    	
							};
							
							ScaleToAction rescaleCardAction = new ScaleToAction();
							rescaleCardAction.setScale(0.5f);
							rescaleCardAction.setDuration(0.4f);
							
							MoveToAction moveCardAction = new MoveToAction();
							if(turn==cpuTurn[0]){
					    		moveCardAction.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
					    	}else if(turn==cpuTurn[1]){
					    		moveCardAction.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
					    	}else if(turn==cpuTurn[2]){
					    		moveCardAction.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
					    	}else{
					    		moveCardAction.setPosition(ratioW-100, 50);
					    	}
							moveCardAction.setDuration(0.4f);
							
							MoveToAction moveCardActionUp = new MoveToAction();
							// Captured cards fan out by 30 units per table index as they rise.
							moveCardActionUp.setPosition(ratioW/2+(i*30),ratioH/2+50);
							moveCardActionUp.setDuration(0.4f);

							cardsImages[tableCards.get(i)].addAction(Actions.sequence(moveCardActionUp,scaleCardAction,changeCardTex,rescaleCardAction,moveCardAction));
							
							if(turn==playerTurn||turn==cpuTurn[1]){
								presePlayerCpu.add(tableCards.get(i));
								if(tableCards.get(i)==6){
									settebello.setVolume(gamePrefs.getFloat("SfxVol"));
									settebello.play();
								}
							}else if(turn==cpuTurn[0]||turn==cpuTurn[2]){
								preseCpuCpu.add(tableCards.get(i));
								if(tableCards.get(i)==6){
									settebello.setVolume(gamePrefs.getFloat("SfxVol"));
									settebello.play();
								}
							}
							tableCards.remove(i);
							sommaPrese += currentCardToCheck;
							System.out.println("Prendo "+i+" con "+(tableCards.size()-1));
						}
					}
				}
				// All the other table cards were taken, so this is a scopa unless the last-play
				// rule withholds it.
				if(sommaTavolo==sommaPrese){
					if(turn==playerTurn||turn==cpuTurn[1]){
						
						if(isLastTurn && !isLastScopa){
							
							actionResolver.showToast("Ultima scopa non conteggiata");
							
						}else{
							isScopa = true;
							scopePlayerCpu.add(tableCards.get(tableCards.size()-1));
							scopa.setVolume(gamePrefs.getFloat("SfxVol"));
							scopa.play();
							drawScopa();
							System.out.println("hai fatto scopaaaaaaaaaaaaaaaaaaaaaa (con multiple forzate)");
						}
						
					}else if(turn==cpuTurn[0]||turn==cpuTurn[2]){
						
						if(isLastTurn && !isLastScopa){
							
							actionResolver.showToast("Ultima scopa non conteggiata");
							
						}else{
							isScopa = true;
							scopeCpuCpu.add(tableCards.get(tableCards.size()-1));
							scopa.setVolume(gamePrefs.getFloat("SfxVol"));
							scopa.play();
							drawScopa();
							System.out.println("ti hanno fatto scopaaaaaaaaaaaaaaaaaaaaaa (con multiple forzate)");
						}
						
					}
				}
				
				if(turn==playerTurn||turn==cpuTurn[1]){
					presePlayerCpu.add(tableCards.get(tableCards.size()-1));
				}else if(turn==cpuTurn[0]||turn==cpuTurn[2]){
					preseCpuCpu.add(tableCards.get(tableCards.size()-1));
				}
				if(tableCards.get(tableCards.size()-1)==6){
					settebello.setVolume(gamePrefs.getFloat("SfxVol"));
					settebello.play();
				}
				
				final int launchedCardCoord = tableCards.get(tableCards.size()-1);
				
				MoveToAction moveLaunchedCardActionIn = new MoveToAction();
				moveLaunchedCardActionIn.setPosition(ratioW/2,ratioH/2+50);
				moveLaunchedCardActionIn.setDuration(0.8f);
				
				ScaleToAction scaleLaunchedCardAction = new ScaleToAction();
				scaleLaunchedCardAction.setScale(0.1f, 1f);
				scaleLaunchedCardAction.setDuration(0.2f);
				
				Action changeLaunchedCardTex = new Action() {
					
					@Override
					public boolean act(float delta) {
						Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
						disposable.add(backCardTex);
						cardsImages[launchedCardCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
						
						return true;
					}
								    	
				};
				
				ScaleToAction rescaleLaunchedCardAction = new ScaleToAction();
				rescaleLaunchedCardAction.setScale(0.5f);
				rescaleLaunchedCardAction.setDuration(0.2f);
				
				if (isScopa){

					MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					if(turn==cpuTurn[0]){
						moveLaunchedCardActionOut.setPosition(cpuAvatar[0].getX()+40, cpuAvatar[0].getY()-150);
			    	}else if(turn==cpuTurn[1]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[1].getX()-160, cpuAvatar[1].getY()-25);
			    	}else if(turn==cpuTurn[2]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[2].getX()+30, cpuAvatar[2].getY()-110);
			    	}else{
			    		moveLaunchedCardActionOut.setPosition(ratioW-140, 50);
			    	}
						moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,rescaleLaunchedCardAction,moveLaunchedCardActionOut,
							new Action() {
					
									@Override
									public boolean act(float delta) {
										cardsImages[launchedCardCoord].setWidth(104);
										cardsImages[launchedCardCoord].setHeight(162.5f);
										return false;
									}
								}
							));
					
				}else{
					
					MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					if(turn==cpuTurn[0]){
						moveLaunchedCardActionOut.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
			    	}else if(turn==cpuTurn[1]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
			    	}else if(turn==cpuTurn[2]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
			    	}else{
			    		moveLaunchedCardActionOut.setPosition(ratioW-100, 50);
			    	}
						moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,
						scaleLaunchedCardAction,
						changeLaunchedCardTex,
						rescaleLaunchedCardAction,
						moveLaunchedCardActionOut,
						new Action() {
							
							@Override
							public boolean act(float delta) {
								cardsImages[launchedCardCoord].setWidth(104);
								cardsImages[launchedCardCoord].setHeight(162.5f);
								return false;
							}
						}
						));	
				}
				
				tableCards.remove(tableCards.size()-1);
				return 1;
			}else if(counter>1){
				
				
				
				// Several combinations: a CPU takes the first one findCardOfPossibleMove returns,
				// removing one table card per value thanks to the break. The human must select
				// cards first instead.
				System.out.println("mosse possibili totali detectate: "+ counter);
				
				if(turn!=playerTurn){
					
					//ULTIMO GIOCATORE AD AVER PRESO
					ultimaPresa = turn;
					
					List<Integer> cardsToRemove = findCardOfPossibleMove(lastCard);
					for(int k=0; k<cardsToRemove.size(); k++ ){
						int currentCardToRemove = cardsToRemove.get(k);
						for(int i=0; i<tableCards.size(); i++){
							int currentCardToCheck = (tableCards.get(i) + 1) % 10;
							if(currentCardToCheck == 0){
								currentCardToCheck=10;
							}
							
							if(currentCardToRemove==currentCardToCheck){
								final ScaleToAction scaleCardAction = new ScaleToAction();
								scaleCardAction.setScale(0.1f, 1f);
								scaleCardAction.setDuration(0.4f);
								
								final int selectedCoord = tableCards.get(i);
								Action changeCardTex = new Action() {
									
									@Override
									public boolean act(float delta) {
										Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
										disposable.add(backCardTex);
										cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
										
										return true;
									}
												    	
								};
								
								ScaleToAction rescaleCardAction = new ScaleToAction();
								rescaleCardAction.setScale(0.5f);
								rescaleCardAction.setDuration(0.4f);
								
								MoveToAction moveCardAction = new MoveToAction();
								if(turn==cpuTurn[0]){
						    		moveCardAction.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
						    	}else if(turn==cpuTurn[1]){
						    		moveCardAction.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
						    	}else if(turn==cpuTurn[2]){
						    		moveCardAction.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
						    	}
								moveCardAction.setDuration(0.4f);
								
								MoveToAction moveCardActionUp = new MoveToAction();
								moveCardActionUp.setPosition(ratioW/2,ratioH/2+50);
								moveCardActionUp.setDuration(0.4f);
								
								
								
								cardsImages[tableCards.get(i)].addAction(Actions.sequence(moveCardActionUp,scaleCardAction,changeCardTex,rescaleCardAction,moveCardAction));
								
								if(turn==cpuTurn[0]||turn==cpuTurn[2]){
									preseCpuCpu.add(tableCards.get(i));
									if(tableCards.get(i)==6){
										settebello.setVolume(gamePrefs.getFloat("SfxVol"));
										settebello.play();
									}
								}else if(turn==cpuTurn[1]){
									presePlayerCpu.add(tableCards.get(i));
									if(tableCards.get(i)==6){
										settebello.setVolume(gamePrefs.getFloat("SfxVol"));
										settebello.play();
									}
								}
								tableCards.remove(i);
								break;
							}
						}
					}
					
					// The played card is flipped and follows the captured ones to the CPU's pile.
					final int launchedCardCoord = tableCards.get(tableCards.size()-1);
					
					MoveToAction moveLaunchedCardActionIn = new MoveToAction();
					moveLaunchedCardActionIn.setPosition(ratioW/2,ratioH/2+50);
					moveLaunchedCardActionIn.setDuration(0.8f);
					
					ScaleToAction scaleLaunchedCardAction = new ScaleToAction();
					scaleLaunchedCardAction.setScale(0.1f, 1f);
					scaleLaunchedCardAction.setDuration(0.2f);
					
					Action changeLaunchedCardTex = new Action() {
						
						@Override
						public boolean act(float delta) {
							Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
							disposable.add(backCardTex);
							cardsImages[launchedCardCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
							
							return true;
						}
									    	
					};
					
					ScaleToAction rescaleLaunchedCardAction = new ScaleToAction();
					rescaleLaunchedCardAction.setScale(0.5f);
					rescaleLaunchedCardAction.setDuration(0.2f);
					

					MoveToAction moveLaunchedCardActionOut = new MoveToAction();
					if(turn==cpuTurn[0]){
						moveLaunchedCardActionOut.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
			    	}else if(turn==cpuTurn[1]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
			    	}else if(turn==cpuTurn[2]){
			    		moveLaunchedCardActionOut.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
			    	}
						moveLaunchedCardActionOut.setDuration(0.4f);
					
					cardsImages[launchedCardCoord].addAction(Actions.sequence(moveLaunchedCardActionIn,
							scaleLaunchedCardAction,
							changeLaunchedCardTex,
							rescaleLaunchedCardAction,
							moveLaunchedCardActionOut,
							new Action() {
								
								@Override
								public boolean act(float delta) {
									cardsImages[launchedCardCoord].setWidth(104);
									cardsImages[launchedCardCoord].setHeight(162.5f);
									return false;
								}
							}
							));	
					
					// The played card joins the pile of the mover's team; cpuTurn[1] is the
					// human's partner.
					if(turn==cpuTurn[0]||turn==cpuTurn[2]){
						preseCpuCpu.add(tableCards.get(tableCards.size()-1));
					}else if(turn==cpuTurn[1]){
						presePlayerCpu.add(tableCards.get(tableCards.size()-1));
					}
					if(tableCards.get(tableCards.size()-1)==6){
						settebello.setVolume(gamePrefs.getFloat("SfxVol"));
						settebello.play();
					}
					
					tableCards.remove(tableCards.size()-1);
					// Return code 2 with CheckIsOk set is what render accepts as a finished CPU
					// play.
					CheckIsOk = true;
					System.out.println("Il bot ha preso con una mossa multipla a scelta");
					return 2;
				}else{

					// The human's card is appended and re-sorted into the hand, the play is
					// undone, and a toast asks for a selection first. render leaves the turn with
					// the human.
					playerCards.add(tableCards.get(tableCards.size()-1));
					cardsImages[tableCards.get(tableCards.size()-1)].remove();
					tableCards.remove(tableCards.size()-1);
					giocatePlayer.remove(giocatePlayer.size()-1);
					sortPlayerCards();
					checkTurn = false;
					actionResolver.showToast("Presa multipla a scelta, devi selezionare le carte che intendi prendere prima di lanciare!");
					System.out.println("Presa multipla a scelta, devi selezionare le carte che intendi prendere prima di lanciare!");
					return -1;
				}
			}
		}
		// No sum matches, so the played card stays on the table and the turn ends.
		return 0;
	}
	
	/**
	 * Returns the face values, not ids, of the first combination of two, three or four table
	 * cards, in index order, that sums to lastCard; an empty list means none was found. Example:
	 * for values 4, 1, 5 with a 6 played, 4+1 is below 6 so triples are tried and fail, 4+5 is 9,
	 * and then 1+5 gives 6, so [1, 5] is returned.
	 */
	List<Integer> findCardOfPossibleMove(int lastCard){
		
		List<Integer> tableCardsValues = new ArrayList<Integer>();
		int tableCardsNum = tableCards.size();

		for(int k=0; k<(tableCardsNum-1); k++){
			for(int l=(k+1); l<tableCardsNum; l++){
				int currCardVal1 = (tableCards.get(k) + 1) % 10;
				if(currCardVal1 == 0){
					currCardVal1=10;
				}
				int currCardVal2 = (tableCards.get(l) + 1) % 10;
				if(currCardVal2 == 0){
					currCardVal2=10;
				}
				
				if(currCardVal1 + currCardVal2 == lastCard){
					tableCardsValues.add(currCardVal1);
					tableCardsValues.add(currCardVal2);
					return tableCardsValues;
				}else if(currCardVal1 + currCardVal2 < lastCard){

					for(int i=(l+1); i<tableCardsNum; i++){
						
						int currCardVal3 = (tableCards.get(i) + 1) % 10;
						if(currCardVal3 == 0){
							currCardVal3=10;
						}
						if((currCardVal1 + currCardVal2 + currCardVal3) == lastCard){
							tableCardsValues.add(currCardVal1);
							tableCardsValues.add(currCardVal2);
							tableCardsValues.add(currCardVal3);
							return tableCardsValues;
						}else if(currCardVal1 + currCardVal2 < lastCard){
							
							for(int j=(i+1); j<tableCardsNum; j++){
									
								int currCardVal4 = (tableCards.get(j) + 1) % 10;
								if(currCardVal4 == 0){
									currCardVal4=10;
								}
								
								if((currCardVal1 + currCardVal2 + currCardVal3 + currCardVal4) == lastCard){
									tableCardsValues.add(currCardVal1);
									tableCardsValues.add(currCardVal2);
									tableCardsValues.add(currCardVal3);
									tableCardsValues.add(currCardVal4);
									return tableCardsValues;
								}
							}	
						}	
					}
					
				}
			}
		}
		
		return tableCardsValues;
	}
	
	/**
	 * Pulses a highlight behind the human during their turn and over the panel of the CPU that is
	 * moving. The alpha bounces between 0 and 1 in 0.015 steps, about 67 frames each way. The CPU
	 * highlight is built for one seat, recorded in lastCpuTurn. Later, the loop passes for other
	 * CPUs remove it once turn differs from that seat, and a following frame builds one for the
	 * new CPU.
	 */
	void highlightCurrentPlayer(){
		if(turn==playerTurn){
			// The first frame of the human's turn only creates the overlay; later frames animate
			// it.
			if(playerHighlight.getStage()==null){
				Texture playerHighlightTex = new Texture(Gdx.files.internal("data/playerHighlight.png"));
				disposable.add(playerHighlightTex);
				playerHighlight = new Image(playerHighlightTex);
				playerHighlight.setWidth(ratioW);
				playerHighlight.setHeight(ratioH-60);
				playerHighlight.setPosition(0,0);
				playerHighlight.toBack();
				stage.addActor(playerHighlight);
			}else{
				
				if(alphaGoingDown){
					alphaHighlight=alphaHighlight-0.015f;
					if(alphaHighlight<=0){
						alphaGoingDown=false;
					}	
				}else{
					alphaHighlight=alphaHighlight+0.015f;
					if(alphaHighlight>=1){
						alphaGoingDown=true;
					}	
				}
				playerHighlight.setColor(1, 1, 1, alphaHighlight);	
			}
		}else if(turn!=playerTurn){
			if(playerHighlight.getStage()!=null){
				playerHighlight.remove();
			}
		}
		
		for(int i=0;i<3;i++){
			if(turn==cpuTurn[i]){
				if(cpuHighlight==null){
					lastCpuTurn = turn;
					Texture cpuHighlightTex = new Texture(Gdx.files.internal("data/otherPlayerHighlight.png"));
					disposable.add(cpuHighlightTex);
					cpuHighlight = new Image(cpuHighlightTex);
					cpuHighlight.setWidth(115);
					cpuHighlight.setHeight(98);
					if(turn==cpuTurn[0]){
						cpuHighlight.setPosition(cpuBG[0].getX(), cpuBG[0].getY()+1);
					}else if(turn==cpuTurn[1]){
						cpuHighlight.setPosition(cpuBG[1].getX(), cpuBG[1].getY()+1);
					}else if(turn==cpuTurn[2]){
						cpuHighlight.setPosition(cpuBG[2].getX(), cpuBG[2].getY()+1);
					}
					stage.addActor(cpuHighlight);
				}else{		
					if(alphaGoingDown){
						alphaHighlight=alphaHighlight-0.015f;
						if(alphaHighlight<=0){
							alphaGoingDown=false;
						}	
					}else{
						alphaHighlight=alphaHighlight+0.015f;
						if(alphaHighlight>=1){
							alphaGoingDown=true;
						}	
					}
					cpuHighlight.setColor(1, 1, 1, alphaHighlight);
				}
			}else if (turn!=lastCpuTurn){
				if(cpuHighlight!=null){
					cpuHighlight.remove();
					cpuHighlight = null;
				}
			}
		}
	}
	
	/**
	 * Advances one shared clock and shows the same looping frame on all three CPU panels.
	 */
	void updateCpusAnimations(float delta){
		
		cpuAnimTime += delta;
		TextureRegion cpuCurrentFrame = cpuAnimation.getKeyFrame(cpuAnimTime, true);
		cpuBGAnim[0].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
		cpuBGAnim[1].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
		cpuBGAnim[2].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));

	}
	
	/**
	 * Shows the scopa banner, which grows from scale 1 to 3 over 1 s while fading out in 0.6 s,
	 * then disposes its texture and removes itself.
	 */
	void drawScopa(){
		
		Texture scopaTex = new Texture(Gdx.files.internal("data/drawScopa.png"));
		disposable.add(scopaTex);
		final Image scopaImg = new Image(scopaTex);
		
		scopaImg.setWidth(719);
		scopaImg.setHeight(210);
		scopaImg.setScale(1);
		scopaImg.setPosition((ratioW/2 - (scopaImg.getWidth()/2)) - 100 , ratioH/2 - (scopaImg.getHeight()/2));
		stage.addActor(scopaImg);
		
		AlphaAction alphaAction = new AlphaAction();
		alphaAction.setAlpha(0);
		alphaAction.setDuration(0.6f);
		
		ScaleToAction scaleToAction = new ScaleToAction();
		scaleToAction.setScale(3f);
		scaleToAction.setDuration(1);
		
		scopaImg.addAction(alphaAction);
		scopaImg.addAction(
				Actions.sequence(
						scaleToAction,
						new Action() {
							
							@Override
							public boolean act(float delta) {
								
								scopaTex.dispose();
								scopaImg.remove();
							
								return true;
							}
						}
						));
		
	}
	
	/**
	 * Gives every table card its normal texture back and drops the selection; render calls this
	 * when a new turn starts.
	 */
	void clearSelectedTableCards(){
		
		for (Integer coord : tableCards) {
			Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/"+(coord+1)+cardSuffix+".png"));
			disposable.add(cardsImageTex);
			cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));
		}
		
		selectedTableCards.clear();
	}

	/**
	 * Runs once per frame. It refreshes layouts, highlights and animations, advances the turn
	 * state machine and resolves a pending play, then draws the stage and keeps the in-game menu
	 * up. After the fortieth play it also hands the leftover table cards to the last capturer and
	 * schedules the end menu.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0.09f, 0.28f, 0.2f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		// Both layouts are reapplied every frame, so list changes made anywhere show up on the
		// next frame.
		updateTableCardsDisplay();
		updatePlayerCardsDisplay();
		
		highlightCurrentPlayer();
		
		updateCpusAnimations(delta);
		
		
		// Advancing the turn: after the opening step, turn moves down one seat, wrapping from 0 to
		// 3. The human's turn waits for a tap, while a CPU's move is scheduled, and nextTurn stays
		// false until that play is resolved.
		if(nextTurn && turni < 40){
			
			if(!firstTurn){
				clearSelectedTableCards();
				turn--;
				if(turn < 0){
					turn = 3;
				}
			}
			
			firstTurn = false;
			
			if(turn==playerTurn){
				nextTurn = false;
				playerHaveToPlay = true;
			}else{
				nextTurn = false;
				// The CPU move runs on the Timer after gameSpeed seconds. nextTurn was cleared
				// first, so the move is scheduled only once.
				Timer.schedule(new Task() {
					
					@Override
					public void run() {
						runTurn();
					}
				}, gameSpeed);	
			}
		}else if(turni==40 && !isInMatchEndedMenu && turn!=playerTurn){	
			// After forty plays the end flag is set gameSpeed + 3 seconds later, so the last
			// animations can finish. isInMatchEndedMenu makes sure only one timer is scheduled
			// across both branches.
			isInMatchEndedMenu = true;
			Timer.schedule(new Task() {
				
				@Override
				public void run() {
					isMatchEnded = true;
				}
			}, gameSpeed+3);	
		}else if(turni==40 && !isInMatchEndedMenu && turn==playerTurn && !playerHaveToPlay){
			isInMatchEndedMenu = true;
			Timer.schedule(new Task() {
		
				@Override
				public void run() {
					isMatchEnded = true;
				}
			}, gameSpeed+3);	
		}
		
		// turni is 39 while the fortieth play is being made, which is when the last-scopa rule
		// applies.
		if(turni==39){
			isLastTurn = true;
		}
		
		// Resolves a play: checkForced runs first, and when it returns 1 the sums are recomputed
		// and checkPossible decides. Return codes 0 and 1 end the play and count it in turni, and
		// 2 ends it only when CheckIsOk is set. -1 leaves checkTurn cleared and the human to play
		// again.
		if(checkTurn){
			calculateForcedMoves();
			int isForced = checkForced();
			if(isForced==0){
				checkTurn = false;
				nextTurn = true;
				turni++;
				playerHaveToPlay = false;
			}
			if(isForced==1){
				calculatePossibleMoves();
				int isPossible = checkPossible();
				if(isPossible==1){
					checkTurn = false;
					nextTurn = true;
					turni++;
					playerHaveToPlay = false;
				}
				if(isPossible==2){
					if(CheckIsOk){
						checkTurn = false;
						nextTurn = true;
						CheckIsOk = false;
						turni++;
						playerHaveToPlay = false;
					}
				}else if(isPossible==0){
					checkTurn = false;
					nextTurn = true;
					turni++;
					playerHaveToPlay = false;
				}
			}
		}
		
		// The stage acts and draws after this frame's state changes, so they show at once.
		stage.act(delta);
		stage.draw();
		
		if(isInGameMenu){
			inGameMenu();
		}
		
		// The hand is over: further turns stop, and every card left on the table goes to the team
		// of ultimaPresa, flipped and animated to that seat's pile.
		if(isMatchEnded){
			nextTurn = false;
			checkTurn = false;
			
			if(tableCards.size() > 0){

				System.out.println("L'ultimo giocatore ad aver preso e' stato: "+ ultimaPresa);
				
				for(final Integer k : tableCards){
					ScaleToAction scaleCardAction = new ScaleToAction();
					scaleCardAction.setScale(0.1f, 1f);
					scaleCardAction.setDuration(0.2f);
					
					Action changeCardTex = new Action() {
						
						@Override
						public boolean act(float delta) {
							Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
							disposable.add(backCardTex);
							cardsImages[k].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
							
							return true;
						}
									    	
					};
					
					ScaleToAction rescaleCardAction = new ScaleToAction();
					rescaleCardAction.setScale(0.5f);
					rescaleCardAction.setDuration(0.2f);
					
					MoveToAction moveCardActionUp = new MoveToAction();
					moveCardActionUp.setPosition(ratioW/2,ratioH/2+50);
					moveCardActionUp.setDuration(0.2f);

					MoveToAction moveCardAction = new MoveToAction();
					moveCardAction.setDuration(0.2f);
					
					//LANCIARE LE CARTE IN POSIZIONE DELL'ULTIMO GIOCATORE A PRENDERE
					
					if(ultimaPresa==playerTurn){
						// ultimaPresa defaults to 0, so a hand with no capture sends the leftovers
						// to the team holding seat 0.
						presePlayerCpu.add(k);
						moveCardAction.setPosition(ratioW-100, 50);
					}
			    	if(ultimaPresa==cpuTurn[1]){
			    		presePlayerCpu.add(k);
			    		moveCardAction.setPosition(cpuAvatar[1].getX()-120, cpuAvatar[1].getY()-25);
			    	}
			    	
			    	if(ultimaPresa==cpuTurn[0]){
			    		preseCpuCpu.add(k);
			    		moveCardAction.setPosition(cpuAvatar[0].getX(), cpuAvatar[0].getY()-150);
			    	}
			    	if(ultimaPresa==cpuTurn[2]){
			    		preseCpuCpu.add(k);
			    		moveCardAction.setPosition(cpuAvatar[2].getX()+70, cpuAvatar[2].getY()-110);
			    	}
			    	
					// The rise and the flip-and-move sequence are added as two actions that run
					// side by side.
					cardsImages[k].addAction(moveCardActionUp);
					cardsImages[k].addAction(Actions.sequence(scaleCardAction,changeCardTex,rescaleCardAction,moveCardAction));
				}
				//RESET TABLECARDS
				tableCards.clear();
				
				if(tableCards.size()>0){
					System.out.println("ERRORE GRAVISSIMO, tableCards contiene ancora "+ tableCards.size());
					for(int k=0;k<tableCards.size(); k++){
						System.out.println("carta in ERRORE: "+ ((tableCards.get(k) + 1)%10));
						System.out.println("codice carta in errore "+String.valueOf(tableCards.get(k)));
					}
				}
			}
			
			// Scheduled again on every frame while isMatchEnded holds. The task re-checks the
			// flag, and the page guards in endMatchMenu keep the repeated calls from redrawing a
			// page.
			Timer.schedule(new Task() {
				
				@Override
				public void run() {
					if(isMatchEnded){
						endMatchMenu();
					}
				}
			}, 3);	
			
		}
	}

	@Override
	public void resize(int width, int height) {
		// Stretches the fixed ratioW x ratioH world over the new window and recentres the camera.
		stage.getViewport().update(width, height, true);
		
	}
	
	/**
	 * Removes every actor from the current stage, iterating from the end so a removal does not
	 * shift the entries still to be visited. It then disposes everything in the disposable list,
	 * the stage included, and empties the list. Runs before resetSpGame on a replay or continue,
	 * and from hide().
	 */
	void clean(){
		Array<Actor> stageActors = stage.getActors();
		for(int k=stageActors.size-1;k>=0; k--){
			stageActors.get(k).remove();
		}

		Iterator<Disposable> disposableItemsIterator = disposable.iterator();
		while(disposableItemsIterator.hasNext()){
			Disposable tmpDisp = disposableItemsIterator.next();
			if(tmpDisp!=null){
				tmpDisp.dispose();
			}
		}
		
		disposable.clear();
	}

	/**
	 * Leaves the screen: ads are turned off, everything in the disposable list is released, then
	 * the music, fonts, atlases and sounds kept outside that list. Game.setScreen calls hide() on
	 * the old screen before installing the new one, so getScreen() here returns this screen.
	 */
	@Override
	public void hide() {
		Gdx.app.debug("iScopone", "Esco dal single player");
		
		actionResolver.disableAds();
		
		clean();
		
		stageMusic.stop();
		stageMusic.dispose();
		
		font.dispose();
		fontCpu.dispose();
		buttonsAtlas.dispose();
		endMatchMenuButtonsAtlas.dispose();
		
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
		 
		game.getScreen().dispose();
		System.gc();
	}
	
	/**
	 * Draws the end-of-hand screen one page at a time. Timers call it repeatedly, and the
	 * isEndMatch*Displayed flags draw each page only once, while the Next button advances
	 * endMatchMenuPag. Page 0 counts captured cards, settebello and scope. Page 1 compares
	 * settanta, page 2 counts denari (ids 0..9), and page 3 adds points from earlier hands,
	 * settles chips and offers replay, continue or exit.
	 */
	void endMatchMenu(){

		if(endMatchMenuBG == null || endMatchMenuBG.getStage()==null){
			
			Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEnd.png"));
			disposable.add(endMatchMenuBGTex);
			endMatchMenuBG = new Image(endMatchMenuBGTex);
			endMatchMenuBG.setWidth(ratioW);
			endMatchMenuBG.setHeight(ratioH);
			endMatchMenuBG.setPosition(0,0);
			stage.addActor(endMatchMenuBG);
		}
		
		// The headers and the category label are rebuilt when missing, which also resets every
		// card Image to the centre, ready to form the piles.
		if(endMatchMenuPlayerCpuLabel == null || endMatchMenuPlayerCpuLabel.getStage()==null ||
		   endMatchMenuCpuCpuLabel == null || endMatchMenuCpuCpuLabel.getStage()==null ||
		   ((endMatchMenuCurrentPointCheck == null || endMatchMenuCurrentPointCheck.getStage()==null) && endMatchMenuPag<3) ){
			
			initCards();
			

			LabelStyle endMatchLabelStyle = new LabelStyle();
			endMatchLabelStyle.font = font;
			
			endMatchMenuPlayerCpuLabel = new Label(gamePrefs.getString("PlayerNick")+"-CPU", endMatchLabelStyle);
			endMatchMenuPlayerCpuLabel.setWidth(250);
			endMatchMenuPlayerCpuLabel.setPosition(100, 520);
			stage.addActor(endMatchMenuPlayerCpuLabel);
			
			endMatchMenuCpuCpuLabel = new Label("CPU-CPU", endMatchLabelStyle);
			endMatchMenuCpuCpuLabel.setWidth(250);
			endMatchMenuCpuCpuLabel.setPosition(825, 520);
			stage.addActor(endMatchMenuCpuCpuLabel);
			
			endMatchMenuCurrentPointCheck = new Label("Carte:", endMatchLabelStyle);
			endMatchMenuCurrentPointCheck.setWidth(100);
			endMatchMenuCurrentPointCheck.setPosition(532, 430);
			stage.addActor(endMatchMenuCurrentPointCheck);

			for(int k=0; k<40; k++){
				cardsImages[k].setPosition((ratioW/2)-(cardsImages[k].getWidth()/2), (ratioH/2)-(cardsImages[k].getHeight()/2));
			}
			
		}	
		
		
		if(endMatchMenuPag==0&&!isEndMatchCardsDisplayed){
			
			isEndMatchCardsDisplayed = true;
			
			initCards();
		
			Iterator<Integer> playerCpuPreseIterator = presePlayerCpu.iterator();
			Iterator<Integer> cpuCpuPreseIterator = preseCpuCpu.iterator();
			
			// Captured cards are laid out eight per row, each row 100 units lower. Each card
			// starts 0.08 s after the previous one (tmr/5*0.4), so the tenth waits 0.8 s. Slot p
			// sits at x = 22 + 60p for the human's team and 682 + 60p for the other.
			int p=0, y=400, tmr = 0;

			while(playerCpuPreseIterator.hasNext()){
				tmr++;
				Integer coord = playerCpuPreseIterator.next();
				// Id 6 is the settebello, worth one point to the team holding it.
				if(coord==6){
					System.out.println("Il player ha il 7 oro");
					finalMatchPointsPlayerCpu++;	
					settebelloPlayerCpu++;
				}
				playerCpuScoreCards++;
				cardsImages[coord].setWidth(50);
				cardsImages[coord].setHeight(75);
				
				MoveToAction movePlayerCardAction = new MoveToAction();
				movePlayerCardAction.setPosition(20f + (p*(10+cardsImages[coord].getWidth())+2), y);
				movePlayerCardAction.setDuration(0.4f);
				DelayAction delay = new DelayAction((float)tmr/5*0.4f);
				cardsImages[coord].addAction(Actions.sequence(delay,movePlayerCardAction));

				stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
				
				p++;
				if(p%8==0){
					y-=100;
					p = 0;
				}
			}
			p=0;
			y=400;
			tmr=0;
			
			while(cpuCpuPreseIterator.hasNext()){
				tmr++;
				Integer coord = cpuCpuPreseIterator.next();
				if(coord==6){
					System.out.println("La CPU ha il 7 oro");
					finalMatchPointsCpuCpu++;
					settebelloCpuCpu++;
				}
				cpuCpuScoreCards++;
				cardsImages[coord].setWidth(50);
				cardsImages[coord].setHeight(75);
				
				
				MoveToAction moveCpuCardAction = new MoveToAction();
				moveCpuCardAction.setPosition(660f + (p*(10+cardsImages[coord].getWidth())+2), y);
				moveCpuCardAction.setDuration(0.4f);
				DelayAction delay = new DelayAction((float)tmr/5*0.4f);
				cardsImages[coord].addAction(Actions.sequence(delay,moveCpuCardAction));
				
				stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
				p++;
				if(p%8==0){
					y-=100;
					p = 0;
				}
			}
			
			// One point for more captured cards; 20 against 20 gives none.
			if(playerCpuScoreCards > cpuCpuScoreCards){
				System.out.println("Il giocatore ha carte");
				finalMatchPointsPlayerCpu++;
			}else if(cpuCpuScoreCards > playerCpuScoreCards){
				System.out.println("La CPU ha carte");
				finalMatchPointsCpuCpu++;
			}
	
			// Each scopa is worth one point.
			finalMatchPointsPlayerCpu += scopePlayerCpu.size();
			System.out.println("Hai "+scopePlayerCpu.size()+ " scope"); 
			finalMatchPointsCpuCpu += scopeCpuCpu.size();
			System.out.println("La CPU ha "+scopeCpuCpu.size()+ " scope"); 
			
			// The Next button is built once and only bumps endMatchMenuPag; the next timer call
			// then draws the new page.
			if(endMatchMenuNextBtn == null || endMatchMenuNextBtn.getStage()==null){
				System.out.println("Creo Tasto Next");
				TextButtonStyle endMatchMenuNextBtnStyle = new TextButtonStyle();
				endMatchMenuNextBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("Next");
				endMatchMenuNextBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("NextDown");
				endMatchMenuNextBtnStyle.font = font;
				endMatchMenuNextBtn = new TextButton("", endMatchMenuNextBtnStyle);
				
				endMatchMenuNextBtn.setWidth(185);
				endMatchMenuNextBtn.setHeight(87);
				endMatchMenuNextBtn.setPosition((ratioW/2-endMatchMenuNextBtn.getWidth()/2), 125);

				endMatchMenuNextBtn.addListener(new InputListener() {
					
					@Override
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {
	
						return true;
					}
	
					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer,
							int button) {
						endMatchMenuPag++;
					}
				});
				stage.addActor(endMatchMenuNextBtn);	
			}
			
		}else if(endMatchMenuPag==1&&!isEndMatchSettantaDisplayed){	
			
			// Each team's settanta is the sum of its best card per suit, as scored by
			// calcolaSettanta. The one card chosen per suit is shown and every other card fades
			// out.
			isEndMatchSettantaDisplayed = true;
			
			endMatchMenuCurrentPointCheck.setText("  70:");

			System.out.println("Tue carte"+ playerCpuScoreCards);
			System.out.println("Altre carte"+cpuCpuScoreCards);
			
			// Besides the totals, these calls fill settantaTeam1 and settantaTeam2 with the chosen
			// ids.
			settantaTeamPlayerCpuVal = calcolaSettanta(presePlayerCpu,1);	
			settantaTeamCpuCpuVal = calcolaSettanta(preseCpuCpu,2);	
			
			Iterator<Integer> settantaPlayerCpuIterator = settantaTeam1.iterator();	
			int p=0, y=350;
			
			// Every card chosen by neither team fades out over 0.6 s.
			for(int k=0;k<40;k++){
				if(!settantaTeam1.contains(k) && !settantaTeam2.contains(k)){
					AlphaAction alphaAction = new AlphaAction();
					alphaAction.setAlpha(0);
					alphaAction.setDuration(0.6f);
					cardsImages[k].addAction(alphaAction);
				}
			}
			
			while(settantaPlayerCpuIterator.hasNext()){
				Integer coord = settantaPlayerCpuIterator.next();
				// A negative entry marks an empty suit and is not drawn, but its slot is still
				// used. With two slots per row and rows 140 units apart, each suit keeps its
				// place.
				if(coord>-1){
					//SCALE DELLE CARTE IN GIRO
					ScaleToAction scaleSettantaAction = new ScaleToAction();
					scaleSettantaAction.setScale(1f,1f);
					cardsImages[coord].setWidth(100f);
					cardsImages[coord].setHeight(125f);
					cardsImages[coord].addAction(scaleSettantaAction);
					
					//MOVIMENTO SINISTRA
					MoveToAction moveSettantaAction = new MoveToAction();
					moveSettantaAction.setPosition(120f + (p*(10+cardsImages[coord].getWidth())+2), y);
					moveSettantaAction.setDuration(0.8f);
					
					cardsImages[coord].addAction(moveSettantaAction);
					
					
					stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
				}
				p++;
				
				if(p%2==0){
					y-=140;
					p = 0;
				}
			}
			
			 Iterator<Integer> settantaCpuCpuIterator = settantaTeam2.iterator();
			 p=0;
			 y=350;
			 
			 while(settantaCpuCpuIterator.hasNext()){
				 Integer coord = settantaCpuCpuIterator.next();
				 if(coord>-1){
					 //SCALE DELLE CARTE IN GIRO
					 ScaleToAction scaleSettantaAction = new ScaleToAction();
					 scaleSettantaAction.setScale(1f,1f);
					 cardsImages[coord].addAction(scaleSettantaAction);
					cardsImages[coord].setWidth(100f);
					cardsImages[coord].setHeight(125f);
					 
					 //MOVIMENTO DESTRA
					 MoveToAction moveSettantaAction = new MoveToAction();
					 moveSettantaAction.setPosition(760f + (p*(10+cardsImages[coord].getWidth())+2), y);
					 moveSettantaAction.setDuration(0.8f);
					 
					 cardsImages[coord].addAction(moveSettantaAction);
					 
					 
					 stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
				 }
				 p++;
				 
				 if(p%2==0){
					 y-=140;
					 p = 0;
				 }
			 }
						 
			// One point for the higher settanta; equal totals give none.
			if(settantaTeamPlayerCpuVal>settantaTeamCpuCpuVal){
				finalMatchPointsPlayerCpu++;
				System.out.println("Il player ha la 70");
			}else if(settantaTeamCpuCpuVal>settantaTeamPlayerCpuVal){
				finalMatchPointsCpuCpu++;
				System.out.println("La CPU ha la 70");
			}
						
		}else if(endMatchMenuPag==2&&!isEndMatchDenariDisplayed){
			
			isEndMatchDenariDisplayed = true;
			
			endMatchMenuCurrentPointCheck.setText("Denari:");

			// Resets all cards, then takes the other suits off stage, so only ids 0..9, the
			// denari, can appear.
			initCards();
		
			for(int k=10; k<40; k++){
				cardsImages[k].remove();
			}
			
			Iterator<Integer> playerCpuPreseIterator = presePlayerCpu.iterator();
			Iterator<Integer> cpuCpuPreseIterator = preseCpuCpu.iterator();

			carteOroPlayerCpu = 0;
			carteOroCpuCpu = 0;
		
			int p=0, y=400, tmr=0;

			while(playerCpuPreseIterator.hasNext()){
				tmr++;
				Integer coord = playerCpuPreseIterator.next();
				// Denari are ids 0..9. The team with more of them gets one point, and a tie gives
				// none.
				if(coord>-1 && coord<10){
					carteOroPlayerCpu++;

					cardsImages[coord].setWidth(50);
					cardsImages[coord].setHeight(75);
					
					MoveToAction moveOroAction = new MoveToAction();
					moveOroAction.setPosition(20f + (p*(10+cardsImages[coord].getWidth())+2), y);
					moveOroAction.setDuration(0.4f);
					DelayAction delay = new DelayAction((float)tmr/5*0.4f);
					cardsImages[coord].addAction(Actions.sequence(delay,moveOroAction));

					stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
				
					p++;
				
					if(p%8==0){
						y-=100;
						p = 0;
					}
				}		
			}
			p=0;
			y=400;
			tmr=0;

			while(cpuCpuPreseIterator.hasNext()){
				tmr++;
				Integer coord = cpuCpuPreseIterator.next();
				if(coord>-1 && coord<10){
					carteOroCpuCpu++;
				
					cardsImages[coord].setWidth(50);
					cardsImages[coord].setHeight(75);
					
					MoveToAction moveOroAction = new MoveToAction();
					moveOroAction.setPosition(660f + (p*(10+cardsImages[coord].getWidth())+2), y);
					moveOroAction.setDuration(0.4f);
					DelayAction delay = new DelayAction((float)tmr/5*0.4f);
					cardsImages[coord].addAction(Actions.sequence(delay,moveOroAction));

					stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
					p++;
					if(p%8==0){
						y-=100;
						p = 0;
					}		
				}
			}
			if(carteOroPlayerCpu > carteOroCpuCpu){
				System.out.println("Il giocatore ha oro");
				finalMatchPointsPlayerCpu++;
			}else if(carteOroCpuCpu > carteOroPlayerCpu){
				System.out.println("La CPU ha oro");
				finalMatchPointsCpuCpu++;
			}

			System.out.println("Punti Player: "+finalMatchPointsPlayerCpu);
			System.out.println("Punti CPU: "+finalMatchPointsCpuCpu);

		}else if(endMatchMenuPag==3&&!isEndMatchRiepilogoDisplayed){
			
			// Points of this hand are added to those carried from earlier hands by the Continua
			// button.
			totalePlayerCpu = finalMatchPointsPlayerCpu + parzialePlayerCpu;
			totaleCpuCpu = finalMatchPointsCpuCpu + parzialeCpuCpu;	
			
			if(totalePlayerCpu > totaleCpuCpu){
				
				// currentType 0 pays on any win, while type 1 pays only once the winner reaches
				// 21. A win adds twice playerBet to Chips, while the Rigioca handler below deducts
				// the bet before a new match. It also counts a win and stores MD5Maker's digest of
				// the new chip count combined with the device ID under LastMD5.
				if(currentType==0){
					
					int playerChips = gamePrefs.getInteger("Chips");
					int vittorie;
					
					playerChips = playerChips + (playerBet*2);
					gamePrefs.putInteger("Chips", playerChips);
					vittorie = gamePrefs.getInteger("PartiteVinte");
					gamePrefs.putInteger("PartiteVinte", vittorie+1);
					gamePrefs.flush();
					String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
					gamePrefs.putString("LastMD5", md5String);
					gamePrefs.flush();
					
					actionResolver.showToast("Hai vinto "+playerBet+" chips!");
					
					abbiamoVinto.setVolume(gamePrefs.getFloat("SfxVol"));
					abbiamoVinto.play();	
					
				}else if (currentType==1){
					
					if(totalePlayerCpu >= 21){

						int playerChips = gamePrefs.getInteger("Chips");
						int vittorie;
						
						playerChips = playerChips + (playerBet*2);
						gamePrefs.putInteger("Chips", playerChips);
						vittorie = gamePrefs.getInteger("PartiteVinte");
						gamePrefs.putInteger("PartiteVinte", vittorie+1);
						gamePrefs.flush();
						String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
						gamePrefs.putString("LastMD5", md5String);
						gamePrefs.flush();
						
						actionResolver.showToast("Hai vinto "+playerBet+" chips!");
						
						abbiamoVinto.setVolume(gamePrefs.getFloat("SfxVol"));
						abbiamoVinto.play();	
						
					}
					
				}
				
			}else if(totaleCpuCpu > totalePlayerCpu && (currentType==0 || totaleCpuCpu >= 21)){
				
				// A loss is only announced; the chip count is not changed here.
				actionResolver.showToast("Hai perso "+playerBet+ " chips :(");
				perso.setVolume(gamePrefs.getFloat("SfxVol"));
				perso.play();
				
			}
			
			isEndMatchRiepilogoDisplayed = true;
			
			// All card Images leave the stage before the summary table is drawn.
			for(int k=0; k<40; k++){
				if(cardsImages[k]!= null || cardsImages[k].getStage()!=null){
					cardsImages[k].remove();						
				}
			}
			
			endMatchMenuNextBtn.remove();
			
			LabelStyle endMatchLabelStyle = new LabelStyle();
			endMatchLabelStyle.font = font;
						
				// The summary background replaces the end-screen backdrop in the same Image.
				Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEndGameITA.jpg"));
				disposable.add(endMatchMenuBGTex);
				endMatchMenuBG.setDrawable(new SpriteDrawable(new Sprite(endMatchMenuBGTex)));

			endMatchMenuCurrentPointCheck.remove();
			
			endMatchMenuPlayerCpuLabel.setPosition(370, 460);
			endMatchMenuPlayerCpuLabel.toFront();
			
			endMatchMenuCpuCpuLabel.setPosition(780, 460);
			endMatchMenuCpuCpuLabel.toFront();
			
			// Summary columns put the human's team at x 450 and the other team at x 850. The rows
			// show scope, cards, denari, settanta, settebello, carried points and total.
			endMatchMenuPlayerCpuScopeLabel = new Label(""+scopePlayerCpu.size(), endMatchLabelStyle);
			endMatchMenuPlayerCpuScopeLabel.setPosition(450, 380);
			stage.addActor(endMatchMenuPlayerCpuScopeLabel);
			endMatchMenuPlayerCpuCarteLabel = new Label(""+playerCpuScoreCards, endMatchLabelStyle);
			endMatchMenuPlayerCpuCarteLabel.setPosition(450, 330);
			stage.addActor(endMatchMenuPlayerCpuCarteLabel);
			endMatchMenuPlayerCpuDenariLabel = new Label(""+carteOroPlayerCpu, endMatchLabelStyle);
			endMatchMenuPlayerCpuDenariLabel.setPosition(450, 280);
			stage.addActor(endMatchMenuPlayerCpuDenariLabel);
			endMatchMenuPlayerCpuSettantaLabel = new Label(""+settantaTeamPlayerCpuVal, endMatchLabelStyle);
			endMatchMenuPlayerCpuSettantaLabel.setPosition(450, 230);
			stage.addActor(endMatchMenuPlayerCpuSettantaLabel);
			endMatchMenuPlayerCpuSettebelloLabel = new Label(""+settebelloPlayerCpu, endMatchLabelStyle);
			endMatchMenuPlayerCpuSettebelloLabel.setPosition(450, 190);
			stage.addActor(endMatchMenuPlayerCpuSettebelloLabel);
			endMatchMenuPlayerCpuParzialeLabel = new Label(""+parzialePlayerCpu, endMatchLabelStyle);
			endMatchMenuPlayerCpuParzialeLabel.setPosition(450, 150);
			stage.addActor(endMatchMenuPlayerCpuParzialeLabel);
			endMatchMenuPlayerCpuTotaleLabel = new Label(""+totalePlayerCpu, endMatchLabelStyle);
			endMatchMenuPlayerCpuTotaleLabel.setPosition(450, 110);
			stage.addActor(endMatchMenuPlayerCpuTotaleLabel);
			
			endMatchMenuCpuCpuScopeLabel = new Label(""+scopeCpuCpu.size(), endMatchLabelStyle);
			endMatchMenuCpuCpuScopeLabel.setPosition(850, 380);
			stage.addActor(endMatchMenuCpuCpuScopeLabel);
			endMatchMenuCpuCpuCarteLabel = new Label(""+cpuCpuScoreCards, endMatchLabelStyle);
			endMatchMenuCpuCpuCarteLabel.setPosition(850, 330);
			stage.addActor(endMatchMenuCpuCpuCarteLabel);
			endMatchMenuCpuCpuDenariLabel = new Label(""+carteOroCpuCpu, endMatchLabelStyle);
			endMatchMenuCpuCpuDenariLabel.setPosition(850, 280);
			stage.addActor(endMatchMenuCpuCpuDenariLabel);
			endMatchMenuCpuCpuSettantaLabel = new Label(""+settantaTeamCpuCpuVal, endMatchLabelStyle);
			endMatchMenuCpuCpuSettantaLabel.setPosition(850, 230);
			stage.addActor(endMatchMenuCpuCpuSettantaLabel);
			endMatchMenuCpuCpuSettebelloLabel = new Label(""+settebelloCpuCpu, endMatchLabelStyle);
			endMatchMenuCpuCpuSettebelloLabel.setPosition(850, 190);
			stage.addActor(endMatchMenuCpuCpuSettebelloLabel);
			endMatchMenuCpuCpuParzialeLabel = new Label(""+parzialeCpuCpu, endMatchLabelStyle);
			endMatchMenuCpuCpuParzialeLabel.setPosition(850, 150);
			stage.addActor(endMatchMenuCpuCpuParzialeLabel);
			endMatchMenuCpuCpuTotaleLabel = new Label(""+totaleCpuCpu, endMatchLabelStyle);
			endMatchMenuCpuCpuTotaleLabel.setPosition(850, 110);
			stage.addActor(endMatchMenuCpuCpuTotaleLabel);
			
			// The match is decided when the totals differ and either currentType is 0 or a team
			// has reached 21; then Rigioca is offered, otherwise Continua.
			if((currentType == 0 && (totalePlayerCpu!=totaleCpuCpu)) ||
					(totalePlayerCpu!=totaleCpuCpu && (totalePlayerCpu>=21 || totaleCpuCpu>=21))){
			
				TextButtonStyle endMatchMenuRigiocaBtnStyle = new TextButtonStyle();
				endMatchMenuRigiocaBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("endRigioca");
				endMatchMenuRigiocaBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("endRigiocaDown");
				endMatchMenuRigiocaBtnStyle.font = font;
				TextButton endMatchMenuRigiocaBtn = new TextButton("", endMatchMenuRigiocaBtnStyle);
				
				endMatchMenuRigiocaBtn.setWidth(141);
				endMatchMenuRigiocaBtn.setHeight(73);
				endMatchMenuRigiocaBtn.setPosition(110, 513);
				endMatchMenuRigiocaBtn.addListener(new InputListener() {
					
					@Override
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {

						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
						
						// Rigioca starts a new match with zero carried points if the chips cover
						// the bet. The bet is deducted, the game counted and the digest refreshed,
						// then the screen is cleaned and reset with the same seats. Ads are
						// enabled with the configured click limit at the start of the handler and
						// disabled at its end.
						int maxClicks = getMaxClicksFromAdsSettings();
						int[] ids = {1};
						actionResolver.enableAds(ids, maxClicks);

						parzialePlayerCpu = 0;
						parzialeCpuCpu = 0;
						int playerChips = gamePrefs.getInteger("Chips");
						if(playerChips - playerBet >= 0){
							playerChips = playerChips - playerBet;
							gamePrefs.putInteger("Chips", playerChips);
							int giocate = gamePrefs.getInteger("PartiteGiocate");
							gamePrefs.putInteger("PartiteGiocate", giocate+1);
							gamePrefs.flush();
							String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
							gamePrefs.putString("LastMD5", md5String);
							gamePrefs.flush();
							clean();
							resetSpGame();
						}else{
							actionResolver.showToast("Chips insufficienti per nuova partita");
						}
						actionResolver.disableAds();
						
					}
				});
				stage.addActor(endMatchMenuRigiocaBtn);
				
			}else if( (currentType == 1)||totalePlayerCpu==totaleCpuCpu ){
		
				TextButtonStyle endMatchMenuContinuaBtnStyle = new TextButtonStyle();
				endMatchMenuContinuaBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("endContinua");
				endMatchMenuContinuaBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("endContinuaDown");
				endMatchMenuContinuaBtnStyle.font = font;
				TextButton endMatchMenuContinuaBtn = new TextButton("", endMatchMenuContinuaBtnStyle);
				
				endMatchMenuContinuaBtn.setWidth(141);
				endMatchMenuContinuaBtn.setHeight(73);
				endMatchMenuContinuaBtn.setPosition(110, 513);
				endMatchMenuContinuaBtn.addListener(new InputListener() {
					
					@Override
					public boolean touchDown(InputEvent event, float x, float y,
							int pointer, int button) {

						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
						
						// Continua carries the totals into the next hand and rotates the seats.
						// playerTurn moves up one seat modulo 4 and each CPU stays k+1 seats after
						// it, so a different participant holds seat 0 and opens the next hand.
						parzialePlayerCpu = totalePlayerCpu;
						parzialeCpuCpu = totaleCpuCpu;
						clean();
						playerTurn++;
						if(playerTurn>3){
							playerTurn = 0;
						}
						int tmp = playerTurn;
						for(int k=0;k<3;k++){
							tmp++;
							if(tmp > 3){
								tmp = 0;
							}
							cpuTurn[k] = tmp;
						}
						resetSpGame();
						
					}
				});
				stage.addActor(endMatchMenuContinuaBtn);
			}
			
			TextButtonStyle endMatchMenuExitBtnStyle = new TextButtonStyle();
			endMatchMenuExitBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("endEsci");
			endMatchMenuExitBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("endEsciDown");
			endMatchMenuExitBtnStyle.font = font;
			TextButton endMatchMenuExitBtn = new TextButton("", endMatchMenuExitBtnStyle);
			
			endMatchMenuExitBtn.setWidth(141);
			endMatchMenuExitBtn.setHeight(73);
			endMatchMenuExitBtn.setPosition(914, 518);
			endMatchMenuExitBtn.addListener(new InputListener() {
				
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {

					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,int button) {
					
					// Exit returns to the main menu; enabling ads with the configured limit is
					// followed at once by disabling them.
					int maxClicks = getMaxClicksFromAdsSettings();
					int[] ids = {1};
					actionResolver.enableAds(ids, maxClicks);
					actionResolver.disableAds();
					game.setScreen(new MainMenu(game, actionResolver));
					
				}
			});
			stage.addActor(endMatchMenuExitBtn);
		}
		
		
	}
	
	@SneakyThrows
	int getMaxClicksFromAdsSettings(){
		int maxClicks;
		String adsSettings = gamePrefs.getString("AdsSettings");
		
		if(adsSettings == ""){
			maxClicks = 50;
		} else {
			JSONObject json = new JSONObject(adsSettings);

			maxClicks = Integer.parseInt(json.getString("5"));
		}
		return maxClicks;
	}

	/**
	 * Scores settanta for one team's captures and records the card chosen in each suit. Per suit
	 * the best card counts: 7 is 21, 6 is 18, ace is 16, 2..5 are value+10, and 8, 9 or 10 are 10;
	 * an empty suit adds 0. Suits are blocks of ten ids: 0..9 Oro, 10..19 Spade, 20..29 Coppe,
	 * 30..39 Mazze. Example: ids 6, 12, 25, 37 score 21 + 13 + 18 + 10 = 62 and record those same
	 * ids.
	 */
	int calcolaSettanta(List<Integer> prese, int team){
		int valoreOro = 0, valoreSpade = 0, valoreCoppe = 0, valoreMazze = 0;
		int ottoNoveDieciORO = 0,ottoNoveDieciSPADE = 0,ottoNoveDieciCOPPE = 0,ottoNoveDieciMAZZE = 0;
		Integer tempVal;
		List<Integer> tempSettanta = new ArrayList<Integer>();
		
		// tempSettanta is the team's field list itself, so entries are appended to it directly;
		// resetSpGame clears both lists each hand.
		if(team == 1){
			tempSettanta = settantaTeam1;
		}else{
			tempSettanta = settantaTeam2;
		}

		Iterator<Integer> preseIterator = prese.iterator();
		
		while(preseIterator.hasNext()){
			 tempVal = preseIterator.next();
			 // tempVal is now id+1, so the suit blocks are 1..10, 11..20, 21..30 and 31..40, and
			 // the rank is tempVal minus the block base.
			 tempVal++;
			 if(tempVal<=10){
				 // These checks only ever raise a suit's best value: a later 6 is ignored once a 7
				 // gave 21, and an ace replaces 2..5 but not 6 or 7.
				 if(tempVal==7){
					 valoreOro = 21;
				  }
				 if(tempVal==6 && valoreOro<21){
					 valoreOro = 18;
				 }
				 if(tempVal==1 && valoreOro<18){
					 valoreOro = 16;
				 }
				 if(tempVal<6 && tempVal>1 && valoreOro<(tempVal+10)){
					 valoreOro = tempVal+10;
				 }
				 // A face card counts only when nothing better was seen. The first one found is
				 // remembered so its id can be shown.
				 if(tempVal>7 && valoreOro < 10){
					 valoreOro = 10;
					 ottoNoveDieciORO = tempVal;
				 }
				 System.out.println("VALORE ORO: "+valoreOro+" - TEMP VAL: "+tempVal);
				 continue;
			 }else if(tempVal<=20){
				 if(tempVal==17){
					 valoreSpade = 21;
				  }
				 if(tempVal==16 && valoreSpade<21){
					 valoreSpade = 18;
				 }
				 if(tempVal==11 && valoreSpade<18){
					 valoreSpade = 16;
				 }
				 if(tempVal<16 && tempVal>11 && valoreSpade<tempVal){
					 valoreSpade = tempVal;
				 }
				 if(tempVal>17 && valoreSpade < 10){
					 valoreSpade = 10;
					 ottoNoveDieciSPADE = tempVal;
				 }
				 continue;
			 }else if(tempVal<=30){
				 if(tempVal==27){
					 valoreCoppe = 21;
				  }
				 if(tempVal==26 && valoreCoppe<21){
					 valoreCoppe = 18;
				 }
				 if(tempVal==21 && valoreCoppe<18){
					 valoreCoppe = 16;
				 }
				 if(tempVal<26 && tempVal>21 && valoreCoppe<(tempVal-10)){
					 valoreCoppe = tempVal-10;
				 }
				 if(tempVal>27 && valoreCoppe < 10){
					 valoreCoppe = 10;
					 ottoNoveDieciCOPPE = tempVal;
				 }
				 continue;
			 }else if(tempVal<=40){
				 if(tempVal==37){
					 valoreMazze = 21;
				  }
				 if(tempVal==36 && valoreMazze<21){
					 valoreMazze = 18;
				 }
				 if(tempVal==31 && valoreMazze<18){
					 valoreMazze = 16;
				 }
				 if(tempVal<36 && tempVal>31 && valoreMazze<(tempVal-20)){
					 valoreMazze = tempVal-20;
				 }
				 if(tempVal>37 && valoreMazze < 10){
					 valoreMazze = 10;
					 ottoNoveDieciMAZZE = tempVal;
				 }
				 continue;
			 }
		}
		
		// Maps each suit's best value back to a card id for display. For 2..5 the id follows from
		// the value: Oro value-11, Spade value-1, Coppe value+9, Mazze value+19, so a Spade 13
		// gives id 12. An empty suit yields a negative entry (an Oro value of 0 gives -11), which
		// the settanta page skips.
		if(valoreOro==10){
			tempSettanta.add(ottoNoveDieciORO-1);	
		}else if(valoreOro==21){
			tempSettanta.add(6);	
		}else if(valoreOro==18){
			tempSettanta.add(5);	
		}else if(valoreOro==16){
			tempSettanta.add(0);	
		}else{
			tempSettanta.add(valoreOro-11);	
		}
		if(valoreSpade==10){
			tempSettanta.add(ottoNoveDieciSPADE-1);	
		}else if(valoreSpade==21){
			tempSettanta.add(16);	
		}else if(valoreSpade==18){
			tempSettanta.add(15);	
		}else if(valoreSpade==16){
			tempSettanta.add(10);	
		}else{
			tempSettanta.add(valoreSpade-1);
		}
		if(valoreCoppe==10){
			tempSettanta.add(ottoNoveDieciCOPPE-1);	
		}else if(valoreCoppe==21){
			tempSettanta.add(26);	
		}else if(valoreCoppe==18){
			tempSettanta.add(25);	
		}else if(valoreCoppe==16){
			tempSettanta.add(20);	
		}else{
			tempSettanta.add(valoreCoppe > 0 ? valoreCoppe+9 : -1);
		}
		if(valoreMazze==10){
			tempSettanta.add(ottoNoveDieciMAZZE-1);	
		}else if(valoreMazze==21){
			tempSettanta.add(36);	
		}else if(valoreMazze==18){
			tempSettanta.add(35);	
		}else if(valoreMazze==16){
			tempSettanta.add(30);	
		}else{
			tempSettanta.add(valoreMazze > 0 ? valoreMazze+19 : -1);
		}

		if(team == 1){
			settantaTeam1 = tempSettanta;
		}else{
			settantaTeam2 = tempSettanta;
		}
		
		// Sum of the four suit values; 84 is the highest possible, four sevens at 21 each.
		return (valoreOro + valoreSpade + valoreCoppe +	valoreMazze);
	}
		
}
