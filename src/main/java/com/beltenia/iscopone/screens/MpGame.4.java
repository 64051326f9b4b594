package com.beltenia.iscopone.screens;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.NetworkManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MpGame extends iScoponeScreen {

    Stage stage;

    NetworkManager networkManager;

    Image background;

    Skin buttonsSkin;

    TextButton optionsBtn;
    TextButton exitBtn;
    TextButton cancelBtn;

    TextButton okBtn;
    TextButton cancBtn;

    TextButton yesBtn;
    TextButton noBtn;

    Image cardImage;
    Image boardImage;

    TextButton arrowDxCardButton;
    TextButton arrowSxCardButton;
    TextButton arrowDxBoardButton;
    TextButton arrowSxBoardButton;

    Music stageMusic;

    /**
     * Owns every texture, skin and atlas created by this menu. Each menu open and each arrow or OK
     * tap appends new entries, and nothing is taken out here, so the list grows for as long as the
     * screen lives.
     */
    List<Disposable> disposable = new ArrayList<>();

    Image inGameMenuBG;
    Slider musicVol;
    Slider sfxVol;
    Preferences gamePrefs = Gdx.app.getPreferences("iScoponePrefs");

    boolean isInGameMenu = false;

    BitmapFont font = new BitmapFont(Gdx.files.internal("data/Zapfino.fnt"), false);

    boolean cardsTexChanged = false;

    /**
     * Read once when the screen is built. A missing key yields 0, so card and board 0 are the
     * starting selection. The arrow buttons change these fields, and they only reach the
     * preferences when OK is pressed.
     */
    int currentCard = gamePrefs.getInteger("CardType");
    int currentBoard = gamePrefs.getInteger("BoardType");
    
    boolean showInterstitial = false;

    private ActionResolver actionResolver;

    void inGameMenu() {
        // Build the menu only when it is not showing. Every close path removes inGameMenuBG from
        // the stage, so getStage() turns null and the next call rebuilds the whole menu from
        // scratch. While it is showing, the else branch only lifts it back above the game actors.
        if (inGameMenuBG == null || inGameMenuBG.getStage() == null) {
            // Reset on every fresh open, so the "cards will update" toast only reflects a card
            // change made during this visit to the menu.
            cardsTexChanged = false;
            Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGame.png"));
            disposable.add(inGameMenuBGTex);
            inGameMenuBG = new Image(inGameMenuBGTex);
            inGameMenuBG.setWidth(448.0f);
            inGameMenuBG.setHeight(573.0f);
            // Centres the 448-wide panel: half of 448 is 224. The vertical offset of 300 is
            // slightly more than half of 573.
            inGameMenuBG.setPosition(ratioW / 2 - 224, ratioH / 2 - 300);
            stage.addActor(inGameMenuBG);
            // The z-index is set after addActor because it orders the actor among its parent's
            // children, and there is no parent before the add.
            inGameMenuBG.setZIndex(100);
            TextButton.TextButtonStyle optionsBtnStyle = new TextButton.TextButtonStyle();
            optionsBtnStyle.up = buttonsSkin.getDrawable("opzioni");
            optionsBtnStyle.down = buttonsSkin.getDrawable("opzioniDown");
            optionsBtnStyle.font = font;
            optionsBtn = new TextButton("", optionsBtnStyle);
            optionsBtn.setWidth(336.0f);
            optionsBtn.setHeight(111.0f);
            optionsBtn.setPosition(inGameMenuBG.getX() + 50.0f, 400);
            optionsBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Returning true claims the touch. Without it, scene2d would not deliver the
                    // matching touchUp, where the real action happens. Every listener in this menu
                    // follows the same pattern.
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // The main menu buttons are removed before the options widgets are added, so
                    // only one set of controls is on the panel at a time. The panel itself stays
                    // and just swaps its drawable.
                    optionsBtn.remove();
                    exitBtn.remove();
                    cancelBtn.remove();
                    Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGameOptions.png"));
                    disposable.add(inGameMenuBGTex);
                    inGameMenuBG.setDrawable(new SpriteDrawable(new Sprite(inGameMenuBGTex)));
                    Skin sliderSkin = new Skin();
                    disposable.add(sliderSkin);
                    Texture sliderBGTex = new Texture(Gdx.files.internal("data/sliderBG.png"));
                    disposable.add(sliderBGTex);
                    sliderSkin.add("sliderbackground", sliderBGTex);
                    Texture sliderKnobTex = new Texture(Gdx.files.internal("data/sliderKnob.png"));
                    disposable.add(sliderKnobTex);
                    sliderSkin.add("sliderknob", sliderKnobTex);
                    Slider.SliderStyle optionsSliderStyle = new Slider.SliderStyle();
                    optionsSliderStyle.background = sliderSkin.getDrawable("sliderbackground");
                    // The minimum sizes are set on the drawables, which the shared style uses for
                    // both sliders. So they apply to musicVol and sfxVol alike.
                    optionsSliderStyle.background.setMinWidth(200);
                    optionsSliderStyle.background.setMinHeight(15);
                    optionsSliderStyle.knob = sliderSkin.getDrawable("sliderknob");
                    optionsSliderStyle.knob.setMinWidth(30);
                    optionsSliderStyle.knob.setMinHeight(30);
                    // Range 0 to 1 with step 0.1 matches the 0–1 scale that Music.setVolume
                    // expects. The stored value can therefore be passed through unchanged.
                    musicVol = new Slider(0.0f, 1.0f, 0.1f, false, optionsSliderStyle);
                    musicVol.setWidth(250);
                    musicVol.setPosition(ratioW / 2 - 125, 390);
                    musicVol.setValue(gamePrefs.getFloat("MusicVol"));
                    musicVol.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Saved on release rather than on every drag step, so the preferences
                            // are flushed once per gesture.
                            gamePrefs.putFloat("MusicVol", musicVol.getValue());
                            gamePrefs.flush();
                            // The volume is re-read from the just-written preference, so the
                            // playing music always matches what is stored.
                            stageMusic.setVolume(gamePrefs.getFloat("MusicVol"));
                        }
                    });
                    stage.addActor(musicVol);
                    sfxVol = new Slider(0.0f, 1.0f, 0.1f, false, optionsSliderStyle);
                    sfxVol.setWidth(250);
                    sfxVol.setPosition(ratioW / 2 - 125, 445);
                    sfxVol.setValue(gamePrefs.getFloat("SfxVol"));
                    sfxVol.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Only the preference is written here. No sound is adjusted in this
                            // class.
                            gamePrefs.putFloat("SfxVol", sfxVol.getValue());
                            gamePrefs.flush();
                        }
                    });
                    stage.addActor(sfxVol);
                    // The preview starts from the stored card type, not from currentCard. It shows
                    // the saved choice even if currentCard was changed and then cancelled earlier.
                    Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + gamePrefs.getInteger("CardType") + ".png"));
                    disposable.add(cardImageTex);
                    cardImage = new Image(cardImageTex);
                    cardImage.setWidth(120 * 0.5f);
                    cardImage.setHeight(206 * 0.5f);
                    cardImage.setPosition(452, 262);
                    stage.addActor(cardImage);
                    final TextureAtlas arrowButtonsAtlas = new TextureAtlas("data/SPGameSettingsButtons.pack");
                    disposable.add(arrowButtonsAtlas);
                    final Skin arrowButtonsSkin = new Skin();
                    disposable.add(arrowButtonsSkin);
                    arrowButtonsSkin.addRegions(arrowButtonsAtlas);
                    TextButton.TextButtonStyle arrowDxStyle = new TextButton.TextButtonStyle();
                    arrowDxStyle.up = arrowButtonsSkin.getDrawable("FrecciaDX");
                    arrowDxStyle.down = arrowButtonsSkin.getDrawable("FrecciaDXDown");
                    arrowDxStyle.font = font;
                    TextButton.TextButtonStyle arrowSxStyle = new TextButton.TextButtonStyle();
                    arrowSxStyle.up = arrowButtonsSkin.getDrawable("FrecciaSX");
                    arrowSxStyle.down = arrowButtonsSkin.getDrawable("FrecciaSXDown");
                    arrowSxStyle.font = font;
                    arrowDxCardButton = new TextButton("", arrowDxStyle);
                    arrowDxCardButton.setWidth(114 * 0.5f);
                    arrowDxCardButton.setHeight(100 * 0.5f);
                    // Arrow positions are taken from the preview image's x, so moving the preview
                    // moves its arrows with it.
                    arrowDxCardButton.setPosition(cardImage.getX() + 45.0f, 210);
                    arrowDxCardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentCard++;
                            // Card types wrap over 0..5. Stepping past 5 returns to 0, and past 0
                            // (below) returns to 5, so the file name always stays in that range.
                            if (currentCard > 5) currentCard = 0;
                            Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
                            disposable.add(cardImageTex);
                            cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
                            // Marks that a card texture was picked in this visit. It is used by OK
                            // to decide whether to show the toast.
                            cardsTexChanged = true;
                        }
                    });
                    stage.addActor(arrowDxCardButton);
                    arrowSxCardButton = new TextButton("", arrowSxStyle);
                    arrowSxCardButton.setWidth(114 * 0.5f);
                    arrowSxCardButton.setHeight(100 * 0.5f);
                    arrowSxCardButton.setPosition(cardImage.getX() - 40.0f, 210);
                    arrowSxCardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentCard--;
                            if (currentCard < 0) currentCard = 5;
                            Texture cardImageTex = new Texture(Gdx.files.internal("data/cards/" + currentCard + ".png"));
                            disposable.add(cardImageTex);
                            cardImage.setDrawable(new SpriteDrawable(new Sprite(cardImageTex)));
                            cardsTexChanged = true;
                        }
                    });
                    stage.addActor(arrowSxCardButton);
                    // Boards load from .jpg files, while cards load from .png.
                    Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + gamePrefs.getInteger("BoardType") + ".jpg"));
                    disposable.add(boardImageTex);
                    boardImage = new Image(boardImageTex);
                    boardImage.setWidth(200 * 0.5f);
                    boardImage.setHeight(132 * 0.5f);
                    boardImage.setPosition(601, 264);
                    stage.addActor(boardImage);
                    arrowDxBoardButton = new TextButton("", arrowDxStyle);
                    arrowDxBoardButton.setWidth(114 * 0.5f);
                    arrowDxBoardButton.setHeight(100 * 0.5f);
                    arrowDxBoardButton.setPosition(boardImage.getX() + 65.0f, 210);
                    arrowDxBoardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentBoard--;
                            // Board types wrap over 0..10. For example, stepping down from 0 lands
                            // on 10.
                            if (currentBoard < 0) currentBoard = 10;
                            Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(boardImageTex);
                            boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
                        }
                    });
                    stage.addActor(arrowDxBoardButton);
                    arrowSxBoardButton = new TextButton("", arrowSxStyle);
                    arrowSxBoardButton.setWidth(114 * 0.5f);
                    arrowSxBoardButton.setHeight(100 * 0.5f);
                    arrowSxBoardButton.setPosition(boardImage.getX() - 20.0f, 210);
                    arrowSxBoardButton.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            currentBoard++;
                            if (currentBoard > 10) currentBoard = 0;
                            Texture boardImageTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(boardImageTex);
                            boardImage.setDrawable(new SpriteDrawable(new Sprite(boardImageTex)));
                        }
                    });
                    stage.addActor(arrowSxBoardButton);
                    TextButton.TextButtonStyle okBtnStyle = new TextButton.TextButtonStyle();
                    okBtnStyle.up = buttonsSkin.getDrawable("Ok");
                    okBtnStyle.down = buttonsSkin.getDrawable("OkDown");
                    okBtnStyle.font = font;
                    okBtn = new TextButton("", okBtnStyle);
                    okBtn.setWidth(166.0f);
                    okBtn.setHeight(166 * 0.5f);
                    okBtn.setPosition(inGameMenuBG.getX() + 215.0f, 90);
                    okBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // The board choice is applied to the live background at once. Cards,
                            // by contrast, only change at the next match.
                            Texture backgroundTex = new Texture(Gdx.files.internal("data/boards/" + currentBoard + ".jpg"));
                            disposable.add(backgroundTex);
                            background.setDrawable(new SpriteDrawable(new Sprite(backgroundTex)));
                            // BoardType and CardType are written together here. Cancel writes
                            // nothing, so leaving through Cancel keeps the stored values, although
                            // currentCard and currentBoard keep their changed values in memory.
                            gamePrefs.putInteger("BoardType", currentBoard);
                            gamePrefs.flush();
                            gamePrefs.putInteger("CardType", currentCard);
                            gamePrefs.flush();

                            // New card textures are only loaded when the next match starts
                            if (cardsTexChanged) actionResolver.showToast("Le carte verranno aggiornate alla prossima partita");

                            // Every options widget is removed, and then the panel. Removing
                            // inGameMenuBG is what lets the next inGameMenu call rebuild the menu.
                            musicVol.remove();
                            sfxVol.remove();
                            cardImage.remove();
                            boardImage.remove();
                            arrowDxCardButton.remove();
                            arrowSxCardButton.remove();
                            arrowDxBoardButton.remove();
                            arrowSxBoardButton.remove();
                            okBtn.remove();
                            cancBtn.remove();
                            inGameMenuBG.remove();
                            // Cleared on every path that closes the menu: OK, Cancel, No and
                            // annulla.
                            isInGameMenu = false;
                        }
                    });
                    stage.addActor(okBtn);
                    TextButton.TextButtonStyle cancBtnStyle = new TextButton.TextButtonStyle();
                    cancBtnStyle.up = buttonsSkin.getDrawable("Cancel");
                    cancBtnStyle.down = buttonsSkin.getDrawable("CancelDown");
                    cancBtnStyle.font = font;
                    cancBtn = new TextButton("", cancBtnStyle);
                    cancBtn.setWidth(166.0f);
                    cancBtn.setHeight(166 * 0.5f);
                    cancBtn.setPosition(inGameMenuBG.getX() + 50.0f, 90);
                    cancBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Same teardown as OK, without touching the preferences or the
                            // background.
                            musicVol.remove();
                            sfxVol.remove();
                            cardImage.remove();
                            boardImage.remove();
                            arrowDxCardButton.remove();
                            arrowSxCardButton.remove();
                            arrowDxBoardButton.remove();
                            arrowSxBoardButton.remove();
                            okBtn.remove();
                            cancBtn.remove();
                            inGameMenuBG.remove();
                            isInGameMenu = false;
                        }
                    });
                    stage.addActor(cancBtn);
                }
            });
            stage.addActor(optionsBtn);
            TextButton.TextButtonStyle exitBtnStyle = new TextButton.TextButtonStyle();
            exitBtnStyle.up = buttonsSkin.getDrawable("abbandona");
            exitBtnStyle.down = buttonsSkin.getDrawable("abbandonaDown");
            exitBtnStyle.font = font;
            exitBtn = new TextButton("", exitBtnStyle);
            exitBtn.setWidth(336.0f);
            exitBtn.setHeight(111.0f);
            exitBtn.setPosition(inGameMenuBG.getX() + 50.0f, 250);
            exitBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // As with options, the main buttons leave and the panel swaps to the exit
                    // artwork before the Yes and No buttons are added.
                    optionsBtn.remove();
                    exitBtn.remove();
                    cancelBtn.remove();
                    Texture inGameMenuBGTex = new Texture(Gdx.files.internal("data/menuInGameExit.png"));
                    disposable.add(inGameMenuBGTex);
                    inGameMenuBG.setDrawable(new SpriteDrawable(new Sprite(inGameMenuBGTex)));
                    TextButton.TextButtonStyle yesBtnStyle = new TextButton.TextButtonStyle();
                    yesBtnStyle.up = buttonsSkin.getDrawable("Si");
                    yesBtnStyle.down = buttonsSkin.getDrawable("SiDown");
                    yesBtnStyle.font = font;
                    yesBtn = new TextButton("", yesBtnStyle);
                    yesBtn.setWidth(336.0f);
                    yesBtn.setHeight(111.0f);
                    yesBtn.setPosition(inGameMenuBG.getX() + 50.0f, 200);
                    yesBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                        	// The flag is set before leaving the match, so it is already true by
                        	// the time any result of leaveMatch is handled.
                        	showInterstitial = true;
                            
                            networkManager.leaveMatch();
                            
                        }
                    });
                    stage.addActor(yesBtn);
                    TextButton.TextButtonStyle noBtnStyle = new TextButton.TextButtonStyle();
                    noBtnStyle.up = buttonsSkin.getDrawable("No");
                    noBtnStyle.down = buttonsSkin.getDrawable("NoDown");
                    noBtnStyle.font = font;
                    noBtn = new TextButton("", noBtnStyle);
                    noBtn.setWidth(336.0f);
                    noBtn.setHeight(111.0f);
                    noBtn.setPosition(inGameMenuBG.getX() + 50.0f, 100);
                    noBtn.addListener(new InputListener() {
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            return true;
                        }

                        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                            // Only Yes, No and the panel are on stage at this point, because the
                            // main buttons were removed when the exit confirmation opened.
                            yesBtn.remove();
                            noBtn.remove();
                            inGameMenuBG.remove();
                            isInGameMenu = false;
                        }
                    });
                    stage.addActor(noBtn);
                }
            });
            stage.addActor(exitBtn);
            TextButton.TextButtonStyle cancelBtnStyle = new TextButton.TextButtonStyle();
            cancelBtnStyle.up = buttonsSkin.getDrawable("annulla");
            cancelBtnStyle.down = buttonsSkin.getDrawable("annullaDown");
            cancelBtnStyle.font = font;
            cancelBtn = new TextButton("", cancelBtnStyle);
            cancelBtn.setWidth(336.0f);
            cancelBtn.setHeight(111.0f);
            // This shares y = 100 with noBtn. The two are never on stage together, since the exit
            // handler removes this button first.
            cancelBtn.setPosition(inGameMenuBG.getX() + 50.0f, 100);
            cancelBtn.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                // Closes the menu straight from the first page. Nothing has been created beyond
                // the panel and the three main buttons.
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    optionsBtn.remove();
                    exitBtn.remove();
                    cancelBtn.remove();
                    inGameMenuBG.remove();
                    isInGameMenu = false;
                }
            });
            stage.addActor(cancelBtn);
        } else {
            // Menu already on stage: keep it and its widgets above the game actors
            inGameMenuBG.setZIndex(100);
            // optionsBtn, exitBtn and cancelBtn are always created together with inGameMenuBG, so
            // they only need the stage check. The sub-menu widgets stay null until their sub-menu
            // has been opened at least once, so they also need a null check.
            if (optionsBtn.getStage() != null) optionsBtn.setZIndex(101);
            if (exitBtn.getStage() != null) exitBtn.setZIndex(101);
            if (cancelBtn.getStage() != null) cancelBtn.setZIndex(101);
            if (okBtn != null && okBtn.getStage() != null) okBtn.setZIndex(101);
            if (cancBtn != null && cancBtn.getStage() != null) cancBtn.setZIndex(101);
            if (musicVol != null && musicVol.getStage() != null) musicVol.setZIndex(101);
            if (sfxVol != null && sfxVol.getStage() != null) sfxVol.setZIndex(101);
            if (cardImage != null && cardImage.getStage() != null) cardImage.setZIndex(101);
            if (boardImage != null && boardImage.getStage() != null) boardImage.setZIndex(101);
            if (yesBtn != null && yesBtn.getStage() != null) yesBtn.setZIndex(101);
            if (noBtn != null && noBtn.getStage() != null) noBtn.setZIndex(101);
            if (arrowDxBoardButton != null && arrowDxBoardButton.getStage() != null) arrowDxBoardButton.setZIndex(101);
            if (arrowSxBoardButton != null && arrowSxBoardButton.getStage() != null) arrowSxBoardButton.setZIndex(101);
            if (arrowDxCardButton != null && arrowDxCardButton.getStage() != null) arrowDxCardButton.setZIndex(101);
            if (arrowSxCardButton != null && arrowSxCardButton.getStage() != null) arrowSxCardButton.setZIndex(101);
        }
    }
    
}
