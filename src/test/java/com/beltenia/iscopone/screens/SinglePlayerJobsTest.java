/*
 * Runs iScopone headlessly through what a single player does, from the splash and first start
 * through the options, the how-to pages, the match settings, a whole match, the chip shop and the
 * login, asserting on the saved preferences and on the toasts. Each test drives the game from the
 * test thread, handing every libGDX call to GdxTestSupport.onGdxThread. A proxy phone answers
 * billing, package, connection and gallery queries from fields the tests set. Local HTTP servers
 * stand in for the game's servers. Timers are brought forward by runTimers rather than waited for.
 */
package com.beltenia.iscopone.screens;

import static com.beltenia.iscopone.GdxTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.utils.Timer;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.GdxTestSupport;
import com.beltenia.iscopone.iScopone;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The single-player jobs, from iScopone's start through the screens as a player touches them. */
public class SinglePlayerJobsTest {

	/**
	 * Handed to the default phone from GdxTestSupport.phone, and compared by the tests with the
	 * exact toast texts expected.
	 */
	final List<String> toasts = new ArrayList<>();
	final List<String> purchases = new ArrayList<>();
	/**
	 * packageExists answers true only for a name equal to this, so a test sets it to make the game
	 * see that package installed.
	 */
	String tamperPackage = "";
	String galleryPicture = "";
	/**
	 * Stays 0 until purchaseItem sets it to 2, which getPurchaseStatus then reports back to the
	 * shop.
	 */
	int purchaseStatus = 0;
	boolean connected = false;
	Preferences prefs;
	Input input;
	Net net;
	HttpServer server;

	/** The helper's phone, with a billing that answers unpaid, a settable package list and a gallery. */
	final ActionResolver phone = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
			new Class[] { ActionResolver.class }, (proxy, method, args) -> {
				// Only these five methods are answered here; any other call goes to a
				// GdxTestSupport phone that shares the toasts list.
				switch (method.getName()) {
				case "packageExists": return args[0].equals(tamperPackage);
				case "purchaseItem": purchases.add((String) args[0]); purchaseStatus = 2; return null;
				case "getPurchaseStatus": return purchaseStatus;
				case "isDeviceConnected": return connected;
				// The RefreshAvatar flag is flushed before the path is returned, and the options
				// test renders a frame after the gallery button so that the game can act on it.
				case "launchGallery": prefs.putBoolean("RefreshAvatar", true).flush(); return galleryPicture;
				default: return method.invoke(GdxTestSupport.phone(toasts, false), args);
				}
			});
	/**
	 * A new game for each test, since JUnit makes a new instance of the class for each test
	 * method.
	 */
	final iScopone game = new iScopone(phone);

	@Before
	public void clearPreferences() {
		GdxTestSupport.onGdxThread(() -> {
			// Drops tasks an earlier test left scheduled, such as a splash switch or an exit, so
			// that they cannot fire in this one.
			Timer.instance().clear();
			prefs = Gdx.app.getPreferences("iScoponePrefs");
			// With everything cleared, there is no FirstStart, so the game starts as on a new
			// install unless player() writes a registered player first.
			prefs.clear();
			prefs.flush();
			input = Gdx.input;
			net = Gdx.net;
		});
	}

	@After
	public void restore() {
		GdxTestSupport.onGdxThread(() -> {
			Timer.instance().clear();
			Gdx.input = input;
			Gdx.net = net;
			Gdx.files.local("data/PlayerAvatar.jpg").delete();
			Gdx.files.local("data").delete(); // only when empty: the folder the avatar was written to
		});
		if (server != null) server.stop(0);
	}

	@Test
	public void theSplashOpensTheMainMenuAfterThreeSeconds() {
		// A registered player with a matching hash, so no nickname prompt and no tamper toast
		// follow the splash.
		player(500);
		GdxTestSupport.onGdxThread(game::create);
		// 2 s is short of the splash's 3 s and 2 + 1.5 = 3.5 s goes past it, which shows both
		// sides of the switch.
		render(2f);
		assertTrue(game.getScreen() instanceof SplashScreen);
		render(1.5f);
		assertTrue(game.getScreen() instanceof MainMenu);
		assertEquals(List.of(), toasts); // the chips match their hash
	}

	@Test
	public void theFirstStartAsksANicknameUntilOneIsGivenAndGives500Chips() throws Exception {
		// The empty nickname comes first, so the prompt has to be asked again; each prompt takes
		// the next answer off the front of this list.
		List<String> nicknames = new ArrayList<>(Arrays.asList("", "Mario"));
		List<String> prompts = new ArrayList<>();
		// The mock answers getTextInput at once on the calling thread, so no dialog has to be
		// driven.
		GdxTestSupport.onGdxThread(() -> Gdx.input = new MockInput() {
			@Override
			public void getTextInput(TextInputListener listener, String title, String text, String hint) {
				prompts.add(title);
				listener.input(nicknames.remove(0));
			}
		});
		// the registration server answers once let go
		CountDownLatch letGo = new CountDownLatch(1);
		List<String> posts = new CopyOnWriteArrayList<>();
		AtomicBoolean answered = new AtomicBoolean();
		// The handler records the body, then blocks for up to 5 s until letGo opens before
		// replying, so the test can check that frames keep rendering while the request is pending.
		server = httpServer(exchange -> {
			posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			try {
				letGo.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			answered.set(true);
			reply(exchange, "OK");
		});
		GdxTestSupport.onGdxThread(game::create);
		// 3.5 s reaches the main menu even on a first start; the next frame then moves on to
		// FirstStartScreen.
		render(3.5f);
		boolean[] menuDrawnWhenGone = drawnWhenGone(game.getScreen(), ((MainMenu) game.getScreen()).stage);
		render(0.1f);
		assertTrue(game.getScreen() instanceof FirstStartScreen);
		assertEquals(List.of("Choose a nickname", "Choose a nickname"), prompts);
		assertEquals("Mario", prefs.getString("PlayerNick"));
		assertEquals(500, prefs.getInteger("Chips"));
		// The hash is of the chips followed by "test-device", the same form player() writes.
		assertEquals(md5("500test-device"), prefs.getString("LastMD5"));
		assertFalse(answered.get()); // the frames go on while the server is yet to answer
		FirstStartScreen firstStart = (FirstStartScreen) game.getScreen();
		boolean[] firstStartDrawnWhenGone = drawnWhenGone(firstStart, firstStart.stage);
		letGo.countDown();
		// Renders until the registration reply brings back the main menu, failing after 5 s of
		// wall time.
		for (long end = System.currentTimeMillis() + 5000; !(game.getScreen() instanceof MainMenu);) {
			assertTrue(System.currentTimeMillis() < end);
			render(0.1f);
		}
		assertTrue(posts.get(0).contains("nick=Mario"));
		assertFalse(menuDrawnWhenGone[0] || firstStartDrawnWhenGone[0]); // a screen left is not drawn
		assertEquals(List.of(), toasts);
	}

	@Test
	public void theMainMenuCatchesTamperedChips() {
		player(500);
		// The chips are raised to 50000 while LastMD5 still holds the hash of "500test-device", so
		// the two no longer match.
		prefs.putInteger("Chips", 50000).flush();
		GdxTestSupport.onGdxThread(() -> {
			game.create();
			// The render and the timer check run in the same block on libGDX's thread, and the
			// timer is cleared before the scheduled exit can run.
			game.getScreen().render(3.5f);
			assertFalse(Timer.instance().isEmpty()); // the exit, 3 s later
			Timer.instance().clear();
		});
		assertTrue(game.getScreen() instanceof MainMenu);
		assertEquals(List.of("Rilevato tentativo di hacking dell chips!"), toasts);
	}

	@Test
	public void theOptionsStoreMusicVolumesCardsBoardAndAvatars() throws Exception {
		MainMenu menu = mainMenu(500);
		tap(menu.optionsButton);
		tap(button(menu.stage, "cambiaMusica", 0));
		assertEquals(1, prefs.getInteger("MusicNum"));
		List<Slider> sliders = new ArrayList<>();
		for (Actor actor : menu.stage.getActors()) {
			if (actor instanceof Slider) sliders.add((Slider) actor);
		}
		// Sliders are taken in stage order; the assertions show that the first sets MusicVol and
		// the second SfxVol.
		tap(sliders.get(0), 0.5f);
		tap(sliders.get(1), 1f);
		assertEquals(0.5f, prefs.getFloat("MusicVol"), 0.01f);
		assertEquals(1f, prefs.getFloat("SfxVol"), 0.01f);
		tap(button(menu.stage, "FrecciaDX", 0)); // the card back's arrow
		tap(button(menu.stage, "FrecciaSX", 1)); // the board's
		assertEquals(1, prefs.getInteger("CardType"));
		assertEquals(1, prefs.getInteger("BoardType"));

		tap(button(menu.stage, "avatarCrea", 0));
		tap(button(menu.stage, "FrecciaDX", 2)); // the next background
		tap(button(menu.stage, "done", 0));
		// The editor saves a 150 by 150 picture, whatever the background chosen.
		FileHandle avatar = Gdx.files.local("data/PlayerAvatar.jpg");
		Pixmap saved = new Pixmap(avatar);
		assertEquals(150, saved.getWidth());
		assertEquals(150, saved.getHeight());
		saved.dispose();
		tap(button(menu.stage, "Back", 1)); // leaves the editor, the options stay
		// The file is deleted so that the later exists check proves the gallery path wrote it
		// again.
		avatar.delete();

		File picture = File.createTempFile("picture", ".jpg");
		galleryPicture = picture.getAbsolutePath();
		GdxTestSupport.onGdxThread(() -> {
			Pixmap pixmap = new Pixmap(300, 300, Pixmap.Format.RGBA8888);
			PixmapIO.writePNG(Gdx.files.absolute(galleryPicture), pixmap);
			pixmap.dispose();
		});
		tap(button(menu.stage, "avatarRullino", 0));
		tap(button(menu.stage, "avatarAlbum", 0));
		render(0.1f);
		tap(menu.createAvatarDoneButton);
		assertTrue(avatar.exists());
		assertFalse(picture.exists());
		assertEquals(List.of("Avatar salvato con successo"), toasts);
	}

	@Test
	public void theHowToFlagsOpenTheHowToPages() {
		MainMenu menu = mainMenu(500);
		List<String> opened = new ArrayList<>();
		// Only openURI calls are recorded, because && stops before add for any other name; add
		// returns true, so openURI reports success.
		GdxTestSupport.onGdxThread(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(),
				new Class[] { Net.class }, (proxy, method, args) -> method.getName().equals("openURI") && opened.add((String) args[0])));
		tap(menu.howToButton);
		tap(button(menu.stage, "itaFlag", 0));
		tap(button(menu.stage, "engFlag", 0));
		assertEquals(List.of("http://howto.example/iscopone/Home.html",
				"http://howto.example/iscopone/Iscopone_english/Home.html"), opened);
		tap(button(menu.stage, "close", 0));
		// The frames after close let the closing take effect, after which no itaFlag button is
		// left on the stage.
		render(1.5f);
		render(0.1f);
		assertTrue(buttons(menu.stage, "itaFlag").isEmpty());
	}

	@Test
	public void theSinglePlayerMenuSetsTheMatchAndPlayTakesTheBet() {
		MainMenu menu = mainMenu(500);
		tap(menu.spButton);
		SpMenu spMenu = (SpMenu) game.getScreen();
		tap(spMenu.playBtn); // opens the match settings
		// Starting from the default, one step right gives the bet of 200 asserted below; two more
		// steps make three, which reach 1k, and two steps back return it to 200.
		tap(spMenu.betArrowRight);
		tap(spMenu.typeArrowRight);
		tap(spMenu.gameSpeed, 1f);
		tap(spMenu.lastScopaBtn);
		assertEquals(6, prefs.getInteger("GameSpeed"));
		assertTrue(prefs.getBoolean("isLastScopa"));

		tap(spMenu.betArrowRight);
		tap(spMenu.betArrowRight); // 1k, above the 500 chips
		render(0.1f);
		tap(spMenu.playBtn);
		assertEquals(List.of("Chips insufficienti"), toasts);
		assertEquals(500, prefs.getInteger("Chips"));
		assertTrue(game.getScreen() instanceof SpMenu);

		tap(spMenu.betArrowLeft);
		tap(spMenu.betArrowLeft);
		tap(spMenu.playBtn);
		SpGame match = (SpGame) game.getScreen();
		assertEquals(200, match.playerBet);
		assertEquals(1, match.currentType); // a 21
		assertTrue(match.isLastScopa);
		assertEquals(2, match.gameSpeed); // 8 - 6 seconds a CPU move
		// 500 − 200 = 300 chips, with LastMD5 rewritten for the new amount.
		assertEquals(300, prefs.getInteger("Chips"));
		assertEquals(1, prefs.getInteger("PartiteGiocate"));
		assertEquals(md5("300test-device"), prefs.getString("LastMD5"));
	}

	@Test
	public void aWholeMatchPaysTheChipsAndCountsItThenTheInGameMenuLeaves() {
		player(1000);
		// Built directly on libGDX's thread, so no bet is taken from the 1000 chips and no match
		// is counted before it starts.
		SpGame match = onGdx(() -> new SpGame(game, phone, 100, 0, false, 6)); // as SpMenu builds it, fastest
		GdxTestSupport.onGdxThread(() -> game.setScreen(match));
		render(0.1f);
		tap(match.inGameMenuBtn);
		render(0.1f);
		tap(match.optionsBtn);
		tap(match.arrowDxCardButton);
		tap(match.arrowSxBoardButton);
		tap(match.okBtn);
		assertEquals(1, prefs.getInteger("CardType"));
		assertEquals(1, prefs.getInteger("BoardType"));
		assertFalse(match.isInGameMenu);

		// Each step renders a second; on the player's turn a card is played, and otherwise pending
		// timers are brought forward so that CPU turns do not wait in real time. A cap of 1000
		// steps stops the loop if it never ends.
		for (int step = 0; !match.isMatchEnded; step++) {
			assertTrue("the round never ends", step < 1000);
			render(1f);
			if (match.turn == match.playerTurn && match.playerHaveToPlay && !match.checkTurn) {
				playerMove(match);
			} else {
				runTimers();
			}
		}
		render(1f); // the cards left on the table go to the last team that took
		// 40 turns, one for each card of the deck.
		assertEquals(40, match.turni);
		GdxTestSupport.onGdxThread(() -> {
			assertEquals(40, match.presePlayerCpu.size() + match.preseCpuCpu.size());
			// the deal is random: the CPU team's captures go to the player's team, so that the round is won
			match.presePlayerCpu.addAll(match.preseCpuCpu);
			match.preseCpuCpu.clear();
			match.scopePlayerCpu.addAll(match.scopeCpuCpu);
			match.scopeCpuCpu.clear();
		});
		runTimers();
		// Three pages of the end-of-match menu lead to the summary, with timers flushed after
		// each.
		for (int page = 1; page <= 3; page++) {
			tap(match.endMatchMenuNextBtn);
			render(1f);
			runTimers();
		}
		assertTrue(match.isEndMatchRiepilogoDisplayed);
		assertTrue(match.totalePlayerCpu > match.totaleCpuCpu);
		assertEquals(1200, prefs.getInteger("Chips")); // the bet of 100 back twice
		assertEquals(1, prefs.getInteger("PartiteVinte"));
		assertEquals(md5("1200test-device"), prefs.getString("LastMD5"));
		assertTrue(toasts.contains("Hai vinto 100 chips!"));
		assertEquals(1, buttons(match.stage, "endEsci").size());

		tap(button(match.stage, "endRigioca", 0));
		// Playing again takes the bet: 1200 − 100 = 1100; PartiteGiocate goes from 0 to 1 because
		// the first match was never counted.
		assertEquals(1100, prefs.getInteger("Chips"));
		assertEquals(1, prefs.getInteger("PartiteGiocate"));
		assertEquals(0, match.turni);
		assertEquals(10, match.playerCards.size());
		assertEquals("f", match.cardSuffix); // the card back chosen in the match

		tap(match.inGameMenuBtn);
		render(0.1f);
		tap(match.exitBtn);
		tap(match.yesBtn);
		assertTrue(game.getScreen() instanceof SpMenu);
	}

	@Test
	public void theChipShopEndsUnpaidAndATamperPackageBlocksBuying() {
		player(500);
		GdxTestSupport.onGdxThread(() -> game.setScreen(new SpMenu(game, phone)));
		tap(((SpMenu) game.getScreen()).acquistaBtn);
		InAppMenu shop = (InAppMenu) game.getScreen();
		tap(button(shop.stage, "Compra", 0));
		render(0.1f);
		assertEquals(List.of("1000chips"), purchases);
		assertTrue(toasts.get(0).startsWith("Errore durante l'acquisto"));
		assertFalse(shop.isWaitingBillingResponse);
		assertEquals(500, prefs.getInteger("Chips"));
		tap(button(shop.stage, "Back", 0));

		// From now on packageExists answers true for this package.
		tamperPackage = "com.forpda.lp";
		tap(((SpMenu) game.getScreen()).acquistaBtn);
		InAppMenu blocked = (InAppMenu) game.getScreen();
		assertTrue(buttons(blocked.stage, "Compra").isEmpty());
		assertTrue(toasts.get(1).startsWith("Lucky Patcher Trovato!"));
		// The block leads to a delayed switch to the main menu, which runTimers brings forward.
		runTimers();
		assertTrue(game.getScreen() instanceof MainMenu);
	}

	@Test
	public void theMainMenusLoginTakesOnlyAWholeReply() throws Exception {
		MainMenu menu = mainMenu(500);
		prefs.putString("isLoginPresent", "1").flush();
		connected = true;
		// A three-line reply; the asserts show that the menu treats it as a failed login, with a
		// timeout toast, the chips unchanged and no change of screen.
		server = httpServer(exchange -> reply(exchange, "PlayerFound\n4\n9"));
		tap(menu.mpButton);
		assertEquals(List.of("Connection timed out. Please try again."), toasts);
		assertEquals(500, prefs.getInteger("Chips"));
		assertTrue(game.getScreen() instanceof MainMenu);
	}

	/**
	 * The player's move: when no table card has the value of the highest card of the hand, a touch on the
	 * table cards of a sum that it takes, if there is one; then a touch on that card.
	 */
	void playerMove(SpGame match) {
		int card = match.playerCards.get(match.playerCards.size() - 1);
		List<Integer> table = match.tableCards;
		// Masks start at 3 because 1 and 2 pick single cards; size-one subsets such as mask 4 are
		// skipped by the size check. For example, a 5 on a table of 1, 4, 2 meets mask 3 = {1, 4}
		// first. The loop does not run at all when a card of the same value is on the table.
		for (int mask = 3; table.stream().noneMatch(c -> value(c) == value(card)) && mask < 1 << table.size(); mask++) {
			List<Integer> chosen = new ArrayList<>();
			int sum = 0;
			for (int k = 0; k < table.size(); k++) {
				if ((mask >> k & 1) == 1) {
					chosen.add(table.get(k));
					sum += value(table.get(k));
				}
			}
			if (chosen.size() > 1 && sum == value(card)) {
				chosen.forEach(chosenCard -> tap(match.cardsImages[chosenCard]));
				break;
			}
		}
		// The hand card is always played, with or without a chosen sum; the assert checks that it
		// left the hand.
		tap(match.cardsImages[card]);
		render(1f);
		assertFalse(match.playerCards.contains(card));
	}

	static int value(int card) {
		// Ids run from 0 to 39, ten to a suit, so for example 22 % 10 + 1 = 3.
		return card % 10 + 1;
	}

	/** An HTTP server on port 80, where the hosts file points the game's HTTP hosts. */
	static HttpServer httpServer(HttpHandler handler) throws IOException {
		// A backlog of 0 lets the system pick its default; binding port 80 fails if the port is
		// already taken.
		HttpServer server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	static void reply(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The exact body length is sent as the content length, and close ends the exchange.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** Puts in the stage's actors one that notes whether the stage is drawn once the game has left the screen. */
	boolean[] drawnWhenGone(Screen screen, Stage stage) {
		// An array, so the anonymous group can write the flag and the caller can read it later.
		boolean[] drawn = { false };
		// setRoot replaces the whole root, so from then on only this flag-setting group is drawn
		// for the stage.
		GdxTestSupport.onGdxThread(() -> stage.setRoot(new Group() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				drawn[0] |= game.getScreen() != screen;
			}
		}));
		return drawn;
	}

	void player(int chips) {
		// Writes a player who is already registered, with LastMD5 in the same form the game
		// writes.
		prefs.putInteger("FirstStart", 1).putString("PlayerNick", "Mario").putInteger("Chips", chips)
				.putString("LastMD5", md5(chips + "test-device")).flush();
	}

	MainMenu mainMenu(int chips) {
		player(chips);
		GdxTestSupport.onGdxThread(game::create);
		// 3.5 s goes past the 3 s splash.
		render(3.5f);
		return (MainMenu) game.getScreen();
	}

	void render(float delta) {
		GdxTestSupport.onGdxThread(() -> game.getScreen().render(delta));
	}

	static <T> T onGdx(Supplier<T> code) {
		// Carries the value out of the runnable; get(0) throws if the code had not run by the time
		// onGdxThread returns.
		List<T> result = new ArrayList<>();
		GdxTestSupport.onGdxThread(() -> result.add(code.get()));
		return result.get(0);
	}

	/** Brings every libGDX timer task forward to now and waits until they have run on libGDX's thread. */
	static void runTimers() {
		// Shifts every scheduled task 600 s earlier, so every task due within ten minutes becomes
		// due now.
		Timer.instance().delay(-600_000);
		// An empty task due at once, so the timer has work now and goes through its tasks.
		Timer.post(new Timer.Task() {
			@Override
			public void run() {}
		});
		for (long end = System.currentTimeMillis() + 5000; !Timer.instance().isEmpty();) {
			assertTrue(System.currentTimeMillis() < end);
			LockSupport.parkNanos(1_000_000);
		}
		// An empty run on libGDX's thread, so that work already queued there is done before
		// returning.
		GdxTestSupport.onGdxThread(() -> {});
	}

	/** The buttons on the stage whose text, or whose atlas region when up, is the name. */
	static List<Button> buttons(Stage stage, String name) {
		List<Button> found = new ArrayList<>();
		// getActors returns only the root's direct children, so buttons nested in groups or tables
		// are not found.
		for (Actor actor : stage.getActors()) {
			if (actor instanceof Button) {
				Object up = ((Button) actor).getStyle().up;
				if ((up instanceof BaseDrawable && name.equals(((BaseDrawable) up).getName()))
						|| (actor instanceof TextButton && name.contentEquals(((TextButton) actor).getText()))) {
					found.add((Button) actor);
				}
			}
		}
		return found;
	}

	static Button button(Stage stage, String name, int index) {
		List<Button> found = buttons(stage, name);
		// Fails with the name and index instead of an index error when too few buttons match.
		assertTrue("no button " + name + " #" + index, index < found.size());
		return found.get(index);
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			// The signum of 1 keeps the number positive, and %032x pads leading zeros to 32 hex
			// digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
