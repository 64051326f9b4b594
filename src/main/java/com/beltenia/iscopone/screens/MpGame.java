/*
 * Runs the table screen of a four-seat online match. It draws the local hand at the bottom and the
 * other three seats around it, turns taps into moves that it checks against capture rules and
 * sends through NetworkManager, and animates the moves that arrive in the shared Match object.
 * Match is the meeting point: network code fills its lists and flags (turn, cards, notifies, chat,
 * joined or lost players, restore and reset requests), and render polls them every frame, applying
 * each change. calculateVirtualPosition rotates the seats once so the local player is always at
 * the bottom; layout then works in virtual seats, while turn and team logic compares real
 * positions. After a round, timed end pages show the taken cards, settanta, denari and a score
 * summary, then update local statistics and offer a rematch or exit.
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.AI;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.Player;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.List;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.ServerSync;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import lombok.SneakyThrows;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

// Game screen for multiplayer matches: sets up fonts, the stage and the seats,
// and restores the table state when the screen is entered.
public class MpGame extends iScoponeScreen {

    TextButton arrowDxBoardButton;
    TextButton arrowDxCardButton;
    TextButton arrowSxBoardButton;
    TextButton arrowSxCardButton;
    Image background;
    Image bar;
    Image boardImage;
    Skin buttonsSkin;
    TextButton cancBtn;
    TextButton cancelBtn;
    Image cardImage;
    TextButton chatButton;
    Table chatLayoutTable;
    TextField chatTextField;
    Window chatWindow;
    TextureRegion[] cpuAnimFrames;
    Texture cpuAnimSheet;
    Animation<TextureRegion> cpuAnimation;
    Texture cpuAvatarTexture;
    Image cpuHighlight;
    Image dealer;
    Image endMatchMenuBG;
    Skin endMatchMenuButtonsSkin;
    Label endMatchMenuCurrentPointCheck;
    TextButton endMatchMenuNextBtn;
    Label endRoundMenuAltroTeamLabel;
    Label endRoundMenuNostroTeamLabel;
    TextButton exitBtn;
    Image inGameMenuBG;
    TextButton inGameMenuBtn;
    boolean isFirstPlayerTurn;
    /**
     * Turn value the seat highlight was placed for; highlightCurrentPlayer drops the highlight as
     * soon as localTurn differs from it, so it can be rebuilt at the new seat.
     */
    int lastCpuTurn;
    Label moveTimerLabel;
    Slider musicVol;
    TextButton noBtn;
    Image notifyBoxBg;
    Image notifyBoxBorder1;
    Image notifyBoxBorder2;
    TextButton okBtn;
    TextButton optionsBtn;
    Image playerVirtualEstAvatar;
    Image playerVirtualNordAvatar;
    Image playerVirtualOvestAvatar;
    Label scoreLabel;
    Table scrollTableChat;
    Slider sfxVol;
    Music stageMusic;
    String txtVal;
    TextButton yesBtn;

    /**
     * Every texture, skin, atlas and pixmap this screen creates is added here. clean() disposes
     * them all and empties the list, so anything created later must be added here too or it is
     * never freed.
     */
    @SuppressWarnings("CanBeFinal")
    List<Disposable> disposable = new ArrayList<Disposable>();
    /**
     * Actors in these three lists are pulled to the front by render on every frame, after the
     * stage has acted, so notifies, info boxes and end-match buttons stay above cards moved by
     * actions. An entry must leave its list when its actor leaves the stage.
     */
    List<Image> onTopImages = new ArrayList<Image>();
    List<Label> onTopLabels = new ArrayList<Label>();
    List<TextButton> onTopButtons = new ArrayList<TextButton>();

    /**
     * Shared preferences for volumes, card and board types, language, nick, chips and match
     * statistics; writes reach storage only after flush().
     */
    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

    /**
     * Set by the menu button. While it is true, render calls inGameMenu() every frame; the first
     * call builds the menu and later calls only keep it above the table.
     */
    boolean isInGameMenu = false;

    /**
     * Suffix chosen in initCards from the CardType preference and appended to card ids to form
     * texture names, e.g. id 7 with type 1 loads data/GameCards/7f.png, and its highlighted form
     * is 7fh.png.
     */
    String cardSuffix = "";
    Image playerHighlight = new Image();
    /**
     * These arrays are indexed by screen slot, not by seat number: slot 0 is the left seat
     * (virtual 3), slot 1 the top seat (virtual 2) and slot 2 the right seat (virtual 1).
     * cpuBGAnim uses the same slots.
     */
    Label[] otherPlayerName = new Label[3];
    Image[] otherPlayersBG = new Image[3];
    Image[] cpuBGAnim = new Image[3];
    /**
     * Card images indexed by card id 1 to 40; index 0 stays null. A card's value is its id modulo
     * 10, with 0 read as 10, so ids 10, 20, 30 and 40 are worth 10. Ids 1 to 10 are the only cards
     * kept on the denari end page.
     */
    Image[] cardsImages = new Image[41];
    /**
     * Sound effects are created once with the screen and afterwards only played, stopped and given
     * volumes; hide() disposes them, and each play reads SfxVol first.
     */
    Music ioButtoIlCavalloSFX = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/iobuttoilcavallo.mp3"));
    Music cardMove = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/cardmove.mp3"));
    Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
    Music abbiamoVinto = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/abbiamovinto.mp3"));
    Music scopa = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/scopa.mp3"));
    Music perso = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/machestaiaconta.mp3"));
    Music trillo = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/trillo.mp3"));
    BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);
    /**
     * Both lists are replaced by the lists Match returns in resetMpGame, restoreMatch and
     * updateTurn. When a card is played it is appended to tableCards, so during checkTurn the last
     * element is always the card being checked.
     */
    List<Integer> playerCards = new ArrayList<Integer>();
    List<Integer> tableCards = new ArrayList<Integer>();
    boolean cardsTexChanged = false;
    boolean alphaGoingDown = false;
    boolean firstTurn = true;
    boolean nextTurn = true;
    boolean checkTurn = false;
    boolean isMatchEnded = false;
    boolean isLastTurn = false;
    boolean isInMatchEndedMenu = false;
    boolean isEndMatchCardsDisplayed = false;
    boolean playerHaveToPlay = false;
    boolean isEndMatchSettantaDisplayed = false;
    boolean isEndMatchDenariDisplayed = false;
    boolean isEndMatchRiepilogoDisplayed = false;
    boolean chatShow = false;
    /**
     * Working choices of the options page. They start from the stored preferences and only go back
     * into them when OK is pressed.
     */
    int currentCard = gamePrefs.getInteger("CardType");
    int currentBoard = gamePrefs.getInteger("BoardType");
    /**
     * End page after a round: 0 taken cards, 1 settanta, 2 denari, 3 summary. Timers raise it, and
     * the matching isEndMatch...Displayed flag keeps each page from being built again on later
     * frames.
     */
    int endMatchMenuPag = 0;
    /**
     * Real position of the seat that made the latest capture found by checkForced or
     * checkPossible.
     */
    int ultimaPresa = 0;
    int playerTurn = 0;
    float cpuAnimTime = 0.0F;
    /**
     * Shared pulse value that moves between 0 and about 1. It drives the local turn highlight, the
     * seat highlight and the flashing chat button.
     */
    float alphaHighlight = 0.0F;
    /**
     * Seconds left for the current move, as read from Match once per second. A value of 0 on the
     * local turn plays a random card; -1 on another seat's turn queues a connection notice.
     */
    int moveTimer = 31;
    /**
     * Accumulates frame time and is zeroed each time render's once-per-second timer block runs.
     */
    float renderTimer = 0.0F;
    /**
     * Work lists of the move check: forcedMoves and possibleMoves hold card values or sums, while
     * selectedTableCards holds the ids of table cards the player tapped before playing.
     */
    List<Integer> forcedMoves = new ArrayList<Integer>();
    List<Integer> possibleMoves = new ArrayList<Integer>();
    List<Integer> selectedTableCards = new ArrayList<Integer>();
    List<Label> messageLabels = new ArrayList<Label>();
    boolean isLastScopa = false;
    /**
     * Filled from match.getPlayers() in resetMpGame, which expects no more than four entries.
     */
    Player[] players = new Player[4];
    /**
     * Turn last handled by this screen, as a real position. render compares it with
     * match.getCurrentTurn() to detect that a move has been made and needs animating.
     */
    int localTurn = 0;
    /**
     * Recomputed every frame in render from localTurn and the real position of virtual seat 0.
     */
    boolean isMyTurn = false;
    boolean checkIsOk = false;
    /**
     * Cleared at the start of checkTurn and set only when a move is actually sent; doRandomMove
     * keeps trying new cards while it stays false.
     */
    boolean moveSuccessfullySent = false;
    /**
     * Team1 always holds the Sud-Nord points and Team2 the Est-Ovest points, whatever the local
     * seat; the score label swaps their order for a local player at Est or Ovest.
     */
    int totalePuntiTeam1 = 0;
    int totalePuntiTeam2 = 0;
    /**
     * Set when the summary page finds that a team has reached the target. It stops render's
     * per-second timer block, so no timeout moves are made afterwards.
     */
    boolean isGameOver = false;
    /**
     * Guards the single notify box: render starts a queued message only while this is false, and
     * the removal task in displayNotify clears it again.
     */
    boolean isDisplayingANotify = false;
    boolean isPlayerInfoBoxOpen = false;
    Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
    AI ai = new AI();
    /**
     * Stops render from scheduling more than one CPU move for the same turn; it is cleared on
     * every turn change.
     */
    boolean mossaCpuEseguita = false;
    /**
     * Set after exit or rematch on the end screen. render then counts forceQuitTimer up and
     * switches to MpMenu once 60 seconds have passed.
     */
    boolean imWaiting = false;
    float forceQuitTimer = 0;
    int lastPlayedCardPos = 0;
    Texture cursorTex = new Texture(Gdx.files.internal("data/Cursor.png"));
    Image cursor = new Image(cursorTex);
    /**
     * Tournament points known to this screen; the summary page recomputes it from the stored
     * puntiTorneoAttule value.
     */
    int puntiTorneo = 0;
    /**
     * Read once from ActionResolver; a value of 15 or lower makes render use showEndRoundMenuLite
     * instead of the animated end menu.
     */
    int androidVersion = 0;
    /**
     * Set by the exit and rematch buttons; the next clean() shows the end-round interstitial once
     * and clears the flag.
     */
    boolean showInterstitial = false;
    /**
     * Counts restoreMatch calls since the last reset. Only the restores after the first one show
     * the connection notice.
     */
    int numberOfRestores = 0;

    private ActionResolver actionResolver;
    NetworkManager networkManager;
    private Match match;

    BitmapFont fontCpu;
    BitmapFont fontInfo;
    BitmapFont arialFont;
    BitmapFont arialMiddleFont;
    BitmapFont arialLittleFont;
    BitmapFont chatFont;

    Stage stage;

    TextureAtlas buttonsAtlas;
    TextureAtlas endMatchMenuButtonsAtlas;

    /**
     * puntiTorneoAttuali is kept as puntiTorneo. Team totals are copied from match once here, and
     * later score updates come through askScores.
     */
    public MpGame(final Game main, ActionResolver ar, NetworkManager nm, Match m, final int puntiTorneoAttuali){
        super(main);

        actionResolver = ar;
        networkManager = nm;
        match = m;
	    puntiTorneo = puntiTorneoAttuali;

        // Read here because render needs it every frame once the round ends, to choose between the
        // two end menus.
        androidVersion = actionResolver.getAndroidVersion();

        // Six fonts are generated from the same TrueType file, at sizes 22, 30, 24, 20, 18 and 18.
        // Each generator is disposed as soon as its font exists, while the fonts live until
        // hide().
        FreeTypeFontGenerator gener = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // Use the parameters to change font size, color and other parameters.
        param.size = 22;

        // fontCpu is used for names shorter than 9 characters and for the "cpu" label of seats
        // taken over by the computer.
        fontCpu = gener.generateFont(param);
        gener.dispose(); // Note: No longer needed after converting to bitmap fonts.

	    FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameter.size = 30;
	    // fontInfo (30) serves the move timer, the score, the notify box and the player info box.
	    fontInfo = generator.generateFont(parameter);
	    generator.dispose();

	    FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter par = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    par.size = 24;
	    // arialFont is the chat input font; arialMiddleFont and arialLittleFont are used for
	    // longer seat names.
	    arialFont = gen.generateFont(par);
	    gen.dispose();

	    FreeTypeFontGenerator generatorMiddleFont = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter parameterMiddleFont = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameterMiddleFont.size = 20;
	    arialMiddleFont = generatorMiddleFont.generateFont(parameterMiddleFont);
	    generatorMiddleFont.dispose();

	    FreeTypeFontGenerator fttGen = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter fttPar = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    fttPar.size = 18;
	    arialLittleFont = fttGen.generateFont(fttPar);
	    fttGen.dispose();

	    // chat font
	    FreeTypeFontGenerator generatorChatFont = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter parameterChatFont = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameterChatFont.size = 18;
	    // chatFont draws the received chat messages in addChatMessageToChatWindow.
	    chatFont = generatorChatFont.generateFont(parameterChatFont);
	    generatorChatFont.dispose();

        totalePuntiTeam1 = m.getPunteggioNordSud();
        totalePuntiTeam2 = m.getPunteggioEstOvest();

        // The stage works in a fixed virtual size of ratioW by ratioH, stretched to the window, so
        // every coordinate in this class is in those units, with y growing upward from the bottom
        // edge.
        stage = new Stage(new StretchViewport(ratioW, ratioH));

        // buttons atlases
	    buttonsAtlas = new TextureAtlas("data/InGameMenu.pack");
	    endMatchMenuButtonsAtlas = new TextureAtlas("data/EndMatchMenuButtons.pack");

	    // Order matters: the seats need virtual positions before resetMpGame builds the stage,
	    // because the layout code looks players up by virtual seat.
	    calculateVirtualPosition();
	    resetMpGame();
    }

    /**
     * Marks empty seats as CPU-controlled, records every seat's real position and gives each one a
     * virtual position so the local player is drawn at the bottom. The later lookups with a false
     * second argument use the virtual positions set here.
     */
    void calculateVirtualPosition()
    {
        boolean thereAreDisconnectedPlayer = false;

        // Seats are looked up by real position here (second argument true), since no virtual
        // positions exist yet.
        Player playerSud = match.playerfromPosition(Player.PlayerPositions.PlayerPositionSud.ordinal(), true);
        Player playerEst = match.playerfromPosition(Player.PlayerPositions.PlayerPositionEst.ordinal(), true);
        Player playerNord = match.playerfromPosition(Player.PlayerPositions.PlayerPositionNord.ordinal(), true);
        Player playerOvest = match.playerfromPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal(), true);

        // an empty seat (5) is taken over by the CPU
        if (match.getPosSud() == 5)
        {
            playerSud.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }

        if (match.getPosEst() == 5)
        {
            playerEst.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }

        if (match.getPosNord() == 5)
        {
            playerNord.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }

        if (match.getPosOvest() == 5)
        {
            playerOvest.setIsCpuControl(true);
            thereAreDisconnectedPlayer = true;
        }

        // When any seat is CPU-controlled, match.determinaHostCPU(true) is called; render later
        // moves for CPU seats only on the client whose local player reports isHostCPU().
        if (thereAreDisconnectedPlayer)
        {
            match.determinaHostCPU(true);
        }

	    // Real positions equal the seat ordinals used across this class: Sud 0, Est 1, Nord 2,
	    // Ovest 3, the same numbers resetMpGame uses to pick the local hand.
	    playerSud.setRealPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
	    playerEst.setRealPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
	    playerNord.setRealPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
	    playerOvest.setRealPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());

	    // rotate the seats so that the local player is always shown at Sud
	    if (playerSud.getAmI()){
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
	    }
	    else if (playerEst.getAmI()){
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
	    }
	    else if (playerNord.getAmI()){
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
	    }
	    else if (playerOvest.getAmI()){
            playerSud.setVirtualPosition(Player.PlayerPositions.PlayerPositionEst.ordinal());
            playerEst.setVirtualPosition(Player.PlayerPositions.PlayerPositionNord.ordinal());
            playerNord.setVirtualPosition(Player.PlayerPositions.PlayerPositionOvest.ordinal());
            playerOvest.setVirtualPosition(Player.PlayerPositions.PlayerPositionSud.ordinal());
	    }
    }

    /**
     * Builds the table from the current Match state: it resets every per-round field, recreates
     * the stage, places the local hand, the hidden hands and the piles, starts music and asks the
     * server for match data and scores. The constructor calls it, and render calls it after
     * clean() whenever Match requests a board reset.
     */
    void resetMpGame()
    {
        // Every actor is dropped first; createStage and the card code below add back what the
        // match state needs.
        stage.clear();

	    // Ads are turned off while the table is shown, and the end-round banner is disabled until
	    // the end pages turn it on.
	    actionResolver.disableAds();

	    actionResolver.setAmazonBannerOnEndRound(false);

        // The skins are made once and reused across resets; each reset adds the atlas regions
        // again and lists the skin for disposal by clean().
        if (endMatchMenuButtonsSkin == null)
            endMatchMenuButtonsSkin = new Skin();

        if (buttonsSkin == null)
            buttonsSkin = new Skin();

        buttonsSkin.addRegions(buttonsAtlas);
        disposable.add(buttonsSkin);

        endMatchMenuButtonsSkin.addRegions(endMatchMenuButtonsAtlas);
        disposable.add(endMatchMenuButtonsSkin);

        // The stage receives all input, and the back key is caught so the system does not handle
        // it while playing.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

	    List<Player> playersList = match.getPlayers();

	    for (int k = 0; k < playersList.size(); ++k) {
		    players[k] = playersList.get(k);
	    }

        // All per-round state goes back to its starting values, so a reset after a finished round
        // begins from scratch.
        imWaiting = false;
        forceQuitTimer = 0;

        forcedMoves.clear();
        possibleMoves.clear();
        selectedTableCards.clear();

        localTurn = 0;
        isMyTurn = false;
        checkIsOk = false;

        endMatchMenuPag = 0;
        ultimaPresa = playerTurn = 0;

        cpuAnimTime = 0;
        alphaHighlight = 0;
        moveTimer = 31;

        renderTimer = 0;

        cardsTexChanged = alphaGoingDown = false;
        firstTurn = nextTurn = true;
        checkTurn = isMatchEnded = isLastTurn = isInMatchEndedMenu = isEndMatchCardsDisplayed = playerHaveToPlay = isEndMatchSettantaDisplayed = isEndMatchDenariDisplayed = isEndMatchRiepilogoDisplayed = false;
        isInGameMenu = false;
        moveSuccessfullySent = false;

        isGameOver = false;
        isDisplayingANotify = false;
        isPlayerInfoBoxOpen = false;

        // Nulling endMatchMenuBG tells removeGamePlayer and the end menus that no end screen is
        // up.
        endMatchMenuBG = null;

        lastPlayedCardPos = 0;

        numberOfRestores = 0;

        // createStage must run before the pile code below, which positions cards relative to
        // otherPlayersBG.
        createStage();

        initCards();

        // The table row is laid out from the cards Match reports on the table.
        tableCards = match.getCarteATerra();
        updateTableCardsDisplay();

        // The local player is the one at virtual seat 0; its real position decides which Match
        // hand is ours and where the other three hands wait off screen.
        int myRealPosition = match.playerfromPosition(0, false).getRealPosition();

        // the other players' cards are placed off screen, beside their seats
        if (myRealPosition == 0)
        {
            // Hidden hands are parked by screen slot: the next seat in real numbers goes off the
            // right edge, the opposite seat above the top, and the previous one off the left edge,
            // matching the virtual layout.
            playerCards = match.getCarteSud();

            for (int k = 0; k < match.getCarteEst().size(); ++k)
                cardsImages[match.getCarteEst().get(k)].setPosition(ratioW + 100, ratioH / 2);

            for (int k = 0; k < match.getCarteNord().size(); ++k)
                cardsImages[match.getCarteNord().get(k)].setPosition(ratioW / 2, ratioH + 100);

            for (int k = 0; k < match.getCarteOvest().size(); ++k)
                cardsImages[match.getCarteOvest().get(k)].setPosition(-100, ratioH / 2);
        }

	    if (myRealPosition == 1)
	    {
		    playerCards = match.getCarteEst();

		    for (int k = 0; k < match.getCarteNord().size(); ++k)
			    cardsImages[match.getCarteNord().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteOvest().size(); ++k)
			    cardsImages[match.getCarteOvest().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[match.getCarteSud().get(k)].setPosition(-100, ratioH / 2);
		}

	    if (myRealPosition == 2)
	    {
		    playerCards = match.getCarteNord();

		    for (int k = 0; k < match.getCarteOvest().size(); ++k)
			    cardsImages[match.getCarteOvest().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[match.getCarteSud().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteEst().size(); ++k)
			    cardsImages[match.getCarteEst().get(k)].setPosition(-100, ratioH / 2);
		}

	    if (myRealPosition == 3)
	    {
		    playerCards = match.getCarteOvest();

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[match.getCarteSud().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteEst().size(); ++k)
			    cardsImages[match.getCarteEst().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteNord().size(); ++k)
			    cardsImages[match.getCarteNord().get(k)].setPosition(-100, ratioH / 2);
		}

        // Sorting before layout keeps hand order, screen order and the remembered hand index in
        // agreement.
        sortPlayerCards();
        updatePlayerCardsDisplay();

	    createCpuAnimation();

        // Track chosen by the MusicNum preference; for example 2 plays data/music/2.mp3.
        initMusic("data/music/" + gamePrefs.getInteger("MusicNum") + ".mp3");

        // restore the piles of taken cards and scope, the own team's near the local player
        if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2)
        {
            if (match.getPreseSudNord().size() > 0)
            {
                int coord = match.getPreseSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getPreseEstOvest().size() > 0)
            {
                int coord = match.getPreseEstOvest().get(0);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                cardsImages[coord].setPosition( ratioW - 100, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeSudNord().size() > 0)
            {
                int coord = match.getScopeSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 45, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeEstOvest().size() > 0)
            {
                int coord = match.getScopeEstOvest().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition( ratioW - 125, 50);
                stage.addActor(cardsImages[coord]);
            }
        }
        else
        {
            // Mirror of the branch above for a local player at Sud or Nord: the Sud-Nord piles go
            // to the bottom right and the Est-Ovest piles beside the right seat.
            if (match.getPreseSudNord().size() > 0)
            {
                int coord = match.getPreseSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setPosition( ratioW - 100, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getPreseEstOvest().size() > 0)
            {
                int coord = match.getPreseEstOvest().get(0);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeSudNord().size() > 0)
            {
                int coord = match.getScopeSudNord().get(0);
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(ratioW - 125, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeEstOvest().size() > 0)
            {
                int coord = match.getScopeEstOvest().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 45, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }
        }

        // set up other variables
        localTurn = match.getCurrentTurn();

        // No reply is awaited here; render applies restored data whenever match.restoreMatchNeeded
        // or match.isRestoreScoreNeeded becomes true.
        networkManager.restoreMatchDataFromServer();

        networkManager.askScores();

    }

	/**
	 * Creates the static parts of the table: board, top bar, the three seat boxes with avatars and
	 * names, dealer icon, menu and chat buttons, chat window and input, move timer, score and the
	 * hidden notify box. It reads players by virtual seat, so calculateVirtualPosition must have
	 * run first.
	 */
	void createStage() {
		// Disegno il background se non e' ancora disegnato
		if (background == null || background.getStage() == null) {
			// The board image comes from the BoardType preference, e.g. 3 loads data/boards/3.jpg,
			// and is stretched over the whole virtual screen.
			Texture tavoloTexture = new Texture(Gdx.files.internal("data/boards/"
					+ gamePrefs.getInteger("BoardType") + ".jpg"));
			disposable.add(tavoloTexture);
			background = new Image(tavoloTexture);
			background.setWidth(ratioW);
			background.setHeight(ratioH);
			background.setPosition(0, 0);
			background.toBack();
			stage.addActor(background);
		}

		// Disegno la barra in alto
		Texture barTexture = new Texture(Gdx.files.internal("data/barraGame.png"));
		disposable.add(barTexture);
		bar = new Image(barTexture);
		bar.setWidth(ratioW);
		bar.setHeight(65);
		bar.setPosition(0, ratioH - 60);
		stage.addActor(bar);

		// Disegno le tre finestre alle cpu/giocatori con i nomi dei giocatori
		Texture otherPlayerBGTexture = new Texture(Gdx.files.internal("data/otherPlayerBG.png"));
		disposable.add(otherPlayerBGTexture);

		// A CPU seat shows the CPU avatar over a cpuBGAnim image; updateCpusAnimations swaps that
		// image to the current animation frame on every frame.
		cpuAvatarTexture = new Texture(Gdx.files.internal("data/avatarCPU.png")); 
		disposable.add(cpuAvatarTexture);
		cpuBGAnim[0] = new Image(otherPlayerBGTexture);
		cpuBGAnim[1] = new Image(otherPlayerBGTexture);
		cpuBGAnim[2] = new Image(otherPlayerBGTexture);

		// ottengo i riferimenti ai giocatori
		Player virtualPlayerOvest = match.playerfromPosition(3, false);
		Player virtualPlayerNord = match.playerfromPosition(2, false);
		Player virtualPlayerEst = match.playerfromPosition(1, false);


		// finestre dei giocatori a ovest, nord ed est
		int k;
		// Seat boxes are 115 by 100: slot 0 at (40, 400), slot 1 near the top centre at x = ratioW
		// / 2 - 75, slot 2 at (980, 400). A box still on the stage is kept rather than made again.
		for (k = 0; k < 3; k++) {
			if (otherPlayersBG[k] == null || otherPlayersBG[k].getStage() == null) {
				otherPlayersBG[k] = new Image(otherPlayerBGTexture);
				otherPlayersBG[k].setWidth(115);
				otherPlayersBG[k].setHeight(100);
				if (k == 0) {
					otherPlayersBG[k].setPosition(40,400);
				} else if (k == 1) {
					otherPlayersBG[k].setPosition(ratioW / 2 - 75, 475);
				} else if (k == 2) {
					otherPlayersBG[k].setPosition(980,400);
				}
						
				stage.addActor(otherPlayersBG[k]);				

			}
		}

		// A seat whose alias is exactly "cpu" gets the CPU avatar and animation and no tap
		// listener. Any other seat has its avatar bytes decoded into a Pixmap, which accepts
		// encoded images such as PNG or JPEG, and a tap on it opens viewPlayerInfos.
		if (!virtualPlayerOvest.getAlias().equals("cpu")) {
			byte[] playerAv = virtualPlayerOvest.getAvatar();
			Pixmap pm = new Pixmap(playerAv, 0, playerAv.length);
			disposable.add(pm);
			Texture playerAvatarTexture = new Texture(pm);
			disposable.add(playerAvatarTexture);
			playerVirtualOvestAvatar = new Image(playerAvatarTexture);
			playerVirtualOvestAvatar.setWidth(85);
			playerVirtualOvestAvatar.setHeight(78);
			playerVirtualOvestAvatar.setPosition(otherPlayersBG[0].getX() + 15, otherPlayersBG[0].getY() + 12);
			playerVirtualOvestAvatar.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// touchDown must return true, or the stage never delivers the matching touchUp
					// to this listener; every tap listener in this class follows that rule.
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					// The argument is the virtual seat, 3 for this left slot; viewPlayerInfos
					// looks the player up by it.
					viewPlayerInfos(3);
				}
			});
			stage.addActor(playerVirtualOvestAvatar);
		} else {
			playerVirtualOvestAvatar = new Image(cpuAvatarTexture);
			playerVirtualOvestAvatar.setWidth(85);
			playerVirtualOvestAvatar.setHeight(78);
			playerVirtualOvestAvatar.setPosition(otherPlayersBG[0].getX() + 15, otherPlayersBG[0].getY() + 12);

			cpuBGAnim[0].setWidth(85);
			cpuBGAnim[0].setHeight(75);
			cpuBGAnim[0].setPosition(otherPlayersBG[0].getX() + 15, otherPlayersBG[0].getY() + 12);

			stage.addActor(cpuBGAnim[0]);					
			stage.addActor(playerVirtualOvestAvatar);
		}


		Label.LabelStyle ovestPlayersNameLabelStyle = new Label.LabelStyle();
		Label.LabelStyle nordPlayersNameLabelStyle = new Label.LabelStyle();
		Label.LabelStyle estPlayersNameLabelStyle = new Label.LabelStyle();
		
		
		String playerOvestName = virtualPlayerOvest.getAlias();
		// Font size shrinks as the alias grows so the name fits its 200-wide label: under 9
		// characters fontCpu (22), 9 to 13 arialMiddleFont (20), 14 or more arialLittleFont (18).
		// An 11-character alias, for example, gets the 20-point font.
		if ((playerOvestName.length() >= 0) && (playerOvestName.length() < 9))
			ovestPlayersNameLabelStyle.font = fontCpu;
		if ((playerOvestName.length() >= 9) && (playerOvestName.length() < 14))
			ovestPlayersNameLabelStyle.font = arialMiddleFont;
		if (playerOvestName.length() >= 14)
			ovestPlayersNameLabelStyle.font = arialLittleFont;
		otherPlayerName[0] = new Label(playerOvestName, ovestPlayersNameLabelStyle);
		otherPlayerName[0].setWidth(200);
		otherPlayerName[0].setAlignment(Align.center); // centrato
		// x = boxX - (200 / 2 - 115 / 2) = boxX - 42.5, which centres the 200-wide label under the
		// 115-wide box; y is 15 px below the box.
		otherPlayerName[0].setPosition(otherPlayersBG[0].getX() - ((otherPlayerName[0].getWidth() / 2) - (otherPlayersBG[0].getWidth() / 2)), otherPlayersBG[0].getY() - 15);
		stage.addActor(otherPlayerName[0]);

		if (!virtualPlayerNord.getAlias().equals("cpu")) {
			byte[] playerAv = virtualPlayerNord.getAvatar();
			Pixmap pm = new Pixmap(playerAv, 0, playerAv.length);
			disposable.add(pm);
			Texture playerAvatarTexture = new Texture(pm);
			disposable.add(playerAvatarTexture);
			playerVirtualNordAvatar = new Image(playerAvatarTexture);
			playerVirtualNordAvatar.setWidth(85);
			playerVirtualNordAvatar.setHeight(78);
			playerVirtualNordAvatar.setPosition(otherPlayersBG[1].getX() + 15, otherPlayersBG[1].getY() + 12);
			playerVirtualNordAvatar.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					// The top slot holds virtual seat 2, so the info box is opened for that seat.
					viewPlayerInfos(2);
				}
			});
			stage.addActor(playerVirtualNordAvatar);
		} else {
			playerVirtualNordAvatar = new Image(cpuAvatarTexture);
			playerVirtualNordAvatar.setWidth(85);
			playerVirtualNordAvatar.setHeight(78);
			playerVirtualNordAvatar.setPosition(otherPlayersBG[1].getX() + 15, otherPlayersBG[1].getY() + 12);

			cpuBGAnim[1].setWidth(85);
			cpuBGAnim[1].setHeight(75);
			cpuBGAnim[1].setPosition(otherPlayersBG[1].getX() + 15, otherPlayersBG[1].getY() + 12);

			stage.addActor(cpuBGAnim[1]);
			stage.addActor(playerVirtualNordAvatar);
		}

		
		String playerNordName = virtualPlayerNord.getAlias();
		if ((playerNordName.length() >= 0) && (playerNordName.length() < 9))
			nordPlayersNameLabelStyle.font = fontCpu;
		if ((playerNordName.length() >= 9) && (playerNordName.length() < 14))
			nordPlayersNameLabelStyle.font = arialMiddleFont;
		if (playerNordName.length() >= 14)
			nordPlayersNameLabelStyle.font = arialLittleFont;
		otherPlayerName[1] = new Label(playerNordName, nordPlayersNameLabelStyle);
		otherPlayerName[1].setWidth(200);
		otherPlayerName[1].setAlignment(Align.center); // centrato
		otherPlayerName[1].setPosition(otherPlayersBG[1].getX() - ((otherPlayerName[1].getWidth() / 2) - (otherPlayersBG[1].getWidth() / 2)), otherPlayersBG[1].getY() - 15);
		stage.addActor(otherPlayerName[1]);

		if (!virtualPlayerEst.getAlias().equals("cpu")) {
			byte[] playerAv = virtualPlayerEst.getAvatar();
			Pixmap pm = new Pixmap(playerAv, 0, playerAv.length);
			disposable.add(pm);
			Texture playerAvatarTexture = new Texture(pm);
			disposable.add(playerAvatarTexture);
			playerVirtualEstAvatar = new Image(playerAvatarTexture);
			playerVirtualEstAvatar.setWidth(85);
			playerVirtualEstAvatar.setHeight(78);
			playerVirtualEstAvatar.setPosition(otherPlayersBG[2].getX() + 15, otherPlayersBG[2].getY() + 12);
			playerVirtualEstAvatar.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					// The right slot holds virtual seat 1.
					viewPlayerInfos(1);
				}
			});
			stage.addActor(playerVirtualEstAvatar);
		} else {
			playerVirtualEstAvatar = new Image(cpuAvatarTexture);
			playerVirtualEstAvatar.setWidth(85);
			playerVirtualEstAvatar.setHeight(78);
			playerVirtualEstAvatar.setPosition(otherPlayersBG[2].getX() + 15, otherPlayersBG[2].getY() + 12);

			cpuBGAnim[2].setWidth(85);
			cpuBGAnim[2].setHeight(75);
			cpuBGAnim[2].setPosition(otherPlayersBG[2].getX() + 15, otherPlayersBG[2].getY() + 12);

			stage.addActor(cpuBGAnim[2]);
			stage.addActor(playerVirtualEstAvatar);
		}

		
		String playerEstName = virtualPlayerEst.getAlias();
		if ((playerEstName.length() >= 0) && (playerEstName.length() < 9))
			estPlayersNameLabelStyle.font = fontCpu;
		if ((playerEstName.length() >= 9) && (playerEstName.length() < 14))
			estPlayersNameLabelStyle.font = arialMiddleFont;
		if (playerEstName.length() >= 14)
			estPlayersNameLabelStyle.font = arialLittleFont;
		otherPlayerName[2] = new Label(playerEstName, estPlayersNameLabelStyle);
		otherPlayerName[2].setWidth(200);
		otherPlayerName[2].setAlignment(Align.center); // centrato
		otherPlayerName[2].setPosition(otherPlayersBG[2].getX() - ((otherPlayerName[2].getWidth() / 2) - (otherPlayersBG[2].getWidth() / 2)), otherPlayersBG[2].getY() - 15);
		stage.addActor(otherPlayerName[2]);


		// Disegno il dealer
		int dealerRealPosition = match.getDealer();
		int dealerVirtualPosition = 0;
		for (k = 0; k < 4; k++) {
			if (match.playerfromPosition(k, false).getRealPosition() == dealerRealPosition) {
				dealerVirtualPosition = k;
			}
		}
		if (dealerVirtualPosition != 0) {
			Texture dealerTexture = new Texture(Gdx.files.internal("data/dealer.png"));
			disposable.add(dealerTexture);
			dealer = new Image(dealerTexture);
			dealer.setWidth(50);
			dealer.setHeight(50);
			// The icon sits above the left or right box, or to the right of the top box, depending
			// on the dealer's slot.
			if (dealerVirtualPosition == 3)
				dealer.setPosition(otherPlayersBG[0].getX() + 20, otherPlayersBG[0].getY() + 110);
			else if (dealerVirtualPosition == 2)
				dealer.setPosition(otherPlayersBG[1].getX() + 110, otherPlayersBG[1].getY() + 40);
			else if (dealerVirtualPosition == 1)
				dealer.setPosition(otherPlayersBG[2].getX() + 20, otherPlayersBG[2].getY() + 110);
			stage.addActor(dealer);
		}
		

		
		//MENU' di gioco

		TextButton.TextButtonStyle inGameMenuStyle = new TextButton.TextButtonStyle();

		inGameMenuStyle.up = buttonsSkin.getDrawable("Menu");
		inGameMenuStyle.down = buttonsSkin.getDrawable("MenuDown");
		inGameMenuStyle.font = font;
		inGameMenuBtn = new TextButton("", inGameMenuStyle);
		inGameMenuBtn.setWidth(79);
		inGameMenuBtn.setHeight(62);
		inGameMenuBtn.setPosition(1050, ratioH - 65);
		inGameMenuBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Only the flag is set here; render calls inGameMenu() after each draw while it
				// stays true.
				if (!isInGameMenu) {
					isInGameMenu = true;
			}
			}
		});
		stage.addActor(inGameMenuBtn);
		

		// Disegno il pulsante chat
		TextureAtlas chatButtonAtlas = new TextureAtlas(Gdx.files.internal("data/chatButtons.pack"));
		disposable.add(chatButtonAtlas);
		Skin chatButtonsSkin = new Skin();
		disposable.add(chatButtonsSkin);
		chatButtonsSkin.addRegions(chatButtonAtlas);
		Texture chatWindowTexture = new Texture(Gdx.files.internal("data/chatPanel.png"));
		disposable.add(chatWindowTexture);
		Image chatWindowBg = new Image(chatWindowTexture);

		// chatButtonBG lies under the button, so when render fades the checked button with
		// alphaHighlight the plain icon still shows beneath it.
		final Image chatButtonBG = new Image(chatButtonsSkin.getDrawable("chatOn"));
		chatButtonBG.setPosition(10, ratioH - 60);
		stage.addActor(chatButtonBG);

		TextButton.TextButtonStyle chatButtonStyle = new TextButton.TextButtonStyle();
		chatButtonStyle.up = chatButtonsSkin.getDrawable("chatOn");
		chatButtonStyle.down = chatButtonsSkin.getDrawable("chatDown");
		// The checked state works as the new-message flag: render checks the button when messages
		// arrive, and showChat and hideChat uncheck it.
		chatButtonStyle.checked = chatButtonsSkin.getDrawable("chatHigh2");
		chatButtonStyle.font = font;
		chatButton = new TextButton("", chatButtonStyle);
		chatButton.setWidth(chatButtonBG.getWidth());
		chatButton.setHeight(chatButtonBG.getHeight());
		chatButton.setPosition(10, ratioH - 60);
		chatButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// The same button opens and closes the chat, depending on chatShow.
				if (!chatShow)
					showChat();
				else
					hideChat();
			}
		});
		stage.addActor(chatButton);

		/** Crea la finestra della chat ma poi non la visualizza subito */
		Window.WindowStyle windowStyle = new Window.WindowStyle();
		windowStyle.titleFont = font;
		windowStyle.background = chatWindowBg.getDrawable();	

		// The window is 450 by 400 and starts fully off the left edge at x = -450. keepWithinStage
		// is off so it can stay there until showChat slides it in.
		chatWindow = new Window("", windowStyle);
		chatWindow.setWidth(450);
		chatWindow.setHeight(400);
		chatWindow.setKeepWithinStage(false);

		chatWindow.setPosition(-450, 180);
		chatWindow.toFront();
		chatWindow.align(Align.topLeft); // in alto a sinistra
		chatWindow.padTop(10);
		chatWindow.padLeft(10);
		chatWindow.setMovable(false);

		/** Crea il campo di testo della chat invisibile all'inizio del gioco */
		Texture chatTextFieldTexture = new Texture(Gdx.files.internal("data/chatTextField.png"));
		disposable.add(chatTextFieldTexture);
		final Image chatTextFieldBgImage = new Image(chatTextFieldTexture);
		final TextField.TextFieldStyle chatTextFieldStyle = new TextField.TextFieldStyle();
		chatTextFieldStyle.font = arialFont;
		chatTextFieldStyle.fontColor = Color.BLACK;
		chatTextFieldStyle.background = chatTextFieldBgImage.getDrawable();
		chatTextFieldStyle.cursor = cursor.getDrawable();

		// il messaggio viene inviato alla pressione di INVIO
		chatTextField = new TextField("", chatTextFieldStyle);
		chatTextField.toFront();
		chatTextField.setWidth(330);
		chatTextField.setHeight(60);
		chatTextField.setPosition(110, ratioH - 50);

		chatTextField.setTextFieldListener(new TextField.TextFieldListener() {
			@Override
			public void keyTyped(TextField chatTextField, char key) {
				// Enter or carriage return hides the keyboard, sends the whole field and empties
				// it; any other key only edits the text.
				if (key == '\r' || key=='\n') {								
					Gdx.input.setOnscreenKeyboardVisible(false);
					networkManager.sendChatMsg(chatTextField.getText());
					chatTextField.setText("");					
				}
			}
		});
		stage.addActor(chatTextField);
		// The input sits in the top bar next to the chat button and is hidden until showChat.
		chatTextField.setVisible(false);

		// Area scorrevole con i messaggi della chat
		chatLayoutTable = new Table();
		ScrollPane.ScrollPaneStyle scrollChatLayoutStyle = new ScrollPane.ScrollPaneStyle();
		// Scrolling is vertical only; addChatMessageToChatWindow adds each new message as a row of
		// chatLayoutTable.
		ScrollPane scrollChatLayout = new ScrollPane(chatLayoutTable, scrollChatLayoutStyle);
		scrollChatLayout.setScrollingDisabled(true, false);
		scrollChatLayout.setWidth(chatWindow.getWidth());
		scrollChatLayout.setHeight(chatWindow.getHeight());
		scrollChatLayout.setPosition(0, 0);
		chatLayoutTable.align(Align.topLeft); // in alto a sinistra
		chatLayoutTable.padLeft(10);
		chatLayoutTable.padTop(10);
		// padLeft 10 plus padRight 20 on the table leave 30 px, the amount subtracted from the
		// window width for every chat message.
		chatWindow.padRight(20);
		chatLayoutTable.padRight(20);
		chatLayoutTable.padBottom(10);
		chatWindow.addActor(scrollChatLayout);
		stage.addActor(chatWindow);


		// Disegno il contatore per il timer
		Label.LabelStyle moveTimerLabelStyle = new Label.LabelStyle();
		moveTimerLabelStyle.font = fontInfo;
		// The label starts at the initial moveTimer value of 31 until updateMoveTimer reads the
		// real value.
		moveTimerLabel = new Label(String.valueOf(moveTimer), moveTimerLabelStyle);
		moveTimerLabel.setPosition(ratioW / 2 - moveTimerLabel.getWidth() / 2 - 5, ratioH - 40);
		stage.addActor(moveTimerLabel);

		// Disegno i punteggi della partita
		if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2)
		{
			scoreLabel = new Label(totalePuntiTeam1 + "-" + totalePuntiTeam2, moveTimerLabelStyle);
		}
		else
		{
			scoreLabel = new Label(totalePuntiTeam2 + "-" + totalePuntiTeam1, moveTimerLabelStyle);
		}


		scoreLabel.setPosition(250, ratioH - 45);
		stage.addActor(scoreLabel);

		// The notify box parts are built here but only added to the stage by displayNotify. Border
		// 1 starts visible and border 2 hidden, so toggling both makes them alternate.
		Texture notifyBoxBgTexture = new Texture(Gdx.files.internal("data/notifyBoxBG.png"));
		disposable.add(notifyBoxBgTexture);
		notifyBoxBg = new Image(notifyBoxBgTexture);
		notifyBoxBg.setPosition(ratioW / 2 - notifyBoxBg.getWidth()/2, ratioH/2 - notifyBoxBg.getHeight()/2);

		Texture notifyBoxBorder1Texture = new Texture(Gdx.files.internal("data/notifyBoxBorder1.png"));
		disposable.add(notifyBoxBorder1Texture);
		notifyBoxBorder1 = new Image(notifyBoxBorder1Texture);
		notifyBoxBorder1.setPosition(ratioW / 2 - notifyBoxBorder1.getWidth()/2, ratioH/2 - notifyBoxBorder1.getHeight()/2);
		notifyBoxBorder1.setVisible(true);

		Texture notifyBoxBorder2Texture = new Texture(Gdx.files.internal("data/notifyBoxBorder2.png"));
		disposable.add(notifyBoxBorder2Texture);
		notifyBoxBorder2 = new Image(notifyBoxBorder2Texture);
		notifyBoxBorder2.setPosition(ratioW / 2 - notifyBoxBorder2.getWidth()/2, ratioH/2 - notifyBoxBorder2.getHeight()/2);
		notifyBoxBorder2.setVisible(false);
	}

	/**
	 * Slides the chat window from x = -450 to 0 in 0.3 s and shows the input field. Unchecking the
	 * button stops the new-message flash.
	 */
	void showChat(){
		chatShow = true;
		chatButton.setChecked(false);
		chatTextField.setVisible(true);
		MoveToAction chatAction = new MoveToAction();
		chatAction.setPosition(0, 180);
		chatAction.setDuration(.3f);
		chatWindow.addAction(chatAction);
	}

	/**
	 * Slides the chat window back off the left edge in 0.5 s, hides the input field and the
	 * on-screen keyboard, and unchecks the button.
	 */
	void hideChat(){
		chatShow = false;
		chatButton.setChecked(false);
		chatTextField.setVisible(false);
		MoveToAction chatAction = new MoveToAction();
		chatAction.setPosition(-450, 180);
		chatAction.setDuration(.5f);
		chatWindow.addAction(chatAction);
		Gdx.input.setOnscreenKeyboardVisible(false);
	}

	/**
	 * Loads a face texture for every card id 1 to 40, with the suffix of the CardType preference;
	 * a type outside 0 to 5 keeps the empty suffix. The first call creates the images at 80 by
	 * 125. Later calls also stop running actions, reset scale and alpha and centre every card,
	 * which the end pages rely on before laying cards out again. Every call loads 40 new textures
	 * and lists them for disposal.
	 */
	void initCards(){
		//CARTE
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
        }
		for (int k=1;k<41;k++){				
				if (cardsImages[k] == null){
					Texture cardImageTex = new Texture(Gdx.files.internal("data/GameCards/"+k+cardSuffix+".png"));
					disposable.add(cardImageTex);
					cardsImages[k] = new Image(cardImageTex);	
					cardsImages[k].setWidth(80); cardsImages[k].setHeight(125);
				}
				else{
					cardsImages[k].clearActions();
					Texture cardImageTex = new Texture(Gdx.files.internal("data/GameCards/"+k+cardSuffix+".png"));
					disposable.add(cardImageTex);
					cardsImages[k].setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
					cardsImages[k].setWidth(80); cardsImages[k].setHeight(125);
					cardsImages[k].setScale(1, 1);
					cardsImages[k].setColor(cardsImages[k].getColor().r, cardsImages[k].getColor().g, cardsImages[k].getColor().b, 1);
					cardsImages[k].setPosition(ratioW/2 - cardsImages[k].getWidth()/2, ratioH/2 - cardsImages[k].getHeight()/2);
				}				
		}
	};

	/**
	 * Lays the hand out along the bottom with a 0.2 s move, making cards bigger and shifting the
	 * row right as the hand shrinks: ratio = 12 - size, width 80 + 1.5 * ratio, x = 52 * ratio + p
	 * * (width + 10), y = 10. With 10 cards ratio is 2, cards are 83 wide and start at x = 104
	 * with a 93 px step; a single card is 96.5 wide at x = 572.
	 */
	void updatePlayerCardsDisplay(){
		
		int ratio = 12-playerCards.size();
		int p = 0;
		for (final Integer coord: playerCards){			
				cardsImages[coord].setWidth(80+ratio*1.5f);
				cardsImages[coord].setHeight(125+ratio*1.5f);
				MoveToAction movePlayerCardAction = new MoveToAction();
				movePlayerCardAction.setPosition(ratio*50+p*(cardsImages[coord].getWidth()+10)+ratio*2, 10);
				movePlayerCardAction.setDuration(.2f);
				cardsImages[coord].addAction(movePlayerCardAction);
				// Disposition initialization						
					if(cardsImages[coord].getStage()==null || cardsImages[coord].getListeners().size==0){
						cardsImages[coord].clearListeners();
						cardsImages[coord].addListener(new InputListener(){
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					            return (pointer > 0) ? false : true ;//multi touch protection
					        }
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								// On the local turn, a tap moves the card from the hand to the end
								// of tableCards, enlarges it and sets checkTurn, so render runs
								// checkTurn() on the next frame to validate and send it. When the
								// local dealer has just emptied the hand, the table row is redrawn
								// at once.
								if (isMyTurn){
									lastPlayedCardPos = playerCards.indexOf(coord);
									cardsImages[coord].setWidth(120);
									cardsImages[coord].setHeight(187.5f);
									cardsImages[coord].toFront();
									playerCards.remove(coord);
									tableCards.add(coord);
									checkTurn = true;
									
									// CHECK IF MUST LAY TABLE CARDS
									if(playerCards.size()==0 && match.playerfromPosition(0, false).getRealPosition() == match.getDealer())
									updateTableCardsDisplay();
								}
						    }
						});
						if (cardsImages[coord].getStage() == null)
							stage.addActor(cardsImages[coord]);
					}
					p++;
		}
	}

	/**
	 * Lays the table row out in the middle and gives each table card a tap listener that toggles
	 * it in selectedTableCards, swapping between its normal texture and the highlighted one whose
	 * name ends in h. Listeners are cleared first, so a card arriving from the hand loses its play
	 * listener.
	 */
	void updateTableCardsDisplay(){
		
		// Fewer table cards give bigger cards: with 4 cards ratio is 6 and each card is 110x155, and
		// the row is centred on ratioW/2.
		int ratio = 10-tableCards.size();
		final int cardsNum = tableCards.size();
		int p = 0;
		for (final Integer coord: tableCards){
			cardsImages[coord].clearListeners();
			cardsImages[coord].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		            return true;
		        }
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Selection only works on the local turn; checkPossible reads it when the next
					// card is played and clearSelectedTableCards empties it. remove is given the
					// Integer id, so it removes that card, not an index.
					if (isMyTurn){
						if (selectedTableCards.contains(coord)){
							// Card is already selected
							selectedTableCards.remove(coord);
							Texture cardImageTex = new Texture(Gdx.files.internal("data/GameCards/"+coord+cardSuffix+".png"));
							disposable.add(cardImageTex);
							cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
						}
						else{
							// Add card to selected cards
							selectedTableCards.add(coord);
							Texture cardImageTex = new Texture(Gdx.files.internal("data/GameCards/"+coord+cardSuffix+"h.png"));
							disposable.add(cardImageTex);
							cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
						}
					}
				}
			});
			cardsImages[coord].setWidth(80+ratio*5);
			cardsImages[coord].setHeight(125+ratio*5);
			cardsImages[coord].setScale(1);
			MoveToAction movePlayerCardAction = new MoveToAction();
			// x = ratioW / 2 - n * w / 2 + p * w centres n cards of width w around the middle of
			// the screen; y is fixed at ratioH / 2 - 100.
			movePlayerCardAction.setPosition(ratioW/2 - cardsNum*(cardsImages[coord].getWidth()/2) + p*cardsImages[coord].getWidth(), ratioH/2-100);
			movePlayerCardAction.setDuration(.2f);
			cardsImages[coord].addAction(movePlayerCardAction);
			if (cardsImages[coord].getStage()==null)
			stage.addActor(cardsImages[coord]);		
			p++;
		}
		
	}

	/**
	 * Sorts the hand in place by card value only (id % 10, 0 read as 10), lowest first; suits are
	 * not compared, so cards of equal value may change places. Each pass swaps any smaller value
	 * it meets into slot j. Example: ids [15, 21, 30] have values 5, 1 and 10; the first pass
	 * swaps 21 into slot 0, giving [21, 15, 30].
	 */
	void sortPlayerCards(){
		for (int j=0;j<playerCards.size()-1;j++){
			int val = playerCards.get(j) % 10;
			if (val==0)
				val=10;
			int nextVal = 0;
			
			for (int k=j+1;k<playerCards.size();k++){
				nextVal = playerCards.get(k) % 10;
				if (nextVal==0)
					nextVal = 10;
				if (val > nextVal){					
					Collections.swap(playerCards, k, j);
					val = nextVal;
				}
			}
		}
	}

    /**
     * Builds the pause menu on its first call with Options, Leave and Cancel. render calls it
     * every frame while isInGameMenu is set, and later calls only raise the menu widgets above the
     * game. Each button swaps the background texture and its own buttons; every way out removes
     * inGameMenuBG and clears isInGameMenu, so the next opening builds the menu again.
     */
    void inGameMenu() {
        if (inGameMenuBG == null || inGameMenuBG.getStage() == null) {
            // Cleared each time the menu is built, so the toast on OK only reports a card change
            // made during this visit.
            cardsTexChanged = false;
            Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGame.png"));
            disposable.add(inGameMenuBGTex);
            inGameMenuBG = new Image(inGameMenuBGTex);
            inGameMenuBG.setWidth(448.0f);
            inGameMenuBG.setHeight(573.0f);
            inGameMenuBG.setPosition(ratioW / 2 - 224, ratioH / 2 - 300);
            stage.addActor(inGameMenuBG);
            // A z-index past the end of the stage's actor list puts the actor last, on top; the
            // else branch repeats this every frame because actors added later would otherwise
            // cover the menu.
            inGameMenuBG.setZIndex(100);
            TextButton.TextButtonStyle optionsBtnStyle = new TextButton.TextButtonStyle();
            optionsBtnStyle.up = buttonsSkin.getDrawable("opzioni");
            optionsBtnStyle.down = buttonsSkin.getDrawable("opzioniDown");
            optionsBtnStyle.font = font;
            optionsBtn = new TextButton("", optionsBtnStyle);
            optionsBtn.setWidth(336.0f);
            optionsBtn.setHeight(111.0f);
            optionsBtn.setPosition(inGameMenuBG.getX() + 50.0f, 400);
            optionsBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Options replaces the three main buttons with two volume sliders, the card
                    // and board pickers, and OK and Cancel.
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
                    Slider.SliderStyle optionsSliderStyle = new Slider.SliderStyle();
                    optionsSliderStyle.background = sliderSkin.getDrawable("sliderbackground");
                    optionsSliderStyle.background.setMinWidth(200);
                    optionsSliderStyle.background.setMinHeight(15);
                    optionsSliderStyle.knob = sliderSkin.getDrawable("sliderknob");
                    optionsSliderStyle.knob.setMinWidth(30);
                    optionsSliderStyle.knob.setMinHeight(30);
                    // Both sliders run from 0 to 1 in steps of 0.1 and start at the stored
                    // volumes.
                    musicVol = new Slider(0.0f, 1.0f, 0.1f, false, optionsSliderStyle);
                    musicVol.setWidth(250);
                    musicVol.setPosition(ratioW / 2 - 125, 390);
                    musicVol.setValue(gamePrefs.getFloat("MusicVol"));
                    musicVol.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        // Music volume is saved and applied at once. Sound effects read SfxVol
                        // each time they play, so their slider only needs to save it.
                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            gamePrefs.putFloat("MusicVol", musicVol.getValue());
                            gamePrefs.flush();
                            stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
                        }
                    });
                    stage.addActor(musicVol);
                    sfxVol = new Slider(0.0f, 1.0f, 0.1f, false, optionsSliderStyle);
                    sfxVol.setWidth(250);
                    sfxVol.setPosition(ratioW / 2 - 125, 445);
                    sfxVol.setValue(gamePrefs.getFloat("SfxVol"));
                    sfxVol.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            gamePrefs.putFloat("SfxVol", sfxVol.getValue());
                            gamePrefs.flush();
                        }
                    });
                    stage.addActor(sfxVol);
                    // The choices start again from the stored types, so a card or board changed and
                    // then cancelled earlier is neither previewed nor saved by OK.
                    currentCard = gamePrefs.getInteger("CardType");
                    currentBoard = gamePrefs.getInteger("BoardType");
                    // The preview uses data/cards/<type>.png, a different image from the in-game
                    // card faces.
                    Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + gamePrefs.getInteger("CardType") + ".png"));
                    disposable.add(cardImageTex);
                    cardImage = new Image(cardImageTex);
                    cardImage.setWidth(120 * 0.5f);
                    cardImage.setHeight(206 * 0.5f);
                    cardImage.setPosition(452, 262);
                    stage.addActor(cardImage);
                    final TextureAtlas arrowButtonsAtlas = new TextureAtlas("data/SPGameSettingsButtons.pack");
                    disposable.add(arrowButtonsAtlas);
                    final Skin arrowButtonsSkin = new Skin();
                    disposable.add(arrowButtonsSkin);
                    arrowButtonsSkin.addRegions(arrowButtonsAtlas);
                    TextButton.TextButtonStyle arrowDxStyle = new TextButton.TextButtonStyle();
                    arrowDxStyle.up = arrowButtonsSkin.getDrawable("FrecciaDX");
                    arrowDxStyle.down = arrowButtonsSkin.getDrawable("FrecciaDXDown");
                    arrowDxStyle.font = font;
                    TextButton.TextButtonStyle arrowSxStyle = new TextButton.TextButtonStyle();
                    arrowSxStyle.up = arrowButtonsSkin.getDrawable("FrecciaSX");
                    arrowSxStyle.down = arrowButtonsSkin.getDrawable("FrecciaSXDown");
                    arrowSxStyle.font = font;
                    arrowDxCardButton = new TextButton("", arrowDxStyle);
                    arrowDxCardButton.setWidth(114 * 0.5f);
                    arrowDxCardButton.setHeight(100 * 0.5f);
                    arrowDxCardButton.setPosition(cardImage.getX() + 45.0f, 210);
                    arrowDxCardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Card type cycles through 0 to 5, the cases initCards knows: 5 wraps
                            // to 0, and below 0 wraps to 5.
                            currentCard++;
                            if (currentCard > 5) currentCard = 0;
                            Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
                            disposable.add(cardImageTex);
                            cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
                            cardsTexChanged = true;
                        }
                    });
                    stage.addActor(arrowDxCardButton);
                    arrowSxCardButton = new TextButton("", arrowSxStyle);
                    arrowSxCardButton.setWidth(114 * 0.5f);
                    arrowSxCardButton.setHeight(100 * 0.5f);
                    arrowSxCardButton.setPosition(cardImage.getX() - 40.0f, 210);
                    arrowSxCardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentCard--;
                            if (currentCard < 0) currentCard = 5;
                            Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
                            disposable.add(cardImageTex);
                            cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
                            cardsTexChanged = true;
                        }
                    });
                    stage.addActor(arrowSxCardButton);
                    Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + gamePrefs.getInteger("BoardType") + ".jpg"));
                    disposable.add(boardImageTex);
                    boardImage = new Image(boardImageTex);
                    boardImage.setWidth(200 * 0.5f);
                    boardImage.setHeight(132 * 0.5f);
                    boardImage.setPosition(601, 264);
                    stage.addActor(boardImage);
                    arrowDxBoardButton = new TextButton("", arrowDxStyle);
                    arrowDxBoardButton.setWidth(114 * 0.5f);
                    arrowDxBoardButton.setHeight(100 * 0.5f);
                    arrowDxBoardButton.setPosition(boardImage.getX() + 65.0f, 210);
                    arrowDxBoardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // The board index wraps within 0 to 10 in both directions; each step
                            // only changes the preview until OK is pressed.
                            currentBoard--;
                            if (currentBoard < 0) currentBoard = 10;
                            Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(boardImageTex);
                            boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
                        }
                    });
                    stage.addActor(arrowDxBoardButton);
                    arrowSxBoardButton = new TextButton("", arrowSxStyle);
                    arrowSxBoardButton.setWidth(114 * 0.5f);
                    arrowSxBoardButton.setHeight(100 * 0.5f);
                    arrowSxBoardButton.setPosition(boardImage.getX() - 20.0f, 210);
                    arrowSxBoardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentBoard++;
                            if (currentBoard > 10) currentBoard = 0;
                            Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(boardImageTex);
                            boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
                        }
                    });
                    stage.addActor(arrowSxBoardButton);
                    TextButton.TextButtonStyle okBtnStyle = new TextButton.TextButtonStyle();
                    okBtnStyle.up = buttonsSkin.getDrawable("Ok");
                    okBtnStyle.down = buttonsSkin.getDrawable("OkDown");
                    okBtnStyle.font = font;
                    okBtn = new TextButton("", okBtnStyle);
                    okBtn.setWidth(166.0f);
                    okBtn.setHeight(166 * 0.5f);
                    okBtn.setPosition(inGameMenuBG.getX() + 215.0f, 90);
                    okBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // OK applies the chosen board to the table at once and stores both
                            // types, each followed by a flush.
                            Texture backgroundTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(backgroundTex);
                            background.setDrawable(new SpriteDrawable(new Sprite(backgroundTex)));
                            // BoardType and CardType are written together here. Cancel writes
                            // nothing, so leaving through Cancel keeps the stored values.
                            gamePrefs.putInteger("BoardType", currentBoard);
                            gamePrefs.flush();
                            gamePrefs.putInteger("CardType", currentCard);
                            gamePrefs.flush();

                            // New card textures are only loaded when the next match starts
                            if (cardsTexChanged) actionResolver.showToast("Le carte verranno aggiornate alla prossima partita");

                            musicVol.remove();
                            sfxVol.remove();
                            cardImage.remove();
                            boardImage.remove();
                            arrowDxCardButton.remove();
                            arrowSxCardButton.remove();
                            arrowDxBoardButton.remove();
                            arrowSxBoardButton.remove();
                            okBtn.remove();
                            // cancBtn is the options page's Cancel, while cancelBtn is the Cancel
                            // of the main menu page.
                            cancBtn.remove();
                            inGameMenuBG.remove();
                            isInGameMenu = false;
                        }
                    });
                    stage.addActor(okBtn);
                    TextButton.TextButtonStyle cancBtnStyle = new TextButton.TextButtonStyle();
                    cancBtnStyle.up = buttonsSkin.getDrawable("Cancel");
                    cancBtnStyle.down = buttonsSkin.getDrawable("CancelDown");
                    cancBtnStyle.font = font;
                    cancBtn = new TextButton("", cancBtnStyle);
                    cancBtn.setWidth(166.0f);
                    cancBtn.setHeight(166 * 0.5f);
                    cancBtn.setPosition(inGameMenuBG.getX() + 50.0f, 90);
                    cancBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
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
            TextButton.TextButtonStyle exitBtnStyle = new TextButton.TextButtonStyle();
            exitBtnStyle.up = buttonsSkin.getDrawable("abbandona");
            exitBtnStyle.down = buttonsSkin.getDrawable("abbandonaDown");
            exitBtnStyle.font = font;
            exitBtn = new TextButton("", exitBtnStyle);
            exitBtn.setWidth(336.0f);
            exitBtn.setHeight(111.0f);
            exitBtn.setPosition(inGameMenuBG.getX() + 50.0f, 250);
            exitBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Leave swaps the menu for a yes/no confirmation on a new background.
                    optionsBtn.remove();
                    exitBtn.remove();
                    cancelBtn.remove();
                    Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGameExit.png"));
                    disposable.add(inGameMenuBGTex);
                    inGameMenuBG.setDrawable(new SpriteDrawable(new Sprite(inGameMenuBGTex)));
                    TextButton.TextButtonStyle yesBtnStyle = new TextButton.TextButtonStyle();
                    yesBtnStyle.up = buttonsSkin.getDrawable("Si");
                    yesBtnStyle.down = buttonsSkin.getDrawable("SiDown");
                    yesBtnStyle.font = font;
                    yesBtn = new TextButton("", yesBtnStyle);
                    yesBtn.setWidth(336.0f);
                    yesBtn.setHeight(111.0f);
                    yesBtn.setPosition(inGameMenuBG.getX() + 50.0f, 200);
                    yesBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        	// Yes flags the interstitial for the next clean() and asks the server
                        	// to leave; render switches to MpMenu once NetworkPlayer.matchState
                        	// reads not in match.
                        	showInterstitial = true;
                            
                            networkManager.leaveMatch();
                            
                        }
                    });
                    stage.addActor(yesBtn);
                    TextButton.TextButtonStyle noBtnStyle = new TextButton.TextButtonStyle();
                    noBtnStyle.up = buttonsSkin.getDrawable("No");
                    noBtnStyle.down = buttonsSkin.getDrawable("NoDown");
                    noBtnStyle.font = font;
                    noBtn = new TextButton("", noBtnStyle);
                    noBtn.setWidth(336.0f);
                    noBtn.setHeight(111.0f);
                    noBtn.setPosition(inGameMenuBG.getX() + 50.0f, 100);
                    noBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // No closes the confirmation and the menu without leaving.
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
            TextButton.TextButtonStyle cancelBtnStyle = new TextButton.TextButtonStyle();
            cancelBtnStyle.up = buttonsSkin.getDrawable("annulla");
            cancelBtnStyle.down = buttonsSkin.getDrawable("annullaDown");
            cancelBtnStyle.font = font;
            cancelBtn = new TextButton("", cancelBtnStyle);
            cancelBtn.setWidth(336.0f);
            cancelBtn.setHeight(111.0f);
            cancelBtn.setPosition(inGameMenuBG.getX() + 50.0f, 100);
            cancelBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    optionsBtn.remove();
                    exitBtn.remove();
                    cancelBtn.remove();
                    inGameMenuBG.remove();
                    isInGameMenu = false;
                }
            });
            stage.addActor(cancelBtn);
        } else {
            // Menu already on stage: keep it and its widgets above the game actors
            inGameMenuBG.setZIndex(100);
            // The options and confirmation widgets may never have been built, hence their null
            // checks; the three main buttons exist from the first build onwards.
            if (optionsBtn.getStage() != null) optionsBtn.setZIndex(101);
            if (exitBtn.getStage() != null) exitBtn.setZIndex(101);
            if (cancelBtn.getStage() != null) cancelBtn.setZIndex(101);
            if (okBtn != null && okBtn.getStage() != null) okBtn.setZIndex(101);
            if (cancBtn != null && cancBtn.getStage() != null) cancBtn.setZIndex(101);
            if (musicVol != null && musicVol.getStage() != null) musicVol.setZIndex(101);
            if (sfxVol != null && sfxVol.getStage() != null) sfxVol.setZIndex(101);
            if (cardImage != null && cardImage.getStage() != null) cardImage.setZIndex(101);
            if (boardImage != null && boardImage.getStage() != null) boardImage.setZIndex(101);
            if (yesBtn != null && yesBtn.getStage() != null) yesBtn.setZIndex(101);
            if (noBtn != null && noBtn.getStage() != null) noBtn.setZIndex(101);
            if (arrowDxBoardButton != null && arrowDxBoardButton.getStage() != null) arrowDxBoardButton.setZIndex(101);
            if (arrowSxBoardButton != null && arrowSxBoardButton.getStage() != null) arrowSxBoardButton.setZIndex(101);
            if (arrowDxCardButton != null && arrowDxCardButton.getStage() != null) arrowDxCardButton.setZIndex(101);
            if (arrowSxCardButton != null && arrowSxCardButton.getStage() != null) arrowSxCardButton.setZIndex(101);
        }
    }

    /**
     * Splits data/MatrixCPU.png into five equal columns of one row and builds an animation with
     * 0.075 s per frame, so one loop lasts 0.375 s. The frame array is reused across resets, while
     * the sheet is loaded again and listed for disposal on every call.
     */
    void createCpuAnimation() {
        cpuAnimSheet = new Texture(Gdx.files.internal("data/MatrixCPU.png"));
        disposable.add(cpuAnimSheet);
        TextureRegion[][] tmp = TextureRegion.split(cpuAnimSheet,
                cpuAnimSheet.getWidth() / 5,
                cpuAnimSheet.getHeight());
        if (cpuAnimFrames == null)
            cpuAnimFrames = new TextureRegion[5 * 1];
        int index = 0;
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 5; j++) {
                cpuAnimFrames[index++] = tmp[i][j];
            }
        }
        cpuAnimation = new Animation<TextureRegion>(0.075f, cpuAnimFrames);
    }

    /**
     * Advances the shared clock and puts the same looping frame on all three seat images. Images
     * of human seats are not on the stage, so updating them changes nothing on screen.
     */
    void updateCpusAnimations(float delta) {
        cpuAnimTime += delta;
        TextureRegion cpuCurrentFrame = cpuAnimation.getKeyFrame(cpuAnimTime, true);
        cpuBGAnim[0].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
        cpuBGAnim[1].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
        cpuBGAnim[2].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
    }

    /**
     * Plays the scopa sound from the start and shows a 719 by 210 banner, 100 px left of centre,
     * that fades out in 0.6 s while growing to three times its size in 1 s. When the scaling ends,
     * a custom action disposes the texture and removes the image; returning true from act ends
     * that action.
     */
    void drawScopa() {
        scopa.stop();
        scopa.setVolume(gamePrefs.getFloat("SfxVol"));
        scopa.play();
        final Texture scopaTex = new Texture(Gdx.files.internal("data/drawScopa.png"));
        disposable.add(scopaTex);
        final Image scopaImg = new Image(scopaTex);
        scopaImg.setWidth(719);
        scopaImg.setHeight(210);
        scopaImg.setScale(1);
        scopaImg.setPosition(ratioW / 2 - scopaImg.getWidth() / 2 - 100, ratioH / 2 - scopaImg.getHeight() / 2);
        stage.addActor(scopaImg);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0);
        alphaAction.setDuration(0.6f);
        ScaleToAction scaleToAction = new ScaleToAction();
        scaleToAction.setScale(3);
        scaleToAction.setDuration(1f);
        scopaImg.addAction(alphaAction);
        scopaImg.addAction(Actions.sequence(scaleToAction, new Action() {
            @Override
            public boolean act(float delta) {
                scopaTex.dispose();
                scopaImg.remove();
                return true;
            }
        }));
    }

    /**
     * Pulses a full-screen highlight during the local turn, and otherwise a highlight over the box
     * of the seat whose turn it is. Both use alphaHighlight, stepping 0.015 per frame between 0
     * and 1, so a half cycle takes about 67 frames.
     */
    void highlightCurrentPlayer() {
        if (isMyTurn) {
            // The highlight is created once per turn of ours and added just above the board,
            // behind the other actors; later calls only pulse its alpha.
            if (playerHighlight.getStage() == null) {
                final Texture playerHighlightTex = new Texture(Gdx.files.internal("data/playerHighlight.png"));
                disposable.add(playerHighlightTex);
                playerHighlight = new Image(playerHighlightTex);
                playerHighlight.setWidth(ratioW);
                playerHighlight.setHeight(ratioH - 60);
                playerHighlight.setPosition(0, 0);
                stage.addActor(playerHighlight);
                // One place above the board keeps the highlight under the cards and seat boxes.
                playerHighlight.setZIndex(background.getZIndex() + 1);
            } else {
                if (alphaGoingDown) {
                    alphaHighlight -= 0.015f;
                    if (alphaHighlight <= 0) alphaGoingDown = false;
                } else {
                    alphaHighlight += 0.015f;
                    if (alphaHighlight >= 1) alphaGoingDown = true;
                }
                playerHighlight.setColor(1, 1, 1, alphaHighlight);
                // Touch is disabled so the full-screen image never takes taps for itself.
                playerHighlight.setTouchable(Touchable.disabled);
            }
        } else if (!isMyTurn && playerHighlight.getStage() != null)
            playerHighlight.remove();

        if (!isMyTurn) {
            if (cpuHighlight == null) {
                lastCpuTurn = localTurn;
                Texture cpuHighlightTex = new Texture(Gdx.files.internal("data/otherPlayerHighlight.png"));
                disposable.add(cpuHighlightTex);
                cpuHighlight = new Image(cpuHighlightTex);
                cpuHighlight.setWidth(115);
                cpuHighlight.setHeight(98);

                // localTurn is a real position, so it is compared with the real position of each
                // virtual seat to pick the slot for the highlight.
                if (localTurn == match.playerfromPosition(3, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY() + 1);
                else if (localTurn == match.playerfromPosition(2, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[1].getX(), otherPlayersBG[1].getY() + 1);
                else if (localTurn == match.playerfromPosition(1, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[2].getX(), otherPlayersBG[2].getY() + 1);

                stage.addActor(cpuHighlight);
            } else {
                if (alphaGoingDown) {
                    alphaHighlight -= 0.015f;
                    if (alphaHighlight <= 0) alphaGoingDown = false;
                } else {
                    alphaHighlight += 0.015f;
                    if (alphaHighlight >= 1) alphaGoingDown = true;
                }
                cpuHighlight.setZIndex(otherPlayersBG[1].getZIndex() + 1);
                cpuHighlight.setColor(1, 1, 1, alphaHighlight);
                cpuHighlight.setTouchable(Touchable.disabled);
            }
        }
        // A turn change or the local turn drops the seat highlight; the next frame that is not the
        // local turn creates it again at the new seat.
        if (localTurn != lastCpuTurn || isMyTurn) {
            if (cpuHighlight != null) {
                cpuHighlight.remove();
                cpuHighlight = null;
            }
        }
    }

    /**
     * Opens one info box at a time for the player at a virtual seat, showing avatar, alias,
     * platform label, money, wins and tournament points. Every part is also added to the on-top
     * lists so render keeps the box above the table; the close image takes the parts off the stage
     * and out of the lists and allows a new box.
     */
    void viewPlayerInfos(int virtualPlayerPos) {
        if (!isPlayerInfoBoxOpen) {
            isPlayerInfoBoxOpen = true;
            final Player selectedPlayer = match.playerfromPosition(virtualPlayerPos, false);
            Texture bgInfoTexture = new Texture(Gdx.files.internal("data/infoPlayerBg.png"));
            disposable.add(bgInfoTexture);
            final Image bgInfo = new Image(bgInfoTexture);
            bgInfo.setColor(bgInfo.getColor().r, bgInfo.getColor().g, bgInfo.getColor().b, 0.9f);
            bgInfo.setWidth(900);
            bgInfo.setHeight(500);
            bgInfo.setPosition(ratioW / 2 - bgInfo.getWidth() / 2, ratioH / 2 - bgInfo.getHeight() / 2);
            bgInfo.toFront();
            byte[] playerAvatar = selectedPlayer.getAvatar();
            Pixmap pm = new Pixmap(playerAvatar, 0, playerAvatar.length);
            disposable.add(pm);
            Texture playerAvatarTexture = new Texture(pm);
            disposable.add(playerAvatarTexture);
            final Image playerAvatarImage = new Image(playerAvatarTexture);
            playerAvatarImage.setWidth(270);
            playerAvatarImage.setHeight(270);
            playerAvatarImage.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 - 250, ratioH / 2 - playerAvatarImage.getHeight() / 2 + 50);
            Label.LabelStyle infoLabelStyle = new Label.LabelStyle();
            infoLabelStyle.font = fontInfo;
            String nick = selectedPlayer.getAlias();
            final Label nickLabel = new Label(nick, infoLabelStyle);
            nickLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 - 180, ratioH / 2 - playerAvatarImage.getHeight() / 2 );
            int rank = selectedPlayer.getRank();
            // A rank of -2 picks the first platform label; any other rank shows the second one.
            final Label rankLabel = new Label("Platform: " + (rank == -2 ? "Android" : "iOS"), infoLabelStyle);
            rankLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 350);
            int money = selectedPlayer.getMoney();
            final Label moneyLabel = new Label("My Money: " + money + " chips", infoLabelStyle);
            moneyLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 290);
            int numWins = selectedPlayer.numWins();
            final Label numWinsLabel = new Label("Vittorie: " + numWins, infoLabelStyle);
            numWinsLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 230);
            // This local shadows the puntiTorneo field; the field itself is not changed here.
            int puntiTorneo = selectedPlayer.getPuntiTorneo();
            final Label puntiTorneoLabel = new Label("Punti Torneo: " + puntiTorneo, infoLabelStyle);
            puntiTorneoLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 170);

            Texture xButton = new Texture(Gdx.files.internal("data/xButton.png"));
            disposable.add(xButton);
            final Image xButtonImage = new Image(xButton);
            xButtonImage.setPosition(960, 520);
            xButtonImage.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    onTopImages.remove(bgInfo);
                    onTopImages.remove(playerAvatarImage);
                    onTopLabels.remove(nickLabel);
                    onTopLabels.remove(rankLabel);
                    onTopLabels.remove(moneyLabel);
                    onTopLabels.remove(numWinsLabel);
                    onTopLabels.remove(puntiTorneoLabel);
                    onTopImages.remove(xButtonImage);
                    bgInfo.remove();
                    playerAvatarImage.remove();
                    nickLabel.remove();
                    rankLabel.remove();
                    moneyLabel.remove();
                    numWinsLabel.remove();
                    puntiTorneoLabel.remove();
                    xButtonImage.remove();
                    isPlayerInfoBoxOpen = false;
                }
            });
            stage.addActor(bgInfo);
            stage.addActor(playerAvatarImage);
            stage.addActor(nickLabel);
            stage.addActor(rankLabel);
            stage.addActor(moneyLabel);
            stage.addActor(numWinsLabel);
            stage.addActor(puntiTorneoLabel);
            stage.addActor(xButtonImage);

            onTopImages.add(bgInfo);
            onTopImages.add(playerAvatarImage);
            onTopLabels.add(nickLabel);
            onTopLabels.add(rankLabel);
            onTopLabels.add(moneyLabel);
            onTopLabels.add(numWinsLabel);
            onTopLabels.add(puntiTorneoLabel);
            onTopImages.add(xButtonImage);
        }
    }

    void initMusic(String musicPath) {
        // Each call makes a new Music instance and stores it in stageMusic, after freeing the one
        // held before.
        if (stageMusic != null) {
            stageMusic.dispose();
        }
        stageMusic = Gdx.audio.newMusic(Gdx.files.internal(musicPath));
        stageMusic.play();
        // The volume is applied right after play from the MusicVol preference, and looping keeps
        // the track going for the whole match.
        stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
        stageMusic.setLooping(true);
    }

    /**
     * Fills forcedMoves with the value of every table card, the played card included, in table
     * order. Example: ids [13, 20, 7] give [3, 10, 7].
     */
    void calculateForcedMoves() {
        forcedMoves.clear();
        int currCardVal, tableCardsNum = tableCards.size();
        for (int i = 0; i < tableCardsNum; i++) {
            // card value is the id modulo 10, with 0 standing for 10
            currCardVal = tableCards.get(i) % 10;
            if (currCardVal == 0) currCardVal = 10;
            forcedMoves.add(currCardVal);
        }
    }

    // Takes the first table card matching the last played card; returns 0 on a capture, 1 otherwise.
    int checkForced() {
        // The last table entry is the card just played.
        int currCard, lastCard = tableCards.get(tableCards.size() - 1) % 10;
        if (lastCard == 0)
            lastCard = 10;
        // Only cards before it are scanned, and the first one of the same value is taken. Because
        // checkTurn runs this before checkPossible, a same-value capture wins over any sum and
        // over the player's selection.
        for (currCard = 0; currCard < tableCards.size() - 1; currCard++) {
            int currCardVal = tableCards.get(currCard) % 10;
            if (currCardVal == 0) currCardVal = 10;
            if (currCardVal != lastCard)
                continue;
            ultimaPresa = localTurn;
            // The move is only recorded on the local turn: nostraGiocata receives the taken card
            // first and the played card after it.
            if (isMyTurn) {
                match.nostraGiocata.add(tableCards.get(currCard));
                match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
                // Card id 7 triggers the settebello sound, whether it was taken or played.
                if (tableCards.get(currCard) == 7 || tableCards.get(tableCards.size() - 1) == 7) {
                    settebello.setVolume(gamePrefs.getFloat("SfxVol"));
                    settebello.play();
                }
                // getTableCardsSum leaves out the played card, so the sum equals the matched value
                // only when the matched card was alone on the table. Example: table ids [4, 23]
                // with 13 played; value 3 matches id 23, the sum is 4 + 3 = 7, so there is no
                // scopa.
                if (getTableCardsSum() == currCardVal) match.isNostraScopa = true;
                else match.isNostraScopa = false;
            }
            // Removing the matched card first still leaves the played card last, so the second
            // removal takes it.
            tableCards.remove(currCard);
            tableCards.remove(tableCards.size() - 1);
            return 0;
        }
        return 1;
    }

    /**
     * Starts sommaParziale from every table position, collecting each sum of two or more cards
     * that stays within 10. tableCards still ends with the played card; sums that include it
     * always exceed its own value, so they never match in checkPossible. The same sum appears once
     * per combination that reaches it.
     */
    void calculatePossibleMoves() {
        possibleMoves.clear();
        int tableCardsNum = tableCards.size();
        for (int i = 0; i < tableCardsNum; i++)
            sommaParziale(i, 0);
    }

    // Recursively collects every sum up to 10 reachable from the card at index onwards.
    void sommaParziale(int index, int riporto) {
        // gap is the number of cards that follow index.
        int gap = (tableCards.size() - index) - 1, nextCardVal;
        // A running sum of card values is at least 1, so riporto 0 marks a fresh start from index.
        if (riporto == 0) {
            riporto = tableCards.get(index) % 10;
            if (riporto == 0)
                riporto = 10;
        }
        for (int i = 0; i < gap; i++) {
            nextCardVal = tableCards.get(index + i + 1) % 10;
            if (nextCardVal == 0) nextCardVal = 10;
            // Example with values [2, 3, 5]: from 0 it adds 5 (2 + 3), then 10 (2 + 3 + 5), then 7
            // (2 + 5); from 1 it adds 8; from 2 nothing, giving [5, 10, 7, 8].
            if (riporto + nextCardVal <= 10) {
                possibleMoves.add(riporto + nextCardVal);
                sommaParziale(index + i + 1, riporto + nextCardVal);
            }
        }
    }

    // Sum of the table card values, leaving out the last card.
    int getTableCardsSum() {
        int sum = 0, currCardVal, k;
        // Example: ids [4, 20, 13] give 4 + 10 = 14, with the last card, 13, left out.
        for (k = 0; k < tableCards.size() - 1; k++) {
            currCardVal = tableCards.get(k) % 10;
            if (currCardVal == 0) currCardVal = 10;
            sum += currCardVal;
        }
        return sum;
    }

    /**
     * Looks through the table cards in index order for the first pair, then the first triple, then
     * four cards whose values add up to sum, and returns those values (not ids), or an empty list
     * when there are none. Example: values [2, 3, 5, 5] with sum 5 find the pair (2, 3) first and
     * return [2, 3]. checkPossible maps the values back to table cards by value.
     */
    List<Integer> findCardOfPossibleMove(int sum) {
        List<Integer> tableCardsValues = new ArrayList<>();
        int cardAVal, cardBVal, cardCVal, cardDVal,
                tableCardsNum = tableCards.size();
        for (int a = 0; a < tableCardsNum - 1; a++) {
            for (int b = a + 1; b < tableCardsNum; b++) {
                cardAVal = tableCards.get(a) % 10;
                if (cardAVal == 0) cardAVal = 10;
                cardBVal = tableCards.get(b) % 10;
                if (cardBVal == 0) cardBVal = 10;
                if (cardAVal + cardBVal == sum) {
                    tableCardsValues.add(cardAVal);
                    tableCardsValues.add(cardBVal);
                    return tableCardsValues;
                } else if (cardAVal + cardBVal < sum) {
                    for (int c = b + 1; c < tableCardsNum; c++) {
                        cardCVal = tableCards.get(c) % 10;
                        if (cardCVal == 0) cardCVal = 10;
                        if (cardAVal + cardBVal + cardCVal == sum) {
                            tableCardsValues.add(cardAVal);
                            tableCardsValues.add(cardBVal);
                            tableCardsValues.add(cardCVal);
                            return tableCardsValues;
                        } else if (cardAVal + cardBVal < sum) {
                            for (int d = c + 1; d < tableCardsNum; d++) {
                                cardDVal = tableCards.get(d) % 10;
                                if (cardDVal == 0) cardDVal = 10;
                                if (cardAVal + cardBVal + cardCVal + cardDVal == sum) {
                                    tableCardsValues.add(cardAVal);
                                    tableCardsValues.add(cardBVal);
                                    tableCardsValues.add(cardCVal);
                                    tableCardsValues.add(cardDVal);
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
	 * Animates the move Match reports in ultimaGiocata, once per turn change. The table row is
	 * laid out again; the taken cards and the played card fly to the top centre, turn face down
	 * and move to the pile of the seat in localTurn, which still holds the turn that just ended. A
	 * single entry is a card laid without capture; with more entries the last is the played card
	 * and the rest are the taken ones.
	 */
	void updateTurn() {
		// Stopping first restarts the card sound when a previous one is still playing.
		if (cardMove.isPlaying()) {
			cardMove.stop();
		}
		
		cardMove.setVolume(gamePrefs.getFloat("SfxVol"));
		cardMove.play();
		
		tableCards = match.getCarteATerra();
		updateTableCardsDisplay();
		
		if (match.ultimaGiocata.size() > 1) {
			boolean isScopa = false;
			
			List<Integer> cartePrese = new ArrayList<>();
			for (int i = 0; i < match.ultimaGiocata.size(); i++) {
				cartePrese.add(match.ultimaGiocata.get(i));
			}
			// the last entry of the move is the card that was played
			int cartaGiocata = cartePrese.get(cartePrese.size() - 1);
			cartePrese.remove(cartePrese.get(cartePrese.size() - 1));
			
			// a card with value 9 is a horse (cavallo)
			if (cartaGiocata % 10 == 9) {
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
			
			// Settebello sound when id 7 is the played card or among the taken ones.
			if (cartaGiocata == 7 || cartePrese.contains(7)) {
				settebello.setVolume(gamePrefs.getFloat("SfxVol"));
				settebello.play();
			}
			
			// An empty table after the move marks a scopa.
			if (tableCards.size() == 0) {
				isScopa = true;
				drawScopa();
			}
			
			MoveToAction launchedCardActionUp = new MoveToAction();
			launchedCardActionUp.setPosition((((ratioW/2)-cardsImages[cartaGiocata].getWidth()/2)), ratioH - 200);
			launchedCardActionUp.setDuration(0.4f);
			
			ScaleToAction launchedCardScaleAction = new ScaleToAction();
			launchedCardScaleAction.setScale(0.1f, 1f);
			launchedCardScaleAction.setDuration(0.4f);

			Action launchedCardchangeTex = new Action(){
				@Override
				public boolean act(float delta) {
					cardsImages[cartaGiocata].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
					return true;
				}
			};
			
			ScaleToAction launchedCardrescaleAction = new ScaleToAction();
			launchedCardrescaleAction.setScale(0.5f);
			launchedCardrescaleAction.setDuration(0.4f);
			
			MoveToAction launchedCardmoveFinalAction = new MoveToAction();
			// The played card takes the size of the first taken card so they travel at the same
			// size.
			cardsImages[cartaGiocata].setWidth(cardsImages[cartePrese.get(0)].getWidth());
			cardsImages[cartaGiocata].setHeight(cardsImages[cartePrese.get(0)].getHeight());
			
			// The pile is chosen by comparing localTurn with each virtual seat's real position;
			// anything else is the local seat, whose pile is at the bottom right. On a scopa the
			// card lands 25 px left of the normal pile spot.
			if (localTurn == match.playerfromPosition(3, false).getRealPosition()) {	
				if (isScopa) {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[0].getX()-25, otherPlayersBG[0].getY()-150);
				} else {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY()-150);
				}
				// addActor on an actor already on the stage moves it to the end of the list,
				// drawing it above the other actors.
				stage.addActor(cardsImages[cartaGiocata]);
				
			} else if (localTurn == match.playerfromPosition(2, false).getRealPosition()) {
				if (isScopa) {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[1].getX()-145, otherPlayersBG[1].getY()-25);
				} else {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[1].getX()-120, otherPlayersBG[1].getY()-25);
				}
				stage.addActor(cardsImages[cartaGiocata]);
				
			} else if (localTurn == match.playerfromPosition(1, false).getRealPosition()) {
				if (isScopa) {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[2].getX()+45, otherPlayersBG[2].getY()-110);
				} else {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[2].getX()+70, otherPlayersBG[2].getY()-110);
				}
				stage.addActor(cardsImages[cartaGiocata]);
			} else {
				if (isScopa) {
					launchedCardmoveFinalAction.setPosition(ratioW-125, 50);
				} else {
					launchedCardmoveFinalAction.setPosition(ratioW-100, 50);
				}
			}
			launchedCardmoveFinalAction.setDuration(0.6f);
			
			DelayAction launchedCardDelayAction = new DelayAction();
			launchedCardDelayAction.setDuration(0.5f);
			
			DelayAction returnlaunchedCardDelayAction = new DelayAction();
			returnlaunchedCardDelayAction.setDuration(1.5f);
			
			cardsImages[cartaGiocata].addAction(launchedCardActionUp);
			// Listeners are cleared so a card on its way to a pile cannot be tapped.
			cardsImages[cartaGiocata].clearListeners();
			// On a scopa the played card keeps its face and only shrinks to half size after the
			// delays. Otherwise it narrows to a tenth of its width, takes the back texture and
			// shrinks. Both run next to a sequence that waits 1.5 s, moves the card to the pile in
			// 0.6 s and then sets it to 104 by 162.5.
			if (isScopa) {
				cardsImages[cartaGiocata].addAction(Actions.sequence(launchedCardDelayAction,
						launchedCardDelayAction,
		                launchedCardDelayAction,
		                launchedCardDelayAction,
		                launchedCardDelayAction, 
						launchedCardrescaleAction));
			} else {
				cardsImages[cartaGiocata].addAction(Actions.sequence(launchedCardDelayAction,
						launchedCardScaleAction,
						launchedCardchangeTex,
						launchedCardDelayAction,
						launchedCardrescaleAction));
			}
			cardsImages[cartaGiocata].addAction(Actions.sequence(returnlaunchedCardDelayAction,
					launchedCardmoveFinalAction,
					new Action() {
						@Override
						public boolean act(float delta) {
							cardsImages[cartaGiocata].setWidth(104);
							cardsImages[cartaGiocata].setHeight(162.5f);
							return true;
						}
					}));
			
			for (int k = 0; k < cartePrese.size(); k++) {
				
				ScaleToAction scaleCardAction = new ScaleToAction();
				scaleCardAction.setScale(0.1f, 1f);
				scaleCardAction.setDuration(0.4f);
				
				// A fresh local per iteration lets each anonymous action flip its own card.
				int selectedCoord = cartePrese.get(k);
				
				Action changeCardTex = new Action(){
					@Override
					public boolean act(float delta) {
						cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
						return true;
					}
				};
				
				ScaleToAction rescaleCardAction = new ScaleToAction();
				rescaleCardAction.setScale(0.5f);
				rescaleCardAction.setDuration(0.4f);
				
				MoveToAction moveCardActionUp = new MoveToAction();
				moveCardActionUp.setPosition((((ratioW/2)-cardsImages[selectedCoord].getWidth()/2)), ratioH - 200);
				moveCardActionUp.setDuration(0.4f);
				
				MoveToAction moveCardAction = new MoveToAction();
				if (localTurn == match.playerfromPosition(3, false).getRealPosition()) {
					moveCardAction.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY()-150);
				} else if (localTurn == match.playerfromPosition(2, false).getRealPosition()) {
					moveCardAction.setPosition(otherPlayersBG[1].getX()-120, otherPlayersBG[1].getY()-25);
				} else if (localTurn == match.playerfromPosition(1, false).getRealPosition()) {
					moveCardAction.setPosition(otherPlayersBG[2].getX()+70, otherPlayersBG[2].getY()-110);
				} else {
					moveCardAction.setPosition(ratioW-100, 50);
				}
				moveCardAction.setDuration(0.6f);
				
				DelayAction delayAction = new DelayAction();
				delayAction.setDuration(0.8f);
				
				DelayAction returnDelayAction = new DelayAction();
				returnDelayAction.setDuration(1.5f);
				
				cardsImages[selectedCoord].addAction(Actions.sequence(moveCardActionUp));
				cardsImages[selectedCoord].addAction(Actions.sequence(delayAction, scaleCardAction, changeCardTex, delayAction, rescaleCardAction));
				cardsImages[selectedCoord].addAction(Actions.sequence(returnDelayAction, moveCardAction, new Action() {
					@Override
					public boolean act(float delta) {
						cardsImages[selectedCoord].setWidth(104);
						cardsImages[selectedCoord].setHeight(162.5f);
						return true;
					}
				}));
				cardsImages[selectedCoord].clearListeners();
			}
		} else if (match.ultimaGiocata.size() == 1) {
			// A card laid without capture only plays the horse sound when its value is 9; its move
			// on screen was already done by updateTableCardsDisplay.
			if (match.ultimaGiocata.get(0) % 10 == 9) {
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
		}
	}

	/**
	 * Validates the card the local player just put at the end of tableCards and sends the move:
	 * first a same-value capture through checkForced, otherwise a sum capture or a plain lay
	 * through checkPossible. Every send passes the local real position, records the move with
	 * match.addGiocateDaSud and sets moveSuccessfullySent. An invalid play sends nothing, because
	 * checkPossible has already put the card back. The hand and the selection are redrawn in every
	 * case.
	 */
	void checkTurn() {
		
		moveSuccessfullySent = false;
		
		// The move list is rebuilt from scratch for each check.
		match.nostraGiocata.clear();
		
		calculateForcedMoves();
		int isForced = checkForced();
		
		if (isForced == 0) {
			checkTurn = false;
			networkManager.sendMyMove(match.nostraGiocata, match.isNostraScopa, match.playerfromPosition(0, false).getRealPosition());
			match.addGiocateDaSud(match.nostraGiocata);
			moveSuccessfullySent = true;
		}
		
		if (isForced == 1) {
			calculatePossibleMoves();
			int isPossible = checkPossible();
			
			if (isPossible == 1) {
				checkTurn = false;
				networkManager.sendMyMove(match.nostraGiocata, match.isNostraScopa, match.playerfromPosition(0, false).getRealPosition());
				match.addGiocateDaSud(match.nostraGiocata);
				moveSuccessfullySent = true;
			}
			
			if (isPossible == 2) {
				if (checkIsOk) {
					checkTurn = false;
					// Without checkIsOk nothing is sent and checkTurn stays set, so render calls
					// checkTurn again on the next frame.
					networkManager.sendMyMove(match.nostraGiocata, false, match.playerfromPosition(0, false).getRealPosition());
					match.addGiocateDaSud(match.nostraGiocata);
					moveSuccessfullySent = true;
				}
			} else if (isPossible == 0) {
				checkTurn = false;
				// No capture: the move holds only the played card, which stays on the table.
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				networkManager.sendMyMove(match.nostraGiocata, false, match.playerfromPosition(0, false).getRealPosition());
				match.addGiocateDaSud(match.nostraGiocata);
				moveSuccessfullySent = true;
			}
		}
		
		updatePlayerCardsDisplay();
		clearSelectedTableCards();
	}

	// Returns 1 for a valid capture, 0 for no capture, 2 for a pending choice
	// among several captures and -1 for an invalid move.
	int checkPossible() {
		// counter counts how many combinations in possibleMoves reach the played value.
		int counter = 0;
		
		int lastCard = tableCards.get(tableCards.size() - 1) % 10;
		if (lastCard == 0) {
			lastCard = 10;
		}
		
		int j;
		
		// Two or more selected cards are taken as the player's chosen capture; a single selected
		// card falls through to the automatic search below.
		if (selectedTableCards.size() > 1) {
			int sum = 0;
			
			for (j = 0; j < selectedTableCards.size(); j++) {
				// a selected card whose id ends in 0 counts 10
				sum += selectedTableCards.get(j) % 10 == 0 ? 10 : selectedTableCards.get(j) % 10;
			}
			
			// Example: playing a 7 with selected ids 3 and 14 (values 3 and 4) sums to 7 and is a
			// capture; selecting ids 3 and 15 sums to 8 and is refused.
			if (sum == lastCard) {
				ultimaPresa = localTurn;
				
				int tabCardSum = getTableCardsSum();
				
				for (j = 0; j < selectedTableCards.size(); j++) {
					match.nostraGiocata.add(selectedTableCards.get(j));
					// remove is given the Integer id, so it removes that card from the table, not
					// an index.
					tableCards.remove(selectedTableCards.get(j));
				}
				
				// The table sum is taken before removal and leaves out the thrown card, so a scopa
				// needs the cards on the table to total the thrown card's value.
				if (tabCardSum == lastCard) {
					match.isNostraScopa = true;
				} else {
					match.isNostraScopa = false;
				}
				
				// After the selected cards are gone, the played card is still last and closes the
				// move list.
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				tableCards.remove(tableCards.size() - 1);
				
				return 1;
			} else {
				
				// Invalid choice: the played card goes back to its old hand slot, its image leaves
				// the stage until the hand is laid out again, and checkTurn is cleared so the
				// player can try again.
				playerCards.add(lastPlayedCardPos, tableCards.get(tableCards.size() - 1));
				cardsImages[tableCards.get(tableCards.size() - 1)].remove();
				tableCards.remove(tableCards.size() - 1);
				actionResolver.showToast("Mossa non valida");
				
				sortPlayerCards();
				
				checkTurn = false;
				
				return -1;
			}
			
		} else {
			// One matching combination is taken automatically; more than one needs the player to
			// choose.
			for (j = 0; j < possibleMoves.size(); j++) {
				int currPossibleMove = possibleMoves.get(j);
				
				if (currPossibleMove == lastCard) 
					counter++;
				
			}
			
			if (counter == 1) {
				ultimaPresa = localTurn;
				
				int k, h;
				int sommaPrese = 0;
				
				int sommaTavolo = getTableCardsSum();
				
				// Example: table values [2, 3, 4] with a 5 played give sums 5, 9, 10, 6, 7, 7, 8,
				// 9; only one is 5, and findCardOfPossibleMove returns [2, 3], whose cards are
				// then taken.
				List<Integer> cardsToRemove = findCardOfPossibleMove(lastCard);
				
				for (k = 0; k < cardsToRemove.size(); k++) {
					int currentCardToRemove = cardsToRemove.get(k);
					
					for (h = 0; h < tableCards.size(); h++) {
						int currentCardToCheck = tableCards.get(h) % 10;
						if (currentCardToCheck == 0) {
							currentCardToCheck = 10;
						}
						
						if (currentCardToRemove == currentCardToCheck) {
							match.nostraGiocata.add(tableCards.get(h));
							tableCards.remove(h);
							// sommaPrese uses the 0-to-10 mapping, so a scopa here compares mapped
							// values.
							sommaPrese += currentCardToCheck;
						}
					}
				}
					
				// sommaTavolo leaves out the played card, so equal sums mean every other table
				// card was taken.
				if (sommaTavolo == sommaPrese) {
					match.isNostraScopa = true;
				} else {
					match.isNostraScopa = false;
				}
				
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				tableCards.remove(tableCards.size() - 1);	
				
				return 1;
			} else if (counter > 1) {
				// On the local turn the played card goes back to the end of the hand and is sorted
				// in, and the player must select the cards before playing again.
				if (isMyTurn) {
					playerCards.add(tableCards.get(tableCards.size() - 1));
					cardsImages[tableCards.get(tableCards.size() - 1)].remove();
					tableCards.remove(tableCards.size() - 1);
					
					sortPlayerCards();
					
					checkTurn = false;
					
					actionResolver.showToast("Presa multipla a scelta, devi selezionare le carte che intendi prendere prima di lanciare!");
					return -1;
				} else {
					// 2 is only returned when it is not the local turn.
					return 2;
				}
				
			}
		}
	
		return 0;
	}

	/**
	 * Gives every selected card still on the table its normal texture again and empties the
	 * selection; selected cards already taken keep their current look.
	 */
	void clearSelectedTableCards() {
		int selectedCardsNum = selectedTableCards.size();
		
		if (selectedCardsNum > 0) {
			int tableCardsSize = tableCards.size();
			
			int k;
			for (k = 0; k < tableCardsSize; k++) {
				Integer coord = tableCards.get(k);
				
				if (selectedTableCards.contains(coord)) {
					Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/" + coord + cardSuffix + ".png"));
					disposable.add(cardsImageTex);
					
					cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));
				}
			}
			
			selectedTableCards.clear();
		}
	}

	/**
	 * Calls networkManager.getMoveTimer() and then reads match.getMoveTimer(). Values below 10 sit
	 * 9 px further right (+4 instead of -5) to stay centred, and negative values show as 0.
	 */
	void updateMoveTimer() {
		networkManager.getMoveTimer();
		moveTimer = match.getMoveTimer();
		if (moveTimer < 10)
			moveTimerLabel.setPosition((ratioW/2)-(moveTimerLabel.getWidth()/2)+(4), ratioH-40);
		else
			moveTimerLabel.setPosition((ratioW/2)-(moveTimerLabel.getWidth()/2)-(5), ratioH-40);
		if (moveTimer < 0)
			moveTimerLabel.setText(String.valueOf(0));
		else
			moveTimerLabel.setText(String.valueOf(moveTimer));
	}

	/**
	 * Picks a random hand card, tries it as a move, and puts it back (unless checkTurn already did,
	 * as for a refused capture) and retries if checkTurn did not send it. nextInt(size) covers every
	 * index from 0 to size-1, so a one-card hand always picks index 0.
	 */
	void doRandomMove() {
		// A new generator is made on every try.
		Random rnd = new Random();
		
		int rndCard;
		
		if (playerCards.size() - 1 > 0) {
			rndCard = rnd.nextInt((playerCards.size() - 1) + 1);
		} else {
			rndCard = 0;
		}
		
		int coord = playerCards.get(rndCard);
		
		playerCards.remove(rndCard);
		// Appending makes the card the last table entry, the place checkTurn reads the played card
		// from.
		tableCards.add(coord);
		
		checkTurn();
		
		if (!moveSuccessfullySent) {
			if (!playerCards.contains(coord)) {
				playerCards.add(coord);
				tableCards.remove(tableCards.size() - 1);
			}
			
			// Retries with a new random card until checkTurn sends a move; a try may pick the same
			// card again.
			doRandomMove();
		}
	}

	/**
	 * Moves the cards left on the table at the end of a round to the pile of the seat that made
	 * the last capture (match.getUltimaPresa, a real position), turning them face down on the way.
	 * A position that matches none of the three other seats sends them to the bottom-right pile.
	 * render schedules it 2 s after the end of a round.
	 */
	void doLastTurn() {
		int lastTurn = match.getUltimaPresa();
		
		for (int k = 0; k < tableCards.size(); k++) {
			int selectedCoord = tableCards.get(k);
			
			MoveToAction moveCardActionUp = new MoveToAction();
			moveCardActionUp.setPosition((((ratioW/2)-cardsImages[selectedCoord].getWidth()/2)), ratioH - 200);
			moveCardActionUp.setDuration(0.4f);
			
			ScaleToAction scaleCardAction = new ScaleToAction();
			scaleCardAction.setScale(0.1f, 1f);
			scaleCardAction.setDuration(0.4f);
			
			DelayAction delayAction = new DelayAction();
			delayAction.setDuration(0.8f);
			
			DelayAction returnDelayAction = new DelayAction();
			returnDelayAction.setDuration(1.5f);
			
			ScaleToAction rescaleCardAction = new ScaleToAction();
			rescaleCardAction.setScale(0.5f);
			rescaleCardAction.setDuration(0.4f);
			
			Action changeCardTex = new Action(){
				@Override
				public boolean act(float delta) {
					cardsImages[selectedCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
					return true;
				}
			};
			
			MoveToAction moveCardAction = new MoveToAction();
			if (lastTurn == match.playerfromPosition(3, false).getRealPosition()) {
				moveCardAction.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY()-150);
			} else if (lastTurn == match.playerfromPosition(2, false).getRealPosition()) {
				moveCardAction.setPosition(otherPlayersBG[1].getX()-120, otherPlayersBG[1].getY()-25);
			} else if (lastTurn == match.playerfromPosition(1, false).getRealPosition()) {
				moveCardAction.setPosition(otherPlayersBG[2].getX()+70, otherPlayersBG[2].getY()-110);
			} else {
				moveCardAction.setPosition(ratioW-100, 50);
			}
			moveCardAction.setDuration(0.6f);
			
			cardsImages[selectedCoord].addAction(Actions.sequence(moveCardActionUp));
			cardsImages[selectedCoord].addAction(Actions.sequence(scaleCardAction, changeCardTex, rescaleCardAction));
			cardsImages[selectedCoord].addAction(Actions.sequence(returnDelayAction, moveCardAction));
		}
	}

        /**
         * Shows one message in the centre box with blinking borders and removes it after 3 s.
         * Callers set isDisplayingANotify before calling, and the removal task clears it so render
         * can start the next queued message.
         */
        void displayNotify(final String notifyMsg)
        {

          stage.addActor(notifyBoxBg);
          stage.addActor(notifyBoxBorder1);
          stage.addActor(notifyBoxBorder2);

          final Label notifyMsgLabel;
          {
            Label.LabelStyle notifyMsgLabelStyle = new Label.LabelStyle();
            notifyMsgLabelStyle.font = fontInfo;
            notifyMsgLabel = new Label(notifyMsg, notifyMsgLabelStyle);
          }

          // Blink the box borders every half second
          Timer.schedule(new Timer.Task(){
            @Override
            public void run() {
              // The task first runs at once, then every 0.5 s for 10 repeats, swapping which
              // border is visible and keeping the box and text above the borders.
              notifyBoxBorder1.setVisible(!notifyBoxBorder1.isVisible());
              notifyBoxBorder2.setVisible(!notifyBoxBorder2.isVisible());
              notifyBoxBg.toFront();
              notifyMsgLabel.toFront();
            }
          }, 0, 0.5f, 10);

          // The label is centred on the screen using its own measured size.
          notifyMsgLabel.setPosition(ratioW/2 - notifyMsgLabel.getWidth()/2, ratioH/2 - notifyMsgLabel.getHeight()/2);
          stage.addActor(notifyMsgLabel);
          // Listing the parts makes render pull them to the front on every frame.
          onTopImages.add(notifyBoxBg);
          onTopImages.add(notifyBoxBorder1);
          onTopImages.add(notifyBoxBorder2);
          onTopLabels.add(notifyMsgLabel);

          Timer.schedule(new Timer.Task(){
            @Override
            public void run() {
              // After 3 s every part leaves the stage and the on-top lists.
              notifyBoxBg.remove();
              notifyBoxBorder1.remove();
              notifyBoxBorder2.remove();
              notifyMsgLabel.remove();
              isDisplayingANotify = false;
              onTopImages.remove(notifyBoxBg);
              onTopImages.remove(notifyBoxBorder1);
              onTopImages.remove(notifyBoxBorder2);
              onTopLabels.remove(notifyMsgLabel);
            }
          }, 3);

        }

        /**
         * Turns a CPU seat into a human one from match.newRealPlayer (virtualPosition, avatar
         * bytes, alias). The CPU animation is removed, the decoded avatar replaces the CPU image,
         * a tap opens viewPlayerInfos, and the name label takes the alias with a font chosen by
         * length. Virtual seat 1 uses slot 2, seat 2 slot 1, seat 3 slot 0; any other value
         * changes nothing on screen.
         */
        void addGamePlayer()
        {

          final int virtualPlayerPos = (Integer) match.newRealPlayer.get("virtualPosition");
          byte[] avatar = (byte[]) match.newRealPlayer.get("avatar");
          Pixmap pm = new Pixmap(avatar, 0, avatar.length);
          disposable.add(pm);
          Texture playerAvatarTexture = new Texture(pm);
          disposable.add(playerAvatarTexture);

          String alias = (String) match.newRealPlayer.get("alias");

          switch (virtualPlayerPos) {
            case (1):
              cpuBGAnim[2].remove();

              playerVirtualEstAvatar.setDrawable(new SpriteDrawable(new Sprite(playerAvatarTexture)));
              playerVirtualEstAvatar.clearListeners();
              playerVirtualEstAvatar.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                  return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                  viewPlayerInfos(1);
                }
              });

              final String playerEstName = alias;
              Label.LabelStyle estPlayersNameLabelStyle = new Label.LabelStyle();

              if (playerEstName.length() > 1 && playerEstName.length() < 9) {
                estPlayersNameLabelStyle.font = fontCpu;
              }
              if (playerEstName.length() >= 9 && playerEstName.length() < 14) {
                estPlayersNameLabelStyle.font = arialMiddleFont;
              }
              if (playerEstName.length() >= 14) {
                estPlayersNameLabelStyle.font = arialLittleFont;
              }

              otherPlayerName[2].setText(playerEstName);
              otherPlayerName[2].setStyle(estPlayersNameLabelStyle);
              otherPlayerName[2].setAlignment(Align.center);
              // The label is centred under its box with the same formula as in createStage.
              otherPlayerName[2].setPosition(otherPlayersBG[2].getX() - ((otherPlayerName[2].getWidth() / 2f) - (otherPlayersBG[2].getWidth() / 2f)), otherPlayersBG[2].getY() - 15f);

              break;

            case (2):
              cpuBGAnim[1].remove();

              playerVirtualNordAvatar.setDrawable(new SpriteDrawable(new Sprite(playerAvatarTexture)));
              playerVirtualNordAvatar.clearListeners();
              playerVirtualNordAvatar.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                  return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                  viewPlayerInfos(2);
                }
              });

              final String playerNordName = alias;
              Label.LabelStyle nordPlayersNameLabelStyle = new Label.LabelStyle();

              if (playerNordName.length() > 1 && playerNordName.length() < 9) {
                nordPlayersNameLabelStyle.font = fontCpu;
              }
              if (playerNordName.length() >= 9 && playerNordName.length() < 14) {
                nordPlayersNameLabelStyle.font = arialMiddleFont;
              }
              if (playerNordName.length() >= 14) {
                nordPlayersNameLabelStyle.font = arialLittleFont;
              }

              otherPlayerName[1].setText(playerNordName);
              otherPlayerName[1].setStyle(nordPlayersNameLabelStyle);
              otherPlayerName[1].setAlignment(Align.center);
              otherPlayerName[1].setPosition(otherPlayersBG[1].getX() - ((otherPlayerName[1].getWidth() / 2f) - (otherPlayersBG[1].getWidth() / 2f)), otherPlayersBG[1].getY() - 15f);
              break;

            case (3):
              cpuBGAnim[0].remove();

              playerVirtualOvestAvatar.setDrawable(new SpriteDrawable(new Sprite(playerAvatarTexture)));
              playerVirtualOvestAvatar.clearListeners();
              playerVirtualOvestAvatar.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                  return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                  viewPlayerInfos(3);
                }
              });

              final String playerOvestName = alias;
              Label.LabelStyle ovestPlayersNameLabelStyle = new Label.LabelStyle();

              if (playerOvestName.length() > 1 && playerOvestName.length() < 9) {
                ovestPlayersNameLabelStyle.font = fontCpu;
              }
              if (playerOvestName.length() >= 9 && playerOvestName.length() < 14) {
                ovestPlayersNameLabelStyle.font = arialMiddleFont;
              }
              if (playerOvestName.length() >= 14) {
                ovestPlayersNameLabelStyle.font = arialLittleFont;
              }

              otherPlayerName[0].setText(playerOvestName);
              otherPlayerName[0].setStyle(ovestPlayersNameLabelStyle);
              otherPlayerName[0].setAlignment(Align.center);
              otherPlayerName[0].setPosition(otherPlayersBG[0].getX() - ((otherPlayerName[0].getWidth() / 2f) - (otherPlayersBG[0].getWidth() / 2f)), otherPlayersBG[0].getY() - 15f);

              break;
            }

        }

        /**
         * Turns the seat at a virtual position back into a CPU seat: the animation image returns
         * behind the avatar, the avatar shows the CPU texture without a tap listener, and the name
         * becomes "cpu" in fontCpu. While the end screen is up, the animation is not put back on
         * the stage, so it cannot show over that screen.
         */
        void removeGamePlayer(final int disconnectedPlayerPos)
        {
          Label.LabelStyle playersNameLabelStyle = new Label.LabelStyle();
          playersNameLabelStyle.font = fontCpu;

            switch(disconnectedPlayerPos) {
              case (1):
                cpuBGAnim[2].setWidth(85);
                cpuBGAnim[2].setHeight(75);
                cpuBGAnim[2].setPosition(otherPlayersBG[2].getX()+15f, otherPlayersBG[2].getY()+12f);
                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  stage.addActor(cpuBGAnim[2]);
                }

                playerVirtualEstAvatar.setDrawable(new SpriteDrawable(new Sprite(cpuAvatarTexture)));
                playerVirtualEstAvatar.clearListeners();

                otherPlayerName[2].setText("cpu");
                otherPlayerName[2].setStyle(playersNameLabelStyle);
                // boxX + (115 / 2 - labelWidth / 2) centres the label on the box using the label's
                // current width.
                otherPlayerName[2].setPosition(otherPlayersBG[2].getX() + ((otherPlayersBG[2].getWidth()/2f) - (otherPlayerName[2].getWidth()/2f)), otherPlayersBG[2].getY() - 15f);

                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  // One place above the animation keeps the CPU picture drawn over the frames.
                  playerVirtualEstAvatar.setZIndex(cpuBGAnim[2].getZIndex() + 1);
                }

                break;

              case (2):
                cpuBGAnim[1].setWidth(85);
                cpuBGAnim[1].setHeight(75);
                cpuBGAnim[1].setPosition(otherPlayersBG[1].getX()+15f, otherPlayersBG[1].getY()+12f);
                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  stage.addActor(cpuBGAnim[1]);
                }

                playerVirtualNordAvatar.setDrawable(new SpriteDrawable(new Sprite(cpuAvatarTexture)));
                playerVirtualNordAvatar.clearListeners();

                otherPlayerName[1].setText("cpu");
                otherPlayerName[1].setStyle(playersNameLabelStyle);
                otherPlayerName[1].setPosition(otherPlayersBG[1].getX() + ((otherPlayersBG[1].getWidth()/2f) - (otherPlayerName[1].getWidth()/2f)), otherPlayersBG[1].getY() - 15f);

                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  playerVirtualNordAvatar.setZIndex(cpuBGAnim[1].getZIndex() + 1);
                }

                break;

              case (3):
                cpuBGAnim[0].setWidth(85);
                cpuBGAnim[0].setHeight(75);
                cpuBGAnim[0].setPosition(otherPlayersBG[0].getX()+15f, otherPlayersBG[0].getY()+12f);
                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  stage.addActor(cpuBGAnim[0]);
                }

                playerVirtualOvestAvatar.setDrawable(new SpriteDrawable(new Sprite(cpuAvatarTexture)));
                playerVirtualOvestAvatar.clearListeners();

                otherPlayerName[0].setText("cpu");
                otherPlayerName[0].setStyle(playersNameLabelStyle);
                otherPlayerName[0].setPosition(otherPlayersBG[0].getX() + ((otherPlayersBG[0].getWidth()/2f) - (otherPlayerName[0].getWidth()/2f)), otherPlayersBG[0].getY() - 15f);

                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  playerVirtualOvestAvatar.setZIndex(cpuBGAnim[0].getZIndex() + 1);
                }

                break;
              }

              // Table cards are brought to the front again, because the re-added animation image
              // went on top of every other actor.
              for (int k = 0; k < tableCards.size(); k++){
                cardsImages[tableCards.get(k)].toFront();
              }


        }

        /**
         * Rebuilds hand, table and pile positions from Match after match data came back from the
         * server. The first call after a reset is silent; later calls also show a connection
         * notice unless one is already on screen. Textures are loaded again for every hand and
         * table card.
         */
        void restoreMatch()
        {

          if (!isDisplayingANotify && numberOfRestores > 0) {
            isDisplayingANotify = true;
            if (gamePrefs.getString("Language").equals("ITA")) {
              displayNotify("Controllo Connessione..");
            } else {
              displayNotify("Connection Check..");
            }
          }

          numberOfRestores++;

          //Carte Player in questo client
          int myRealPosition = match.playerfromPosition(0, false).getRealPosition();
          if (myRealPosition == 0) {
            playerCards = match.getCarteSud();
          } else if (myRealPosition == 1) {
            playerCards = match.getCarteEst();
          } else if (myRealPosition == 2) {
            playerCards = match.getCarteNord();
          } else if (myRealPosition == 3) {
            playerCards = match.getCarteOvest();
          }

          for (int k = 0; k < playerCards.size(); k++) {

            int coord = playerCards.get(k);

            Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/" + coord + cardSuffix + ".png"));
            disposable.add(cardsImageTex);
            cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));

          }

          //Ordino, così anche la posizione touch cambia
          sortPlayerCards();
          updatePlayerCardsDisplay();

          //Carte Tavola
          {
            // The old table images leave the stage first, so cards no longer on the table stop
            // being drawn; updateTableCardsDisplay adds the current ones back.
            for (int k = 0; k < tableCards.size(); k++) {

              int coord = tableCards.get(k);
              cardsImages[coord].remove();

            }

            tableCards = match.getCarteATerra();

            for (int k = 0; k < tableCards.size(); k++) {

              int coord = tableCards.get(k);
              Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/" + coord + cardSuffix + ".png"));
              disposable.add(cardsImageTex);
              cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));

            }
          }

          updateTableCardsDisplay();
          //Carte Tavola

          match.restoreMatchNeeded = false;

          // Our taken cards are stacked at the bottom right and the others beside the right seat
          // box, all without listeners so they cannot be tapped.
          List<Integer> cartePreseNostre = new ArrayList<Integer>();
          cartePreseNostre.addAll(match.getPreseNostre());
          {
            for (int k = 0; k < cartePreseNostre.size(); k++) {

              cardsImages[cartePreseNostre.get(k)].setPosition(ratioW - 100, 50);
              cardsImages[cartePreseNostre.get(k)].clearListeners();

            }
          }
          //Carte prese Players
          List<Integer> cartePreseAltri = new ArrayList<Integer>();

          cartePreseAltri.addAll(match.getPreseAltri());
          {
            for (int k = 0; k < cartePreseAltri.size(); k++) {

              cardsImages[cartePreseAltri.get(k)].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
              cardsImages[cartePreseAltri.get(k)].clearListeners();

            }
          }

          //Carte Scope Nostre
          List<Integer> scopeNostre = new ArrayList<Integer>();
          // Scope piles are assigned by team: a local player at Est or Ovest means the Est-Ovest
          // scope are ours.
          if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2) {
            scopeNostre.addAll(match.getScopeEstOvest());
          } else {
            scopeNostre.addAll(match.getScopeSudNord());
          }

          {
            for (int k = 0; k < scopeNostre.size(); k++) {

              cardsImages[scopeNostre.get(k)].setPosition(ratioW - 125, 50);
              cardsImages[scopeNostre.get(k)].clearListeners();

            }
          }
          //Carte Scope Player
          List<Integer> scopeAltri = new ArrayList<Integer>();
          if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2) {
            scopeAltri.addAll(match.getScopeSudNord());
          } else {
            scopeAltri.addAll(match.getScopeEstOvest());
          }

          {
            for (int k = 0; k < scopeAltri.size(); k++) {

              cardsImages[scopeAltri.get(k)].setPosition(otherPlayersBG[2].getX() + 45, otherPlayersBG[2].getY() - 110);
              cardsImages[scopeAltri.get(k)].clearListeners();

            }
          }

        }

        /**
         * Writes the latest team points from Match into the score label, own team first, and
         * clears the request flag; render calls it whenever match.isRestoreScoreNeeded is set.
         */
        void restoreScore()
        {

          if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2) {
            scoreLabel.setText(match.getPunteggioEstOvest() + "-" + match.getPunteggioNordSud());
          } else {
            scoreLabel.setText(match.getPunteggioNordSud() + "-" + match.getPunteggioEstOvest());
          }

          match.isRestoreScoreNeeded = false;

        }

    /**
     * Runs in a fixed order each frame: apply pending Match requests (score, chat, notify, joined
     * or lost players, restore), update highlights and the per-second timer, handle a played card
     * and a turn change, react to the match state, resets and the end of a round, act and draw the
     * stage, then raise menus, run CPU moves when hosting and keep overlays on top. Chat is
     * drained at once; notifies and disconnects are taken one per frame.
     */
    @Override
    public void render(float delta) {

        if (!isMatchEnded) {
            // renderTimer restarts every second, so ads are switched off on each frame of roughly
            // the last fifth of every second while the round runs.
            if (renderTimer > 0.8f) {
                actionResolver.disableAds();
            }
        }

        if (match.isRestoreScoreNeeded) {
            restoreScore();
        }

        Gdx.gl.glClearColor(0.09f, 0.28f, 0.20f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        updateCpusAnimations(delta);

        if (match.chatMessagesTempList.size() > 0) {
            // remove(k--) keeps the index on the next message after removing the current one, so
            // the whole list is drained in one frame; checking the chat button makes it flash
            // until the chat is opened.
            for (int k = 0; k < match.chatMessagesTempList.size(); k++) {
                addChatMessageToChatWindow(match.chatMessagesTempList.get(k));
                match.chatMessagesTempList.remove(k--);
                chatButton.setChecked(true);
            }
        }

        if (chatButton.isChecked()) {
            chatButton.setColor(1, 1, 1, alphaHighlight);
        }

        // Only one notify is shown at a time; the rest wait in the list.
        if (match.notifyTempList.size() > 0 && !isDisplayingANotify) {
            String notifyMsg = match.notifyTempList.get(0);
            match.notifyTempList.remove(0);
            isDisplayingANotify = true;
            displayNotify(notifyMsg);

        }

        if (match.thereIsNewRealPlayer) {
            addGamePlayer();
            match.thereIsNewRealPlayer = false;
        }

        if (match.disconnectedPlayerTempList.size() > 0) {
            // The newest disconnect is handled first, one per frame.
            int disconnectedPlayerPos = match.disconnectedPlayerTempList.get(match.disconnectedPlayerTempList.size() - 1);
            removeGamePlayer(disconnectedPlayerPos);

            match.disconnectedPlayerTempList.remove(match.disconnectedPlayerTempList.size() - 1);
        }

        if (match.restoreMatchNeeded) {
            restoreMatch();
        }

        highlightCurrentPlayer();

        /*
         * GESTISCE IL CONTROLLO DEL TIMER
         * ***************************************************************************
         */
        renderTimer += delta;
        // Once per second while the game is not over, the timer is refreshed, twice on the local
        // turn.
        if (renderTimer > 1f && !isGameOver) {
            updateMoveTimer();
            renderTimer = 0;
            if (isMyTurn) {
                updateMoveTimer();

                // On timeout the local player gets a connection notice queued and a random card
                // played for them.
                if (moveTimer == 0) {
                    if (gamePrefs.getString("Language").equals("ITA")) {
                        match.notifyTempList.add("Controllo Connessione..");
                    } else {
                        match.notifyTempList.add("Connection Check..");
                    }
                    doRandomMove();
                    moveTimer = 0;
                }
            }

            if (!isMyTurn) {
                // -1 while another seat is to play only queues the notice.
                if (moveTimer == -1) {
                    if (gamePrefs.getString("Language").equals("ITA")) {
                        match.notifyTempList.add("Controllo Connessione..");
                    } else {
                        match.notifyTempList.add("Connection Check..");
                    }
                    moveTimer = 0;
                }
            }

        }
        /*
         * ***************************************************************************
         */

        if (checkTurn) {
            // Set by a tap on a hand card; checkTurn validates and sends the move.
            checkTurn();
        }

        // A turn change means a move was made: updateTurn animates it with the old localTurn as
        // the mover before localTurn moves on, and the CPU-move guard is reset for the new turn.
        if (localTurn != match.getCurrentTurn()) {
            mossaCpuEseguita = false;
            updateTurn();
            localTurn = match.getCurrentTurn();
        }

        // isMyTurn follows the updated localTurn, so taps and the timer use the new turn from this
        // frame on.
        if (localTurn == match.playerfromPosition(0, false).getRealPosition()) {
            isMyTurn = true;
        } else {
            isMyTurn = false;
        }

        if (NetworkPlayer.matchState == NetworkPlayer.MatchState.MatchStateNotInMatch) {
            game.setScreen(new MpMenu(game, actionResolver, networkManager));
            // hide() has released this screen's fonts, textures and sounds: nothing more is drawn
            return;
        }

        // After a reconnect the login goes again and asks to continue the match; it is sent once
        // per request, and the flag is cleared right after sending.
        if (networkManager.sendLoginNeeded) {
            networkManager.sendPlayerLogin(actionResolver.getDeviceID(), gamePrefs.getString("PlayerNick"), actionResolver.getDeviceID(), (byte) 1, 512, 1, 500, gamePrefs.getInteger("partite_giocate_vinte"), 1, 1, 1, 261);
            networkManager.sendLoginNeeded = false;
        }

        // A board reset frees everything listed through clean() and builds the table again from
        // Match.
        if (match.resetBoard) {
            match.resetBoard = false;
            clean();
            resetMpGame();
        }

        // End of round: the last move is animated, after 2 s the remaining table cards go to the
        // last taker, and after 5 s isMatchEnded starts the end pages.
        if (match.showEndRound) {
            match.showEndRound = false;
            updateTurn();

            Timer.schedule(new Timer.Task() {

                @Override
                public void run() {
                    doLastTurn();
                }
            }, 2f);

            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    isMatchEnded = true;
                }
            }, 5f);
        }

        // Check end of matchScreen:
        if (isMatchEnded) {

            // androidVersion 15 or lower gets the end menu that places cards without timed moves.
            if (androidVersion <= 15) {
                showEndRoundMenuLite();
            } else {
                showEndRoundMenu();
            }

        }

        // Actions advance before drawing, so moves and fades started this frame show at once.
        stage.act(delta);
        stage.draw();

        // The menu and chat are raised after drawing, so their new order shows from the next
        // frame.
        if (isInGameMenu) {
            inGameMenu();
        }

        if (chatShow) {
            chatWindow.toFront();
        }

        // check if I'm hosting and related to CPU player, in this case i send the move to the server
        if (match.playerfromPosition(0, false).isHostCPU()) {
            if (!mossaCpuEseguita) {
                if (match.playerfromPosition(localTurn, true) != null) {
                    if (match.playerfromPosition(localTurn, true).getIsCpuControl()) {
                        mossaCpuEseguita = true;

                        // now I simulate a delay in the selection of the card
                        Timer.schedule(new Timer.Task() {

                            @Override
                            public void run() {

                                Player tempPlayer = match.playerfromPosition(match.turno, true);
                                List<Integer> coord = new ArrayList<>();

                                // The three virtual-seat branches make the same calls; the real
                                // seat picks the hand, the seat name and the order of the
                                // taken-card and played-card lists passed to
                                // ai.faiMossaCertificata.
                                if (tempPlayer.getVirtualPosition() == 1) {

                                    if (tempPlayer.getRealPosition() == 1) {
                                        coord = ai.faiMossaCertificata(match.getCarteEst(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaNord(), match.getGiocateDaSud(), match.getGiocateDaOvest(), "est");
                                    }
                                    if (tempPlayer.getRealPosition() == 2) {
                                        coord = ai.faiMossaCertificata(match.getCarteNord(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaOvest(), match.getGiocateDaEst(), match.getGiocateDaSud(), "nord");
                                    }
                                    if (tempPlayer.getRealPosition() == 3) {
                                        coord = ai.faiMossaCertificata(match.getCarteOvest(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaSud(), match.getGiocateDaNord(), match.getGiocateDaEst(), "ovest");
                                    }
                                    if (tempPlayer.getRealPosition() == 0) {
                                        coord = ai.faiMossaCertificata(match.getCarteSud(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaEst(), match.getGiocateDaOvest(), match.getGiocateDaNord(), "sud");
                                    }

                                } else if (tempPlayer.getVirtualPosition() == 2) {

                                    if (tempPlayer.getRealPosition() == 1) {
                                        coord = ai.faiMossaCertificata(match.getCarteEst(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaNord(), match.getGiocateDaSud(), match.getGiocateDaOvest(), "est");
                                    }
                                    if (tempPlayer.getRealPosition() == 2) {
                                        coord = ai.faiMossaCertificata(match.getCarteNord(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaOvest(), match.getGiocateDaEst(), match.getGiocateDaSud(), "nord");
                                    }
                                    if (tempPlayer.getRealPosition() == 3) {
                                        coord = ai.faiMossaCertificata(match.getCarteOvest(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaSud(), match.getGiocateDaNord(), match.getGiocateDaEst(), "ovest");
                                    }
                                    if (tempPlayer.getRealPosition() == 0) {
                                        coord = ai.faiMossaCertificata(match.getCarteSud(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaEst(), match.getGiocateDaOvest(), match.getGiocateDaNord(), "sud");
                                    }

                                } else if (tempPlayer.getVirtualPosition() == 3) {

                                    if (tempPlayer.getRealPosition() == 1) {
                                        coord = ai.faiMossaCertificata(match.getCarteEst(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaNord(), match.getGiocateDaSud(), match.getGiocateDaOvest(), "est");
                                    }
                                    if (tempPlayer.getRealPosition() == 2) {
                                        coord = ai.faiMossaCertificata(match.getCarteNord(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaOvest(), match.getGiocateDaEst(), match.getGiocateDaSud(), "nord");
                                    }
                                    if (tempPlayer.getRealPosition() == 3) {
                                        coord = ai.faiMossaCertificata(match.getCarteOvest(), match.getCarteATerra(), match.getPreseNostre(), match.getPreseAltri(), match.getGiocateDaSud(), match.getGiocateDaNord(), match.getGiocateDaEst(), "ovest");
                                    }
                                    if (tempPlayer.getRealPosition() == 0) {
                                        coord = ai.faiMossaCertificata(match.getCarteSud(), match.getCarteATerra(), match.getPreseAltri(), match.getPreseNostre(), match.getGiocateDaEst(), match.getGiocateDaOvest(), match.getGiocateDaNord(), "sud");
                                    }

                                }

                                if (coord.size() == 0) {
                                }

                                // The returned list is sent as that seat's move, with the scopa
                                // flag false and the seat's real position.
                                networkManager.sendMyMove(coord, false, match.playerfromPosition(match.turno, true).getRealPosition());
                            }
                        }, 3);

                    }
                } else {
                    // the player can be null after a disconnect: reload the match data from the server
                    networkManager.restoreMatchDataFromServer();
                    localTurn = match.getCurrentTurn();
                }
            }
        }

        // Overlays are raised after every other change of the frame, so nothing moved earlier
        // covers them on the next draw.
        if (onTopImages.size() > 0) {
            for (int k = 0; k < onTopImages.size(); k++) {
                onTopImages.get(k).toFront();
            }
        }
        if (onTopLabels.size() > 0) {
            for (int k = 0; k < onTopLabels.size(); k++) {
                onTopLabels.get(k).toFront();
            }
        }
        if (onTopButtons.size() > 0) {
            for (int k = 0; k < onTopButtons.size(); k++) {
                onTopButtons.get(k).toFront();
            }
        }

        // After exit or rematch on the end screen, waiting 60 s or more falls back to the
        // multiplayer menu.
        if (imWaiting) {
            forceQuitTimer += delta;
            if (forceQuitTimer >= 60) {
                forceQuitTimer = 0;
                imWaiting = false;
                game.setScreen(new MpMenu(game, actionResolver, networkManager));
            }
        }

    }

    void addChatMessageToChatWindow(String chatMsg) {

        // create our new Label
        Label.LabelStyle chatMsgStyle = new Label.LabelStyle();
        chatMsgStyle.font = chatFont;
        chatMsgStyle.fontColor = Color.WHITE;

        Label chatMex = new Label(StringEscapeUtils.unescapeJava(chatMsg), chatMsgStyle);
        chatMex.setWrap(true);

        // add the chat message to the table.
        chatLayoutTable.add(chatMex).width(chatWindow.getWidth() - 30);

        if (trillo.isPlaying()) {
            trillo.stop();
        }
        trillo.play();

    }

	/**
	 * Builds the end-of-round screen as four pages driven by endMatchMenuPag. render calls it
	 * every frame once isMatchEnded is set; each page is built once thanks to its displayed flag,
	 * and timers move on to the next page: from cards after 5 s, from settanta after 4 s, from
	 * denari after 4 s. The summary updates chips and statistics and, once a team reaches the
	 * target, shows rematch and exit buttons.
	 */
	void showEndRoundMenu () {
		// The full-screen background is created once per round end.
		if (endMatchMenuBG == null ||  endMatchMenuBG.getStage() == null) {
			// showing the EndMatchDialgo

			Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEnd.png"));
			disposable.add(endMatchMenuBGTex);
			endMatchMenuBG = new Image(endMatchMenuBGTex);

			endMatchMenuBG.setWidth(ratioW);
			endMatchMenuBG.setHeight(ratioH);
			endMatchMenuBG.setPosition(0,0);

			this.stage.addActor(endMatchMenuBG);
			onTopImages.add(endMatchMenuBG);
			hideChat();

			// The on-top lists are emptied, so game overlays are no longer pulled above the end
			// screen.
			onTopLabels.clear();
			onTopImages.clear();
			onTopButtons.clear();
			onTopLabels.clear();

			// The end-round banner is on for the first pages and switched off again on the
			// summary.
			actionResolver.setAmazonBannerOnEndRound(true);
		}


		// && binds tighter than ||, so the point-check label only counts before page 3: the labels
		// are rebuilt when a team label is missing, or when the point-check label is missing on
		// pages 0 to 2. This lets the summary page remove that label without a rebuild.
		if (endRoundMenuNostroTeamLabel == null
				|| endRoundMenuNostroTeamLabel.getStage() == null
				|| endRoundMenuAltroTeamLabel == null
				|| endRoundMenuAltroTeamLabel.getStage() == null
				|| (endMatchMenuCurrentPointCheck == null
				|| endMatchMenuCurrentPointCheck.getStage() == null)
				&& endMatchMenuPag < 3
				) {
			initCards();

			Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
			endMatchLabelStyle.font = font;

			// logic to get the team player/Names
			String playerSud = gamePrefs.getString("PlayerNick");
			String playerNord = this.match.playerfromPosition(
					2, false).getAlias();

			String playerEst = this.match.playerfromPosition(
					1, false).getAlias();
			String playerOvest = this.match.playerfromPosition(
					3, false).getAlias();

			// Names longer than 10 characters are cut to 10 and end with "...".
			if (playerSud.length() > 10) {
				playerSud = playerSud.substring(0, Math.min(playerSud.length(),
						10))
						+ "...";
			}
			if (playerNord.length() > 10) {
				playerNord = playerNord.substring(0, Math.min(
						playerNord.length(), 10))
						+ "...";
			}
			if (playerEst.length() > 10) {
				playerEst = playerEst.substring(0, Math.min(
						playerEst.length(), 10))
						+ "...";
			}
			if (playerOvest.length() > 10) {
				playerOvest = playerOvest.substring(0, Math.min(playerOvest
								.length(), 10))
						+ "...";
			}

			// team scores
			endRoundMenuNostroTeamLabel = new Label(playerSud
					+ "-" + playerNord, endMatchLabelStyle);
			endRoundMenuNostroTeamLabel.setWidth(250);
			endRoundMenuNostroTeamLabel.setPosition(100f, 520f);
			this.stage.addActor(endRoundMenuNostroTeamLabel);
			endRoundMenuAltroTeamLabel = new Label(playerEst
					+ "-" + playerOvest, endMatchLabelStyle);
			endRoundMenuAltroTeamLabel.setWidth(250);
			endRoundMenuAltroTeamLabel.setPosition(720f, 520f);
			this.stage.addActor(endRoundMenuAltroTeamLabel);

			// point check
			endMatchMenuCurrentPointCheck = new Label("Carte:",
					endMatchLabelStyle);
			endMatchMenuCurrentPointCheck.setWidth(100);
			endMatchMenuCurrentPointCheck.setPosition(532f, 430f);
			this.stage.addActor(endMatchMenuCurrentPointCheck);

			// put all the cards at the center
			for (int k = 1; k < 41; k++) {
				// Every card starts from the centre before the pages move it.
				cardsImages[k].setPosition(ratioW / 2
						- cardsImages[k].getWidth() / 2, ratioH / 2
						- cardsImages[k].getHeight() / 2);
			}

		}

		if (endMatchMenuPag == 0 && isEndMatchCardsDisplayed == false) {
			isEndMatchCardsDisplayed = true;

			// initCards gives every card its face, full size and full alpha again before the cards
			// fly to the team grids.
			initCards();
			final Iterator<Integer> nostroPreseIter, altroPreseIter;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostroPreseIter = this.match.getPreseSudNord().iterator();
				altroPreseIter = this.match.getPreseEstOvest().iterator();
			}
			else{
				nostroPreseIter = this.match.getPreseEstOvest().iterator();
				altroPreseIter = this.match.getPreseSudNord().iterator();
			}

			// After 0.7 s each team's taken cards move into a grid of 8 per row, 50 by 75 with a
			// 60 px step: ours from x = 22, the others from x = 662, rows from y = 400 going down
			// by 100. Card n starts after n * 0.08 s, so the ninth card starts at 0.72 s and lands
			// at (22, 300).
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					int p = 0;
					int y = 400;
					int tmr = 0;


					while (nostroPreseIter.hasNext()) {
						tmr++;
						final Integer coord = nostroPreseIter.next();

						cardsImages[coord].setWidth(50);
						cardsImages[coord].setHeight(75);

						MoveToAction movePlayerCardAction = new MoveToAction();
						movePlayerCardAction.setPosition(20 + p
								* (10 + cardsImages[coord].getWidth())
								+ 2, y);
						movePlayerCardAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord].addAction(Actions
								.sequence(delay, movePlayerCardAction));

						stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
					p = 0;
					y = 400;
					tmr = 0;

					while (altroPreseIter.hasNext()) {
						tmr++;
						final Integer coord = altroPreseIter.next();

						cardsImages[coord].setWidth(50);
						cardsImages[coord].setHeight(75);

						MoveToAction moveCpuCardAction = new MoveToAction();
						moveCpuCardAction.setPosition(660 + p
								* (10 + cardsImages[coord].getWidth())
								+ 2, y);
						moveCpuCardAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord].addAction(Actions
								.sequence(delay, moveCpuCardAction));

						stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
				}
			}, 0.7f);

			// the 70:
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					endMatchMenuPag++;

				}
			}, 5);
		} else if (endMatchMenuPag == 1 && isEndMatchSettantaDisplayed == false) {
			isEndMatchSettantaDisplayed = true;
			endMatchMenuCurrentPointCheck.setText("  70:");

			List<Integer> settantaNostroTeamCards, settantaAltroTeamCards;
			Iterator<Integer> settantaNostroTeamIterator, settantaAltroTeamIterator;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				settantaNostroTeamCards = this.match.getSettantaSudNord();
				settantaNostroTeamIterator = this.match.getSettantaSudNord().iterator();
				settantaAltroTeamCards = this.match.getSettantaEstOvest();
				settantaAltroTeamIterator = this.match.getSettantaEstOvest().iterator();
			}
			else{
				settantaNostroTeamCards = this.match.getSettantaEstOvest();
				settantaNostroTeamIterator = this.match.getSettantaEstOvest().iterator();
				settantaAltroTeamCards = this.match.getSettantaSudNord();
				settantaAltroTeamIterator = this.match.getSettantaSudNord().iterator();
			}

			int p = 0;
			int y = 350;

			// Cards in neither settanta list fade out over 0.6 s.
			for (int k = 1; k < 41; k++) {
				if (!settantaNostroTeamCards.contains(k)
						&& !settantaAltroTeamCards.contains(k)) {
					AlphaAction alphaAction = new AlphaAction();
					alphaAction.setAlpha(0);
					alphaAction.setDuration(0.6f);
					cardsImages[k].addAction(alphaAction);
				}
			}

			while (settantaNostroTeamIterator.hasNext()) {
				Integer coord = settantaNostroTeamIterator.next();
				// Entries below 0 draw no card but still take a slot. Each team shows two columns
				// 110 px apart (100 wide plus 10), ours from x = 122 and theirs from x = 762, with
				// rows 140 apart starting at y = 350.
				if (coord > -1) {

					ScaleToAction scaleSettantaAction = new ScaleToAction();
					scaleSettantaAction.setScale(1, 1);

					cardsImages[coord].setWidth(100);
					cardsImages[coord].setHeight(125);
					cardsImages[coord].addAction(scaleSettantaAction);

					MoveToAction moveSettantaAction = new MoveToAction();
					moveSettantaAction.setPosition(120 + p
									* (10 + cardsImages[coord].getWidth())
									+ 2, y);
					moveSettantaAction.setDuration(0.8f);
					cardsImages[coord].addAction(moveSettantaAction);

					stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();

				}
				p++;
				if (p % 2 == 0) {
					y -= 140;
					p = 0;
				}
			}

			p = 0;
			y = 350;
			while (settantaAltroTeamIterator.hasNext()) {
				Integer coord = settantaAltroTeamIterator.next();
				if (coord > -1) {
					ScaleToAction scaleSettantaAction = new ScaleToAction();
					scaleSettantaAction.setScale(1, 1);
					cardsImages[coord].addAction(scaleSettantaAction);
					// select the card and move it
					cardsImages[coord].setWidth(100);
					cardsImages[coord].setHeight(125);

					MoveToAction moveSettantaAction = new MoveToAction();
					moveSettantaAction.setPosition(760 + p
									* (10 + cardsImages[coord].getWidth())
									+ 2, y);
					moveSettantaAction.setDuration(0.8f);
					cardsImages[coord].addAction(moveSettantaAction);

					stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();

				}
				p++;
				if (p % 2 == 0) {
					y -= 140;
					p = 0;
				}
			}

			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					endMatchMenuPag++;

				}
			}, 4);
		} else if (endMatchMenuPag == 2 && isEndMatchDenariDisplayed == false) {
			isEndMatchDenariDisplayed = true;
			endMatchMenuCurrentPointCheck.setText("Denari:");

			// initCards brings every face back at full alpha after the settanta fade; ids 11 to 40
			// are then removed, so only ids 1 to 10 remain for the denari grid, which is laid out
			// like page 0 starting after 0.4 s.
			initCards();

			for (int k = 11; k < 41; k++) {
				cardsImages[k].remove();
			}
			final Iterator<Integer> nostroOroIter, altroOroIter;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostroOroIter = this.match.getOroSudNord().iterator();
				altroOroIter = this.match.getOroEstOvest().iterator();
			}
			else{
				nostroOroIter = this.match.getOroEstOvest().iterator();
				altroOroIter = this.match.getOroSudNord().iterator();
			}
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					int p = 0;
					int y = 400;
					int tmr = 0;

					while (nostroOroIter.hasNext()) {
						tmr++;
						final Integer coord = nostroOroIter.next();

						cardsImages[coord].setWidth(50);
						cardsImages[coord].setHeight(75);

						MoveToAction moveOroAction = new MoveToAction();
						moveOroAction.setPosition(20 + p
								* (cardsImages[coord].getWidth() + 10)
								+ 2, y);
						moveOroAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord].addAction(Actions.sequence(delay, moveOroAction));

						stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}

					p = 0;
					y = 400;
					tmr = 0;
					while (altroOroIter.hasNext()) {
						tmr++;
						final Integer coord = altroOroIter.next();

						cardsImages[coord].setWidth(50);
						cardsImages[coord].setHeight(75);

						MoveToAction moveOroAction = new MoveToAction();
						moveOroAction.setPosition(660 + p
								* (cardsImages[coord].getWidth() + 10)
								+ 2, y);
						moveOroAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord].addAction(Actions.sequence(delay, moveOroAction));

						stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();

						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
				}
			}, 0.4f);
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					endMatchMenuPag++;
				}
			}, 4);
		} else if (endMatchMenuPag == 3 && isEndMatchRiepilogoDisplayed == false) {

			actionResolver.setAmazonBannerOnEndRound(false);



			int nostreScope, altroScope, nostroPunteggioCarte, altroPunteggioCarte, nostroPuntggioOro, altroPuntggioOro, nostroPunteggioSettanta, altroPunteggioSettanta, nostroPunteggioSettebello, altroPunteggioSettebello, nostroPunteggioParziale, altroPunteggioParziale, totaleNostroTeam, totaleAltroTeam;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostreScope = this.match.getScopeSudNord().size();
				altroScope = this.match.getScopeEstOvest().size();
				nostroPunteggioCarte = this.match.getPreseSudNord().size();
				altroPunteggioCarte = this.match.getPreseEstOvest().size();
				nostroPuntggioOro = this.match.getCountCarteOroSN();
				altroPuntggioOro = this.match.getCountCarteOroEO();
				nostroPunteggioSettanta = this.match.getCountSettantaSN();
				altroPunteggioSettanta = this.match.getCountSettantaEO();
				// getSettoro() of 0 credits the Sud-Nord team with the settebello point, and 1 the
				// Est-Ovest team.
				if(this.match.getSettoro() == 0) {
					nostroPunteggioSettebello = 1;
					altroPunteggioSettebello = 0;
				}
				else{
					nostroPunteggioSettebello = 0;
					altroPunteggioSettebello = 1;
				}
				nostroPunteggioParziale = this.match.getPunteggioNordSud();
				altroPunteggioParziale = this.match.getPunteggioEstOvest();
				totaleNostroTeam = this.match.getTotaleSN();
				totaleAltroTeam = this.match.getTotaleEO();
			}
			else{
				nostreScope = this.match.getScopeEstOvest().size();
				altroScope = this.match.getScopeSudNord().size();
				nostroPunteggioCarte = this.match.getPreseEstOvest().size();
				altroPunteggioCarte = this.match.getPreseSudNord().size();
				nostroPuntggioOro = this.match.getCountCarteOroEO();
				altroPuntggioOro = this.match.getCountCarteOroSN();
				nostroPunteggioSettanta = this.match.getCountSettantaEO();
				altroPunteggioSettanta = this.match.getCountSettantaSN();
				if(this.match.getSettoro() == 1) {
					nostroPunteggioSettebello = 1;
					altroPunteggioSettebello = 0;
				}
				else{
					nostroPunteggioSettebello = 0;
					altroPunteggioSettebello = 1;
				}
				nostroPunteggioParziale = this.match.getPunteggioEstOvest();
				altroPunteggioParziale = this.match.getPunteggioNordSud();
				totaleNostroTeam = this.match.getTotaleEO();
				totaleAltroTeam = this.match.getTotaleSN();
			}

			// final scores of the Sud-Nord and Est-Ovest teams
			totalePuntiTeam1 = this.match.getTotaleSN();
			totalePuntiTeam2 = this.match.getTotaleEO();

			isEndMatchRiepilogoDisplayed = true;

			// All card images leave the stage before the summary is drawn.
			for (int k = 1; k < 41; k++) {
				if(cardsImages[k] != null || cardsImages[k].getStage() != null) {
					cardsImages[k].remove();
				}
			}

			Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
			endMatchLabelStyle.font = font;

			//showing the final EndMatchDialog window
			Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEndGameITA.jpg"));
			disposable.add(endMatchMenuBGTex);
			// The summary reuses the end background image with a new texture.
			endMatchMenuBG.setDrawable(new SpriteDrawable(new Sprite(endMatchMenuBGTex)));


			endMatchMenuCurrentPointCheck.remove();

			// The team names move above the two summary columns.
			endRoundMenuNostroTeamLabel.setPosition(370f, 460f);
			endRoundMenuNostroTeamLabel.toFront();
			endRoundMenuAltroTeamLabel.setPosition(780f, 460f);
			endRoundMenuAltroTeamLabel.toFront();

			// Left column (x 450) is ours and right column (x 850) the others; rows from y 380
			// downward: scope, cards, denari, settanta, settebello, partial points and total.
			Label nostroTeamScopeLabel = new Label("" + nostreScope,
					endMatchLabelStyle);
			nostroTeamScopeLabel.setPosition(450f, 380f);
			this.stage.addActor(nostroTeamScopeLabel);
			Label nostroTeamCarteLabel = new Label(""
					+ nostroPunteggioCarte, endMatchLabelStyle);
			nostroTeamCarteLabel.setPosition(450f, 330f);
			this.stage.addActor(nostroTeamCarteLabel);
			Label nostroTeamDenariLabel = new Label(""
					+ nostroPuntggioOro, endMatchLabelStyle);
			nostroTeamDenariLabel.setPosition(450f, 280f);
			this.stage.addActor(nostroTeamDenariLabel);
			Label nostroTeamSettantaLabel = new Label(""
					+ nostroPunteggioSettanta,
					endMatchLabelStyle);
			nostroTeamSettantaLabel.setPosition(450f, 230f);
			this.stage.addActor(nostroTeamSettantaLabel);
			Label nostroTeamSettebelloLabel = new Label(""
					+ nostroPunteggioSettebello,
					endMatchLabelStyle);
			nostroTeamSettebelloLabel.setPosition(450f, 190f);
			this.stage.addActor(nostroTeamSettebelloLabel);
			Label nostroTeamParzialeLabel = new Label(""
					+ nostroPunteggioParziale,
					endMatchLabelStyle);
			nostroTeamParzialeLabel.setPosition(450f, 150f);
			this.stage.addActor(nostroTeamParzialeLabel);
			Label nostroTeamTotaleLabel = new Label(""
					+ totaleNostroTeam, endMatchLabelStyle);
			nostroTeamTotaleLabel.setPosition(450f, 110f);
			this.stage.addActor(nostroTeamTotaleLabel);

			Label altroTeamScopeLabel = new Label(""
					+ altroScope, endMatchLabelStyle);
			altroTeamScopeLabel.setPosition(850f, 380f);
			this.stage.addActor(altroTeamScopeLabel);
			Label altroTeamCarteLabel = new Label(""
					+ altroPunteggioCarte, endMatchLabelStyle);
			altroTeamCarteLabel.setPosition(850f, 330f);
			this.stage.addActor(altroTeamCarteLabel);
			Label altroTeamDenariLabel = new Label(""
					+ altroPuntggioOro, endMatchLabelStyle);
			altroTeamDenariLabel.setPosition(850f, 280f);
			this.stage.addActor(altroTeamDenariLabel);
			Label altroTeamSettantaLabel = new Label(""
					+ altroPunteggioSettanta, endMatchLabelStyle);
			altroTeamSettantaLabel.setPosition(850f, 230f);
			this.stage.addActor(altroTeamSettantaLabel);
			Label altroTeamSettebelloLabel = new Label(""
					+ altroPunteggioSettebello, endMatchLabelStyle);
			altroTeamSettebelloLabel.setPosition(850f, 190f);
			this.stage.addActor(altroTeamSettebelloLabel);
			Label altroTeamParzialeLabel = new Label(""
					+ altroPunteggioParziale, endMatchLabelStyle);
			altroTeamParzialeLabel.setPosition(850f, 150f);
			this.stage.addActor(altroTeamParzialeLabel);
			Label altroTeamTotaleLabel = new Label(""
					+ totaleAltroTeam, endMatchLabelStyle);
			altroTeamTotaleLabel.setPosition(850f, 110f);
			this.stage.addActor(altroTeamTotaleLabel);

			// The game is over in mode 11 or 21 when the totals differ and either reaches the
			// target. Example: mode 11 with 11-9 ends it, while 11-11 does not.
			if (this.match.getMode() == 11
					&& totalePuntiTeam1 != totalePuntiTeam2
					&& (totalePuntiTeam1 >= 11 || totalePuntiTeam2 >= 11) || this.match.getMode() == 21
					&& totalePuntiTeam1 != totalePuntiTeam2
					&& (totalePuntiTeam1 >= 21 || totalePuntiTeam2 >= 21)
					) {

				// find out who won
				isGameOver = true;
				// Real positions 0 and 2 make team 0 (Sud-Nord), the others team 1 (Est-Ovest),
				// matching the Team1 and Team2 totals.
				int myTeam = this.match.playerfromPosition(0, false).getRealPosition();
				if(myTeam == 0 || myTeam ==2)
					myTeam = 0;
				else
					myTeam = 1;



				if (myTeam == 0 && totalePuntiTeam1 > totalePuntiTeam2 || myTeam == 1 && totalePuntiTeam2 > totalePuntiTeam1)
				{

					// A win adds 200 chips and one online game, then stores a new LastMD5 made by
					// MD5Maker.makeMD5 from the chip count and the device id, right after the chip
					// change.
					int chips = gamePrefs.getInteger("Chips");
					chips = chips + 200;
					int partiteGiocate = gamePrefs.getInteger("PartiteGiocateOnline");
					gamePrefs.putInteger("Chips",chips);
					gamePrefs.putInteger("PartiteGiocateOnline",partiteGiocate+1);
					gamePrefs.flush();


					String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
					gamePrefs.putString("LastMD5", md5String);
					gamePrefs.flush();


						//update player if win Multiplayer Match
						int partiteGiocateVinte = gamePrefs.getInteger("partite_giocate_vinte");
						// Won and total game counts rise by one, are stored locally and then sent
						// with ServerSync together with the unchanged tournament counters.
						int totalePartiteGiocate = gamePrefs.getInteger("totale_partite_giocate");
						int torneiGiocati = gamePrefs.getInteger("tornei_giocati");
						int torneiVinti = gamePrefs.getInteger("tornei_vinti");
						int puntiTornei = gamePrefs.getInteger("punti_tornei");

						totalePartiteGiocate = totalePartiteGiocate+1;
						partiteGiocateVinte = partiteGiocateVinte + 1;


						//save locally
						gamePrefs.putInteger("partite_giocate_vinte",partiteGiocateVinte);
						gamePrefs.putInteger("totale_partite_giocate",totalePartiteGiocate);
						gamePrefs.flush();

						//save to server
						//sync with ISCOPONE SERVER
						ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),
								gamePrefs.getString("PlayerPass"),
								Integer.toString(partiteGiocateVinte),
								Integer.toString(totalePartiteGiocate),
								Integer.toString(torneiGiocati),
								Integer.toString(torneiVinti),
								Integer.toString(puntiTornei));


					// Tournament entrants earn 2 points in mode 11 and 4 otherwise, added to the
					// stored puntiTorneoAttule. On a win the new total and its companion string
					// from MD5Maker are stored and sent.
					if(gamePrefs.getBoolean("isIscrittoTorneo",false) == true){
						if(this.match.getMode() == 11){
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
						}
						else{
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;
						}
					}

						if(gamePrefs.getBoolean("isIscrittoTorneo",false)==true){
							String puntiTorneoAttualeMD5 = MD5Maker.makeMD5(Integer.toString(puntiTorneo)+gamePrefs.getString("PlayerNick"));
							gamePrefs.putInteger("puntiTorneoAttule", puntiTorneo);
							gamePrefs.putString("puntiTorneoAttuleMD5", puntiTorneoAttualeMD5);
							gamePrefs.flush();

							int idTournamentAttuale =0;
							// sendCheckTournamentToServer is called twice, once for the size check
							// and once to read element 12 as idTournamentAttuale; with 12 entries
							// or fewer the id stays 0.
							if(ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).size() > 12 ){
								idTournamentAttuale = Integer.parseInt(ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).get(12));
							}


							ServerSync.sendSetVittorieTournamentToServer(actionResolver.getDeviceID(), Integer.toString(idTournamentAttuale), puntiTorneo,
									this.match.playerfromPosition(0, false).getAlias(),
									this.match.playerfromPosition(2, false).getAlias(),
									this.match.playerfromPosition(1, false).getAlias(),
									this.match.playerfromPosition(3, false).getAlias(),
									totalePuntiTeam1, totalePuntiTeam2);

						}

				} else {

					//update player if lost Multiplayer Match
					int partiteGiocateVinte = gamePrefs.getInteger("partite_giocate_vinte");
					int totalePartiteGiocate = gamePrefs.getInteger("totale_partite_giocate");
					int torneiGiocati = gamePrefs.getInteger("tornei_giocati");
					int torneiVinti = gamePrefs.getInteger("tornei_vinti");
					int puntiTornei = gamePrefs.getInteger("punti_tornei");

					// A loss only raises the total game count before syncing.
					totalePartiteGiocate = totalePartiteGiocate+1;

					//save locally

					gamePrefs.putInteger("totale_partite_giocate",totalePartiteGiocate);
					gamePrefs.flush();

					//save to server
					//sync with ISCOPONE SERVER
					ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),
							gamePrefs.getString("PlayerPass"),
							Integer.toString(partiteGiocateVinte),
							Integer.toString(totalePartiteGiocate),
							Integer.toString(torneiGiocati),
							Integer.toString(torneiVinti),
							Integer.toString(puntiTornei));

					if(gamePrefs.getBoolean("isIscrittoTorneo",false) == true){
						if(this.match.getMode() == 11){
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
						}
						else{
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;
						}
					}

				}




				// The totals are zeroed once the game is over.
				totalePuntiTeam1 = 0;
				totalePuntiTeam2 = 0;

				TextButton.TextButtonStyle endMatchMenuExitBtnStyle = new TextButton.TextButtonStyle();
				endMatchMenuExitBtnStyle.up = endMatchMenuButtonsSkin
						.getDrawable("endEsci");
				endMatchMenuExitBtnStyle.down = endMatchMenuButtonsSkin
						.getDrawable("endEsciDown");
				endMatchMenuExitBtnStyle.font = font;
				final TextButton endMatchMenuExitBtn = new TextButton("",
						endMatchMenuExitBtnStyle);

				TextButton.TextButtonStyle endMatchMenuRigiocaBtnStyle = new TextButton.TextButtonStyle();
				endMatchMenuRigiocaBtnStyle.up = endMatchMenuButtonsSkin
						.getDrawable("endRigioca");
				endMatchMenuRigiocaBtnStyle.down = endMatchMenuButtonsSkin
						.getDrawable("endRigiocaDown");
				endMatchMenuRigiocaBtnStyle.font = font;
				final TextButton endMatchMenuRigiocaBtn = new TextButton("",
						endMatchMenuRigiocaBtnStyle);

				endMatchMenuExitBtn.setWidth(141);
				endMatchMenuExitBtn.setHeight(73);
				endMatchMenuExitBtn.setPosition(903f + 11, 518f);
				endMatchMenuExitBtn.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
											 float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
										int pointer, int button) {
						// Exit flags the interstitial, removes both buttons, starts the 60-second
						// fallback and asks to leave the match.
						showInterstitial = true;
						endMatchMenuExitBtn.remove();
						endMatchMenuRigiocaBtn.remove();
						imWaiting = true;
						networkManager.leaveMatch();
					}
				});

				endMatchMenuRigiocaBtn.setWidth(141);
				endMatchMenuRigiocaBtn.setHeight(73);
				endMatchMenuRigiocaBtn.setPosition(100f + 10, 513f);
				endMatchMenuRigiocaBtn.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x,
											 float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
										int pointer, int button) {
						// A rematch costs 100 chips: with at least 100, the chips drop, the online
						// game count rises, LastMD5 is renewed and the server is told the player
						// is ready; with fewer, the match is left. Either way imWaiting starts the
						// 60-second fallback.
						showInterstitial = true;
						int chips = gamePrefs.getInteger("Chips");
						if(chips-100 >=0) {
						    chips = chips-100;
                            gamePrefs.putInteger("Chips",chips);
                            int partiteGiocate = gamePrefs.getInteger("PartiteGiocateOnline");
                            gamePrefs.putInteger("PartiteGiocateOnline",partiteGiocate+1);
                            gamePrefs.flush();

                            String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
                            gamePrefs.putString("LastMD5", md5String);
                            gamePrefs.flush();

						networkManager.ready4Rematch();
						endMatchMenuRigiocaBtn.remove();
						actionResolver.showToast("La partita inzierà tra pochi secondi");
						endMatchMenuExitBtn.remove();
                        } else {
                            actionResolver.showToast("Chips insufficienti per nuova partita");
                            networkManager.leaveMatch();
                        }
						imWaiting = true;

					}
				});

				this.stage.addActor(endMatchMenuRigiocaBtn);
				onTopButtons.add(endMatchMenuRigiocaBtn);
				this.stage.addActor(endMatchMenuExitBtn);
				onTopButtons.add(endMatchMenuExitBtn);
			}
		}
	}

    /**
     * Same four pages as showEndRoundMenu, but the taken-card and denari grids are placed at once
     * without timed moves, and the first page moves on after 3 s instead of 5. The settanta page
     * still fades and moves cards as in the full version.
     */
    void showEndRoundMenuLite() {
        if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
            Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEnd.png"));
            disposable.add(endMatchMenuBGTex);

            endMatchMenuBG = new Image(endMatchMenuBGTex);
            endMatchMenuBG.setWidth(ratioW);
            endMatchMenuBG.setHeight(ratioH);
            endMatchMenuBG.setPosition(0, 0);
            stage.addActor(endMatchMenuBG);
            onTopImages.add(endMatchMenuBG);

            hideChat();

            onTopLabels.clear();
            onTopImages.clear();
            onTopButtons.clear();
            onTopLabels.clear();

            actionResolver.setAmazonBannerOnEndRound(true);
        }

        // Rebuilds the name and point-check labels under the same rule as the full menu, with the
        // grouping written out.
        if ((endRoundMenuNostroTeamLabel == null || endRoundMenuNostroTeamLabel.getStage() == null) || (endRoundMenuAltroTeamLabel == null || endRoundMenuAltroTeamLabel.getStage() == null) || ((endMatchMenuCurrentPointCheck == null || endMatchMenuCurrentPointCheck.getStage() == null) && endMatchMenuPag<3)) {

            initCards();

            Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
            endMatchLabelStyle.font = font;

            String playerSud = gamePrefs.getString("PlayerNick");
            String playerNord = match.playerfromPosition(2, false).getAlias();
            String playerEst = match.playerfromPosition(1, false).getAlias();
            String playerOvest = match.playerfromPosition(3, false).getAlias();

            if (playerSud.length() > 10)
                playerSud = playerSud.substring(0, Math.min(playerSud.length(), 10)) + "...";
            if (playerNord.length() > 10)
                playerNord = playerNord.substring(0, Math.min(playerNord.length(), 10)) + "...";
            if (playerEst.length() > 10)
                playerEst = playerEst.substring(0, Math.min(playerEst.length(), 10)) + "...";
            if (playerOvest.length() > 10)
                playerOvest = playerOvest.substring(0, Math.min(playerOvest.length(), 10)) + "...";

            endRoundMenuNostroTeamLabel = new Label(playerSud + "-" + playerNord, endMatchLabelStyle);
            endRoundMenuNostroTeamLabel.setWidth(250);
            endRoundMenuNostroTeamLabel.setPosition(100, 520);
            stage.addActor(endRoundMenuNostroTeamLabel);
            endRoundMenuAltroTeamLabel = new Label(playerEst + "-" + playerOvest, endMatchLabelStyle);
            endRoundMenuAltroTeamLabel.setWidth(250);
            endRoundMenuAltroTeamLabel.setPosition(720, 520);
            stage.addActor(endRoundMenuAltroTeamLabel);

            endMatchMenuCurrentPointCheck = new Label("Carte:", endMatchLabelStyle);
            endMatchMenuCurrentPointCheck.setWidth(100);
            endMatchMenuCurrentPointCheck.setPosition(532, 430);
            stage.addActor(endMatchMenuCurrentPointCheck);

            int k = 1;
            while (k < 41) {
                cardsImages[k].setPosition(ratioW / 2 - cardsImages[k].getWidth() / 2, ratioH / 2 - cardsImages[k].getHeight() / 2);
                k++;
            }

        }

        if (endMatchMenuPag == 0 && !isEndMatchCardsDisplayed) {

            isEndMatchCardsDisplayed = true;

            initCards();

            Iterator<Integer> nostroTeamPreseIterator;
            Iterator<Integer> altroTeamPreseIterator;

            if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2) {
                nostroTeamPreseIterator = match.getPreseSudNord().iterator();
                altroTeamPreseIterator = match.getPreseEstOvest().iterator();
            } else {
                nostroTeamPreseIterator = match.getPreseEstOvest().iterator();
                altroTeamPreseIterator = match.getPreseSudNord().iterator();
            }

            // Same grid as the animated version, 8 per row with a 60 px step and rows 100 apart,
            // but cards are set in place directly.
            int p = 0, y = 400 ;
            while (nostroTeamPreseIterator.hasNext()) {
                Integer coord = nostroTeamPreseIterator.next();
                cardsImages[coord].setWidth(50);
                cardsImages[coord].setHeight(75);
                cardsImages[coord].setPosition(20 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                p++;
                if (p % 8 == 0) {
                    y -= 100;
                    p = 0;
                }
            }

            p = 0;
            y = 400;
            while (altroTeamPreseIterator.hasNext()) {
                Integer coord = altroTeamPreseIterator.next();
                cardsImages[coord].setWidth(50);
                cardsImages[coord].setHeight(75);
                cardsImages[coord].setPosition(660 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                p++;
                if (p % 8 == 0) {
                    y -= 100;
                    p = 0;
                }
            }

            // The cards page advances after 3 s.
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    endMatchMenuPag++;
                }
            }, 3.0f);

        } else if (endMatchMenuPag == 1 && !isEndMatchSettantaDisplayed) {
            isEndMatchSettantaDisplayed = true;

            endMatchMenuCurrentPointCheck.setText("  70:");
            List<Integer> settantaNostroTeamCards;
            Iterator<Integer> settantaNostroTeamIterator;

            List<Integer> settantaAltroTeamCards;
            Iterator<Integer> settantaAltroTeamIterator;

            if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2) {
                settantaNostroTeamCards = match.getSettantaSudNord();
                settantaNostroTeamIterator = match.getSettantaSudNord().iterator();
                settantaAltroTeamCards = match.getSettantaEstOvest();
                settantaAltroTeamIterator = match.getSettantaEstOvest().iterator();
            } else {
                settantaNostroTeamCards = match.getSettantaEstOvest();
                settantaNostroTeamIterator = match.getSettantaEstOvest().iterator();
                settantaAltroTeamCards = match.getSettantaSudNord();
                settantaAltroTeamIterator = match.getSettantaSudNord().iterator();
            }

            // Settanta layout matches the full menu: two columns 110 px apart, rows 140 apart from
            // y = 350, with slots kept for entries below 0.
            int p = 0, y = 350;
            int k = 1;
            while (k < 41) {
                if (!settantaNostroTeamCards.contains(k) && !settantaAltroTeamCards.contains(k)) {
                    AlphaAction alphaAction = new AlphaAction();
                    alphaAction.setAlpha(0);
                    alphaAction.setDuration(.6f);
                    cardsImages[k].addAction(alphaAction);
                }
                k++;
            }

            while (settantaNostroTeamIterator.hasNext()) {
                Integer coord = settantaNostroTeamIterator.next();
                if (coord>-1) {
                    ScaleToAction scaleSettantaAction = new ScaleToAction();
                    scaleSettantaAction.setScale(1, 1);

                    cardsImages[coord].setWidth(100);
                    cardsImages[coord].setHeight(125);
                    cardsImages[coord].addAction(scaleSettantaAction);

                    MoveToAction moveAction = new MoveToAction();
                    moveAction.setPosition(120 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                    moveAction.setDuration(.8f);
                    cardsImages[coord].addAction(moveAction);

                    stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                }
                p++;
                if (p % 2 == 0) {
                    y -= 140;
                    p = 0;
                }
            }

            p = 0;
            y = 350;
            while (settantaAltroTeamIterator.hasNext()) {
                Integer coord = settantaAltroTeamIterator.next();
                if (coord>-1) {
                    ScaleToAction scaleSettantaAction = new ScaleToAction();
                    scaleSettantaAction.setScale(1, 1);

                    cardsImages[coord].addAction(scaleSettantaAction);
                    cardsImages[coord].setWidth(100);
                    cardsImages[coord].setHeight(125);

                    MoveToAction moveAction = new MoveToAction();
                    moveAction.setPosition(760 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                    moveAction.setDuration(.8f);
                    cardsImages[coord].addAction(moveAction);

                    stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                }
                p++;
                if (p % 2 == 0) {
                    y -= 140;
                    p = 0;
                }
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    endMatchMenuPag++;
                }
            }, 4.0f);

        } else if (endMatchMenuPag == 2 && !isEndMatchDenariDisplayed) {
            //MEGLIO CARTE DENARI
            isEndMatchDenariDisplayed = true;

            //setto il titolo per primo
            endMatchMenuCurrentPointCheck.setText("Denari:");
            //reimposto le carte e tolgo quelle che non sono denari
            initCards();

            // Only ids 1 to 10 stay on the stage for the denari page.
            int k = 11;
            while (k < 41) {
                cardsImages[k].remove();
                k++;
            }

            Iterator<Integer> nostroTeamPreseOroIterator;
            Iterator<Integer> altroTeamPreseOroIterator;

            if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2) {
                nostroTeamPreseOroIterator = match.getOroSudNord().iterator();
                altroTeamPreseOroIterator = match.getOroEstOvest().iterator();
            } else {
                nostroTeamPreseOroIterator = match.getOroEstOvest().iterator();
                altroTeamPreseOroIterator = match.getOroSudNord().iterator();
            }

            int p = 0, y = 400;
            while (nostroTeamPreseOroIterator.hasNext()) {
                Integer coord = nostroTeamPreseOroIterator.next();
                cardsImages[coord].setWidth(50);
                cardsImages[coord].setHeight(75);
                cardsImages[coord].setPosition(20 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                p++;
                if (p % 8 == 0) {
                    y -= 100;
                    p = 0;
                }
            }

            p = 0;
            y = 400;
            while (altroTeamPreseOroIterator.hasNext()) {
                Integer coord = altroTeamPreseOroIterator.next();
                cardsImages[coord].setWidth(50);
                cardsImages[coord].setHeight(75);
                cardsImages[coord].setPosition(660 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                stage.addActor(cardsImages[coord]); cardsImages[coord].toFront();
                p++;
                if (p % 8 == 0) {
                    y -= 100;
                    p = 0;
                }
            }
            Timer.schedule(new Timer.Task() {
                @Override
                public void run() {
                    endMatchMenuPag++;
                }
            }, 4.0f);

        } else if (endMatchMenuPag == 3 && !isEndMatchRiepilogoDisplayed) {

            actionResolver.setAmazonBannerOnEndRound(false);

            int nostreScope, altroScope;
            int nostroPunteggioCarte, altroPunteggioCarte, nostroPuntggioOro, altroPuntggioOro;
            int nostroPunteggioSettanta, altroPunteggioSettanta, nostroPunteggioSettebello, altroPunteggioSettebello, altroPunteggioParziale, nostroPunteggioParziale;
            int totaleNostroTeam, totaleAltroTeam;

            if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2) {
                nostreScope = match.getScopeSudNord().size();
                altroScope = match.getScopeEstOvest().size();
                nostroPunteggioCarte = match.getPreseSudNord().size();
                altroPunteggioCarte = match.getPreseEstOvest().size();
                nostroPuntggioOro = match.getCountCarteOroSN();
                altroPuntggioOro = match.getCountCarteOroEO();
                nostroPunteggioSettanta = match.getCountSettantaSN();
                altroPunteggioSettanta = match.getCountSettantaEO();
                if (match.getSettoro() == 0) {
                    nostroPunteggioSettebello = 1;
                    altroPunteggioSettebello = 0;
                } else {
                    nostroPunteggioSettebello = 0;
                    altroPunteggioSettebello = 1;
                }
                nostroPunteggioParziale = match.getPunteggioNordSud();
                altroPunteggioParziale = match.getPunteggioEstOvest();
                totaleNostroTeam = match.getTotaleSN();
                totaleAltroTeam = match.getTotaleEO();
            } else {
                nostreScope = match.getScopeEstOvest().size();
                altroScope = match.getScopeSudNord().size();
                nostroPunteggioCarte = match.getPreseEstOvest().size();
                altroPunteggioCarte = match.getPreseSudNord().size();
                nostroPuntggioOro = match.getCountCarteOroEO();
                altroPuntggioOro = match.getCountCarteOroSN();
                nostroPunteggioSettanta = match.getCountSettantaEO();
                altroPunteggioSettanta = match.getCountSettantaSN();
                if (match.getSettoro() == 1) {
                    nostroPunteggioSettebello = 1;
                    altroPunteggioSettebello = 0;
                } else {
                    nostroPunteggioSettebello = 0;
                    altroPunteggioSettebello = 1;
                }
                nostroPunteggioParziale = match.getPunteggioEstOvest();
                altroPunteggioParziale = match.getPunteggioNordSud();
                totaleNostroTeam = match.getTotaleEO();
                totaleAltroTeam = match.getTotaleSN();
            }

            // Team1 and Team2 take the Sud-Nord and Est-Ovest totals for the game-over check
            // below.
            totalePuntiTeam1 = match.getTotaleSN();
            totalePuntiTeam2 = match.getTotaleEO();

            isEndMatchRiepilogoDisplayed = true;

            //tolgo tutte le altre carte dall'area di gioco
            int k = 1;
            while (k < 41) {
                if (cardsImages[k] == null && cardsImages[k].getStage() == null) {
                } else {
                    cardsImages[k].remove();
                }
                k++;
            }

            Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
            endMatchLabelStyle.font = font;

            Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEndGameITA.jpg"));
            disposable.add(endMatchMenuBGTex);
            endMatchMenuBG.setDrawable(new SpriteDrawable(new Sprite(endMatchMenuBGTex)));

            endMatchMenuCurrentPointCheck.remove();
            endRoundMenuNostroTeamLabel.setPosition(370, 460);
            endRoundMenuNostroTeamLabel.toFront();
            endRoundMenuAltroTeamLabel.setPosition(780, 460);
            endRoundMenuAltroTeamLabel.toFront();

            Label nostroTeamScopeLabel = new Label("" + nostreScope, endMatchLabelStyle);
            nostroTeamScopeLabel.setPosition(450, 380);
            stage.addActor(nostroTeamScopeLabel);
            Label nostroTeamCarteLabel = new Label("" + nostroPunteggioCarte, endMatchLabelStyle);
            nostroTeamCarteLabel.setPosition(450, 330);
            stage.addActor(nostroTeamCarteLabel);
            Label nostroTeamDenariLabel = new Label("" + nostroPuntggioOro, endMatchLabelStyle);
            nostroTeamDenariLabel.setPosition(450, 280);
            stage.addActor(nostroTeamDenariLabel);
            Label nostroTeamSettantaLabel = new Label("" + nostroPunteggioSettanta, endMatchLabelStyle);
            nostroTeamSettantaLabel.setPosition(450, 230);
            stage.addActor(nostroTeamSettantaLabel);
            Label nostroTeamSettebelloLabel = new Label("" + nostroPunteggioSettebello, endMatchLabelStyle);
            nostroTeamSettebelloLabel.setPosition(450, 190);
            stage.addActor(nostroTeamSettebelloLabel);
            Label nostroTeamParzialeLabel = new Label("" + nostroPunteggioParziale, endMatchLabelStyle);
            nostroTeamParzialeLabel.setPosition(450, 150);
            stage.addActor(nostroTeamParzialeLabel);
            Label nostroTeamTotaleLabel = new Label("" + totaleNostroTeam, endMatchLabelStyle);
            nostroTeamTotaleLabel.setPosition(450, 110);
            stage.addActor(nostroTeamTotaleLabel);


            Label altroTeamScopeLabel = new Label("" + altroScope, endMatchLabelStyle);
            altroTeamScopeLabel.setPosition(850, 380);
            stage.addActor(altroTeamScopeLabel);
            Label altroTeamCarteLabel = new Label("" + altroPunteggioCarte, endMatchLabelStyle);
            altroTeamCarteLabel.setPosition(850, 330);
            stage.addActor(altroTeamCarteLabel);
            Label altroTeamDenariLabel = new Label("" + altroPuntggioOro, endMatchLabelStyle);
            altroTeamDenariLabel.setPosition(850, 280);
            stage.addActor(altroTeamDenariLabel);
            Label altroTeamSettantaLabel = new Label("" + altroPunteggioSettanta, endMatchLabelStyle);
            altroTeamSettantaLabel.setPosition(850, 230);
            stage.addActor(altroTeamSettantaLabel);
            Label altroTeamSettebelloLabel = new Label("" + altroPunteggioSettebello, endMatchLabelStyle);
            altroTeamSettebelloLabel.setPosition(850, 190);
            stage.addActor(altroTeamSettebelloLabel);
            Label altroTeamParzialeLabel = new Label("" + altroPunteggioParziale, endMatchLabelStyle);
            altroTeamParzialeLabel.setPosition(850, 150);
            stage.addActor(altroTeamParzialeLabel);
            Label altroTeamTotaleLabel = new Label("" + totaleAltroTeam, endMatchLabelStyle);
            altroTeamTotaleLabel.setPosition(850, 110);
            stage.addActor(altroTeamTotaleLabel);

            //CONTROLLO SE LA PARTITA è FINITA
            if ((match.getMode() == 11 && totalePuntiTeam1 != totalePuntiTeam2 && (totalePuntiTeam1 >= 11 || totalePuntiTeam2 >= 11)) || (match.getMode() == 21 && totalePuntiTeam1 != totalePuntiTeam2 && (totalePuntiTeam1 >= 21 || totalePuntiTeam2 >= 21))) {
                // Game over stops render's per-second timer block, so no timeout moves follow.
                isGameOver = true;

                int myTeam = match.playerfromPosition(0, false).getRealPosition();
                if ((myTeam == 0) || (myTeam == 2))
                    myTeam = 0;
                else
                    myTeam = 1;

                // Win handling matches the full menu: 200 chips, one online game, a new LastMD5,
                // won and total games synced, and tournament points when entered.
                if ((myTeam == 0 && totalePuntiTeam1 > totalePuntiTeam2) || (myTeam == 1 && totalePuntiTeam2 > totalePuntiTeam1)) {
                    int playerChips = gamePrefs.getInteger("Chips");
                    playerChips = playerChips + 200;

                    int giocate = gamePrefs.getInteger("PartiteGiocateOnline");

                    gamePrefs.putInteger("Chips", playerChips);
                    gamePrefs.putInteger("PartiteGiocateOnline", giocate + 1);

                    gamePrefs.flush();

                    String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());

                    gamePrefs.putString("LastMD5", md5String);
                    gamePrefs.flush();

                    int partiteGiocateVinte = gamePrefs.getInteger("partite_giocate_vinte");
                    int totalePartiteGiocate = gamePrefs.getInteger("totale_partite_giocate");
                    int torneiGiocati = gamePrefs.getInteger("tornei_giocati");
                    int torneiVinti = gamePrefs.getInteger("tornei_vinti");
                    int puntiTornei = gamePrefs.getInteger("punti_tornei");

                    totalePartiteGiocate = totalePartiteGiocate + 1;
                    partiteGiocateVinte = partiteGiocateVinte + 1;
                    gamePrefs.putInteger("partite_giocate_vinte", partiteGiocateVinte);
                    gamePrefs.putInteger("totale_partite_giocate", totalePartiteGiocate); //update database sincro
                    gamePrefs.flush();

                    ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),gamePrefs.getString("PlayerPass"),Integer.toString(partiteGiocateVinte),Integer.toString(totalePartiteGiocate),Integer.toString(torneiGiocati),Integer.toString(torneiVinti),Integer.toString(puntiTornei));

                    if (gamePrefs.getBoolean("isIscrittoTorneo", false)) {
                        //PUNTI TORNEO IN BASE ALLA MODALITA'
                        if (match.getMode() == 11)
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
                        else
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;

                    }

                    if (gamePrefs.getBoolean("isIscrittoTorneo", false)) {
                        String puntiTorneoAttualeMD5 = MD5Maker.makeMD5(Integer.toString(puntiTorneo) + gamePrefs.getString("PlayerNick"));
                        gamePrefs.putInteger("puntiTorneoAttule", puntiTorneo);
                        gamePrefs.putString("puntiTorneoAttuleMD5", puntiTorneoAttualeMD5);
                        gamePrefs.flush();

                        int idTorneoAttuale = 0;
                        if (ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).size() > 12) {
                            idTorneoAttuale = Integer.parseInt(ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).get(12));
                        }
                        ServerSync.sendSetVittorieTournamentToServer(actionResolver.getDeviceID(), Integer.toString(idTorneoAttuale), puntiTorneo,  match.playerfromPosition(0, false).getAlias(),  match.playerfromPosition(2, false).getAlias(),  match.playerfromPosition(1, false).getAlias(),  match.playerfromPosition(3, false).getAlias(), totalePuntiTeam1, totalePuntiTeam2);
                    }

                } else {

                    int partiteGiocateVinte = gamePrefs.getInteger("partite_giocate_vinte");
                    int totalePartiteGiocate = gamePrefs.getInteger("totale_partite_giocate");
                    int torneiGiocati = gamePrefs.getInteger("tornei_giocati");
                    int torneiVinti = gamePrefs.getInteger("tornei_vinti");
                    int puntiTornei = gamePrefs.getInteger("punti_tornei");

                    totalePartiteGiocate = totalePartiteGiocate + 1;
                    gamePrefs.putInteger("totale_partite_giocate", totalePartiteGiocate); //update database sincro
                    gamePrefs.flush();

                    ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),gamePrefs.getString("PlayerPass"),Integer.toString(partiteGiocateVinte),Integer.toString(totalePartiteGiocate),Integer.toString(torneiGiocati),Integer.toString(torneiVinti),Integer.toString(puntiTornei));

                    if (gamePrefs.getBoolean("isIscrittoTorneo", false)) {
                        //PUNTI TORNEO IN BASE ALLA MODALITA'
                        if (match.getMode() == 11)
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
                        else
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;
                    }

                }

                // The totals are zeroed once the game is over.
                totalePuntiTeam1 = 0;
                totalePuntiTeam2 = 0;

                //DISEGNA I BOTTONI
                TextButton.TextButtonStyle endMatchMenuExitBtnStyle = new TextButton.TextButtonStyle();
                endMatchMenuExitBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("endEsci");
                endMatchMenuExitBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("endEsciDown");
                endMatchMenuExitBtnStyle.font = font;
                final TextButton endMatchMenuExitBtn = new TextButton("", endMatchMenuExitBtnStyle);
                TextButton.TextButtonStyle endMatchMenuRigiocaBtnStyle = new TextButton.TextButtonStyle();
                endMatchMenuRigiocaBtnStyle.up = endMatchMenuButtonsSkin.getDrawable("endRigioca");
                endMatchMenuRigiocaBtnStyle.down = endMatchMenuButtonsSkin.getDrawable("endRigiocaDown");
                endMatchMenuRigiocaBtnStyle.font = font;
                final TextButton endMatchMenuRigiocaBtn = new TextButton("", endMatchMenuRigiocaBtnStyle);

                endMatchMenuExitBtn.setWidth(141);
                endMatchMenuExitBtn.setHeight(73);
                endMatchMenuExitBtn.setPosition(914, 518);
                endMatchMenuExitBtn.addListener(new InputListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        showInterstitial = true;

                        networkManager.leaveMatch();
                        endMatchMenuExitBtn.remove();
                        endMatchMenuRigiocaBtn.remove();

                        imWaiting = true;

                    }
                });
                endMatchMenuRigiocaBtn.setWidth(141);
                endMatchMenuRigiocaBtn.setHeight(73);
                endMatchMenuRigiocaBtn.setPosition(110, 513);
                endMatchMenuRigiocaBtn.addListener(new InputListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                             int button) {
                        return true;
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        // Rematch rules match the full menu: 100 chips needed, otherwise the match
                        // is left, and the 60-second fallback starts either way.
                        showInterstitial = true;

                        int playerChips = gamePrefs.getInteger("Chips");
                        if (playerChips - 100 >= 0) {

                            playerChips = playerChips - 100;
                            gamePrefs.putInteger("Chips", playerChips);

                            int giocate = gamePrefs.getInteger("PartiteGiocateOnline");
                            gamePrefs.putInteger("PartiteGiocateOnline", giocate + 1);
                            gamePrefs.flush();

                            //ora faccio ancora l'MD5
                            String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());

                            gamePrefs.putString("LastMD5", md5String);
                            gamePrefs.flush();

                            networkManager.ready4Rematch();

                            endMatchMenuRigiocaBtn.remove();
                            actionResolver.showToast("La partita inzierà tra pochi secondi");
                            endMatchMenuExitBtn.remove();
                        } else {
                            actionResolver.showToast("Chips insufficienti per nuova partita");

                            networkManager.leaveMatch();
                        }

                        imWaiting = true;
                    }
                });

                stage.addActor(endMatchMenuRigiocaBtn);
                onTopButtons.add(endMatchMenuRigiocaBtn);
                stage.addActor(endMatchMenuExitBtn);
                onTopButtons.add(endMatchMenuExitBtn);
            }

        }

    }

	// Reads the max clicks value (key "5") from the stored ads settings JSON; 50 when none are stored.
	@SneakyThrows
	int getMaxClicksFromAdsSettings() {
		String adsSettings = gamePrefs.getString("AdsSettings");
		int maxClicks;
		if("".equals(adsSettings))
			maxClicks = 50;
		else {
			// A stored value that is not valid JSON, lacks key "5" or does not hold a number makes
			// this throw; @SneakyThrows lets checked exceptions pass without a throws clause.
			JSONObject adsSettingsJsonObj = new JSONObject(adsSettings);
			maxClicks = Integer.parseInt(adsSettingsJsonObj.getString("5"));
		}
		return maxClicks;
	}

	/**
	 * Removes every actor and disposes everything in the disposable list, then empties the overlay
	 * lists. Fonts, sounds and the two atlases are left alone, so resetMpGame can build the table
	 * again. A pending interstitial is shown here.
	 */
	void clean(){
		Array<Actor> stageActors = stage.getActors();
		// Walking from the end keeps indices valid while each remove shrinks the actor array.
		for(int k=stageActors.size-1; k>=0; k--)
			stageActors.get(k).remove();
		for(Iterator<Disposable> disposableItemsIterator=disposable.iterator(); disposableItemsIterator.hasNext();){
			Disposable tmpDisp = disposableItemsIterator.next();
			if(tmpDisp != null)
				tmpDisp.dispose();
		}
		disposable.clear();
		onTopButtons.clear();
		onTopImages.clear();
		onTopLabels.clear();
		if(showInterstitial) {
			actionResolver.showEndRoundInterstitial();
			showInterstitial = false;
		}

	}

	/**
	 * Frees the resources of the screen when it is replaced: clean() for the listed items, then
	 * the atlases, music, fonts, card back texture, sound effects and cursor texture. None of them
	 * are recreated, so the screen cannot be shown again afterwards.
	 */
	@Override
	public void hide() {
		Gdx.app.debug("iScopone","Esco dal multi player");
		clean();
		buttonsAtlas.dispose();
		endMatchMenuButtonsAtlas.dispose();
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
		game.getScreen().dispose();
		System.gc();
	}

	@Override
    public void resize (int width, int height) {
        // true centers the camera on the new viewport.
		stage.getViewport().update(width, height, true);
    }

}
