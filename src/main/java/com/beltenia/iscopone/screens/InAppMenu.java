package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.NetworkManager;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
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
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provide an in app purchase screen.
 * In this screen, the user can buy chips.
 * After a successful purchase the new chips count is saved into the game preferences together with the MD5 hash
 * of the chips count and the device id.
 * If a cracking app is found on the device the buy button is not shown and the user is sent back to the main menu.
 *
 */
public class InAppMenu extends iScoponeScreen{

	boolean isHacking = false;
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	List<Disposable> disposable = new ArrayList<Disposable>();
	Label chipsToBuyLabel, chipsValueLabel;
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Courier.fnt"),false);
	/**
	 * These three arrays run in parallel and are indexed by currentChipsToBuyVal. They must all
	 * keep eight entries, because the arrows wrap at 0 and 7.
	 */
	String[] chipsToBuy = new String[]{"1000", "3000", "5000", "8000", "12k", "18k", "50k", "150k"};
	String[] chipsValue = new String[]{"0.89E", "1.79E", "2.69E", "3.59E", "4.49E", "5.49E", "10.99E", "21.99E"};
	int[] chipsToBuyIntegerValues = new int[]{1000, 3000, 5000, 8000, 12000, 18000, 50000, 150000};
	int selectedChips = 0;
	int currentChipsToBuyVal = 0;
	boolean isWaitingBillingResponse = false;
	boolean isMpMenu = false;
	NetworkManager networkManager;
	
	ActionResolver actionResolver;
	Stage stage;
	
	
	public InAppMenu(Game aGame, ActionResolver actionResolver, boolean isMpMenu, NetworkManager networkManager) {
		super(aGame);
		// Everything added to this list is released in clean(). Resources created here must be
		// added to it to be freed.
		disposable.add(font);
		this.isMpMenu = isMpMenu;
		this.actionResolver = actionResolver;
		// The network manager is kept only for the multiplayer menu, which is the only case where
		// the back button passes it on.
		if(isMpMenu)
			this.networkManager = networkManager;
		//We create the stage and set it as input handler.
		stage = new Stage(new StretchViewport(ratioW, ratioH));
		disposable.add(stage);
		stage.clear();
		Gdx.input.setInputProcessor(stage);
		
		// The check runs before createMenu so that isHacking is known when deciding whether the
		// Buy button is added.
		isHacking = antiHack();
		
		//Finally we create the menu for real...
		createMenu();
	}
	
	/**
	 * This method will check if some app we don't like is installed on the device.
	 * If some illegal app is found we showToast the dislike to the user and don't let him get any advantage.
	 * @return True if any kind of hackware is found, false otherwise.
	 */
	private boolean checkCrackingApps() {

		// The checks stop at the first package found, so at most one toast is shown.
		if(actionResolver.packageExists("com.dimonvideo.luckypatcher")){
			actionResolver.showToast("Lucky Patcher Trovato! Per motivi di sicurezza rimuovere Lucky Patcher per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}else if(actionResolver.packageExists("com.chelpus.lackypatch")){
			actionResolver.showToast("Lucky Patcher Trovato! Per motivi di sicurezza rimuovere Lucky Patcher per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}else if(actionResolver.packageExists("com.forpda.lp")){
			actionResolver.showToast("Lucky Patcher Trovato! Per motivi di sicurezza rimuovere Lucky Patcher per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}else if(actionResolver.packageExists("com.android.vending.billing.InAppBillingService.LUCK")){
			actionResolver.showToast("Lucky Patcher Trovato! Per motivi di sicurezza rimuovere Lucky Patcher per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}else if(actionResolver.packageExists("cc.madkite.freedom")){
			actionResolver.showToast("Freedom Trovato! Per motivi di sicurezza rimuovere Freedom per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}else if(actionResolver.packageExists("cc.cz.madkite.freedom")){
			actionResolver.showToast("Freedom Trovato! Per motivi di sicurezza rimuovere Freedom per acquistare le chips. Per vincere le chips puoi cliccare sui banner.");
			return true;
		}
		else{
			return false;
		}
	}

	
	/**
	 * This method will perform the check for any known cracking app and, if one is found, return to the main menu.
	 * @return true or false depending on if a crack is found or not.
	 */
    boolean antiHack() {

        //Check if some apk for cracking are installed
        if (checkCrackingApps()) {
            //Wait 5 seconds, in this way the user can read the message for 5 seconds
            Timer.schedule(new Timer.Task() {

                @Override
                public void run() {
                    //Return to the Main Menu
                    game.setScreen(new MainMenu(game, actionResolver));
                }
            }, 5);
            // Return right away. The menu is still built and shown for the five seconds before the
            // timer switches to the main menu.
            return true;
        } else {
        	return false;
        }
   	}
	
	void createMenu(){
		//This will colorize the background of the menu
		Pixmap layer = new Pixmap(256, 256, Pixmap.Format.RGBA8888);
		layer.fillRectangle(0, 0, ratioW, ratioH);
		Texture layerTexture = new Texture(layer,Pixmap.Format.RGB888,false);
		disposable.add(layerTexture);
		layer.dispose();
		
		Image InAppMenuBg = new Image(layerTexture);
		InAppMenuBg.setWidth(ratioW);
		InAppMenuBg.setHeight(ratioH);
		InAppMenuBg.setPosition(0,0);
		stage.addActor(InAppMenuBg);

		//Title Bar Background
		Texture titleBarTexture = new Texture(Gdx.files.internal("data/titleBar.png"));
		disposable.add(titleBarTexture); 
		Image titleBarImg = new Image(titleBarTexture);
		titleBarImg.setWidth(985f);
		titleBarImg.setHeight(57f);
		titleBarImg.setPosition(150f, ratioH - titleBarImg.getHeight());
		stage.addActor(titleBarImg);
		
		//Title Bar Text - Virtual Shop
		Label.LabelStyle titleLabelStyle = new Label.LabelStyle();
    	titleLabelStyle.font = font;
    	titleLabelStyle.fontColor = Color.ORANGE;
	    Label titleLabel = new Label("Mercatino delle Chips",titleLabelStyle);
	    titleLabel.setWrap(true);
	    titleLabel.setPosition(
	    	titleBarImg.getX() + (titleBarImg.getWidth()/2) - (titleLabel.getWidth()/2), 
	    	ratioH - titleBarImg.getHeight() + 5f);
	    stage.addActor(titleLabel);
	    
	    //We add different buttons!
	    TextureAtlas inAppMenuButtonsAtlas = new TextureAtlas("data/OptionsMenuButtons.pack");
	    disposable.add(inAppMenuButtonsAtlas);
	    Skin inAppMenuSkin = new Skin();
		inAppMenuSkin.addRegions(inAppMenuButtonsAtlas);
	    disposable.add(inAppMenuSkin);
	    
	  //Creates the button style object
		TextButton.TextButtonStyle backStyle = new TextButton.TextButtonStyle();
		backStyle.up = inAppMenuSkin.getDrawable("backButtonRed");
		backStyle.down = inAppMenuSkin.getDrawable("backButtonRedHigh");
		backStyle.font = font;
	    TextButton backButton = new TextButton("Back",backStyle);
	    backButton.setWidth(150f);
	    backButton.setHeight(57f);
	    backButton.setPosition(0, ratioH - backButton.getHeight());
	    backButton.addListener(new InputListener(){
	
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {

				// Returning true claims the touch, so that the same listener gets touchUp.
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				//If true is MpMenu, if false is SpMenu
				if(isMpMenu)
					game.setScreen(new MpMenu(game, actionResolver, networkManager));
				else
					game.setScreen(new SpMenu(game, actionResolver));
			}
	    });
	    stage.addActor(backButton);
	    
	    Texture statsTex = new Texture(Gdx.files.internal("data/Stats.png"));
	    disposable.add(statsTex);
	    Image statsImg = new Image(statsTex);
	    statsImg.setWidth(380f);
	    statsImg.setHeight(280f);
	    statsImg.setPosition((ratioW/2) - statsImg.getWidth()/2, (ratioH/2) - statsImg.getHeight()/2);
	    stage.addActor(statsImg);
	    
	    Label.LabelStyle chipsLabelStyle = new Label.LabelStyle();
	    chipsLabelStyle.font = font;
	    chipsLabelStyle.fontColor = Color.ORANGE;
	    //All these should be ok on all screens cause all screens are 1136x640
	    Label chipsLabel = new Label("Chips", chipsLabelStyle);
	    chipsLabel.setWrap(true);
	    //We position the chips label at the top of the stats image
	    chipsLabel.setPosition(
	    	statsImg.getX() + (statsImg.getWidth()/2) - (chipsLabel.getWidth()/2), 
	    	statsImg.getY() + statsImg.getHeight() - chipsLabel.getHeight() - 10f);
	    stage.addActor(chipsLabel);
	    
	    chipsToBuyLabel = new Label(chipsToBuy[currentChipsToBuyVal], chipsLabelStyle);
	    chipsToBuyLabel.setPosition(
	    	(ratioW/2) - (chipsToBuyLabel.getWidth()/2), 
	    	352f);
	    stage.addActor(chipsToBuyLabel);
	    
	    chipsValueLabel = new Label(chipsValue[currentChipsToBuyVal], chipsLabelStyle);
	    chipsValueLabel.setPosition(
	    	(ratioW/2) - (chipsValueLabel.getWidth()/2), 
	    	292f);
	    stage.addActor(chipsValueLabel);
	    
	  //Creates the button style object SX
		TextButton.TextButtonStyle arrowSx = new TextButton.TextButtonStyle();
		arrowSx.up = inAppMenuSkin.getDrawable("FrecciaSX");
		arrowSx.down = inAppMenuSkin.getDrawable("FrecciaSXDown");
		arrowSx.font = font;
	  //Creates the button style object DX
		TextButton.TextButtonStyle arrowDx = new TextButton.TextButtonStyle();
		arrowDx.up = inAppMenuSkin.getDrawable("FrecciaDX");
		arrowDx.down = inAppMenuSkin.getDrawable("FrecciaDXDown");
		arrowDx.font = font;
		
		//Sets a button for the left arrow
		TextButton buttonSx = new TextButton("", arrowSx);
		buttonSx.setWidth(67f);
	    buttonSx.setHeight(60f);
	    buttonSx.setPosition(380f,342f);
	    buttonSx.addListener(new InputListener(){
		
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
	
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				currentChipsToBuyVal--;
				// Stepping left from the first entry wraps to the last one, index 7.
				if(currentChipsToBuyVal<0) currentChipsToBuyVal = 7;
				chipsToBuyLabel.setText(chipsToBuy[currentChipsToBuyVal]);
				chipsValueLabel.setText(chipsValue[currentChipsToBuyVal]);
			}
	    });
	    stage.addActor(buttonSx);
	    
	  //Sets a button for the right arrow
		TextButton buttonDx = new TextButton("", arrowDx);
		buttonDx.setWidth(67f);
		buttonDx.setHeight(60f);
		buttonDx.setPosition(680f,342f);
		buttonDx.addListener(new InputListener(){
		
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {

				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				currentChipsToBuyVal++;
				// Stepping right from the last entry wraps to the first one, index 0.
				if(currentChipsToBuyVal>7) currentChipsToBuyVal = 0;
				chipsToBuyLabel.setText(chipsToBuy[currentChipsToBuyVal]);
				chipsValueLabel.setText(chipsValue[currentChipsToBuyVal]);
				
			}
		});
		
		stage.addActor(buttonDx);
		
	    TextButton.TextButtonStyle buyStyle = new TextButton.TextButtonStyle();
	    buyStyle.up = inAppMenuSkin.getDrawable("backButtonRed");
	    buyStyle.down = inAppMenuSkin.getDrawable("backButtonRedHigh");
	    buyStyle.font = font;
	    TextButton buyButton = new TextButton("Compra",backStyle);
	    buyButton.setWidth(150f);
	    buyButton.setHeight(57f);
	    buyButton.setPosition((ratioW/2) - (buyButton.getWidth()/2), 220f);
	    buyButton.setColor(Color.GREEN);
	    buyButton.addListener(new InputListener(){
	
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {

				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// The SKU is the shown label plus "chips", so "12k" asks for "12kchips". Editing
				// chipsToBuy changes which product is bought.
				String sku = chipsToBuy[currentChipsToBuyVal] + "chips";
				// The amount is fixed when Buy is tapped. Moving the arrows while billing is
				// pending does not change what is credited.
				selectedChips = chipsToBuyIntegerValues[currentChipsToBuyVal];
				actionResolver.purchaseItem(sku);
				// This flag makes render() poll the purchase status every frame until an answer
				// arrives.
				isWaitingBillingResponse = true;
				
			}
	    });
	    //If a cracking app was found we don't show the buy button
	    if(isHacking==false)
	    	stage.addActor(buyButton);
	}
	
	@Override
	public void show() {}
	
	@Override
	public void render(float delta) {
		
		Gdx.gl.glClearColor(0.09f,0.28f,0.20f,1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		//Inside here we handle the billing response
		if(isWaitingBillingResponse){
			int purchaseStatus = actionResolver.getPurchaseStatus();
			// Status 3 means bought, 2 error and 1 cancelled. Any other value keeps the flag set,
			// so the status is polled again next frame.
			if(purchaseStatus==3){//Bought
				//Remove all the listeners on the stage
				Gdx.input.setInputProcessor(null);
				actionResolver.showToast("Acquisto completato con successo, chips ricevute: " + selectedChips);
				isWaitingBillingResponse = false;
				
				//Save the new chips count
				int playerChips = gamePrefs.getInteger("Chips");
				// The new total is read back from the preferences for the hash, so the hash always
				// matches the stored count. For example, 500 plus 3000 stores 3500, and the MD5 of
				// "3500" plus the device id.
				playerChips += selectedChips;
				gamePrefs.putInteger("Chips",playerChips);
				gamePrefs.flush();
				      	    
				//With the current number of chips and our DeviceId we build the
				//kind of "authentication" hash!
				String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips") + actionResolver.getDeviceID());
				gamePrefs.putString("LastMD5", md5String);
				gamePrefs.flush();
				
				Gdx.input.setInputProcessor(stage);
			}else if(purchaseStatus==2){//Error
				actionResolver.showToast("Errore durante l'acquisto. La transazione non \u00e8 stata completata");
				isWaitingBillingResponse = false;
			}else if(purchaseStatus==1){//Cancel
				actionResolver.showToast("Acquisto annullato dall'utente");
				isWaitingBillingResponse = false;
			}
		}

		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}
	
	void clean(){
		
		Array<Actor> stageActors = stage.getActors();
		// Actors are walked from the end, because remove() shrinks this same array. A forward walk
		// would skip actors.
		for(int k=stageActors.size-1; k >= 0; k--){
			 stageActors.get(k).remove();
		}
		
		//Cycle that will dispose all the images etc used in the objects
		for (Iterator<Disposable> disposableItemsIterator = disposable.iterator(); disposableItemsIterator.hasNext();) {
			Disposable tmpDisp = disposableItemsIterator.next();
			// Null entries are skipped so that one missing resource does not stop the rest from
			// being disposed.
			if(tmpDisp != null)
				tmpDisp.dispose();
		}
		
		//We dispose the current disposables
		disposable.clear();
		
		//Dispose the screen
		game.getScreen().dispose();
		
		//Dispose this screen
		this.dispose();
	}
	
	@Override
	public void hide() {
		//This will dispose everything loaded and disable the screen
		Gdx.app.debug("iScopone", "Nascondo InApp Menu");
		// Hiding disposes every resource of this screen, so this instance cannot be shown again.
		clean();
		System.gc();
	}
}
