package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.ServerSync;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MpGame extends iScoponeScreen {
    Image endMatchMenuBG;
    Skin endMatchMenuButtonsSkin;
    Label endMatchMenuCurrentPointCheck, endRoundMenuNostroTeamLabel,  endRoundMenuAltroTeamLabel;

    //LOCAL RESOURCES TO BE DISPOSED
    List<Disposable> disposable = new ArrayList<Disposable>();
    //on TOP elements
    List<Image> onTopImages = new ArrayList<Image>();
    List<Label> onTopLabels = new ArrayList<Label>();
    List<TextButton> onTopButtons = new ArrayList<TextButton>();

    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");
    Image cardsImages[] = new Image[41];

    BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);

    boolean isEndMatchCardsDisplayed = false, isEndMatchSettantaDisplayed = false, isEndMatchDenariDisplayed = false, isEndMatchRiepilogoDisplayed = false;
    int endMatchMenuPag = 0, totalePuntiTeam1 = 0, totalePuntiTeam2 = 0;
    boolean isGameOver = false;
    boolean imWaiting = false;

    int puntiTorneo=0;
    boolean showInterstitial = false;

    private ActionResolver actionResolver;
    NetworkManager networkManager;
    private Match match;
    Stage stage;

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

            int p = 0, y = 400 ;
            while (nostroTeamPreseIterator.hasNext()) {
                Integer coord = nostroTeamPreseIterator.next();
                cardsImages[coord].setWidth(50);
                cardsImages[coord].setHeight(75);
                cardsImages[coord].setPosition(20 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                stage.addActor(cardsImages[coord]);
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
                stage.addActor(cardsImages[coord]);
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
                    ScaleToAction srAction = new ScaleToAction();
                    srAction.setScale(1, 1);

                    cardsImages[coord].setWidth(100);
                    cardsImages[coord].setHeight(125);
                    cardsImages[coord].addAction(srAction);

                    MoveToAction moveAction = new MoveToAction();
                    moveAction.setPosition(120 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                    moveAction.setDuration(.8f);
                    cardsImages[coord].addAction(moveAction);

                    stage.addActor(cardsImages[coord]);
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
                    ScaleToAction srAction = new ScaleToAction();
                    srAction.setScale(1, 1);

                    cardsImages[coord].addAction(srAction);
                    cardsImages[coord].setWidth(100);
                    cardsImages[coord].setHeight(125);

                    MoveToAction moveAction = new MoveToAction();
                    moveAction.setPosition(760 + p * (10 + cardsImages[coord].getWidth()) + 2, y);
                    moveAction.setDuration(.8f);
                    cardsImages[coord].addAction(moveAction);

                    stage.addActor(cardsImages[coord]);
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
                stage.addActor(cardsImages[coord]);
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
                stage.addActor(cardsImages[coord]);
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
                isGameOver = true;

                int myTeam = match.playerfromPosition(0, false).getRealPosition();
                if ((myTeam == 0) || (myTeam == 2))
                    myTeam = 0;
                else
                    myTeam = 1;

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
                        String puntiTorneoAttualeMD5 = MD5Maker.makeMD5(Integer.toString(puntiTorneo) + gamePrefs.getString("PlayerNick"));
                        gamePrefs.putInteger("puntiTorneoAttule", puntiTorneo);
                        gamePrefs.putString("puntiTorneoAttuleMD5", puntiTorneoAttualeMD5);
                        gamePrefs.flush();

                        int idTorneoAttuale = 0;
                        if (ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).size() > 12) {
                            idTorneoAttuale = Integer.parseInt((String) ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).get(12));
                        }
                        ServerSync.sendSetVittorieTournamentToServer(actionResolver.getDeviceID(), Integer.toString(idTorneoAttuale), puntiTorneo,  match.playerfromPosition(0, false).getAlias(),  match.playerfromPosition(2, false).getAlias(),  match.playerfromPosition(1, false).getAlias(),  match.playerfromPosition(3, false).getAlias(), totalePuntiTeam1, totalePuntiTeam2);
                    }

                    if (gamePrefs.getBoolean("isIscrittoTorneo", false)) {
                        //PUNTI TORNEO IN BASE ALLA MODALITA'
                        if (match.getMode() == 11)
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
                        else
                            puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;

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

}
