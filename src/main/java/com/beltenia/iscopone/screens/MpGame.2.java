package com.beltenia.iscopone.screens;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Game screen for a multiplayer match: builds the table, the three opponent panels, dealer marker,
 * menu and chat buttons, chat window, move timer, score and notification box on one Stage.
 */
public class MpGame extends iScoponeScreen {
	NetworkManager networkManager;

	/**
	 * Every Texture, Pixmap, atlas and skin created in createStage is appended here, so they can
	 * be released together; a new resource that is not added stays allocated.
	 */
	List<Disposable> disposable = new ArrayList<Disposable>();

	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

	Stage stage;

	Image background;
	Image bar;

	Skin buttonsSkin;
	
	//Variabili per il MENU'
	TextButton inGameMenuBtn;
	boolean isInGameMenu = false;
	
	Label[] otherPlayerName = new Label[3];

	Image playerVirtualOvestAvatar;

	Image playerVirtualNordAvatar;

	Image playerVirtualEstAvatar;

	Texture cpuAvatarTexture;

	Image[] otherPlayersBG = new Image[3];
	
	//Pallino

	Image dealer;


	Image[] cpuBGAnim = new Image[3];

	//Chat
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);
	TextButton chatButton;
	Window chatWindow;
	TextField chatTextField;
	boolean chatShow = false;
	Table chatLayoutTable;
	
	Label moveTimerLabel;

	int moveTimer = 31;

	Label scoreLabel;

	int totalePuntiTeam1 = 0;
	int totalePuntiTeam2 = 0;

	Image notifyBoxBg;
	Image notifyBoxBorder1;

	Image notifyBoxBorder2;

	Image cursor = new Image(cursorTex);


	private Match match;

	BitmapFont fontCpu;
	BitmapFont fontInfo;
	
	BitmapFont arialFont;


	BitmapFont arialMiddleFont;

	BitmapFont arialLittleFont;

	void createStage() {
		// Disegno il background se non e' ancora disegnato
		if (background == null || background.getStage() == null) {
			// The board image is chosen by the "BoardType" preference, giving a path like
			// data/boards/2.jpg; with no stored value getInteger returns 0.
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

		cpuAvatarTexture = new Texture(Gdx.files.internal("data/avatarCPU.png")); 
		disposable.add(cpuAvatarTexture);
		// One placeholder per opponent, all sharing a single texture; each is sized and added only
		// for a seat whose alias is "cpu".
		cpuBGAnim[0] = new Image(otherPlayerBGTexture);
		cpuBGAnim[1] = new Image(otherPlayerBGTexture);
		cpuBGAnim[2] = new Image(otherPlayerBGTexture);

		// ottengo i riferimenti ai giocatori
		Player virtualPlayerOvest = match.playerfromPosition(3, false);
		Player virtualPlayerNord = match.playerfromPosition(2, false);
		Player virtualPlayerEst = match.playerfromPosition(1, false);


		// finestre dei giocatori a ovest, nord ed est
		int k;
		for (k = 0; k < 3; k++) {
			// A panel still on a stage is kept, so a repeated call does not stack duplicate
			// backgrounds.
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

		// A seat counts as CPU only when its alias is exactly "cpu". Any other alias must carry
		// encoded image bytes in getAvatar, because they are decoded into a Pixmap right here.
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
			// touchDown must return true or touchUp is never delivered. The number passed to
			// viewPlayerInfos is the virtual position, 3 for ovest.
			playerVirtualOvestAvatar.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
						int button) {
					viewPlayerInfos(3);
				}
			});
			stage.addActor(playerVirtualOvestAvatar);
		} else {
			// CPU avatars get no listener, so tapping them does not open player info.
			playerVirtualOvestAvatar = new Image(cpuAvatarTexture);
			playerVirtualOvestAvatar.setWidth(85);
			playerVirtualOvestAvatar.setHeight(78);
			playerVirtualOvestAvatar.setPosition(otherPlayersBG[0].getX() + 15, otherPlayersBG[0].getY() + 12);

			cpuBGAnim[0].setWidth(85);
			cpuBGAnim[0].setHeight(75);
			cpuBGAnim[0].setPosition(otherPlayersBG[0].getX() + 15, otherPlayersBG[0].getY() + 12);

			// The placeholder is added before the avatar so the avatar draws above it.
			stage.addActor(cpuBGAnim[0]);					
			stage.addActor(playerVirtualOvestAvatar);
		}


		Label.LabelStyle ovestPlayersNameLabelStyle = new Label.LabelStyle();
		Label.LabelStyle nordPlayersNameLabelStyle = new Label.LabelStyle();
		Label.LabelStyle estPlayersNameLabelStyle = new Label.LabelStyle();
		
		
		String playerOvestName = virtualPlayerOvest.getAlias();
		// Font size shrinks with alias length: 0 to 8 characters use fontCpu, 9 to 13
		// arialMiddleFont, 14 or more arialLittleFont. Every length matches exactly one branch.
		if ((playerOvestName.length() >= 0) && (playerOvestName.length() < 9))
			ovestPlayersNameLabelStyle.font = fontCpu;
		if ((playerOvestName.length() >= 9) && (playerOvestName.length() < 14))
			ovestPlayersNameLabelStyle.font = arialMiddleFont;
		if (playerOvestName.length() >= 14)
			ovestPlayersNameLabelStyle.font = arialLittleFont;
		otherPlayerName[0] = new Label(playerOvestName, ovestPlayersNameLabelStyle);
		otherPlayerName[0].setWidth(200);
		otherPlayerName[0].setAlignment(1); // centrato
		// Centres the 200-wide label under the 115-wide panel: x = panelX - (100 - 57.5), so a
		// panel at 40 gives 42.5 to the left, x = -2.5, and the label sits 15 below the panel.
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
					// 2 is the virtual position of the nord seat.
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
		otherPlayerName[1].setAlignment(1); // centrato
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
					// 1 is the virtual position of the est seat.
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
		otherPlayerName[2].setAlignment(1); // centrato
		otherPlayerName[2].setPosition(otherPlayersBG[2].getX() - ((otherPlayerName[2].getWidth() / 2) - (otherPlayersBG[2].getWidth() / 2)), otherPlayersBG[2].getY() - 15);
		stage.addActor(otherPlayerName[2]);


		// Disegno il dealer
		int dealerRealPosition = match.getDealer();
		int dealerVirtualPosition = 0;
		for (k = 0; k < 4; k++) {
			// Virtual positions are relative to the local player: 0 is the local player, 3 ovest,
			// 2 nord, 1 est. The loop maps the dealer's real seat back to a virtual one; if no
			// player matches, it stays 0.
			if (match.playerfromPosition(k, false).getRealPosition() == dealerRealPosition) {
				dealerVirtualPosition = k;
			}
		}
		// Virtual position 0 is the local player, so no marker is drawn when the local player
		// deals.
		if (dealerVirtualPosition != 0) {
			Texture dealerTexture = new Texture(Gdx.files.internal("data/dealer.png"));
			disposable.add(dealerTexture);
			dealer = new Image(dealerTexture);
			dealer.setWidth(50);
			dealer.setHeight(50);
			// The marker is placed beside the panel of the matching seat: above ovest and est, to
			// the right of nord.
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
		// Only sets the flag; the handler never clears isInGameMenu.
		inGameMenuBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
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

		// A static image under the button shows the "chatOn" look whatever state the button is in;
		// the button copies its size.
		final Image chatButtonBG = new Image(chatButtonsSkin.getDrawable("chatOn"));
		chatButtonBG.setPosition(10, ratioH - 60);
		stage.addActor(chatButtonBG);

		TextButton.TextButtonStyle chatButtonStyle = new TextButton.TextButtonStyle();
		chatButtonStyle.up = chatButtonsSkin.getDrawable("chatOn");
		chatButtonStyle.down = chatButtonsSkin.getDrawable("chatDown");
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
				// Each tap switches the chat between shown and hidden according to chatShow.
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

		chatWindow = new Window("", windowStyle);
		chatWindow.setWidth(450);
		chatWindow.setHeight(400);
		// Disabled so the window can start off screen at x = -450, its own width, ready to be
		// moved in later.
		chatWindow.setKeepWithinStage(false);

		chatWindow.setPosition(-450, 180);
		chatWindow.toFront();
		// 10 is Align.top | Align.left (2 | 8).
		chatWindow.align(10); // in alto a sinistra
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
				// Either line ending sends the message, to cover platforms that report Enter as
				// '\r' and those that report '\n'. The field is cleared after sending, and an
				// empty field is sent as is.
				if (key == '\r' || key=='\n') {								
					Gdx.input.setOnscreenKeyboardVisible(false);
					networkManager.sendChatMsg(chatTextField.getText());
					chatTextField.setText("");					
				}
			}
		});
		stage.addActor(chatTextField);
		// Added to the stage while hidden, so it can be shown later without being created again.
		chatTextField.setVisible(false);

		// Area scorrevole con i messaggi della chat
		chatLayoutTable = new Table();
		ScrollPane.ScrollPaneStyle scrollChatLayoutStyle = new ScrollPane.ScrollPaneStyle();
		ScrollPane scrollChatLayout = new ScrollPane(chatLayoutTable, scrollChatLayoutStyle);
		// Only vertical scrolling; long messages must wrap, because the width is fixed.
		scrollChatLayout.setScrollingDisabled(true, false);
		scrollChatLayout.setWidth(chatWindow.getWidth());
		scrollChatLayout.setHeight(chatWindow.getHeight());
		scrollChatLayout.setPosition(0, 0);
		chatLayoutTable.align(10); // in alto a sinistra
		chatLayoutTable.padLeft(10);
		chatLayoutTable.padTop(10);
		// This padding applies to chatWindow, not to the table.
		chatWindow.padRight(20);
		chatLayoutTable.padRight(20);
		chatLayoutTable.padBottom(10);
		chatWindow.addActor(scrollChatLayout);
		stage.addActor(chatWindow);


		// Disegno il contatore per il timer
		Label.LabelStyle moveTimerLabelStyle = new Label.LabelStyle();
		moveTimerLabelStyle.font = fontInfo;
		moveTimerLabel = new Label(String.valueOf(moveTimer), moveTimerLabelStyle);
		moveTimerLabel.setPosition(ratioW / 2 - moveTimerLabel.getWidth() / 2 - 5, ratioH - 40);
		stage.addActor(moveTimerLabel);

		// Disegno i punteggi della partita
		if (match.playerfromPosition(0, false).getRealPosition() == 0 || match.playerfromPosition(0, false).getRealPosition() == 2)
		{
			// The score uses the timer's label style, so it shares fontInfo.
			scoreLabel = new Label(totalePuntiTeam1 + "-" + totalePuntiTeam2, moveTimerLabelStyle);
		}
		else
		{
			scoreLabel = new Label(totalePuntiTeam2 + "-" + totalePuntiTeam1, moveTimerLabelStyle);
		}


		scoreLabel.setPosition(250, ratioH - 45);
		stage.addActor(scoreLabel);

		Texture notifyBoxBgTexture = new Texture(Gdx.files.internal("data/notifyBoxBG.png"));
		disposable.add(notifyBoxBgTexture);
		notifyBoxBg = new Image(notifyBoxBgTexture);
		// Centred with the image's own size, so it does not depend on the texture's dimensions.
		// The box and its borders are created and positioned but not added to the stage here.
		notifyBoxBg.setPosition(ratioW / 2 - notifyBoxBg.getWidth()/2, ratioH/2 - notifyBoxBg.getHeight()/2);

		Texture notifyBoxBorder1Texture = new Texture(Gdx.files.internal("data/notifyBoxBorder1.png"));
		disposable.add(notifyBoxBorder1Texture);
		notifyBoxBorder1 = new Image(notifyBoxBorder1Texture);
		notifyBoxBorder1.setPosition(ratioW / 2 - notifyBoxBorder1.getWidth()/2, ratioH/2 - notifyBoxBorder1.getHeight()/2);
		// The two borders start in opposite visibility states: border 1 shown, border 2 hidden.
		notifyBoxBorder1.setVisible(true);

		Texture notifyBoxBorder2Texture = new Texture(Gdx.files.internal("data/notifyBoxBorder2.png"));
		disposable.add(notifyBoxBorder2Texture);
		notifyBoxBorder2 = new Image(notifyBoxBorder2Texture);
		notifyBoxBorder2.setPosition(ratioW / 2 - notifyBoxBorder2.getWidth()/2, ratioH/2 - notifyBoxBorder2.getHeight()/2);
		notifyBoxBorder2.setVisible(false);
	}
}
