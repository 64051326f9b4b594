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
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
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

	Label endMatchMenuCurrentPointCheck;

	Label endRoundMenuAltroTeamLabel;

	Label endRoundMenuNostroTeamLabel;

	List<Disposable> disposable = new ArrayList<Disposable>();

	List<Image> onTopImages = new ArrayList<Image>();

	List<Label> onTopLabels = new ArrayList<Label>();

	List<TextButton> onTopButtons = new ArrayList<TextButton>();

	Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

	Image[] cardsImages = new Image[41];

	BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);

	boolean isEndMatchCardsDisplayed = false;

	boolean isEndMatchSettantaDisplayed = false;

	boolean isEndMatchDenariDisplayed = false;

	boolean isEndMatchRiepilogoDisplayed = false;

	int endMatchMenuPag = 0;

	int totalePuntiTeam1 = 0;

	int totalePuntiTeam2 = 0;

	boolean isGameOver = false;

	boolean imWaiting = false;

	int puntiTorneo = 0;

	boolean showInterstitial = false;

	private ActionResolver actionResolver;

	NetworkManager networkManager;

	private Match match;

	Stage stage;

	void showEndRoundMenu () {
		if (endMatchMenuBG == null ||  endMatchMenuBG.getStage() == null) {
			// showing the EndMatchDialgo

			Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEnd.png"));
			disposable.add(endMatchMenuBGTex);
			endMatchMenuBG = new Image(endMatchMenuBGTex);

			endMatchMenuBG.setWidth(ratioW);
			endMatchMenuBG.setHeight(ratioH);
			endMatchMenuBG.setPosition(0,0);

			this.stage.addActor(endMatchMenuBG);
			onTopImages.add(endMatchMenuBG);
			hideChat();

			onTopLabels.clear();
			onTopImages.clear();
			onTopButtons.clear();
			onTopLabels.clear();

			actionResolver.setAmazonBannerOnEndRound(true);
		}


		if (endRoundMenuNostroTeamLabel == null
				|| endRoundMenuNostroTeamLabel.getStage() == null
				|| endRoundMenuAltroTeamLabel == null
				|| endRoundMenuAltroTeamLabel.getStage() == null
				|| (endMatchMenuCurrentPointCheck == null
				|| endMatchMenuCurrentPointCheck.getStage() == null)
				&& endMatchMenuPag < 3
				) {
			initCards();

			Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
			endMatchLabelStyle.font = font;

			// logic to get the team player/Names
			String playerSud = gamePrefs.getString("PlayerNick");
			String playerNord = this.match.playerfromPosition(
					2, false).getAlias();

			String playerEst = this.match.playerfromPosition(
					1, false).getAlias();
			String playerOvest = this.match.playerfromPosition(
					3, false).getAlias();

			if (playerSud.length() > 10) {
				playerSud = playerSud.substring(0, Math.min(playerSud.length(),
						10))
						+ "...";
			}
			if (playerNord.length() > 10) {
				playerNord = playerNord.substring(0, Math.min(
						playerNord.length(), 10))
						+ "...";
			}
			if (playerEst.length() > 10) {
				playerEst = playerEst.substring(0, Math.min(
						playerEst.length(), 10))
						+ "...";
			}
			if (playerOvest.length() > 10) {
				playerOvest = playerOvest.substring(0, Math.min(playerOvest
								.length(), 10))
						+ "...";
			}

			// team scores
			endRoundMenuNostroTeamLabel = new Label(playerSud
					+ "-" + playerNord, endMatchLabelStyle);
			endRoundMenuNostroTeamLabel.setWidth(250);
			endRoundMenuNostroTeamLabel.setPosition(100f, 520f);
			this.stage.addActor(endRoundMenuNostroTeamLabel);
			endRoundMenuAltroTeamLabel = new Label(playerEst
					+ "-" + playerOvest, endMatchLabelStyle);
			endRoundMenuAltroTeamLabel.setWidth(250);
			endRoundMenuAltroTeamLabel.setPosition(720f, 520f);
			this.stage.addActor(endRoundMenuAltroTeamLabel);

			// point check
			endMatchMenuCurrentPointCheck = new Label("Carte:",
					endMatchLabelStyle);
			endMatchMenuCurrentPointCheck.setWidth(100);
			endMatchMenuCurrentPointCheck.setPosition(532f, 430f);
			this.stage.addActor(endMatchMenuCurrentPointCheck);

			// put all the cards at the center
			for (int k = 1; k < 41; k++) {
				cardsImages[k].setPosition(ratioW / 2
						- cardsImages[k].getWidth() / 2, ratioH / 2
						- cardsImages[k].getHeight() / 2);
			}

		}

		if (endMatchMenuPag == 0 && isEndMatchCardsDisplayed == false) {
			isEndMatchCardsDisplayed = true;

			initCards();
			final Iterator<Integer> nostroPreseIter, altroPreseIter;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostroPreseIter = this.match.getPreseSudNord().iterator();
				altroPreseIter = this.match.getPreseEstOvest().iterator();
			}
			else{
				nostroPreseIter = this.match.getPreseEstOvest().iterator();
				altroPreseIter = this.match.getPreseSudNord().iterator();
			}

			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					int p = 0;
					int y = 400;
					int tmr = 0;


					while (nostroPreseIter.hasNext()) {
						tmr++;
						final Integer coord = nostroPreseIter.next();

						cardsImages[coord.intValue()].setWidth(50);
						cardsImages[coord.intValue()].setHeight(75);

						MoveToAction movePlayerCardAction = new MoveToAction();
						movePlayerCardAction.setPosition(20 + p
								* (10 + cardsImages[coord.intValue()].getWidth())
								+ 2, y);
						movePlayerCardAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord.intValue()].addAction(Actions
								.sequence(delay, movePlayerCardAction));

						stage.addActor(cardsImages[coord.intValue()]);
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
					p = 0;
					y = 400;
					tmr = 0;

					while (altroPreseIter.hasNext()) {
						tmr++;
						final Integer coord = altroPreseIter.next();

						cardsImages[coord.intValue()].setWidth(50);
						cardsImages[coord.intValue()].setHeight(75);

						MoveToAction moveCpuCardAction = new MoveToAction();
						moveCpuCardAction.setPosition(660 + p
								* (10 + cardsImages[coord.intValue()].getWidth())
								+ 2, y);
						moveCpuCardAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord.intValue()].addAction(Actions
								.sequence(delay, moveCpuCardAction));

						stage.addActor(cardsImages[coord.intValue()]);
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
				}
			}, 0.7f);

			// the 70:
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					endMatchMenuPag++;

				}
			}, 5);
		} else if (endMatchMenuPag == 1 && isEndMatchSettantaDisplayed == false) {
			isEndMatchSettantaDisplayed = true;
			endMatchMenuCurrentPointCheck.setText("  70:");

			List<Integer> settantaNostroTeamCards, settantaAltroTeamCards;
			Iterator<Integer> settantaNostroTeamIterator, settantaAltroTeamIterator;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				settantaNostroTeamCards = this.match.getSettantaSudNord();
				settantaNostroTeamIterator = this.match.getSettantaSudNord().iterator();
				settantaAltroTeamCards = this.match.getSettantaEstOvest();
				settantaAltroTeamIterator = this.match.getSettantaEstOvest().iterator();
			}
			else{
				settantaNostroTeamCards = this.match.getSettantaEstOvest();
				settantaNostroTeamIterator = this.match.getSettantaEstOvest().iterator();
				settantaAltroTeamCards = this.match.getSettantaSudNord();
				settantaAltroTeamIterator = this.match.getSettantaSudNord().iterator();
			}

			int p = 0;
			int y = 350;

			for (int k = 1; k < 41; k++) {
				if (!settantaNostroTeamCards.contains(k)
						&& !settantaAltroTeamCards.contains(k)) {
					AlphaAction alphaAction = new AlphaAction();
					alphaAction.setAlpha(0);
					alphaAction.setDuration(0.6f);
					cardsImages[k].addAction(alphaAction);
				}
			}

			while (settantaNostroTeamIterator.hasNext()) {
				Integer coord = settantaNostroTeamIterator.next();
				if (coord.intValue() > -1) {

					ScaleToAction scaleSettantaAction = new ScaleToAction();
					scaleSettantaAction.setScale(1, 1);

					cardsImages[coord.intValue()].setWidth(100);
					cardsImages[coord.intValue()].setHeight(125);
					cardsImages[coord.intValue()].addAction(scaleSettantaAction);

					MoveToAction moveSettantaAction = new MoveToAction();
					moveSettantaAction.setPosition(120 + p
									* (10 + cardsImages[coord.intValue()].getWidth())
									+ 2, y);
					moveSettantaAction.setDuration(0.8f);
					cardsImages[coord.intValue()].addAction(moveSettantaAction);

					stage.addActor(cardsImages[coord.intValue()]);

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
				if (coord.intValue() > -1) {
					ScaleToAction scaleSettantaAction = new ScaleToAction();
					scaleSettantaAction.setScale(1, 1);
					cardsImages[coord.intValue()].addAction(scaleSettantaAction);
					// select the card and move it
					cardsImages[coord.intValue()].setWidth(100);
					cardsImages[coord.intValue()].setHeight(125);

					MoveToAction moveSettantaAction = new MoveToAction();
					moveSettantaAction.setPosition(760 + p
									* (10 + cardsImages[coord.intValue()].getWidth())
									+ 2, y);
					moveSettantaAction.setDuration(0.8f);
					cardsImages[coord.intValue()].addAction(moveSettantaAction);

					stage.addActor(cardsImages[coord.intValue()]);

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
			}, 4);
		} else if (endMatchMenuPag == 2 && isEndMatchDenariDisplayed == false) {
			isEndMatchDenariDisplayed = true;
			endMatchMenuCurrentPointCheck.setText("Denari:");

			initCards();

			for (int k = 11; k < 41; k++) {
				cardsImages[k].remove();
			}
			final Iterator<Integer> nostroOroIter, altroOroIter;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostroOroIter = this.match.getOroSudNord().iterator();
				altroOroIter = this.match.getOroEstOvest().iterator();
			}
			else{
				nostroOroIter = this.match.getOroEstOvest().iterator();
				altroOroIter = this.match.getOroSudNord().iterator();
			}
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					int p = 0;
					int y = 400;
					int tmr = 0;

					while (nostroOroIter.hasNext()) {
						tmr++;
						final Integer coord = nostroOroIter.next();

						cardsImages[coord.intValue()].setWidth(50);
						cardsImages[coord.intValue()].setHeight(75);

						MoveToAction moveOroAction = new MoveToAction();
						moveOroAction.setPosition(20 + p
								* (cardsImages[coord.intValue()].getWidth() + 10)
								+ 2, y);
						moveOroAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord.intValue()].addAction(Actions.sequence(delay, moveOroAction));

						stage.addActor(cardsImages[coord.intValue()]);
						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}

					p = 0;
					y = 400;
					tmr = 0;
					while (altroOroIter.hasNext()) {
						tmr++;
						final Integer coord = altroOroIter.next();

						cardsImages[coord.intValue()].setWidth(50);
						cardsImages[coord.intValue()].setHeight(75);

						MoveToAction moveOroAction = new MoveToAction();
						moveOroAction.setPosition(660 + p
								* (cardsImages[coord.intValue()].getWidth() + 10)
								+ 2, y);
						moveOroAction.setDuration(0.4f);
						DelayAction delay = new DelayAction(tmr / 5f * 0.4f);
						cardsImages[coord.intValue()].addAction(Actions.sequence(delay, moveOroAction));

						stage.addActor(cardsImages[coord.intValue()]);

						p++;
						if (p % 8 == 0) {
							y -= 100;
							p = 0;
						}
					}
				}
			}, 0.4f);
			Timer.schedule(new Timer.Task() {

				@Override
				public void run() {
					endMatchMenuPag++;
				}
			}, 4);
		} else if (endMatchMenuPag == 3 && isEndMatchRiepilogoDisplayed == false) {

			actionResolver.setAmazonBannerOnEndRound(false);



			int nostreScope, altroScope, nostroPunteggioCarte, altroPunteggioCarte, nostroPuntggioOro, altroPuntggioOro, nostroPunteggioSettanta, altroPunteggioSettanta, nostroPunteggioSettebello, altroPunteggioSettebello, nostroPunteggioParziale, altroPunteggioParziale, totaleNostroTeam, totaleAltroTeam;

			if(this.match.playerfromPosition(0, false).getRealPosition() == 0 || this.match.playerfromPosition(0, false).getRealPosition() == 2){
				nostreScope = this.match.getScopeSudNord().size();
				altroScope = this.match.getScopeEstOvest().size();
				nostroPunteggioCarte = this.match.getPreseSudNord().size();
				altroPunteggioCarte = this.match.getPreseEstOvest().size();
				nostroPuntggioOro = this.match.getCountCarteOroSN();
				altroPuntggioOro = this.match.getCountCarteOroEO();
				nostroPunteggioSettanta = this.match.getCountSettantaSN();
				altroPunteggioSettanta = this.match.getCountSettantaEO();
				if(this.match.getSettoro() == 0) {
					nostroPunteggioSettebello = 1;
					altroPunteggioSettebello = 0;
				}
				else{
					nostroPunteggioSettebello = 0;
					altroPunteggioSettebello = 1;
				}
				nostroPunteggioParziale = this.match.getPunteggioNordSud();
				altroPunteggioParziale = this.match.getPunteggioEstOvest();
				totaleNostroTeam = this.match.getTotaleSN();
				totaleAltroTeam = this.match.getTotaleEO();
			}
			else{
				nostreScope = this.match.getScopeEstOvest().size();
				altroScope = this.match.getScopeSudNord().size();
				nostroPunteggioCarte = this.match.getPreseEstOvest().size();
				altroPunteggioCarte = this.match.getPreseSudNord().size();
				nostroPuntggioOro = this.match.getCountCarteOroEO();
				altroPuntggioOro = this.match.getCountCarteOroSN();
				nostroPunteggioSettanta = this.match.getCountSettantaEO();
				altroPunteggioSettanta = this.match.getCountSettantaSN();
				if(this.match.getSettoro() == 1) {
					nostroPunteggioSettebello = 1;
					altroPunteggioSettebello = 0;
				}
				else{
					nostroPunteggioSettebello = 0;
					altroPunteggioSettebello = 1;
				}
				nostroPunteggioParziale = this.match.getPunteggioEstOvest();
				altroPunteggioParziale = this.match.getPunteggioNordSud();
				totaleNostroTeam = this.match.getTotaleEO();
				totaleAltroTeam = this.match.getTotaleSN();
			}

			// final scores of the Sud-Nord and Est-Ovest teams
			totalePuntiTeam1 = this.match.getTotaleSN();
			totalePuntiTeam2 = this.match.getTotaleEO();

			isEndMatchRiepilogoDisplayed = true;

			for (int k = 1; k < 41; k++) {
				if(cardsImages[k] != null || cardsImages[k].getStage() != null) {
					cardsImages[k].remove();
				}
			}

			Label.LabelStyle endMatchLabelStyle = new Label.LabelStyle();
			endMatchLabelStyle.font = font;

			//showing the final EndMatchDialog window
			Texture endMatchMenuBGTex = new Texture(Gdx.files.internal("data/sfondoEndGameITA.jpg"));
			disposable.add(endMatchMenuBGTex);
			endMatchMenuBG.setDrawable(new SpriteDrawable(new Sprite(endMatchMenuBGTex)));


			endMatchMenuCurrentPointCheck.remove();

			endRoundMenuNostroTeamLabel.setPosition(370f, 460f);
			endRoundMenuNostroTeamLabel.toFront();
			endRoundMenuAltroTeamLabel.setPosition(780f, 460f);
			endRoundMenuAltroTeamLabel.toFront();

			Label nostroTeamScopeLabel = new Label("" + nostreScope,
					endMatchLabelStyle);
			nostroTeamScopeLabel.setPosition(450f, 380f);
			this.stage.addActor(nostroTeamScopeLabel);
			Label nostroTeamCarteLabel = new Label(""
					+ nostroPunteggioCarte, endMatchLabelStyle);
			nostroTeamCarteLabel.setPosition(450f, 330f);
			this.stage.addActor(nostroTeamCarteLabel);
			Label nostroTeamDenariLabel = new Label(""
					+ nostroPuntggioOro, endMatchLabelStyle);
			nostroTeamDenariLabel.setPosition(450f, 280f);
			this.stage.addActor(nostroTeamDenariLabel);
			Label nostroTeamSettantaLabel = new Label(""
					+ nostroPunteggioSettanta,
					endMatchLabelStyle);
			nostroTeamSettantaLabel.setPosition(450f, 230f);
			this.stage.addActor(nostroTeamSettantaLabel);
			Label nostroTeamSettebelloLabel = new Label(""
					+ nostroPunteggioSettebello,
					endMatchLabelStyle);
			nostroTeamSettebelloLabel.setPosition(450f, 190f);
			this.stage.addActor(nostroTeamSettebelloLabel);
			Label nostroTeamParzialeLabel = new Label(""
					+ nostroPunteggioParziale,
					endMatchLabelStyle);
			nostroTeamParzialeLabel.setPosition(450f, 150f);
			this.stage.addActor(nostroTeamParzialeLabel);
			Label nostroTeamTotaleLabel = new Label(""
					+ totaleNostroTeam, endMatchLabelStyle);
			nostroTeamTotaleLabel.setPosition(450f, 110f);
			this.stage.addActor(nostroTeamTotaleLabel);

			Label altroTeamScopeLabel = new Label(""
					+ altroScope, endMatchLabelStyle);
			altroTeamScopeLabel.setPosition(850f, 380f);
			this.stage.addActor(altroTeamScopeLabel);
			Label altroTeamCarteLabel = new Label(""
					+ altroPunteggioCarte, endMatchLabelStyle);
			altroTeamCarteLabel.setPosition(850f, 330f);
			this.stage.addActor(altroTeamCarteLabel);
			Label altroTeamDenariLabel = new Label(""
					+ altroPuntggioOro, endMatchLabelStyle);
			altroTeamDenariLabel.setPosition(850f, 280f);
			this.stage.addActor(altroTeamDenariLabel);
			Label altroTeamSettantaLabel = new Label(""
					+ altroPunteggioSettanta, endMatchLabelStyle);
			altroTeamSettantaLabel.setPosition(850f, 230f);
			this.stage.addActor(altroTeamSettantaLabel);
			Label altroTeamSettebelloLabel = new Label(""
					+ altroPunteggioSettebello, endMatchLabelStyle);
			altroTeamSettebelloLabel.setPosition(850f, 190f);
			this.stage.addActor(altroTeamSettebelloLabel);
			Label altroTeamParzialeLabel = new Label(""
					+ altroPunteggioParziale, endMatchLabelStyle);
			altroTeamParzialeLabel.setPosition(850f, 150f);
			this.stage.addActor(altroTeamParzialeLabel);
			Label altroTeamTotaleLabel = new Label(""
					+ totaleAltroTeam, endMatchLabelStyle);
			altroTeamTotaleLabel.setPosition(850f, 110f);
			this.stage.addActor(altroTeamTotaleLabel);

			if (this.match.getMode() == 11
					&& totalePuntiTeam1 != totalePuntiTeam2
					&& (totalePuntiTeam1 >= 11 || totalePuntiTeam2 >= 11) || this.match.getMode() == 21
					&& totalePuntiTeam1 != totalePuntiTeam2
					&& (totalePuntiTeam1 >= 21 || totalePuntiTeam2 >= 21)
					) {

				// find out who won
				isGameOver = true;
				int myTeam = this.match.playerfromPosition(0, false).getRealPosition();
				if(myTeam == 0 || myTeam ==2)
					myTeam = 0;
				else
					myTeam = 1;



				if (myTeam == 0 && totalePuntiTeam1 > totalePuntiTeam2 || myTeam == 1 && totalePuntiTeam2 > totalePuntiTeam1)
				{

					int chips = gamePrefs.getInteger("Chips");
					chips = chips + 200;
					int partiteGiocate = gamePrefs.getInteger("PartiteGiocateOnline");
					gamePrefs.putInteger("Chips",chips);
					gamePrefs.putInteger("PartiteGiocateOnline",partiteGiocate+1);
					gamePrefs.flush();


					String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
					gamePrefs.putString("LastMD5", md5String);
					gamePrefs.flush();


						//update player if win Multiplayer Match
						int ggv_m = gamePrefs.getInteger("partite_giocate_vinte");
						int g_m = gamePrefs.getInteger("totale_partite_giocate");
						int tg_m = gamePrefs.getInteger("tornei_giocati");
						int tv_m = gamePrefs.getInteger("tornei_vinti");
						int pt_m = gamePrefs.getInteger("punti_tornei");

						g_m = g_m+1;
						ggv_m = ggv_m + 1;


						//save locally
						gamePrefs.putInteger("partite_giocate_vinte",ggv_m);
						gamePrefs.putInteger("totale_partite_giocate",g_m);
						gamePrefs.flush();

						//save to server
						//sync with ISCOPONE SERVER
						ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),
								gamePrefs.getString("PlayerPass"),
								Integer.toString(ggv_m),
								Integer.toString(g_m),
								Integer.toString(tg_m),
								Integer.toString(tv_m),
								Integer.toString(pt_m));


						if(gamePrefs.getBoolean("isIscrittoTorneo",false)==true){
							String puntiTorneoAttualeMD5 = MD5Maker.makeMD5(Integer.toString(puntiTorneo)+gamePrefs.getString("PlayerNick"));
							gamePrefs.putInteger("puntiTorneoAttule", puntiTorneo);
							gamePrefs.putString("puntiTorneoAttuleMD5", puntiTorneoAttualeMD5);
							gamePrefs.flush();

							int idTournamentAttuale =0;
							if(ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).size() > 12 ){
								idTournamentAttuale = Integer.parseInt(ServerSync.sendCheckTournamentToServer(actionResolver.getDeviceID()).get(12));
							}


							ServerSync.sendSetVittorieTournamentToServer(actionResolver.getDeviceID(), Integer.toString(idTournamentAttuale), puntiTorneo,
									this.match.playerfromPosition(0, false).getAlias(),
									this.match.playerfromPosition(2, false).getAlias(),
									this.match.playerfromPosition(1, false).getAlias(),
									this.match.playerfromPosition(3, false).getAlias(),
									totalePuntiTeam1, totalePuntiTeam2);

						}


					if(gamePrefs.getBoolean("isIscrittoTorneo",false) == true){
						if(this.match.getMode() == 11){
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
						}
						else{
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;
						}
					}

				} else {

					//update player if lost Multiplayer Match
					int ggv_m = gamePrefs.getInteger("partite_giocate_vinte");
					int g_m = gamePrefs.getInteger("totale_partite_giocate");
					int tg_m = gamePrefs.getInteger("tornei_giocati");
					int tv_m = gamePrefs.getInteger("tornei_vinti");
					int pt_m = gamePrefs.getInteger("punti_tornei");

					g_m = g_m+1;

					//save locally

					gamePrefs.putInteger("totale_partite_giocate",g_m);
					gamePrefs.flush();

					//save to server
					//sync with ISCOPONE SERVER
					ServerSync.syncPlayerToMultiplayer(gamePrefs.getString("PlayerNick"),
							gamePrefs.getString("PlayerPass"),
							Integer.toString(ggv_m),
							Integer.toString(g_m),
							Integer.toString(tg_m),
							Integer.toString(tv_m),
							Integer.toString(pt_m));

					if(gamePrefs.getBoolean("isIscrittoTorneo",false) == true){
						if(this.match.getMode() == 11){
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 2;
						}
						else{
							puntiTorneo = gamePrefs.getInteger("puntiTorneoAttule") + 4;
						}
					}

				}




				totalePuntiTeam1 = 0;
				totalePuntiTeam2 = 0;

				TextButton.TextButtonStyle endMatchMenuExitBtnStyle = new TextButton.TextButtonStyle();
				endMatchMenuExitBtnStyle.up = endMatchMenuButtonsSkin
						.getDrawable("endEsci");
				endMatchMenuExitBtnStyle.down = endMatchMenuButtonsSkin
						.getDrawable("endEsciDown");
				endMatchMenuExitBtnStyle.font = font;
				final TextButton endMatchMenuExitBtn = new TextButton("",
						endMatchMenuExitBtnStyle);

				TextButton.TextButtonStyle endMatchMenuRigiocaBtnStyle = new TextButton.TextButtonStyle();
				endMatchMenuRigiocaBtnStyle.up = endMatchMenuButtonsSkin
						.getDrawable("endRigioca");
				endMatchMenuRigiocaBtnStyle.down = endMatchMenuButtonsSkin
						.getDrawable("endRigiocaDown");
				endMatchMenuRigiocaBtnStyle.font = font;
				final TextButton endMatchMenuRigiocaBtn = new TextButton("",
						endMatchMenuRigiocaBtnStyle);

				endMatchMenuExitBtn.setWidth(141);
				endMatchMenuExitBtn.setHeight(73);
				endMatchMenuExitBtn.setPosition(903f + 11, 518f);
				endMatchMenuExitBtn.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x,
											 float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
										int pointer, int button) {
						showInterstitial = true;
						endMatchMenuExitBtn.remove();
						endMatchMenuRigiocaBtn.remove();
						imWaiting = true;
						networkManager.leaveMatch();
					}
				});

				endMatchMenuRigiocaBtn.setWidth(141);
				endMatchMenuRigiocaBtn.setHeight(73);
				endMatchMenuRigiocaBtn.setPosition(100f + 10, 513f);
				endMatchMenuRigiocaBtn.addListener(new InputListener() {

					@Override
					public boolean touchDown(InputEvent event, float x,
											 float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y,
										int pointer, int button) {
						showInterstitial = true;
						int chips = gamePrefs.getInteger("Chips");
						if(chips-100 >=0) {
						    chips = chips-100;
                            gamePrefs.putInteger("Chips",chips);
                            int partiteGiocate = gamePrefs.getInteger("PartiteGiocateOnline");
                            gamePrefs.putInteger("PartiteGiocateOnline",partiteGiocate+1);
                            gamePrefs.flush();

                            String md5String = MD5Maker.makeMD5(gamePrefs.getInteger("Chips")+actionResolver.getDeviceID());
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

				this.stage.addActor(endMatchMenuRigiocaBtn);
				onTopButtons.add(endMatchMenuRigiocaBtn);
				this.stage.addActor(endMatchMenuExitBtn);
				onTopButtons.add(endMatchMenuExitBtn);
			}
		}
	}
}
