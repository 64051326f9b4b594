package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.AI;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Multiplayer game screen.
 */
public class MpGame extends iScoponeScreen {

    /*
     * OGGETTI
     * ******************************************************************************************************************************
     */
    TextButton chatButton;
    Table chatLayoutTable;
    Window chatWindow;
    List<Image> onTopImages = new ArrayList<Image>();
    List<Label> onTopLabels = new ArrayList<Label>();
    List<TextButton> onTopButtons = new ArrayList<TextButton>();
    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
    boolean isInGameMenu = false;
    Music trillo = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/trillo.mp3"));

    /*
     * ******************************************************************************************************************************
     */
    /*
     * VARIABILI
     * ******************************************************************************************************************************
     */
    boolean checkTurn = false;
    boolean isMatchEnded = false;
    boolean chatShow = false;
    float alphaHighlight = 0;
    int moveTimer = 31;
    float renderTimer = 0;
    int localTurn = 0;
    boolean isMyTurn = false;
    boolean isGameOver = false;
    boolean isDisplayingANotify = false;
    AI ai = new AI();
    boolean mossaCpuEseguita = false;
    boolean imWaiting = false;
    int forceQuitTimer = 0;
    int androidVersion = 0;

    private ActionResolver actionResolver;
    NetworkManager networkManager;
    private Match match;
    BitmapFont chatFont;
    Stage stage;

    /*
     * ******************************************************************************************************************************
     */

    @Override
    public void render(float delta) {

        // Ads are disabled on every frame where renderTimer is above 0.8 seconds and the match has
        // not ended.
        if (!isMatchEnded) {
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
            for (int k = 0; k < match.chatMessagesTempList.size(); k++) {
                addChatMessageToChatWindow(match.chatMessagesTempList.get(k));
                match.chatMessagesTempList.remove(k);
                chatButton.setChecked(true);
            }
        }

        // While new chat messages are unread, the chat button's alpha follows alphaHighlight so it
        // stands out.
        if (chatButton.isChecked()) {
            chatButton.setColor(1, 1, 1, alphaHighlight);
        }

        // Notifications are shown one at a time. The next one is taken from the head of the queue
        // only once isDisplayingANotify is cleared.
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
            // Only one disconnected player is handled per frame, taken from the end of the list.
            // The rest are handled on the following frames.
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
        // Runs about once per second of accumulated frame time. renderTimer is reset only when
        // this block runs, so after game over it keeps growing.
        if (renderTimer > 1f && !isGameOver) {
            updateMoveTimer();
            renderTimer = 0;
            if (isMyTurn) {
                updateMoveTimer();

                // When our move time runs out, a move is played for us so the match keeps going,
                // and the notice is queued in the player's language.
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
                // When it is not our turn, -1 marks an opponent that has not moved in time. Only
                // the notice is shown, and the timer is set to 0 so it is shown once.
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
            checkTurn();
        }

        if (localTurn != match.getCurrentTurn()) {
            // A new turn allows the next CPU move to be scheduled.
            mossaCpuEseguita = false;
            updateTurn();
            localTurn = match.getCurrentTurn();
        }

        // The player at position 0, looked up without the virtual flag, is the local player. It is
        // our turn only when the current turn equals that player's real position.
        if (localTurn == match.playerfromPosition(0, false).getRealPosition()) {
            isMyTurn = true;
        } else {
            isMyTurn = false;
        }

        // Leaving the match on the network side returns to the multiplayer menu from any point in
        // the match.
        if (NetworkPlayer.matchState == NetworkPlayer.MatchState.MatchStateNotInMatch) {
            game.setScreen(new MpMenu(game, actionResolver, networkManager));
        }

        // The login is sent once per request, and the flag is cleared right after sending.
        if (networkManager.sendLoginNeeded) {
            networkManager.sendPlayerLogin(actionResolver.getDeviceID(), gamePrefs.getString("PlayerNick"), actionResolver.getDeviceID(), (byte) 0, 512, 1, 500, gamePrefs.getInteger("partite_giocate_vinte"), 1, 1, 1, 261);
            networkManager.sendLoginNeeded = false;
        }

        // The flag is cleared before the board is rebuilt, so the reset runs only once per
        // request.
        if (match.resetBoard) {
            match.resetBoard = false;
            clean();
            resetMpGame();
        }

        // Shows the final turn after 2 seconds, then marks the match ended after 5 seconds, so the
        // end menu appears only after the last cards have been seen.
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

            // An androidVersion of 15 or lower gets the lite end-of-round menu. Any higher value
            // gets the full menu.
            if (androidVersion <= 15) {
                showEndRoundMenuLite();
            } else {
                showEndRoundMenu();
            }

        }

        stage.act(delta);
        stage.draw();

        if (isInGameMenu) {
            inGameMenu();
        }

        if (chatShow) {
            // The open chat window is kept above everything else the stage draws.
            chatWindow.toFront();
        }

        // check if I'm hosting and related to CPU player, in this case i send the move to the server
        if (match.playerfromPosition(0, false).isHostCPU()) {
            // mossaCpuEseguita makes sure only one CPU move is scheduled per turn. It is set here
            // and cleared when the turn number changes, so without it every frame of the 3 second
            // delay would queue another move.
            if (!mossaCpuEseguita) {
                if (match.playerfromPosition(localTurn, true) != null) {
                    if (match.playerfromPosition(localTurn, true).getIsCpuControl()) {
                        mossaCpuEseguita = true;

                        // now I simulate a delay in the selection of the card
                        Timer.schedule(new Timer.Task() {

                            @Override
                            public void run() {

                                // The seat is read again from match.turno when the task runs,
                                // three seconds later, not from the localTurn seen when it was
                                // scheduled.
                                Player tempPlayer = match.playerfromPosition(match.turno, true);
                                List<Integer> coord = new ArrayList<>();

                                // All three virtual-position branches make the same call for each
                                // real position. Real position 0 is "sud", 1 "est", 2 "nord" and 3
                                // "ovest". Est and ovest pass getPreseNostre before getPreseAltri,
                                // while nord and sud pass them the other way round. The three
                                // getGiocateDa arguments are the other seats in a different order
                                // for each seat.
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

                                // The move is sent for the seat's real position, so the server
                                // applies it to that CPU seat and not to the local player.
                                networkManager.sendMyMove(coord, false, match.playerfromPosition(match.turno, true).getRealPosition());
                            }
                        }, 3);

                    }
                } else {
                    // the player can be null after a disconnect: reload the match data from the server
                    networkManager.restoreMatchDataFromServer();
                    // Syncing localTurn here keeps the turn-change block from firing again on the
                    // next frame while the match data is reloaded.
                    localTurn = match.getCurrentTurn();
                }
            }
        }

        // Overlay images, labels and buttons are brought to the front after drawing, so they stay
        // above actors added during this frame when the next frame is drawn.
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

        // While waiting, the screen returns to the multiplayer menu once forceQuitTimer reaches
        // 60.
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

        // The sound is stopped before play so each new message restarts the alert from the
        // beginning.
        if (trillo.isPlaying()) {
            trillo.stop();
        }
        trillo.play();

    }

}
