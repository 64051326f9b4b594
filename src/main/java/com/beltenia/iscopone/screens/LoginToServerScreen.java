/*
 * Builds the multiplayer registration form and, on request or after a successful registration,
 * swaps it for a login form on the same stage. Field text is checked and hashed locally, then sent
 * through ServerSync; the integer or string-list replies are mapped to toasts. A successful login
 * writes the returned stats and chip balance into the shared preferences. It then opens a
 * game-server connection, waits a bounded time for the player to become ready, and hands that live
 * NetworkManager to MpMenu. Every texture, the atlas, skin, font and stage are created up front
 * and released together in hide().
 */
package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.ServerSync;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.List;

public class LoginToServerScreen extends iScoponeScreen {

	/**
	 * Textures load when the instance is built; each one is disposed in hide(), so the screen
	 * cannot be shown again after it is hidden.
	 */
	Texture textFieldBg = new Texture(Gdx.files.internal("data/LoginTextfield.png"));
	Texture background = new Texture(Gdx.files.internal("data/LoginPanel.png")); 
	Texture registerTex = new Texture(Gdx.files.internal("data/Register.png"));
	Texture nicknameTex = new Texture(Gdx.files.internal("data/Nickname.png"));
	Texture passwordTex = new Texture(Gdx.files.internal("data/Password.png"));
	Texture passwordConfTex = new Texture(Gdx.files.internal("data/RepeatPass.png"));
	Texture xBtnTex = new Texture(Gdx.files.internal("data/xButton.png"));
	Texture cursorTex = new Texture(Gdx.files.internal("data/Cursor.png"));

	/**
	 * The background and cursor are wrapped in Images only so their drawables can be plugged into
	 * the TextFieldStyle built in register() and login().
	 */
	Image textFieldBgImage = new Image(textFieldBg);
	Image registerText = new Image(registerTex);
	Image cursor = new Image(cursorTex);
	
	/**
	 * The skin starts empty; the constructor fills it from this atlas, and both forms then look up
	 * button drawables in it by region name.
	 */
	TextureAtlas buttonsAtlas = new TextureAtlas("data/Login.pack");
	Skin buttonsSkin = new Skin();
	
	ActionResolver actionResolver;
	/**
	 * Shared store for the saved nickname, hashed password, stats, chip total and login flag, read
	 * and written by the methods below.
	 */
	Preferences gamePrefs;

	Stage stage;
	BitmapFont font;
	
	public LoginToServerScreen(Game game, ActionResolver actionResolver) {
		super(game);
		this.actionResolver = actionResolver;
		gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
		// Every size and position below is in this virtual ratioW by ratioH space, which
		// StretchViewport scales to the window.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		// Routes touch and key input to this stage, so the listeners on its actors receive events.
		Gdx.input.setInputProcessor(stage);
		
		// Must run before register(), which resolves "ButtonLogin", "ButtonOk" and their Down
		// variants from the skin.
		buttonsSkin.addRegions(buttonsAtlas);
		
		Image backgroundPanel = new Image(background);
		backgroundPanel.setWidth(853f);
		backgroundPanel.setHeight(ratioH);
		// Centres the 853-wide panel horizontally; it spans the full virtual height.
		backgroundPanel.setPosition(ratioW/2 - backgroundPanel.getWidth()/2, ratioH/2 - backgroundPanel.getHeight()/2);	
		stage.addActor(backgroundPanel);
		
		registerText.setWidth(392f);
		registerText.setHeight(49.5f);
		registerText.setPosition(ratioW/2 - registerText.getWidth()/2, ratioH-90);
		stage.addActor(registerText);
		
		// The font is generated before register() because every button, label and text field style
		// built there refers to it; the generator can be disposed while the font stays valid.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("data/arial.ttf")); 
		FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter(); 
		param.size = 24;
		font = generator.generateFont(param);  
		generator.dispose(); 
		
		register();
	}
	
	/**
	 * Returns -3 if any field is null or empty and -2 if the two passwords differ, both without
	 * contacting the server; otherwise it returns the server's code for the MD5 of the password.
	 */
	int sendRegistration(String nickname, String password, String passwordConf) {
		if(nickname!=null && !nickname.isEmpty() && password!=null && !password.isEmpty() && passwordConf!=null && !passwordConf.isEmpty()) {
			if(!password.equals(passwordConf))
				return -2;
			else
				return ServerSync.registerPlayerToMultiplayer(nickname, MD5Maker.makeMD5(password));
		}
		else
			return -3;
	}
	
	/**
	 * Returns a single "-1" entry when a field is null or empty; otherwise it returns whatever
	 * list the server login yields, which the callers read as empty for no reply, or a status
	 * string followed by data.
	 */
	List<String> sendLogin(String nickname, String password) {
		List<String> res = new ArrayList<String>();
		if(nickname!=null && !nickname.isEmpty() && password!=null && !password.isEmpty()){
			res = ServerSync.loginPlayerToMultiplayer(nickname, MD5Maker.makeMD5(password));
		}
		else {
			res.add("-1");
		}
		return res;
	}
	
	/**
	 * Puts the x button, three fields with their caption images, the OK button, a hint label and a
	 * Login button on the stage; the form-specific actors are held in final locals so the
	 * listeners can read and remove them.
	 */
	void register(){
		Image xBtn = new Image(xBtnTex);
		xBtn.setWidth(42f);
		xBtn.setHeight(42f);
		// The close button is never removed when the forms swap, so it stays usable on both and
		// always returns to MainMenu.
		xBtn.setPosition(900, 570);
		xBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {		
			         return true;//Se no touchUp non viene chiamato!
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				game.setScreen(new MainMenu(game, actionResolver));
			}
		});
		stage.addActor(xBtn);
		
		TextButton.TextButtonStyle buttonLoginStyle = new TextButton.TextButtonStyle();
		buttonLoginStyle.up = buttonsSkin.getDrawable("ButtonLogin");
		buttonLoginStyle.down = buttonsSkin.getDrawable("ButtonLoginDown");
		buttonLoginStyle.font = font;
		
		TextButton.TextButtonStyle buttonOkStyle = new TextButton.TextButtonStyle();
		buttonOkStyle.up = buttonsSkin.getDrawable("ButtonOk");
		buttonOkStyle.down = buttonsSkin.getDrawable("ButtonOkDown");
		buttonOkStyle.font = font;
		
		Label.LabelStyle loginMessageLabelStyle = new Label.LabelStyle();
		loginMessageLabelStyle.font = font;
		loginMessageLabelStyle.fontColor = Color.YELLOW;
		
		TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
		textFieldStyle.font = font;
		textFieldStyle.fontColor = Color.DARK_GRAY;
		textFieldStyle.background = textFieldBgImage.getDrawable();
		textFieldStyle.cursor = cursor.getDrawable();
		
		// The nickname field is prefilled from the saved "PlayerNick", so a registered or
		// logged-in player does not retype it.
		final TextField nickField = new TextField(gamePrefs.getString("PlayerNick"), textFieldStyle);
		final TextField passField = new TextField("", textFieldStyle);
		final TextField passFieldConf = new TextField("", textFieldStyle);
		
		nickField.setWidth(300f);
		nickField.setHeight(50f);
		nickField.setPosition(ratioW/2 - 150, 445);
		nickField.setTextFieldListener(new TextField.TextFieldListener() {
			 public void keyTyped (TextField textField, char key) {
				 System.out.println(textField.getText());
				 // Enter or Return only hides the on-screen keyboard; it does not submit the form.
				 if (key == '\n' || key == '\r'){ 
					 Gdx.input.setOnscreenKeyboardVisible(false);
				 } 
			 }
		});
		stage.addActor(nickField);
		
		passField.setWidth(300f);
		passField.setHeight(50f);
		passField.setPosition(ratioW/2 - 150, 375);
		// Masks input with '*' while getText() still returns the typed password.
		passField.setPasswordMode(true);
		passField.setPasswordCharacter('*');
		passField.setTextFieldListener(new TextField.TextFieldListener() {
			 public void keyTyped (TextField textField, char key) {
				 if (key == '\n' || key == '\r'){ 
					 Gdx.input.setOnscreenKeyboardVisible(false);
			 	}
			 }
		});
		stage.addActor(passField);
		
		passFieldConf.setWidth(300f);
		passFieldConf.setHeight(50f);
		passFieldConf.setPosition(ratioW/2 - 150, 305);
		passFieldConf.setPasswordMode(true);
		passFieldConf.setPasswordCharacter('*');
		passFieldConf.setTextFieldListener(new TextField.TextFieldListener() {
			 public void keyTyped (TextField textField, char key) {
				 if (key == '\n' || key == '\r'){
					 Gdx.input.setOnscreenKeyboardVisible(false);
			 	}
			 }
		});
		stage.addActor(passFieldConf);
		
		final TextButton okBtn = new TextButton("", buttonOkStyle);
		okBtn.setWidth(201f);
		okBtn.setHeight(88f);
		// Centred and placed 100 units below the confirm field, so with that field at y 305 the
		// button sits at y 205.
		okBtn.setPosition(ratioW/2 - okBtn.getWidth()/2, passFieldConf.getY()-100);
		
		final Image nicknameText = new Image(nicknameTex);
		nicknameText.setWidth(247f);
		nicknameText.setHeight(49f);
		// Right-aligns the 247-wide caption 20 units left of its field and on the same baseline,
		// for example x = ratioW/2 - 150 - 267.
		nicknameText.setPosition(nickField.getX()-nicknameText.getWidth()-20, nickField.getY());
		stage.addActor(nicknameText);
		
		final Image passwordText = new Image(passwordTex);
		passwordText.setWidth(247f);
		passwordText.setHeight(49f);
		passwordText.setPosition(passField.getX()-passwordText.getWidth()-20, passField.getY());
		stage.addActor(passwordText);
		
		final Image passwordConfText = new Image(passwordConfTex);
		passwordConfText.setWidth(247f);
		passwordConfText.setHeight(49f);
		passwordConfText.setPosition(passFieldConf.getX()-passwordConfText.getWidth()-20, passFieldConf.getY());
		stage.addActor(passwordConfText);
		
		final Label loginMessageLabel = new Label("Sei già registrato? Clicca su Login!", loginMessageLabelStyle);
		// With the confirm field at y 305 the hint lands at y 85, just above the Login button at y
		// 55.
		loginMessageLabel.setPosition(350, passFieldConf.getY()-220);
		stage.addActor(loginMessageLabel);
		
		//bottone LOGIN
		final TextButton loginBtn = new TextButton("", buttonLoginStyle);
		loginBtn.setWidth(201f);
		loginBtn.setHeight(88f);
		loginBtn.setPosition(780, passFieldConf.getY()-250);
		// Switches to the login form without a server call.
		loginBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				//Cleanup
				nickField.remove();
				passField.remove();
				passFieldConf.remove();
				okBtn.remove();
				loginBtn.remove();
				registerText.remove();
				nicknameText.remove();
				passwordText.remove();
				passwordConfText.remove();
				loginMessageLabel.remove();
				login();
			}
		});
		stage.addActor(loginBtn);
		
		okBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				// The dialog opens before the blocking registration call, and each failure branch
				// below closes it before its toast.
				actionResolver.showProgressDialog("Attendere...", "", 0, 0);//Show showDialog
				
				// The call runs inside the touch handler, so the UI does not update until the
				// server answers.
				final int result = sendRegistration(nickField.getText(), passField.getText(), passFieldConf.getText());
				
					// -3 and -2 come from local checks in sendRegistration; -1 and 0 are the
					// server's replies for a taken nickname and a completed registration.
					if(result==-3){
						actionResolver.hideProgressDialog();//Hide showDialog
						actionResolver.showToast("ERRORE: Dati inseriti non validi, compilare tutti i campi e riprovare");
					}
					else if (result==-2) {
						actionResolver.hideProgressDialog();//Hide showDialog
						actionResolver.showToast("ERRORE: Le password inserite non sono uguali, riprovare");
					}
					else if (result==-1) {
						actionResolver.hideProgressDialog();//Hide showDialog
						actionResolver.showToast("ERRORE: Nickname già in uso, inserirne uno diverso");
					}
					else if (result==0) {
						
						actionResolver.showToast("Utente registrato con successo, ora puoi eseguire il login");
						
						//Salvo il nickname in locale
						updateLocalPrefs(nickField.getText());
						
						//Cleanup
						nickField.remove();
						passField.remove();
						passFieldConf.remove();
						okBtn.remove();
						loginBtn.remove();
						registerText.remove();
						nicknameText.remove();
						passwordText.remove();
						passwordConfText.remove();
						loginMessageLabel.remove();
						
						//eseguo il login in automatico ora
						List<String> serverResponse = sendLogin(nickField.getText(), passField.getText());
						if(serverResponse.size()==0) {
							actionResolver.hideProgressDialog();
							actionResolver.showToast("ERRORE: Connessione al server non riuscita. Riprovare.");
							// On any login failure the login form is built so the player can retry
							// by hand.
							login();
						}
						else if(serverResponse.get(0).equals("-1")) {
							actionResolver.hideProgressDialog();
							actionResolver.showToast("ERRORE: Dati inseriti non validi, compilare tutti i campi e riprovare");
							login();
						}
						else if (serverResponse.get(0).equals("PlayerNotFound")) {
							actionResolver.hideProgressDialog();
							actionResolver.showToast("ERRORE: nickname o password errati");
							login();
						}
						else if(serverResponse.get(0).equals("PlayerFound")) {
							
							//Progress dialog
							actionResolver.hideProgressDialog();//Hide showDialog
							actionResolver.showProgressDialog("Connecting..", "Connecting to game server..", 0, 0);
							
							actionResolver.showToast("Login eseguito con successo");
							
							// A "PlayerFound" reply is expected to carry six more values, at
							// indices 1 to 6: the wins, games played, tournaments played and won,
							// tournament points and the chip amount to add.
							restoreLocalPrefs(nickField.getText(), passField.getText(), serverResponse.get(1), serverResponse.get(2), serverResponse.get(3), serverResponse.get(4), serverResponse.get(5), serverResponse.get(6));	
							// On success this replaces the screen, so the hideProgressDialog after
							// it runs after this screen has been hidden.
							connectToServer();
							
							//Progress dialog
							actionResolver.hideProgressDialog();//Hide showDialog
						}
					}
			}
		});
		stage.addActor(okBtn);
	}
	
	
	/**
	 * Builds only the nickname and password fields, their captions and a submit button, reusing
	 * the Login drawables for that button; its reply handling matches the automatic login in
	 * register() but stays on this form after a failure.
	 */
	void login(){
		TextButton.TextButtonStyle buttonOkStyle = new TextButton.TextButtonStyle();
		buttonOkStyle.up = buttonsSkin.getDrawable("ButtonLogin");
		buttonOkStyle.down = buttonsSkin.getDrawable("ButtonLoginDown");
		buttonOkStyle.font = font;
		
		TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
		textFieldStyle.font = font;
		textFieldStyle.fontColor = Color.DARK_GRAY;
		textFieldStyle.background = textFieldBgImage.getDrawable();
		textFieldStyle.cursor = cursor.getDrawable();
		
		final TextField nickField = new TextField(gamePrefs.getString("PlayerNick"), textFieldStyle);
		final TextField passField = new TextField("", textFieldStyle);
		
		nickField.setWidth(300f);
		nickField.setHeight(50f);
		nickField.setPosition(ratioW/2 - 150, 380);
		nickField.setTextFieldListener(new TextField.TextFieldListener() {
			 public void keyTyped (TextField textField, char key) {
				 System.out.println(textField.getText());
				 if (key == '\n' || key == '\r'){
					 Gdx.input.setOnscreenKeyboardVisible(false);
				 } 
			 }
		});
		stage.addActor(nickField);
		
		passField.setWidth(300f);
		passField.setHeight(50f);
		passField.setPosition(ratioW/2 - 150, 310);
		passField.setPasswordMode(true);
		passField.setPasswordCharacter('*');
		passField.setTextFieldListener(new TextField.TextFieldListener() {
			 public void keyTyped (TextField textField, char key) {
				 if (key == '\n' || key == '\r'){
					 Gdx.input.setOnscreenKeyboardVisible(false);
			 	}
			 }
		});
		stage.addActor(passField);
		
		final TextButton okBtn = new TextButton("", buttonOkStyle);
		okBtn.setWidth(201f);
		okBtn.setHeight(88f);
		// With the password field at y 310 the button sits 250 below, at y 60.
		okBtn.setPosition(ratioW/2 - okBtn.getWidth()/2, passField.getY()-250);
		okBtn.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				
				actionResolver.showProgressDialog("Connecting..", "Connecting to game server..", 0, 0);//Show showDialog
				// The progress dialog stays up through connectToServer on success and is closed in
				// every failure branch.
				List<String> serverResponse = sendLogin(nickField.getText(), passField.getText());
				
				if(serverResponse.size()==0) {
					actionResolver.hideProgressDialog();
					actionResolver.showToast("ERRORE: Connessione al server non riuscita. Riprovare.");
				}
				else if(serverResponse.get(0).equals("-1")) {
					actionResolver.hideProgressDialog();
					actionResolver.showToast("ERRORE: Dati inseriti non validi, compilare tutti i campi e riprovare");
				}
				else if (serverResponse.get(0).equals("PlayerNotFound")) {
					actionResolver.hideProgressDialog();
					actionResolver.showToast("ERRORE: nickname o password errati");
				}
				else if(serverResponse.get(0).equals("PlayerFound")) {
					actionResolver.showToast("Login eseguito con successo");

					// Reads indices 1 to 6, so a "PlayerFound" reply with fewer than seven entries
					// ends in an IndexOutOfBoundsException.
					restoreLocalPrefs(nickField.getText(), passField.getText(), serverResponse.get(1), serverResponse.get(2), serverResponse.get(3), serverResponse.get(4), serverResponse.get(5), serverResponse.get(6));
					
					connectToServer();
							
					actionResolver.hideProgressDialog();
				}
			}
		});
		stage.addActor(okBtn);
		
		Image nicknameText = new Image(nicknameTex);
		nicknameText.setWidth(247f);
		nicknameText.setHeight(49f);
		nicknameText.setPosition(nickField.getX()-nicknameText.getWidth()-20, nickField.getY());
		stage.addActor(nicknameText);
		
		Image passwordText = new Image(passwordTex);
		passwordText.setWidth(247f);
		passwordText.setHeight(49f);
		passwordText.setPosition(passField.getX()-passwordText.getWidth()-20, passField.getY());
		stage.addActor(passwordText);
	}
	
	/**
	 * Opens a new NetworkManager connection, sends the player login, then polls the static
	 * NetworkPlayer.readyToFindMatch flag. It either hands the connection to MpMenu or disconnects
	 * and shows a toast.
	 */
	private void connectToServer() {
		
		NetworkManager networkManager = new NetworkManager();
		if(!networkManager.connect("server.example", 8001)) {
			actionResolver.showToast("Impossibile connettersi al server");
		}
		else {
			// The device ID and the nickname saved by restoreLocalPrefs identify the player; the
			// remaining numeric arguments are passed as fixed values.
			networkManager.sendPlayerLogin(actionResolver.getDeviceID(), gamePrefs.getString("PlayerNick"), actionResolver.getDeviceID(), (byte) 0, 512, 1, 500, 1, 1, 1, 1, 261);
			
			//Aspetto la risposta del server
			for (int k = 0; k < 60 && !NetworkPlayer.readyToFindMatch; k++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e1) {	e1.printStackTrace(); }
			}
			
			
			//Se è andato bene...passo il networkmanager che contiene la connessione appena stabilita
			if(!NetworkPlayer.readyToFindMatch) {
				// On timeout the connection is closed here, so it is not left open.
				networkManager.disconnect();
				actionResolver.showToast("Problemi di connessione al server");
				System.out.println("Problemi di connessione al server");
			}
			else
				game.setScreen(new MpMenu(game, actionResolver, networkManager));
		}
	}
	
	/**
	 * Flushes right away so the nickname survives even if the later login fails.
	 */
	void updateLocalPrefs(String nickname){
		gamePrefs.putString("PlayerNick", nickname);
        gamePrefs.flush();
	}
	
	/**
	 * Overwrites the stored nickname, hashed password and stats with the server's values;
	 * Integer.parseInt throws NumberFormatException if any of them is not a decimal integer.
	 */
	void restoreLocalPrefs(String nickname, String password, String partite_giocate_vinte, String totale_partite_giocate, String tornei_giocati, String tornei_vinti, String punti_tornei, String payload_chips) {
		gamePrefs.putString("PlayerNick", nickname);
		gamePrefs.putString("PlayerPass", MD5Maker.makeMD5(password));
        gamePrefs.putInteger("partite_giocate_vinte", Integer.parseInt(partite_giocate_vinte));
        gamePrefs.putInteger("totale_partite_giocate", Integer.parseInt(totale_partite_giocate));
        gamePrefs.putInteger("tornei_giocati", Integer.parseInt(tornei_giocati));
        gamePrefs.putInteger("tornei_vinti", Integer.parseInt(tornei_vinti));
        gamePrefs.putInteger("punti_tornei", Integer.parseInt(punti_tornei));
        gamePrefs.flush();
        
        //Mi aggiorno il totale delle chips
        int chips = gamePrefs.getInteger("Chips");
        chips += Integer.parseInt(payload_chips);
        gamePrefs.putInteger("Chips", chips);//chips = nuovo valore aggiornato
        gamePrefs.flush();
        
		// The int and the device ID are joined as a string, so for 150 the hash is taken over
		// "150" followed by the ID.
		String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
        gamePrefs.putString("LastMD5", md5String);
		gamePrefs.flush();
	
        // Marks that a login has completed on this device.
        gamePrefs.putString("isLoginPresent", "1");
        gamePrefs.flush();
	}
	
	@Override
	public void render(float delta) {
		//Pulizia background
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// act() runs actions and updates first, so draw() shows this frame's state.
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// Passing true recentres the camera, so the ratioW by ratioH space stays centred after
		// resizing.
		stage.getViewport().update(width, height, true);
	}
	
	@Override
	public void hide() {
		Gdx.app.debug("iScopone", "Nascondo LoginToServerScreen");
		
		// Disposes everything the constructor loaded, plus the stage, whose actors reference these
		// textures and the font.
		textFieldBg.dispose();
		background.dispose(); 
		registerTex.dispose();
		nicknameTex.dispose();
		passwordTex.dispose();
		passwordConfTex.dispose();
		buttonsAtlas.dispose();
		buttonsSkin.dispose();
		xBtnTex.dispose();
		font.dispose();
		cursorTex.dispose();
		stage.dispose();
		System.gc();
	}

}
