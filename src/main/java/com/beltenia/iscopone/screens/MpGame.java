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
    Animation cpuAnimation;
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

    @SuppressWarnings("CanBeFinal")
    List<Disposable> disposable = new ArrayList<Disposable>();
    List<Image> onTopImages = new ArrayList<Image>();
    List<Label> onTopLabels = new ArrayList<Label>();
    List<TextButton> onTopButtons = new ArrayList<TextButton>();

    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

    boolean isInGameMenu = false;

    String cardSuffix = "";
    Image playerHighlight = new Image();
    Label[] otherPlayerName = new Label[3];
    Image[] otherPlayersBG = new Image[3];
    Image[] cpuBGAnim = new Image[3];
    /**
     * The array has 41 slots, so card ids from match can index it directly, from 0 to 40.
     */
    Image[] cardsImages = new Image[41];
    Music ioButtoIlCavalloSFX = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/iobuttoilcavallo.mp3"));
    Music cardMove = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/cardmove.mp3"));
    Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
    Music abbiamoVinto = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/abbiamovinto.mp3"));
    Music scopa = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/scopa.mp3"));
    Music perso = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/machestaiaconta.mp3"));
    Music trillo = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/trillo.mp3"));
    BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);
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
     * Card and board types come from the saved preferences when the screen is created. A missing
     * key reads as 0.
     */
    int currentCard = gamePrefs.getInteger("CardType");
    int currentBoard = gamePrefs.getInteger("BoardType");
    int endMatchMenuPag = 0;
    int ultimaPresa = 0;
    int playerTurn = 0;
    float cpuAnimTime = 0.0F;
    float alphaHighlight = 0.0F;
    int moveTimer = 31;
    float renderTimer = 0.0F;
    List<Integer> forcedMoves = new ArrayList<Integer>();
    List<Integer> possibleMoves = new ArrayList<Integer>();
    List<Integer> selectedTableCards = new ArrayList<Integer>();
    List<Label> messageLabels = new ArrayList<Label>();
    boolean isLastScopa = false;
    Player[] players = new Player[4];
    int localTurn = 0;
    boolean isMyTurn = false;
    boolean checkIsOk = false;
    boolean moveSuccessfullySent = false;
    int totalePuntiTeam1 = 0;
    int totalePuntiTeam2 = 0;
    boolean isGameOver = false;
    boolean isDisplayingANotify = false;
    boolean isPlayerInfoBoxOpen = false;
    Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
    AI ai = new AI();
    boolean mossaCpuEseguita = false;
    boolean imWaiting = false;
    int forceQuitTimer = 0;
    int lastPlayedCardPos = 0;
    Texture cursorTex = new Texture(Gdx.files.internal("data/Cursor.png"));
    Image cursor = new Image(cursorTex);
    int puntiTorneo = 0;
    int androidVersion = 0;
    boolean showInterstitial = false;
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
     * pointsForScore2 is kept as puntiTorneo. Team totals are copied from match once here, and
     * later score updates come through askScores.
     */
    public MpGame(final Game main, ActionResolver ar, NetworkManager nm, Match m, final int pointsForScore2){
        super(main);

        actionResolver = ar;
        networkManager = nm;
        match = m;
	    puntiTorneo = pointsForScore2;

        // The Android version is read before anything else that may depend on it.
        androidVersion = actionResolver.getAndroidVersion();

        // Each font is made by its own generator, which is disposed of as soon as that one font is
        // built. Only the BitmapFonts are kept, and they are not added to disposable here.
        FreeTypeFontGenerator gener = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

        // Use the parameters to change font size, color and other parameters.
        param.size = 22;

        fontCpu = gener.generateFont(param);
        gener.dispose(); // Note: No longer needed after converting to bitmap fonts.

	    FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameter.size = 30;
	    fontInfo = generator.generateFont(parameter);
	    generator.dispose();

	    FreeTypeFontGenerator gen = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter par = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    par.size = 24;
	    arialFont = gen.generateFont(par);
	    gen.dispose();

	    FreeTypeFontGenerator g = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter p = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    p.size = 20;
	    arialMiddleFont = g.generateFont(p);
	    g.dispose();

	    FreeTypeFontGenerator fttGen = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter fttPar = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    fttPar.size = 18;
	    arialLittleFont = fttGen.generateFont(fttPar);
	    fttGen.dispose();

	    // chat font
	    FreeTypeFontGenerator generatorChatFont = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf"));
	    FreeTypeFontGenerator.FreeTypeFontParameter parameterChatFont = new FreeTypeFontGenerator.FreeTypeFontParameter();
	    parameterChatFont.size = 18;
	    chatFont = generatorChatFont.generateFont(parameterChatFont);
	    generatorChatFont.dispose();

        totalePuntiTeam1 = m.getPunteggioNordSud();
        totalePuntiTeam2 = m.getPunteggioEstOvest();

        // A StretchViewport scales the fixed ratioW by ratioH layout to any screen, so every
        // position in this class is in those virtual units.
        stage = new Stage(new StretchViewport(ratioW, ratioH));

        // buttons atlases
	    buttonsAtlas = new TextureAtlas("data/InGameMenu.pack");
	    endMatchMenuButtonsAtlas = new TextureAtlas("data/EndMatchMenuButtons.pack");

	    // Virtual positions must be set before resetMpGame, because the seat and card layout it
	    // builds reads them.
	    calculateVirtualPosition();
	    resetMpGame();
    }

    void calculateVirtualPosition()
    {
        boolean thereAreDisconnectedPlayer = false;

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

        // A CPU host is chosen only when at least one seat was found empty. With a full table this
        // call is skipped.
        if (thereAreDisconnectedPlayer)
        {
            match.determinaHostCPU(true);
        }

	    // Real positions always equal the seat ordinals here, before any rotation. Virtual
	    // positions are changed only below.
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
     * Brings the screen back to the match's current state. Local flags and timers are reset, the
     * stage is rebuilt, and the cards, piles and turn are restored from match. The server is then
     * asked for fresh match data and scores. This method is also called from the constructor, so
     * all fields it touches must already be set up by then.
     */
    void resetMpGame()
    {
        // Clearing the stage first keeps a second reset from stacking new actors on top of the old
        // ones.
        stage.clear();

	    actionResolver.disableAds();

	    actionResolver.setAmazonBannerOnEndRound(false);

        if (endMatchMenuButtonsSkin == null)
            endMatchMenuButtonsSkin = new Skin();

        if (buttonsSkin == null)
            buttonsSkin = new Skin();

        // Regions are added to the same skins on every reset, and the skins are added to
        // disposable again each time. After several resets the list can hold the same skin more
        // than once.
        buttonsSkin.addRegions(buttonsAtlas);
        disposable.add(buttonsSkin);

        endMatchMenuButtonsSkin.addRegions(endMatchMenuButtonsAtlas);
        disposable.add(endMatchMenuButtonsSkin);

        // The stage takes all input, and the back key is caught so that leaving the screen can go
        // through the game's own menu.
        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchBackKey(true);

	    List<Player> playersList = match.getPlayers();

	    // Only as many entries as match reports are copied. If there are fewer than four players,
	    // the leftover slots keep their earlier values, or null on the first reset.
	    for (int k = 0; k < playersList.size(); ++k) {
		    players[k] = playersList.get(k);
	    }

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
        // 31 is the same value the field starts with, so a reset turn timer begins exactly as a
        // fresh screen does.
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

        endMatchMenuBG = null;

        lastPlayedCardPos = 0;

        numberOfRestores = 0;

        // createStage must run before the piles are placed, because their positions are taken from
        // otherPlayersBG[2], which must already exist. initCards must run before any cardsImages
        // entry is used.
        createStage();

        initCards();

        // tableCards refers to the match's own list and is not a copy, so changes made to it here
        // show up in match.
        tableCards = match.getCarteATerra();
        updateTableCardsDisplay();

        // Seat 0 of the virtual layout is the local player, so its real position picks which hand
        // is the local one and how the other three hands rotate around the screen.
        int myRealPosition = match.playerfromPosition(0, false).getRealPosition();

        // the other players' cards are placed off screen, beside their seats
        if (myRealPosition == 0)
        {
            playerCards = match.getCarteSud();

            for (int k = 0; k < match.getCarteEst().size(); ++k)
                cardsImages[(Integer) match.getCarteEst().get(k)].setPosition(ratioW + 100, ratioH / 2);

            for (int k = 0; k < match.getCarteNord().size(); ++k)
                cardsImages[(Integer) match.getCarteNord().get(k)].setPosition(ratioW / 2, ratioH + 100);

            for (int k = 0; k < match.getCarteOvest().size(); ++k)
                cardsImages[(Integer) match.getCarteOvest().get(k)].setPosition(-100, ratioH / 2);
        }

	    if (myRealPosition == 1)
	    {
		    playerCards = match.getCarteEst();

		    for (int k = 0; k < match.getCarteNord().size(); ++k)
			    cardsImages[(Integer) match.getCarteNord().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteOvest().size(); ++k)
			    cardsImages[(Integer) match.getCarteOvest().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[(Integer) match.getCarteSud().get(k)].setPosition(-100, ratioH / 2);
		}

	    if (myRealPosition == 2)
	    {
		    playerCards = match.getCarteNord();

		    for (int k = 0; k < match.getCarteOvest().size(); ++k)
			    cardsImages[(Integer) match.getCarteOvest().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[(Integer) match.getCarteSud().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteEst().size(); ++k)
			    cardsImages[(Integer) match.getCarteEst().get(k)].setPosition(-100, ratioH / 2);
		}

	    if (myRealPosition == 3)
	    {
		    playerCards = match.getCarteOvest();

		    for (int k = 0; k < match.getCarteSud().size(); ++k)
			    cardsImages[(Integer) match.getCarteSud().get(k)].setPosition(ratioW + 100, ratioH / 2);

		    for (int k = 0; k < match.getCarteEst().size(); ++k)
			    cardsImages[(Integer) match.getCarteEst().get(k)].setPosition(ratioW / 2, ratioH + 100);

		    for (int k = 0; k < match.getCarteNord().size(); ++k)
			    cardsImages[(Integer) match.getCarteNord().get(k)].setPosition(-100, ratioH / 2);
		}

        // The hand is sorted before it is drawn, so the display order does not depend on the order
        // in which match stored the cards.
        sortPlayerCards();
        updatePlayerCardsDisplay();

	    createCpuAnimation();

        initMusic("data/music/" + gamePrefs.getInteger("MusicNum") + ".mp3");

        // restore the piles of taken cards and scope, the own team's near the local player
        if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2)
        {
            if (match.getPreseSudNord().size() > 0)
            {
                int coord = (Integer) match.getPreseSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                // The taken pile is shown face down with the card back, while the scopa pile below
                // keeps its face texture.
                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getPreseEstOvest().size() > 0)
            {
                int coord = (Integer) match.getPreseEstOvest().get(0);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                cardsImages[coord].setPosition( ratioW - 100, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeSudNord().size() > 0)
            {
                int coord = (Integer) match.getScopeSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                // Scope sit 25 pixels left of the taken pile on the same side (45 against 70
                // beside the opponents' seat, and ratioW - 125 against ratioW - 100 near the local
                // player), so both markers stay visible side by side.
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 45, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeEstOvest().size() > 0)
            {
                int coord = (Integer) match.getScopeEstOvest().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition( ratioW - 125, 50);
                stage.addActor(cardsImages[coord]);
            }
        }
        else
        {
            if (match.getPreseSudNord().size() > 0)
            {
                int coord = (Integer) match.getPreseSudNord().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setPosition( ratioW - 100, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getPreseEstOvest().size() > 0)
            {
                int coord = (Integer) match.getPreseEstOvest().get(0);

                cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeSudNord().size() > 0)
            {
                int coord = (Integer) match.getScopeSudNord().get(0);
                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(ratioW - 125, 50);
                stage.addActor(cardsImages[coord]);
            }

            if (match.getScopeEstOvest().size() > 0)
            {
                int coord = (Integer) match.getScopeEstOvest().get(0);

                cardsImages[coord].setWidth(52.5f);
                cardsImages[coord].setHeight(75.0f);
                cardsImages[coord].setPosition(otherPlayersBG[2].getX() + 45, otherPlayersBG[2].getY() - 110);
                stage.addActor(cardsImages[coord]);
            }
        }

        // set up other variables
        localTurn = match.getCurrentTurn();

        // Server data is requested after the local layout is rebuilt, so any update that arrives
        // is applied to a screen that is already set up.
        networkManager.restoreMatchDataFromServer();

        networkManager.askScores();

    }

}
