package com.beltenia.iscopone.screens;

import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.Player;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MpGame extends iScoponeScreen {

    int puntiTorneo = 0;

    private Match match;

    BitmapFont fontInfo;

    TextureRegion[] cpuAnimFrames;
    Texture cpuAnimSheet;
    Animation cpuAnimation;
    float cpuAnimTime = 0;

    Image[] cpuBGAnim = new Image[3];

    Image playerHighlight = new Image();
    Image cpuHighlight;
    Image[] otherPlayersBG = new Image[3];

    List<Image> onTopImages = new ArrayList<>();
    List<Label> onTopLabels = new ArrayList<>();

    Stage stage;

    List<Disposable> disposable = new ArrayList<>();

    float alphaHighlight = 0;

    int lastCpuTurn;

    Music stageMusic;

    void createCpuAnimation() {
        cpuAnimSheet = new Texture(Gdx.files.internal("data/MatrixCPU.png"));
        disposable.add(cpuAnimSheet);
        // The sheet holds five frames side by side in a single row, so each frame is a fifth of
        // the width and the full height.
        TextureRegion[][] tmp = TextureRegion.split(cpuAnimSheet,
                cpuAnimSheet.getWidth() / 5,
                cpuAnimSheet.getHeight());
        // The frame array is reused if it already exists; it must hold exactly 5 entries.
        if (cpuAnimFrames == null)
            cpuAnimFrames = new TextureRegion[5 * 1];
        int index = 0;
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 5; j++) {
                cpuAnimFrames[index++] = tmp[i][j];
            }
        }
        // Each frame lasts 0.075 s, so one full loop of the five frames takes 0.375 s.
        cpuAnimation = new Animation(0.075f, cpuAnimFrames);
    }

    void updateCpusAnimations(float delta) {
        cpuAnimTime += delta;
        // Looping keyframes let cpuAnimTime grow without bound while the frames keep cycling.
        TextureRegion cpuCurrentFrame = cpuAnimation.getKeyFrame(cpuAnimTime, true);
        // All three opponent backgrounds show the same frame, so they stay in step.
        cpuBGAnim[0].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
        cpuBGAnim[1].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
        cpuBGAnim[2].setDrawable(new SpriteDrawable(new Sprite(cpuCurrentFrame)));
    }

    Music settebello = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/settebello.mp3"));
    Music scopa = Gdx.audio.newMusic(Gdx.files.internal("data/sfx/scopa.mp3"));

    void drawScopa() {
        // Stopping first makes a repeated scopa restart the sound from the beginning instead of
        // being ignored while it plays.
        scopa.stop();
        scopa.setVolume(gamePrefs.getFloat("SfxVol"));
        scopa.play();
        final Texture scopaTex = new Texture(Gdx.files.internal("data/drawScopa.png"));
        disposable.add(scopaTex);
        final Image scopaImg = new Image(scopaTex);
        scopaImg.setWidth(719);
        scopaImg.setHeight(210);
        scopaImg.setScale(1);
        scopaImg.setPosition(ratioW / 2 - scopaImg.getWidth() / 2 - 100, ratioH / 2 - scopaImg.getHeight() / 2);
        stage.addActor(scopaImg);
        AlphaAction alphaAction = new AlphaAction();
        alphaAction.setAlpha(0);
        alphaAction.setDuration(0.6f);
        ScaleToAction scaleToAction = new ScaleToAction();
        scaleToAction.setScale(3);
        scaleToAction.setDuration(1f);
        // The fade (0.6 s) runs alongside the scale-up (1 s), so the image is invisible for the
        // last 0.4 s before it is removed.
        scopaImg.addAction(alphaAction);
        // The custom action runs only after the scale finishes, then frees the texture and takes
        // the image off the stage.
        scopaImg.addAction(Actions.sequence(scaleToAction, new Action() {
            @Override
            public boolean act(float v) {
                scopaTex.dispose();
                scopaImg.remove();
                return true;
            }
        }));
    }

    BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);

    List<Integer> tableCards = new ArrayList<>();

    boolean alphaGoingDown = false;

    int ultimaPresa = 0;

    void highlightCurrentPlayer() {
        if (isMyTurn) {
            // The highlight is created once per turn of ours and added behind the other actors;
            // later calls only pulse its alpha.
            if (playerHighlight.getStage() == null) {
                final Texture playerHighlightTex = new Texture(Gdx.files.internal("data/playerHighlight.png"));
                disposable.add(playerHighlightTex);
                playerHighlight = new Image(playerHighlightTex);
                playerHighlight.setWidth(ratioW);
                playerHighlight.setHeight(ratioH - 60);
                playerHighlight.setPosition(0, 0);
                playerHighlight.toBack();
                stage.addActor(playerHighlight);
            } else {
                // Alpha pulses by 0.015 per call, so a rise from 0 to 1 takes about 67 calls; it
                // may overshoot slightly past 0 or 1 before turning.
                if (alphaGoingDown) {
                    alphaHighlight -= 0.015f;
                    if (alphaHighlight <= 0) alphaGoingDown = false;
                } else {
                    alphaHighlight += 0.015f;
                    if (alphaHighlight >= 1) alphaGoingDown = true;
                }
                // alphaHighlight and alphaGoingDown are shared with the opponent highlight, so the
                // pulse carries over from one to the other.
                playerHighlight.setColor(1, 1, 1, alphaHighlight);
                playerHighlight.setTouchable(Touchable.disabled);
            }
        } else if (!isMyTurn && playerHighlight.getStage() != null)
            playerHighlight.remove();

        if (!isMyTurn) {
            if (cpuHighlight == null) {
                // lastCpuTurn records whose turn the highlight was placed for, so a change of turn
                // can be detected below.
                lastCpuTurn = localTurn;
                Texture cpuHighlightTex = new Texture(Gdx.files.internal("data/otherPlayerHighlight.png"));
                disposable.add(cpuHighlightTex);
                cpuHighlight = new Image(cpuHighlightTex);
                cpuHighlight.setWidth(115);
                cpuHighlight.setHeight(98);

                // Seat positions 3, 2 and 1 map to otherPlayersBG 0, 1 and 2; if localTurn matches
                // none of them the highlight keeps its default position.
                if (localTurn == match.playerfromPosition(3, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[0].getX(), otherPlayersBG[0].getY() + 1);
                else if (localTurn == match.playerfromPosition(2, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[1].getX(), otherPlayersBG[1].getY() + 1);
                else if (localTurn == match.playerfromPosition(1, false).getRealPosition())
                    cpuHighlight.setPosition(otherPlayersBG[2].getX(), otherPlayersBG[2].getY() + 1);

                stage.addActor(cpuHighlight);
            } else {
                if (alphaGoingDown) {
                    alphaHighlight -= 0.015f;
                    if (alphaHighlight <= 0) alphaGoingDown = false;
                } else {
                    alphaHighlight += 0.015f;
                    if (alphaHighlight >= 1) alphaGoingDown = true;
                }
                // Placed just above the middle background so it is drawn over the opponent boxes.
                cpuHighlight.setZIndex(otherPlayersBG[1].getZIndex() + 1);
                cpuHighlight.setColor(1, 1, 1, alphaHighlight);
                cpuHighlight.setTouchable(Touchable.disabled);
            }
        }
        // When the turn moves to another player, or back to us, the opponent highlight is dropped
        // so the next call recreates it at the new seat.
        if (localTurn != lastCpuTurn || isMyTurn) {
            if (cpuHighlight != null) {
                cpuHighlight.remove();
                cpuHighlight = null;
            }
        }
    }

    int localTurn = 0;
    boolean isMyTurn = false;

    boolean isPlayerInfoBoxOpen = false;

    void viewPlayerInfos(int virtualPlayerPos) {
        // The flag allows only one info box at a time; it is cleared only by the close button.
        if (!isPlayerInfoBoxOpen) {
            isPlayerInfoBoxOpen = true;
            final Player selectedPlayer = match.playerfromPosition(virtualPlayerPos, false);
            Texture bgInfoTexture = new Texture(Gdx.files.internal("data/infoPlayerBg.png"));
            disposable.add(bgInfoTexture);
            final Image bgInfo = new Image(bgInfoTexture);
            bgInfo.setColor(bgInfo.getColor().r, bgInfo.getColor().g, bgInfo.getColor().b, 0.9f);
            bgInfo.setWidth(900);
            bgInfo.setHeight(500);
            bgInfo.setPosition(ratioW / 2 - bgInfo.getWidth() / 2, ratioH / 2 - bgInfo.getHeight() / 2);
            bgInfo.toFront();
            byte[] playerAvatar = selectedPlayer.getAvatar();
            // The avatar bytes are decoded as an encoded image file covering the whole array.
            Pixmap pm = new Pixmap(playerAvatar, 0, playerAvatar.length);
            disposable.add(pm);
            Texture playerAvatarTexture = new Texture(pm);
            disposable.add(playerAvatarTexture);
            final Image playerAvatarImage = new Image(playerAvatarTexture);
            playerAvatarImage.setWidth(270);
            playerAvatarImage.setHeight(270);
            playerAvatarImage.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 - 250, ratioH / 2 - playerAvatarImage.getHeight() / 2 + 50);
            Label.LabelStyle infoLabelStyle = new Label.LabelStyle();
            infoLabelStyle.font = fontInfo;
            String nick = selectedPlayer.getAlias();
            final Label nickLabel = new Label(nick, infoLabelStyle);
            nickLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 - 180, ratioH / 2 - playerAvatarImage.getHeight() / 2 );
            int rank = selectedPlayer.getRank();
            // A rank of -2 is shown as Android; every other value is shown as iOS.
            final Label rankLabel = new Label("Platform: " + (rank == -2 ? "Android" : "iOS"), infoLabelStyle);
            rankLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 350);
            int money = selectedPlayer.getMoney();
            final Label moneyLabel = new Label("My Money: " + money + " chips", infoLabelStyle);
            moneyLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 290);
            int numWins = selectedPlayer.numWins();
            final Label numWinsLabel = new Label("Vittorie: " + numWins, infoLabelStyle);
            numWinsLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 230);
            int puntiTorneo = selectedPlayer.getPuntiTorneo();
            final Label puntiTorneoLabel = new Label("Punti Torneo: " + puntiTorneo, infoLabelStyle);
            puntiTorneoLabel.setPosition(ratioW / 2 - playerAvatarImage.getWidth() / 2 + 100, playerAvatarImage.getHeight() / 2 + 170);

            Texture xButton = new Texture(Gdx.files.internal("data/xButton.png"));
            disposable.add(xButton);
            final Image xButtonImage = new Image(xButton);
            xButtonImage.setPosition(960, 520);
            xButtonImage.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch, which is required for touchUp to be
                    // delivered to this listener.
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Every actor of the box is taken out of both the on-top lists and the stage,
                    // so the box can be opened again cleanly.
                    onTopImages.remove(bgInfo);
                    onTopImages.remove(playerAvatarImage);
                    onTopLabels.remove(nickLabel);
                    onTopLabels.remove(rankLabel);
                    onTopLabels.remove(moneyLabel);
                    onTopLabels.remove(numWinsLabel);
                    onTopLabels.remove(puntiTorneoLabel);
                    onTopImages.remove(xButtonImage);
                    bgInfo.remove();
                    playerAvatarImage.remove();
                    nickLabel.remove();
                    rankLabel.remove();
                    moneyLabel.remove();
                    numWinsLabel.remove();
                    puntiTorneoLabel.remove();
                    xButtonImage.remove();
                    isPlayerInfoBoxOpen = false;
                }
            });
            stage.addActor(bgInfo);
            stage.addActor(playerAvatarImage);
            stage.addActor(nickLabel);
            stage.addActor(rankLabel);
            stage.addActor(moneyLabel);
            stage.addActor(numWinsLabel);
            stage.addActor(puntiTorneoLabel);
            stage.addActor(xButtonImage);

            onTopImages.add(bgInfo);
            onTopImages.add(playerAvatarImage);
            onTopLabels.add(nickLabel);
            onTopLabels.add(rankLabel);
            onTopLabels.add(moneyLabel);
            onTopLabels.add(numWinsLabel);
            onTopLabels.add(puntiTorneoLabel);
            onTopImages.add(xButtonImage);
        }
    }

    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

    void initMusic(String musicPath) {
        // Each call makes a new Music instance and stores it in stageMusic, replacing the one held
        // before.
        stageMusic = Gdx.audio.newMusic(Gdx.files.internal(musicPath));
        stageMusic.play();
        stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
        // Looping keeps the stage music running for the whole match.
        stageMusic.setLooping(true);
    }

    List<Integer> forcedMoves = new ArrayList<>();

    void calculateForcedMoves() {
        forcedMoves.clear();
        int currCardVal, tableCardsNum = tableCards.size();
        for (int i = 0; i < tableCardsNum; i++) {
            // card value is the id modulo 10, with 0 standing for 10
            currCardVal = tableCards.get(i) % 10;
            if (currCardVal == 0) currCardVal = 10;
            // forcedMoves keeps one value per table card, in the same order as tableCards.
            forcedMoves.add(currCardVal);
        }
    }

    // Takes the first table card matching the last played card; returns 0 on a capture, 1 otherwise.
    int checkForced() {
        // The last element of tableCards is the card just played, so the table must hold at least
        // one card; an empty list throws here.
        int currCard, lastCard = tableCards.get(tableCards.size() - 1) % 10;
        if (lastCard == 0)
            lastCard = 10;
        // Only cards before the played one are candidates, and the first equal value wins, so with
        // two matching cards the one nearer the front is taken.
        for (currCard = 0; currCard < tableCards.size() - 1; currCard++) {
            int currCardVal = tableCards.get(currCard) % 10;
            if (currCardVal == 0) currCardVal = 10;
            if (currCardVal != lastCard)
                continue;
            ultimaPresa = localTurn;
            if (isMyTurn) {
                // The captured table card goes in before the played card, so nostraGiocata lists
                // the taken card first.
                match.nostraGiocata.add(tableCards.get(currCard));
                match.nostraGiocata.add(tableCards.get(tableCards.size() - 1));
                // This compares the raw card id, not the derived value, so it fires for id 7 only
                // and not for other ids whose value is 7.
                if (tableCards.get(currCard) == 7 || tableCards.get(tableCards.size() - 1) == 7) {
                    settebello.setVolume(gamePrefs.getFloat("SfxVol"));
                    settebello.play();
                }
                // getTableCardsSum leaves out the played card, so this holds only when the matched
                // card is all that was on the table; with values 4 and 4 (played) the sum is 4 and
                // it counts as a scopa.
                if (getTableCardsSum() == currCardVal) match.isNostraScopa = true;
                else match.isNostraScopa = false;
            }
            // Removing the lower index first shifts the played card down by one, and size() - 1
            // still points at it afterwards.
            tableCards.remove(currCard);
            tableCards.remove(tableCards.size() - 1);
            // 0 means a capture was made and both cards left the table; 1 means nothing matched
            // and the table is unchanged.
            return 0;
        }
        return 1;
    }

    List<Integer> possibleMoves = new ArrayList<>();

    void calculatePossibleMoves() {
        possibleMoves.clear();
        int tableCardsNum = tableCards.size();
        for (int i = 0; i < tableCardsNum; i++)
            sommaParziale(i, 0);
    }

    // Recursively collects every sum up to 10 reachable from the card at index onwards.
    void sommaParziale(int index, int riporto) {
        // gap counts the cards after index, so the last card starts no sums and adds nothing.
        int gap = (tableCards.size() - index) - 1, nextCardVal;
        // A carry of 0 marks the first call for this index, so the start card's own value seeds
        // the sum; a card is never worth 0, so this cannot be confused with a real carry.
        if (riporto == 0) {
            riporto = tableCards.get(index) % 10;
            if (riporto == 0)
                riporto = 10;
        }
        for (int i = 0; i < gap; i++) {
            nextCardVal = tableCards.get(index + i + 1) % 10;
            if (nextCardVal == 0) nextCardVal = 10;
            // Sums above 10 are dropped because no single card can be worth more. With values 2,
            // 3, 5 the list becomes 5, 10, 7, 8; the same sum can appear more than once, and
            // single cards are never added.
            if (riporto + nextCardVal <= 10) {
                possibleMoves.add(riporto + nextCardVal);
                sommaParziale(index + i + 1, riporto + nextCardVal);
            }
        }
    }

    // Sum of the table card values, leaving out the last card.
    int getTableCardsSum() {
        int sum = 0, currCardVal, k;
        for (k = 0; k < tableCards.size() - 1; k++) {
            currCardVal = tableCards.get(k) % 10;
            if (currCardVal == 0) currCardVal = 10;
            sum += currCardVal;
        }
        return sum;
    }

    /**
     * Returns the values, not the indices, of the first two to four table cards, taken in table
     * order, whose values add up to sum; the list is empty when none do.
     */
    List<Integer> findCardOfPossibleMove(int sum) {
        List<Integer> tableCardsValues = new ArrayList<>();
        int cardAVal, cardBVal, cardCVal, cardDVal,
                tableCardsNum = tableCards.size();
        for (int a = 0; a < tableCardsNum - 1; a++) {
            for (int b = a + 1; b < tableCardsNum; b++) {
                cardAVal = tableCards.get(a) % 10;
                if (cardAVal == 0) cardAVal = 10;
                cardBVal = tableCards.get(b) % 10;
                if (cardBVal == 0) cardBVal = 10;
                // Pairs are checked before triples and quadruples, so the shortest match starting
                // from the lowest indices is returned.
                if (cardAVal + cardBVal == sum) {
                    tableCardsValues.add(cardAVal);
                    tableCardsValues.add(cardBVal);
                    return tableCardsValues;
                } else if (cardAVal + cardBVal < sum) {
                    for (int c = b + 1; c < tableCardsNum; c++) {
                        cardCVal = tableCards.get(c) % 10;
                        if (cardCVal == 0) cardCVal = 10;
                        if (cardAVal + cardBVal + cardCVal == sum) {
                            tableCardsValues.add(cardAVal);
                            tableCardsValues.add(cardBVal);
                            tableCardsValues.add(cardCVal);
                            return tableCardsValues;
                        } else if (cardAVal + cardBVal < sum) {
                            for (int d = c + 1; d < tableCardsNum; d++) {
                                cardDVal = tableCards.get(d) % 10;
                                if (cardDVal == 0) cardDVal = 10;
                                if (cardAVal + cardBVal + cardCVal + cardDVal == sum) {
                                    tableCardsValues.add(cardAVal);
                                    tableCardsValues.add(cardBVal);
                                    tableCardsValues.add(cardCVal);
                                    tableCardsValues.add(cardDVal);
                                    return tableCardsValues;
                                }
                            }
                        }
                    }
                }
            }
        }
        return tableCardsValues;
    }

}
