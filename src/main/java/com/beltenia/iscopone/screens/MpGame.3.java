package com.beltenia.iscopone.screens;
import com.beltenia.iscopone.Match;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MpGame extends iScoponeScreen {

	// PREFS
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	
	// TABLE ELEMENTS
	TextField chatTextField;
	
	TextButton chatButton;

	Window chatWindow;

	Stage stage;

	List<Disposable> disposable = new ArrayList<>();
	
	String cardSuffix = "";
	
	/**
	 * Indexed by card id 1 to 40; slot 0 is never filled.
	 */
	Image[] cardsImages = new Image[41];
	
	List<Integer> playerCards = new ArrayList<>();

	List<Integer> tableCards = new ArrayList<>();
	
	boolean checkTurn = false;
	
	boolean chatShow = false;
	
	List<Integer> selectedTableCards = new ArrayList<>();
	
	private Match match;
	
	boolean isMyTurn = false;
	
	int lastPlayedCardPos = 0;
	
	void showChat(){
		chatShow = true;
		chatButton.setChecked(false);
		chatTextField.setVisible(true);
		MoveToAction chatAction = new MoveToAction();
		chatAction.setPosition(0, 180);
		chatAction.setDuration(.3f);
		chatWindow.addAction(chatAction);
	}
	
	void hideChat(){
		chatShow = false;
		chatButton.setChecked(false);
		chatTextField.setVisible(false);
		MoveToAction chatAction = new MoveToAction();
		// Slides the window off to the left; showing it slides it back to x 0 at the same height.
		chatAction.setPosition(-450, 180);
		chatAction.setDuration(.5f);
		chatWindow.addAction(chatAction);
		Gdx.input.setOnscreenKeyboardVisible(false);
	}
	
	
	void initCards(){
		//CARTE
		cardSuffix = "";
		// An unset or unknown CardType keeps the empty suffix, the default deck.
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
		// Reused images drop their pending moves, scale and transparency and go back to the screen
		// centre, so a deck change starts from a clean layout.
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
					// Centres the card in the ratioW by ratioH space.
					cardsImages[k].setPosition(ratioW/2 - cardsImages[k].getWidth()/2, ratioH/2 - cardsImages[k].getHeight()/2);
				}				
		}
	};
	
	void updatePlayerCardsDisplay(){
		
		// Fewer cards in hand give a larger ratio, so cards grow and shift right; with 10 cards
		// ratio is 2, giving 83x128 cards and a start x of 104.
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
					            // Only the first pointer is accepted, so a second finger cannot
					            // play a card.
					            return (pointer > 0) ? false : true ;//multi touch protection
					        }
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								if (isMyTurn){
									// Recorded before removal because indexOf returns -1 once the
									// card has left the hand.
									lastPlayedCardPos = playerCards.indexOf(coord);
									cardsImages[coord].setWidth(120);
									cardsImages[coord].setHeight(187.5f);
									cardsImages[coord].toFront();
									// coord is an Integer, so this calls remove(Object) and drops
									// the card id; an int here would remove by index instead.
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
	
	void updateTableCardsDisplay(){
		
		// Fewer table cards give bigger cards: with 4 cards n is 6 and each card is 110x155, and
		// the row is centred on ratioW/2.
		int n = 10-tableCards.size();
		final int cardsNum = tableCards.size();
		int p = 0;
		for (final Integer coord: tableCards){
			// Replaces the hand listener, so a card placed on the table can only be selected,
			// never played again.
			cardsImages[coord].clearListeners();
			cardsImages[coord].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
		            return true;
		        }
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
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
							// The "h" file is the highlighted face of the same card; deselecting
							// loads the plain face back.
							Texture cardImageTex = new Texture(Gdx.files.internal("data/GameCards/"+coord+cardSuffix+"h.png"));
							disposable.add(cardImageTex);
							cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
						}
					}
				}
			});
			cardsImages[coord].setWidth(80+n*5);
			cardsImages[coord].setHeight(125+n*5);
			cardsImages[coord].setScale(1);
			MoveToAction movePlayerCardAction = new MoveToAction();
			movePlayerCardAction.setPosition(ratioW/2 - cardsNum*(cardsImages[coord].getWidth()/2) + p*cardsImages[coord].getWidth(), ratioH/2-100);
			movePlayerCardAction.setDuration(.2f);
			cardsImages[coord].addAction(movePlayerCardAction);
			if (cardsImages[coord].getStage()==null)
			stage.addActor(cardsImages[coord]);		
			p++;
		}
		
	}
	
	/**
	 * Selection sort by card rank: id % 10 with 0 read as 10, so ids 10, 20, 30 and 40 rank
	 * highest. Cards of equal rank keep no set order.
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
					// Keeps val at the smallest rank seen so far, so later positions are compared
					// against the new card at position j.
					val = nextVal;
				}
			}
		}
	}

}
