package com.beltenia.iscopone.screens;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MpGame extends iScoponeScreen {
	
	Label moveTimerLabel;
	List<Disposable> disposable = new ArrayList<>();
	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	String cardSuffix = "";
	
	Image[] otherPlayersBG = new Image[3];
	
	Image[] cardsImages = new Image[40+1];
	
	Music ioButtoIlCavalloSFX = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/iobuttoilcavallo.mp3"));
	Music cardMove = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/cardmove.mp3"));
	Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
	
	List<Integer> playerCards = new ArrayList<>();
	List<Integer> tableCards = new ArrayList<>();
	
	boolean checkTurn = false;
	int ultimaPresa = 0;
	int moveTimer = 31;
	
	List<Integer> possibleMoves = new ArrayList<>();
	List<Integer> selectedTableCards = new ArrayList<>();
	
	int localTurn = 0;
	boolean isMyTurn = false;
	
	boolean checkIsOk = false;
	boolean moveSuccessfullySent = false;
	
	Texture backCardTex = new Texture(Gdx.files.internal("data/GameCards/back.png"));
	
	int lastPlayedCardPos = 0;
	
	private ActionResolver actionResolver;
	NetworkManager networkManager;
	private Match match;
	Stage stage;

	/**
	 * Plays the card sound, refreshes the table and, when the last move took cards, animates the
	 * thrown and the captured cards flying to the capturing seat.
	 */
	void updateTurn() {
		if (cardMove.isPlaying()) {
			cardMove.stop();
		}
		
		cardMove.setVolume(gamePrefs.getFloat("SfxVol"));
		cardMove.play();
		
		tableCards = match.getCarteATerra();
		updateTableCardsDisplay();
		
		// A size above 1 means a capture: the captured cards followed by the thrown card. A size
		// of 1 is a plain throw.
		if (match.ultimaGiocata.size() > 1) {
			boolean isScopa = false;
			
			List<Integer> cartePrese = new ArrayList<>();
			for (int i = 0; i < match.ultimaGiocata.size(); i++) {
				cartePrese.add(match.ultimaGiocata.get(i));
			}
			// the last entry of the move is the card that was played
			int cartaGiocata = cartePrese.get(cartePrese.size() - 1);
			// remove(Integer) deletes by value, not by index; it works only because card ids in
			// one move are distinct.
			cartePrese.remove(cartePrese.get(cartePrese.size() - 1));
			
			// a card with value 9 is a horse (cavallo)
			if (cartaGiocata % 10 == 9) {
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
			
			// Card id 7 is checked as well as a captured id 7, so the cue plays whether the 7 was
			// thrown or taken.
			if (cartaGiocata == 7 || cartePrese.contains(7)) {
				settebello.setVolume(gamePrefs.getFloat("SfxVol"));
				settebello.play();
			}
			
			// An empty table after a capture is a scopa; its card ends 25 px offset so it sits
			// apart from the captured pile.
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
			// The thrown card takes the size of the first captured card so both piles animate at
			// the same size.
			cardsImages[cartaGiocata].setWidth(cardsImages[cartePrese.get(0)].getWidth());
			cardsImages[cartaGiocata].setHeight(cardsImages[cartePrese.get(0)].getHeight());
			
			// Seat positions 3, 2 and 1 map onto otherPlayersBG 0, 1 and 2; any other turn is the
			// local player, bottom right.
			if (localTurn == match.playerfromPosition(3, false).getRealPosition()) {	
				if (isScopa) {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[0].getX()-25, otherPlayersBG[0].getY()-150);
				} else {
					launchedCardmoveFinalAction.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY()-150);
				}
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
			cardsImages[cartaGiocata].clearListeners();
			if (isScopa) {
				// A scopa card is never flipped to its back, so it stays face up on the pile.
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
			// The final move starts after 1.5 s, running beside the flip sequence, then resets the
			// size to 104 by 162.5.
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
				// delayAction is placed twice in one sequence; one Action instance is reused, so
				// its second run may not wait again.
				cardsImages[selectedCoord].addAction(Actions.sequence(delayAction, scaleCardAction, changeCardTex, delayAction, rescaleCardAction));
				cardsImages[selectedCoord].addAction(Actions.sequence(returnDelayAction, moveCardAction, new Action() {
					@Override
					public boolean act(float delta) {
						cardsImages[selectedCoord].setWidth(104);
						cardsImages[selectedCoord].setHeight(162.5f);
						return true;
					}
				}));
				// Listeners are cleared so captured cards can no longer be tapped.
				cardsImages[selectedCoord].clearListeners();
			}
		} else if (match.ultimaGiocata.size() == 1) {
			if (match.ultimaGiocata.get(0) % 10 == 9) {
				ioButtoIlCavalloSFX.setVolume(gamePrefs.getFloat("SfxVol"));
				ioButtoIlCavalloSFX.play();
			}
		}
	}
	
	void checkTurn() {
		
		moveSuccessfullySent = false;
		
		match.nostraGiocata.clear();
		
		calculateForcedMoves();
		int isForced = checkForced();
		
		// checkForced returning 0 means the move was already built during the forced-move check,
		// so it is sent straight away.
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
			
			// A pending choice is sent with scopa forced to false.
			if (isPossible == 2) {
				if (checkIsOk) {
					checkTurn = false;
					networkManager.sendMyMove(match.nostraGiocata, false, match.playerfromPosition(0, false).getRealPosition());
					match.addGiocateDaSud(match.nostraGiocata);
					moveSuccessfullySent = true;
				}
			} else if (isPossible == 0) {
				checkTurn = false;
				// With no capture the thrown card alone makes up the move.
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				networkManager.sendMyMove(match.nostraGiocata, false, match.playerfromPosition(0, false).getRealPosition());
				match.addGiocateDaSud(match.nostraGiocata);
				moveSuccessfullySent = true;
			}
		}
		
		// The hand and the selection are redrawn whether or not a move was sent, so a refused move
		// still shows the returned card.
		updatePlayerCardsDisplay();
		clearSelectedTableCards();
	}
	
	// Returns 1 for a valid capture, 0 for no capture, 2 for a pending choice
	// among several captures and -1 for an invalid move.
	int checkPossible() {
		int counter = 0;
		
		// The thrown card is always the last table entry; a value of 0 (ids ending in 0) stands
		// for 10, so 10, 20, 30 and 40 all count as 10.
		int lastCard = tableCards.get(tableCards.size() - 1) % 10;
		if (lastCard == 0) {
			lastCard = 10;
		}
		
		int j;
		
		if (selectedTableCards.size() > 1) {
			int sum = 0;
			
			for (j = 0; j < selectedTableCards.size(); j++) {
				// The sum uses raw id % 10 without the 0-to-10 mapping, so a selected card whose
				// id ends in 0 adds 0 here.
				sum += selectedTableCards.get(j) % 10;
			}
			
			if (sum == lastCard) {
				ultimaPresa = localTurn;
				
				int tabCardSum = getTableCardsSum();
				
				for (j = 0; j < selectedTableCards.size(); j++) {
					match.nostraGiocata.add(selectedTableCards.get(j));
					// remove(Integer) deletes by value; an int index would drop the wrong card.
					tableCards.remove(selectedTableCards.get(j));
				}
				
				// The table sum is taken before removal and still includes the thrown card, so a
				// scopa needs the selected cards plus the thrown card to total the thrown card's
				// value.
				if (tabCardSum == lastCard) {
					match.isNostraScopa = true;
				} else {
					match.isNostraScopa = false;
				}
				
				// After the captured cards are removed the thrown card is still last, so it closes
				// the move list, matching the order updateTurn expects.
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				tableCards.remove(tableCards.size() - 1);
				
				return 1;
			} else {
				
				// An invalid sum puts the thrown card back into the hand at the slot it came from
				// and takes its image off the stage.
				playerCards.add(lastPlayedCardPos, tableCards.get(tableCards.size() - 1));
				cardsImages[tableCards.get(tableCards.size() - 1)].remove();
				tableCards.remove(tableCards.size() - 1);
				actionResolver.showToast("Mossa non valida");
				
				sortPlayerCards();
				
				checkTurn = false;
				
				return -1;
			}
			
		} else {
			for (j = 0; j < possibleMoves.size(); j++) {
				int currPossibleMove = possibleMoves.get(j);
				
				// Exactly one possible move equal to the thrown value means an automatic capture;
				// more than one needs the player to choose.
				if (currPossibleMove == lastCard) 
					counter++;
				
			}
			
			if (counter == 1) {
				ultimaPresa = localTurn;
				
				int k, h;
				int sommaPrese = 0;
				
				int sommaTavolo = getTableCardsSum();
				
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
							// Removing at h shifts later cards left, so the card that moves into
							// slot h is skipped in this pass.
							tableCards.remove(h);
							// sommaPrese uses the 0-to-10 mapping, unlike the multi-select branch,
							// so a scopa here compares mapped values.
							sommaPrese += currentCardToCheck;
						}
					}
				}
					
				if (sommaTavolo == sommaPrese) {
					match.isNostraScopa = true;
				} else {
					match.isNostraScopa = false;
				}
				
				match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
				tableCards.remove(tableCards.size() - 1);	
				
				return 1;
			} else if (counter > 1) {
				// On a local turn an ambiguous capture is refused and the card returned; otherwise
				// 2 lets checkTurn send it only when checkIsOk is set.
				if (isMyTurn) {
					playerCards.add(tableCards.get(tableCards.size() - 1));
					cardsImages[tableCards.get(tableCards.size() - 1)].remove();
					tableCards.remove(tableCards.size() - 1);
					
					sortPlayerCards();
					
					checkTurn = false;
					
					actionResolver.showToast("Presa multipla a scelta, devi selezionare le carte che intendi prendere prima di lanciare!");
					return -1;
				} else {
					return 2;
				}
				
			}
		}
	
		return 0;
	}
	
	/**
	 * Restores the face texture of each selected table card still on the table, then empties the
	 * selection; each new texture goes into disposable for later release.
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
	 * Values under 10 have one digit, so the label shifts right by 4 instead of left by 5 to stay
	 * centred; a negative timer is shown as 0.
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
	 * Picks a random hand card, tries it as a move, and puts it back and retries if checkTurn did
	 * not send it. nextInt(size) covers every index from 0 to size-1, so a one-card hand always
	 * picks index 0.
	 */
	void doRandomMove() {
		Random rnd = new Random();
		
		int rndCard;
		
		if (playerCards.size() - 1 > 0) {
			rndCard = rnd.nextInt((playerCards.size() - 1) - 0 + 1) + 0;
		} else {
			rndCard = 0;
		}
		
		int coord = playerCards.get(rndCard);
		
		playerCards.remove(rndCard);
		tableCards.add(coord);
		
		checkTurn();
		
		// If no card in the hand can ever be sent, this retries without end.
		if (!moveSuccessfullySent) {
			playerCards.add(coord);
			tableCards.remove(tableCards.size() - 1);
			
			doRandomMove();
		}
	}
	
	/**
	 * Moves every card left on the table to the player who made the last capture, using the same
	 * seat offsets as updateTurn.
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
			
			int cardCoord = selectedCoord;
			
			Action changeCardTex = new Action(){
				@Override
				public boolean act(float delta) {
					cardsImages[cardCoord].setDrawable(new SpriteDrawable(new Sprite(backCardTex)));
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
	

}
