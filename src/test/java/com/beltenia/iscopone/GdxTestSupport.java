package com.beltenia.iscopone;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts libGDX once per JVM on the headless backend with a GL20 stand-in (shaders "compile",
 * every call answers 1/true), so screens, textures, fonts and stages can be built in tests.
 */
public class GdxTestSupport {

	static HeadlessApplication app;

	public static synchronized void start() {
		// One application for the whole JVM; synchronized so tests starting together do not build
		// two.
		if (app != null) {
			return;
		}
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = 60;
		// the tests' preferences in a folder of their own (in the home folder), never the player's ~/.prefs
		config.preferencesDirectory = ".prefs-iscopone-tests/";
		app = new HeadlessApplication(new ApplicationAdapter() {}, config);
		// GL20 calls are answered by a proxy, so no native OpenGL is needed.
		GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] { GL20.class },
				(proxy, method, args) -> {
					if (args != null) {
						for (Object arg : args) {
							// Writes 1 at the buffer's current position without moving it, so
							// generated ids and queried statuses (compile and link) read back as
							// non-zero.
							if (arg instanceof IntBuffer && ((IntBuffer) arg).remaining() > 0) {
								((IntBuffer) arg).put(((IntBuffer) arg).position(), 1);
							}
						}
					}
					Class<?> type = method.getReturnType();
					if (type == boolean.class) return true;
					if (type == int.class) return 1;
					if (type == String.class) return "";
					return null;
				});
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		app.getGraphics().setGL20(gl);
	}

	/**
	 * A phone for the screens: the device id "test-device", Italian, offline unless told otherwise;
	 * every toast is kept in toasts. Other calls answer nothing.
	 */
	public static ActionResolver phone(List<String> toasts, boolean connected) {
		return (ActionResolver) Proxy.newProxyInstance(ActionResolver.class.getClassLoader(),
				new Class[] { ActionResolver.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "showToast": toasts.add(args[0].toString()); return null;
					case "getDeviceID": return "test-device";
					case "getLanguage": return "ITA";
					case "getPushProvider": return "Google";
					case "getPushToken": return "token";
					case "isDeviceConnected": return connected;
					case "launchCamera": case "launchGallery": return "";
					default:
						Class<?> type = method.getReturnType();
						// int and boolean methods need a primitive answer; returning null for them
						// would fail on unboxing.
						return type == int.class ? 0 : type == boolean.class ? false : null;
					}
				});
	}

	public static void tap(Actor actor) {
		tap(actor, 0.5f);
	}

	/** A touch down and up at the given fraction of the actor's width, on its middle line. */
	public static void tap(Actor actor, float across) {
		GdxTestSupport.onGdxThread(() -> {
			// The point is in the actor's own coordinates, converted to the stage's, where the
			// events are placed.
			Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * across, actor.getHeight() / 2));
			for (InputEvent.Type type : new InputEvent.Type[] { InputEvent.Type.touchDown, InputEvent.Type.touchUp }) {
				InputEvent event = new InputEvent();
				event.setType(type);
				event.setStageX(point.x);
				event.setStageY(point.y);
				// No touch focus is registered with the stage, so nothing outlives this tap.
				event.setTouchFocus(false);
				actor.fire(event);
			}
		});
	}

	/** Runs the code on libGDX's thread, as the game loop would, and waits for it. */
	public static void onGdxThread(Runnable code) {
		start();
		CountDownLatch done = new CountDownLatch(1);
		Throwable[] failure = new Throwable[1];
		// A failure is caught on libGDX's thread and rethrown below on the test's thread, where
		// JUnit sees it.
		Gdx.app.postRunnable(() -> {
			try {
				code.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
			// Counted down after the catch, so a failing run still releases the wait.
			done.countDown();
		});
		try {
			if (!done.await(60, TimeUnit.SECONDS)) {
				throw new AssertionError("libGDX thread did not run the code");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Unchecked throwables pass through unchanged; a checked one is wrapped.
		if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error) throw (Error) failure[0];
		if (failure[0] != null) throw new IllegalStateException(failure[0]);
	}
}
