package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.StreamUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * This class shows the first start screen.
 * This screen asks the user to choose a nick, gives the player the starting chips, stores the hash of the chips
 * and the device id in the game preferences and registers the device on the server with an HTTP request.
 * Then the MainMenu class will be loaded.
 *
 */

public class FirstStartScreen extends iScoponeScreen {

	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	Stage stage;
	ActionResolver actionResolver;
	BitmapFont font;
	Texture bgTex;
	boolean returnToMainMenu = false;
	
	public FirstStartScreen(Game aGame, ActionResolver actionResolver) {
		super(aGame);
		this.actionResolver = actionResolver;

		// We create the stage and set it as input handler.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		stage.clear();
		Gdx.input.setInputProcessor(stage);
	
		//We load the main font
		font = new BitmapFont(Gdx.files.internal("data/default.fnt"),false);
		
		//We add the background
		bgTex = new Texture(Gdx.files.internal("data/MainMenu.jpg"));
		Image bg = new Image(bgTex);
		bg.setWidth(ratioW);
		bg.setHeight(ratioH);
		bg.setPosition(0,0);
		bg.toBack();
		stage.addActor(bg);
			
		setupNickScreen();
	}
	
	/**
	 * This method will make an HTTP request to the server with the device id, the push token, the nick and
	 * the app version. The server is chosen by the push provider.
	 */
	void registerDeviceToServer() {
		String udid = actionResolver.getDeviceID();
		String pushToken = actionResolver.getPushToken();
		String nick = gamePrefs.getString("PlayerNick");
		String version = "" + actionResolver.getAppVersion();
		// Adding an empty string turns a null provider into the text "null", so the equals checks
		// below never throw.
		String pushProvider = actionResolver.getPushProvider()+"";
		
		//Make an HTTP request to the server to register the device and the player details
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try {
			// Construct data
			String data = URLEncoder.encode("operation", "UTF-8") + "=" + URLEncoder.encode("store", "UTF-8");
			data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(udid, "UTF-8");
			data += "&" + URLEncoder.encode("pushToken", "UTF-8") + "=" + URLEncoder.encode(pushToken, "UTF-8");
			data += "&" + URLEncoder.encode("nick", "UTF-8") + "=" + URLEncoder.encode(nick, "UTF-8");
			data += "&" + URLEncoder.encode("versione", "UTF-8") + "=" + URLEncoder.encode(version, "UTF-8");
			
			String urlToSend = "";

			//Android Push Provider => Google
			if (pushProvider.equals("Google")) { 
				// Only these two provider values get an endpoint. Any other value leaves urlToSend
				// empty and no request is sent.
				urlToSend = "http://push.example/newScopone/updateuserdetail_android.php";
			} else if (pushProvider.equals("Amazon")) { //Android Push Provider => Amazon
				urlToSend = "http://push.example/newScopone/updateuserdetail_android_amazon.php";
			}
			
			//If there is an url to send the call to, we send the request to the server
			if (urlToSend != "") {
				// Send data
				URL url = new URL(urlToSend);
				URLConnection conn = url.openConnection();
				// This turns the request into a POST that carries the encoded form data as its
				// body.
				conn.setDoOutput(true);
				wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
	
				// Get the response
				rd = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					System.out.println(line);
				}
			}
		} catch (Exception e) {
			// A failure while encoding, connecting or reading is only printed. Registration is not
			// retried.
			e.printStackTrace();
		} finally {
			// Both streams are closed quietly, even when they are still null.
			StreamUtils.closeQuietly(wr);
			StreamUtils.closeQuietly(rd);
		}

	}
	
	/**
	 * This method will show an HUD to the user. In this hud the user can choose his nick.
	 */
	void setupNickScreen() {
	    TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
	    textFieldStyle.font = font;
	    final TextField textfield = new TextField("", textFieldStyle);

	    //Open Android standard keyboard
	    Gdx.input.setOnscreenKeyboardVisible(true);
	    Gdx.input.getTextInput(new Input.TextInputListener() {

	      @Override
	      public void input(String text) {
	    	  textfield.setText(text);//We set the text for the Nick field
	    	  storeNick(textfield.getText());//We store the nick
	      }

	      @Override
	      public void canceled() {
	        System.out.println("Cancelled.");
	    	  // Cancel stores the field's current text, which is still empty unless input() ran,
	    	  // so cancelling reopens the prompt.
	    	  storeNick(textfield.getText());//We store the nick
	      }
	    }, "Choose a nickname", "", "");
	  }
	
	/**
	 * This method will store the data inserted into the HUD into the game preferences. 
	 * @param nick User nick chosen.
	 */
	void storeNick(String nick) {
		
		// A null or empty nick reopens the prompt, and nothing is stored until a non-empty nick is
		// given.
		if(nick==null || nick.isEmpty())
			setupNickScreen();
		else{
			gamePrefs.putString("PlayerNick", nick);
			gamePrefs.putInteger("FirstStart", 1);
			
			gamePrefs.putInteger("Chips", 500);
			
			//We save on the preferences that this is the first start.
			gamePrefs.flush();

			//With the current number of chips (500) and our DeviceId we build the
			//kind of "authentication" hash!
			String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
			gamePrefs.putString("LastMD5", md5String);
			gamePrefs.flush();

			//The registration runs off the render thread; the main menu follows once it is done
			new Thread(new Runnable() {
				@Override
				public void run() {
					registerDeviceToServer();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// The flag is set through postRunnable so that it is written on the
							// render thread that reads it. The menu follows whether or not
							// registration worked, because registerDeviceToServer catches every
							// exception.
							returnToMainMenu = true;
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void render(float delta) {
		
		Gdx.gl.glClearColor(0.09f,0.28f,0.20f,1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		if(returnToMainMenu) {
			//We show the main menu
			game.setScreen(new MainMenu(game,actionResolver));
			// Return at once, because setScreen hides this screen and hide() disposes the stage
			// and font used below.
			return;
		}

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void hide() {
		System.out.println("TEST");
		//This will dispose everything loaded and disable the screen
		Gdx.app.debug("iScopone", "Nascondo FirstStartScreen");
		font.dispose();
		bgTex.dispose();
		stage.dispose();
		System.gc();
	}

}
