package com.beltenia.iscopone.screens;
import com.beltenia.iscopone.Match;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

/**
 * Game screen for a networked match. It mirrors the state held in Match onto the stage and swaps
 * seats between CPU and real players as they join or leave.
 */
public class MpGame extends iScoponeScreen {

	Stage stage;

	private Match match;

	Texture cpuAvatarTexture;

	Image[] cpuBGAnim = new Image[3];

	Image notifyBoxBg;
	Image notifyBoxBorder1;
	Image notifyBoxBorder2;

	List<Disposable> disposable = new ArrayList<Disposable>();

	boolean isDisplayingANotify = false;

        Image endMatchMenuBG;
        List<Image> onTopImages = new ArrayList<Image>();
        List<Label> onTopLabels = new ArrayList<Label>();

        Label scoreLabel;

	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
	String cardSuffix = "";

        Image playerVirtualNordAvatar;
	Image playerVirtualEstAvatar;
	Image playerVirtualOvestAvatar;
	Label[] otherPlayerName = new Label[3];
	Image[] otherPlayersBG = new Image[3];

	BitmapFont fontCpu, fontInfo, arialMiddleFont, arialLittleFont;

	Image[] cardsImages = new Image[41];
	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);

	List<Integer> playerCards = new ArrayList<Integer>();
	List<Integer> tableCards = new ArrayList<Integer>();

	int numberOfRestores = 0;

        void displayNotify(final String notifyMsg)
        {

          // Border and background actors are shared fields, so each notice reuses the same box.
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
              notifyBoxBorder1.setVisible(!notifyBoxBorder1.isVisible());
              notifyBoxBorder2.setVisible(!notifyBoxBorder2.isVisible());
              notifyBoxBg.toFront();
              notifyMsgLabel.toFront();
            }
          }, 0, 0.5f, 10);

          notifyMsgLabel.setPosition(ratioW/2 - notifyMsgLabel.getWidth()/2, ratioH/2 - notifyMsgLabel.getHeight()/2);
          stage.addActor(notifyMsgLabel);
          // These entries are listed while the notice is on stage and are removed together with
          // the actors.
          onTopImages.add(notifyBoxBg);
          onTopImages.add(notifyBoxBorder1);
          onTopImages.add(notifyBoxBorder2);
          onTopLabels.add(notifyMsgLabel);

          // After 3 seconds the notice is removed and isDisplayingANotify is cleared, so
          // restoreMatch may show a notice again.
          Timer.schedule(new Timer.Task(){
            @Override
            public void run() {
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

        void addGamePlayer()
        {

          // Virtual positions map to seat arrays in reverse: 1 is Est and index 2, 2 is Nord and
          // index 1, 3 is Ovest and index 0. Any other value leaves the screen unchanged.
          final int virtualPlayerPos = (Integer) match.newRealPlayer.get("virtualPosition");
          byte[] avatar = (byte[]) match.newRealPlayer.get("avatar");
          Pixmap pm = new Pixmap(avatar, 0, avatar.length);
          // The pixmap and texture are queued in disposable so they are freed together with the
          // screen.
          disposable.add(pm);
          Texture playerAvatarTexture = new Texture(pm);
          disposable.add(playerAvatarTexture);

          String alias = (String) match.newRealPlayer.get("alias");

          // Each case removes the CPU background animation for that seat, shows the joined
          // player's avatar and alias, and makes the avatar open that player's info.
          switch (virtualPlayerPos) {
            case (1):
              cpuBGAnim[2].remove();

              playerVirtualEstAvatar.setDrawable(new SpriteDrawable(new Sprite(playerAvatarTexture)));
              // Old listeners are cleared first so a seat that is filled again never ends up with
              // two tap handlers.
              playerVirtualEstAvatar.clearListeners();
              playerVirtualEstAvatar.addListener(new InputListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                  // Returning true claims the touch, so the matching touchUp is delivered to this
                  // listener.
                  return true;
                }
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                  viewPlayerInfos(1);
                }
              });

              final String playerEstName = alias;
              Label.LabelStyle estPlayersNameLabelStyle = new Label.LabelStyle();

              // The alias length picks the font: 2 to 8 characters use fontCpu, 9 to 13 use
              // arialMiddleFont, and 14 or more use arialLittleFont.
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
              // This centres the name under the seat background. For example, with the background
              // at x=100 and 100 wide, and the label 60 wide, x = 100 - (30 - 50) = 120.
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
         * Turns a seat back into a CPU seat when its player disconnects. The position mapping is
         * the same as in addGamePlayer.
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
                // The CPU animation is put back on stage only while the end-of-match menu is not
                // shown, so it cannot be drawn over that menu.
                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
                  stage.addActor(cpuBGAnim[2]);
                }

                // The listeners are cleared without adding new ones, so a CPU avatar does not
                // react to taps.
                playerVirtualEstAvatar.setDrawable(new SpriteDrawable(new Sprite(cpuAvatarTexture)));
                playerVirtualEstAvatar.clearListeners();

                otherPlayerName[2].setText("cpu");
                otherPlayerName[2].setStyle(playersNameLabelStyle);
                otherPlayerName[2].setPosition(otherPlayersBG[2].getX() + ((otherPlayersBG[2].getWidth()/2f) - (otherPlayerName[2].getWidth()/2f)), otherPlayersBG[2].getY() - 15f);

                // The avatar is raised above the animation that was just added. Without this, the
                // animation would hide it.
                if (endMatchMenuBG == null || endMatchMenuBG.getStage() == null) {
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

              // Table cards are moved to the front so that a re-added CPU animation never covers
              // them.
              for (int k = 0; k < tableCards.size(); k++){
                cardsImages[tableCards.get(k)].toFront();
              }


        }

        /**
         * Rebuilds the whole board from Match: hand, table, taken cards and scope cards. It can
         * run many times during a match.
         */
        void restoreMatch()
        {

          // The connection-check notice is shown only from the second restore on, and only when no
          // notice is already showing.
          if (!isDisplayingANotify && numberOfRestores > 0) {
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

            // Each card number is used directly as the index into cardsImages and as the image
            // file name. An array of 41 covers numbers up to 40.
            Texture cardsImageTex = new Texture(Gdx.files.internal("data/GameCards/" + coord + cardSuffix + ".png"));
            // Every restore loads new textures, and all of them are kept in disposable until the
            // screen is disposed.
            disposable.add(cardsImageTex);
            cardsImages[coord].setDrawable(new SpriteDrawable(new Sprite(cardsImageTex)));

          }

          //Ordino, così anche la posizione touch cambia
          sortPlayerCards();
          updatePlayerCardsDisplay();

          //Carte Tavola
          {
            // The old table cards are taken off the stage before tableCards is replaced. After the
            // swap, cards no longer on the table would be unreachable from this list and would
            // stay drawn.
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

          // The list is copied so the loop below does not hold Match's own list.
          List<Integer> cartePreseNostre = new ArrayList<Integer>();
          cartePreseNostre.addAll(match.getPreseNostre());
          {
            for (int k = 0; k < cartePreseNostre.size(); k++) {

              // Cards taken by our team go to one pile and lose their listeners, so they can no
              // longer be played.
              cardsImages[cartePreseNostre.get(k)].setPosition(ratioW - 100, 50);
              cardsImages[cartePreseNostre.get(k)].clearListeners();

            }
          }
          //Carte prese Players
          List<Integer> cartePreseAltri = new ArrayList<Integer>();

          cartePreseAltri.addAll(match.getPreseAltri());
          {
            for (int k = 0; k < cartePreseAltri.size(); k++) {

              // Cards taken by the other team are piled near the seat background at index 2.
              cardsImages[cartePreseAltri.get(k)].setPosition(otherPlayersBG[2].getX() + 70, otherPlayersBG[2].getY() - 110);
              cardsImages[cartePreseAltri.get(k)].clearListeners();

            }
          }

          //Carte Scope Nostre
          List<Integer> scopeNostre = new ArrayList<Integer>();
          // Real positions 0 and 2 (Sud and Nord) form one team, and 1 and 3 (Est and Ovest) form
          // the other. The local player's position decides which scope list is "ours".
          if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2) {
            scopeNostre.addAll(match.getScopeEstOvest());
          } else {
            scopeNostre.addAll(match.getScopeSudNord());
          }

          {
            for (int k = 0; k < scopeNostre.size(); k++) {

              // Our scope cards sit 25 pixels left of our taken pile.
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
         * Shows the score with the local player's team first and clears the restore flag.
         */
        void restoreScore()
        {

          // Same team rule as in restoreMatch: an Est or Ovest player sees EstOvest-NordSud.
          if (match.playerfromPosition(0, false).getRealPosition() != 0 && match.playerfromPosition(0, false).getRealPosition() != 2) {
            scoreLabel.setText(match.getPunteggioEstOvest() + "-" + match.getPunteggioNordSud());
          } else {
            scoreLabel.setText(match.getPunteggioNordSud() + "-" + match.getPunteggioEstOvest());
          }

          match.isRestoreScoreNeeded = false;

        }

}
