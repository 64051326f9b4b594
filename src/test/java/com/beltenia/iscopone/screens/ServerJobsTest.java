/*
 * Runs screens and ServerSync calls against a StandInServer started once for the class, with a
 * proxy ActionResolver that records toasts and ad settings in static fields. show builds and sets
 * a screen on the libGDX thread and re-reads the preferences. play renders 0.2 s frames until a
 * condition holds, moving the libGDX Timer a second forward each frame so scheduled pauses pass
 * quickly. The server and the preferences are shared by all the tests, so each test writes the
 * keys it reads. The server-down test stops the server and starts a new one in finally, so later
 * tests still have one.
 */
package com.beltenia.iscopone.screens;

import static com.beltenia.iscopone.GdxTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Timer;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.GdxTestSupport;
import com.beltenia.iscopone.MD5Maker;
import com.beltenia.iscopone.Match;
import com.beltenia.iscopone.NetworkManager;
import com.beltenia.iscopone.NetworkPlayer;
import com.beltenia.iscopone.ServerSync;
import com.beltenia.iscopone.server.StandInServer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The networked jobs, from the screens that start them, against the stand-in server started here. */
public class ServerJobsTest {

	static final String DEVICE = "device-jobs";

	static StandInServer server;
	/**
	 * A copy-on-write list lets the resolver be called from any thread while the test reads the
	 * latest toast.
	 */
	static final List<String> toasts = new CopyOnWriteArrayList<>();
	/**
	 * enableAds records its ids and click limit here, and the ad tests read them after SpMenu is
	 * shown.
	 */
	static int[] enabledAds;
	static int maxAdClicks;
	/**
	 * Only the named methods answer specially, and every other call gets the default for its
	 * return type, which also keeps primitives from being unboxed from null.
	 */
	static final ActionResolver resolver = (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
			new Class[] { ActionResolver.class }, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getDeviceID": return DEVICE;
				case "getPushProvider": return "Google";
				case "getPushToken": return "push-token";
				case "getLanguage": return "ENG";
				case "isDeviceConnected": return true;
				case "getAndroidVersion": return 30;
				case "showToast": toasts.add(args[0].toString()); return null;
				case "enableAds": enabledAds = (int[]) args[0]; maxAdClicks = (int) args[1]; return null;
				}
				Class<?> type = method.getReturnType();
				return type == boolean.class ? false : type == int.class ? 0 : type == String.class ? "" : null;
			});
	final Game game = new Game() {
		@Override
		public void create() {}
	};
	Preferences prefs;

	@BeforeClass
	public static void startServer() throws Exception {
		GdxTestSupport.start();
		server = new StandInServer();
		server.roundPauseMillis = 3000; // the end-of-round pages take some 20 frames here
		server.start(80, 8001);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	void show(java.util.function.Supplier<com.badlogic.gdx.Screen> screen) {
		GdxTestSupport.onGdxThread(() -> {
			// Preferences are fetched on the same libGDX thread that builds the screen.
			prefs = Gdx.app.getPreferences("iScoponePrefs");
			game.setScreen(screen.get());
		});
	}


	/**
	 * getActors lists only the stage root's direct children, so actors nested inside tables are
	 * not found.
	 */
	static <T extends Actor> List<T> actors(Stage stage, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Actor actor : stage.getActors()) {
			if (type.isInstance(actor)) {
				found.add(type.cast(actor));
			}
		}
		return found;
	}

	/**
	 * Renders frames of 0.2 s until done, each also bringing the libGDX timers a second forward
	 * (a CPU's 3 s thinking, the end-of-round pages).
	 */
	void play(BooleanSupplier done, long timeoutMillis) {
		play(done, timeoutMillis, () -> {});
	}

	void play(BooleanSupplier done, long timeoutMillis, Runnable eachFrame) {
		for (long end = System.currentTimeMillis() + timeoutMillis; !done.getAsBoolean();) {
			// Each frame checks the deadline first, so a condition that never holds fails the test
			// instead of looping.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Every scheduled libGDX task is moved a second earlier, so a frame of 0.2 s advances
			// the timers by a full second.
			Timer.instance().delay(-1000);
			Timer.post(new Timer.Task() {
				@Override
				public void run() {}
			});
			// eachFrame runs in the same libGDX-thread call just before render, so any move it
			// makes is drawn in that frame.
			GdxTestSupport.onGdxThread(() -> {
				eachFrame.run();
				game.getScreen().render(0.2f);
			});
		}
	}

	@Test
	public void firstStartRegistersTheDevice() {
		show(() -> new FirstStartScreen(game, resolver));
		// the nickname dialog answers
		GdxTestSupport.onGdxThread(() -> ((FirstStartScreen) game.getScreen()).storeNick("Mario"));
		// the registration runs beside the frames, which go on to the main menu once it is answered
		play(() -> game.getScreen() instanceof MainMenu, 10000);
		// The server stored the nick and the push token the resolver gives for this device.
		assertEquals("Mario", server.devices.get(DEVICE).get("nick"));
		assertEquals("push-token", server.devices.get(DEVICE).get("pushToken"));
	}

	@Test
	public void dailySyncStoresTheAdSettingsAndEntersTheTournament() {
		GdxTestSupport.onGdxThread(() -> {
			prefs = Gdx.app.getPreferences("iScoponePrefs");
			// Removing DateString makes MainMenu run its daily sync, and LastMD5 is written as the
			// MD5 of the chips followed by the device id, here "700device-jobs".
			prefs.remove("DateString");
			prefs.remove("AdsSettings");
			prefs.putInteger("Chips", 700);
			prefs.putString("LastMD5", MD5Maker.makeMD5(700 + DEVICE));
			prefs.flush();
		});
		show(() -> new MainMenu(game, resolver));
		// The server records the synced chips as the string "700".
		assertEquals("700", server.devices.get(DEVICE).get("chips"));
		assertTrue(ServerSync.sendCheckTournamentToServer(DEVICE).size() > 12);

		// the single-player menu turns the stored settings into the ads' ids and click limit
		JSONObject settings = new JSONObject(prefs.getString("AdsSettings"));
		show(() -> new SpMenu(game, resolver));
		assertEquals(settings.getString("1"), Arrays.stream(enabledAds).mapToObj(String::valueOf).collect(Collectors.joining("-")));
		assertEquals(Integer.parseInt(settings.getString("5")), maxAdClicks);
	}

	@Test
	public void registerAndLoginReachTheLobby() {
		show(() -> new LoginToServerScreen(game, resolver));
		LoginToServerScreen login = (LoginToServerScreen) game.getScreen();
		List<TextField> fields = actors(login.stage, TextField.class);
		fields.get(0).setText("Luigi");
		fields.get(1).setText("secret");
		fields.get(2).setText("other");
		// The buttons are the stage's direct TextButtons in order, and the second one submits the
		// form.
		TextButton ok = actors(login.stage, TextButton.class).get(1);
		tap(ok);
		// Mismatched passwords only give a toast and never reach the server.
		assertTrue(toasts.get(toasts.size() - 1).contains("password"));
		assertFalse(server.accounts.containsKey("Luigi"));

		fields.get(2).setText("secret");
		NetworkPlayer.readyToFindMatch = false;
		tap(ok); // registers, logs in and joins the game server
		// The server stores the MD5 of the password, not the password itself.
		assertEquals(MD5Maker.makeMD5("secret"), server.accounts.get("Luigi").get("password"));
		assertTrue(game.getScreen() instanceof MpMenu);
		((MpMenu) game.getScreen()).networkManager.disconnect();

		show(() -> new LoginToServerScreen(game, resolver));
		login = (LoginToServerScreen) game.getScreen();
		// Registering a nick that is already taken answers -1.
		assertEquals(-1, login.sendRegistration("Luigi", "x", "x"));
		assertEquals("PlayerNotFound", login.sendLogin("Luigi", "wrong").get(0));

		// the main menu's multiplayer button logs in with the stored nick and password
		GdxTestSupport.onGdxThread(() -> {
			// With a stored login, MainMenu's multiplayer button skips the form and logs in
			// directly.
			prefs.putString("isLoginPresent", "1");
			prefs.putString("PlayerPass", MD5Maker.makeMD5("secret"));
			prefs.flush();
		});
		show(() -> new MainMenu(game, resolver));
		NetworkPlayer.readyToFindMatch = false;
		tap(((MainMenu) game.getScreen()).mpButton);
		assertTrue(game.getScreen() instanceof MpMenu);
		((MpMenu) game.getScreen()).networkManager.disconnect();
	}

	@Test
	public void theStatsSyncedAfterAMatchComeBackWithTheLogin() {
		assertEquals(0, ServerSync.registerPlayerToMultiplayer("Carla", MD5Maker.makeMD5("pw")));
		// The stats go as strings in the order the final assert checks, 4, 9, 2, 1 and 30.
		ServerSync.syncPlayerToMultiplayer("Carla", MD5Maker.makeMD5("pw"), "4", "9", "2", "1", "30");
		show(() -> new LoginToServerScreen(game, resolver));
		LoginToServerScreen login = (LoginToServerScreen) game.getScreen();
		List<String> answer = login.sendLogin("Carla", "pw");
		assertEquals("PlayerFound", answer.get(0));
		// Fields 1 to 6 of the login answer are handed to restoreLocalPrefs, which writes the five
		// stat keys read below.
		GdxTestSupport.onGdxThread(() -> login.restoreLocalPrefs("Carla", "pw", answer.get(1), answer.get(2), answer.get(3),
				answer.get(4), answer.get(5), answer.get(6)));
		int[] restored = new int[5];
		String[] keys = { "partite_giocate_vinte", "totale_partite_giocate", "tornei_giocati", "tornei_vinti", "punti_tornei" };
		for (int k = 0; k < keys.length; k++) {
			restored[k] = prefs.getInteger(keys[k]);
		}
		assertEquals(Arrays.toString(new int[] { 4, 9, 2, 1, 30 }), Arrays.toString(restored));
	}

	@Test
	public void withTheServerDownTheMenusFallBack() throws Exception {
		server.stop();
		try {
			// With no server, the login answers an empty list.
			assertTrue(ServerSync.loginPlayerToMultiplayer("Luigi", "x").isEmpty());
			GdxTestSupport.onGdxThread(() -> {
				prefs = Gdx.app.getPreferences("iScoponePrefs");
				prefs.remove("DateString");
				prefs.putString("isLoginPresent", "1");
				prefs.flush();
			});
			show(() -> new MainMenu(game, resolver));
			// The daily sync failed, so no ad settings were stored.
			assertEquals("", prefs.getString("AdsSettings"));
			tap(((MainMenu) game.getScreen()).mpButton);
			assertEquals("Connection timed out. Please try again.", toasts.get(toasts.size() - 1));
			show(() -> new SpMenu(game, resolver));
			// Without settings, SpMenu falls back to the list [0] and a limit of 50 clicks.
			assertEquals("[0]", Arrays.toString(enabledAds));
			assertEquals(50, maxAdClicks);
		} finally {
			// A new server replaces the stopped one, so tests after this one can still connect.
			server = new StandInServer();
			server.start(80, 8001);
		}
	}

	@Test
	public void shortMatchAgainstThreeCpusToGameOverWithChatThenLeave() throws Exception {
		NetworkManager networkManager = new NetworkManager();
		try {
			assertTrue(networkManager.connect("gameserver.example", 8001));
			NetworkPlayer.readyToFindMatch = false;
			networkManager.sendPlayerLogin(DEVICE, "Mario", DEVICE, (byte) 1, 512, -2, 500, 0, 0, 0, 0, 261);
			// The login is answered on the receiving thread, so the test waits up to 3 s for
			// readyToFindMatch.
			for (int k = 0; k < 100 && !NetworkPlayer.readyToFindMatch; k++) {
				Thread.sleep(30);
			}
			show(() -> new MpMenu(game, resolver, networkManager));
			tap(((MpMenu) game.getScreen()).shortBtn);
			// the lobby opens the match once it is dealt (the receiving thread hands the Match over
			// with no lock, so it is given a moment)
			for (int k = 0; k < 100 && NetworkPlayer.matchState != NetworkPlayer.MatchState.MatchStateInGameView; k++) {
				Thread.sleep(30);
			}
			Thread.sleep(100);
			play(() -> game.getScreen() instanceof MpGame, 10000);
			MpGame mpGame = (MpGame) game.getScreen();
			// MpGame's match field is read through reflection.
			Field field = MpGame.class.getDeclaredField("match");
			field.setAccessible(true);
			Match match = (Match) field.get(mpGame);
			assertEquals(11, match.getMode());

			// chat: the message comes back from the server under this player's name
			GdxTestSupport.onGdxThread(() -> {
				mpGame.chatTextField.setText("ciao");
				mpGame.stage.setKeyboardFocus(mpGame.chatTextField);
				// A newline typed into the focused chat field sends its text.
				mpGame.stage.keyTyped('\n');
			});
			play(() -> mpGame.chatLayoutTable.getChildren().size > 0, 10000);
			assertEquals("Mario: ciao", String.valueOf(((Label) mpGame.chatLayoutTable.getChildren().first()).getText()));

			// this player plays when the seats after the dealer come round to it and the screen has
			// laid out the new hand, as the game does for a player whose time runs out; the CPUs'
			// moves come from this client
			play(() -> mpGame.isGameOver, 240000, () -> {
				// Cards played are 40 minus the four hands, for example 40 - 10 - 10 - 10 - 9 = 1
				// after the first card.
				int played = 40 - match.getCarteSud().size() - match.getCarteEst().size() - match.getCarteNord().size()
						- match.getCarteOvest().size();
				// The seat to play is (dealer + 1 + played) % 4, and 0 is this player, so with
				// dealer 3 and nothing played, this player leads.
				if (played < 40 && (match.getDealer() + 1 + played) % 4 == 0 && mpGame.isMyTurn && !mpGame.isMatchEnded
						&& !mpGame.playerCards.isEmpty()) {
					mpGame.doRandomMove();
				}
			});
			int sn = match.getTotaleSN(), eo = match.getTotaleEO();
			// A finished game has no tie, and the winner's total is at least 11.
			assertNotEquals(sn, eo);
			assertTrue(Math.max(sn, eo) >= 11);

			// the last round's summary page, this player's team (Sud-Nord) at x 450, the other at
			// 850: scope, cards, denari, primiera, settebello, round points, total
			int[][] summary = new int[2][7];
			for (Label label : actors(mpGame.stage, Label.class)) {
				// Each label's y picks its row among the seven, and only the labels at x 450 and
				// 850 are team values.
				int row = Arrays.asList(380f, 330f, 280f, 230f, 190f, 150f, 110f).indexOf(label.getY());
				if ((label.getX() == 450 || label.getX() == 850) && row >= 0) {
					summary[label.getX() == 450 ? 0 : 1][row] = Integer.parseInt(String.valueOf(label.getText()));
				}
			}
			int[] ours = summary[0], theirs = summary[1];
			// Across both teams there are always 40 cards, 10 denari and one settebello.
			assertEquals(40, ours[1] + theirs[1]);
			assertEquals(10, ours[2] + theirs[2]);
			assertEquals(1, ours[4] + theirs[4]);
			// Both orders are checked. For example, 2 scope, the settebello, and more cards (22 vs
			// 18) give 4, with one point more if denari or primiera are also strictly higher. A
			// tie gives neither team the point.
			for (int[][] team : new int[][][] { { ours, theirs }, { theirs, ours } }) {
				int points = team[0][0] + team[0][4];
				for (int tally = 1; tally <= 3; tally++) {
					points += team[0][tally] > team[1][tally] ? 1 : 0;
				}
				assertEquals(points, team[0][5]);
			}
			assertEquals(sn, ours[6]);
			assertEquals(eo, theirs[6]);

			TextButton leave = null;
			for (TextButton button : actors(mpGame.stage, TextButton.class)) {
				// The leave button is recognised by its up drawable "endEsci".
				if (button.getStyle().up == mpGame.endMatchMenuButtonsSkin.getDrawable("endEsci")) {
					leave = button;
				}
			}
			tap(leave);
			play(() -> game.getScreen() instanceof MpMenu, 10000);
		} finally {
			networkManager.disconnect();
			// The timers were moved forward and loaded by this match, so they are cleared to keep
			// their tasks out of later tests.
			Timer.instance().clear();
		}
	}

	@Test
	public void theLoginFormReachesTheLobbyAsSoonAsTheGameServerAnswers() {
		assertEquals(0, ServerSync.registerPlayerToMultiplayer("Dario", MD5Maker.makeMD5("pw")));
		show(() -> new LoginToServerScreen(game, resolver));
		LoginToServerScreen login = (LoginToServerScreen) game.getScreen();
		// The first tap opens the login form, and after that the same first button submits it.
		tap(actors(login.stage, TextButton.class).get(0)); // Login: the form of nick and password
		List<TextField> fields = actors(login.stage, TextField.class);
		fields.get(0).setText("Dario");
		fields.get(1).setText("pw");
		NetworkPlayer.readyToFindMatch = false;
		long start = System.currentTimeMillis();
		tap(actors(login.stage, TextButton.class).get(0));
		assertTrue(game.getScreen() instanceof MpMenu);
		// The lobby must be on screen within 2.5 s of the tap.
		assertTrue(System.currentTimeMillis() - start < 2500);
		((MpMenu) game.getScreen()).networkManager.disconnect();
	}
}
