/*
 * Stand-in for the phone on this machine: starts iScopone on libGDX's desktop backend (LWJGL3) in a
 * 1136x640 window, with plain answers in place of the phone's services. Toasts and progress dialogs
 * are printed, ads do nothing, billing answers unpaid (no store here: a purchase ends in an error),
 * the camera and the gallery hand back a picture file and set RefreshAvatar as the phone does, and
 * the phone's text-input dialog is a Swing dialog (the desktop backend's own one cancels at once).
 * Start: see README ("Run on this machine").
 */
package com.beltenia.iscopone.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.beltenia.iscopone.ActionResolver;
import com.beltenia.iscopone.iScopone;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

public class DesktopLauncher implements ActionResolver {

	/** side of the square avatar picture, as MainMenu shows it (as on the phone) */
	static final int AVATAR_SIZE = 350;

	/** 0 until a purchase is asked for; then 2, an error: there is no store on this machine */
	volatile int purchaseStatus = 0;

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("iScopone");
		config.setWindowedMode(1136, 640);
		new Lwjgl3Application(new iScopone(new DesktopLauncher()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public void getTextInput(TextInputListener listener, String title, String text, String hint,
							OnscreenKeyboardType type) {
						askText(listener, title, text, hint);
					}
				};
			}
		};
	}

	/** The phone's text dialog: asked on Swing's thread, answered on the game's. */
	static void askText(final com.badlogic.gdx.Input.TextInputListener listener, final String title,
			final String text, final String hint) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final Object answer = JOptionPane.showInputDialog(null, hint.isEmpty() ? title : hint, title,
						JOptionPane.QUESTION_MESSAGE, null, null, text);
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						if (answer == null) listener.canceled();
						else listener.input(answer.toString());
					}
				});
			}
		});
	}

	@Override
	public boolean isDeviceConnected() {
		try {
			for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (n.isUp() && !n.isLoopback()) return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void showToast(CharSequence text) {
		System.out.println("[toast] " + text);
	}

	@Override
	public String getPushProvider() {
		return "Google";
	}

	/** No push registration on this machine. */
	@Override
	public String getPushToken() {
		return "";
	}

	@Override
	public void showEndRoundInterstitial() {
	}

	/** The packages "installed" on this stand-in phone: -Discopone.packages=a,b (none by default). */
	@Override
	public boolean packageExists(String targetPackage) {
		return Arrays.asList(System.getProperty("iscopone.packages", "").split(",")).contains(targetPackage);
	}

	@Override
	public int getPurchaseStatus() {
		return purchaseStatus;
	}

	@Override
	public void setAmazonBannerOnEndRound(boolean onOff) {
	}

	@Override
	public void disableAds() {
	}

	@Override
	public void purchaseItem(String itemToPurchase) {
		System.out.println("[billing] no store on this machine: " + itemToPurchase + " not bought");
		purchaseStatus = 2;
	}

	@Override
	public void enableAds(int[] sizes, int alignX) {
	}

	@Override
	public void showAdColonyAd() {
	}

	@Override
	public void showProgressDialog(String title, String text, int maxprogress, int progressstyle) {
		System.out.println("[progress] " + title + ": " + text);
	}

	@Override
	public void hideProgressDialog() {
		System.out.println("[progress] closed");
	}

	/** No camera here: the "picture" is a plain square, written where the phone writes it. */
	@Override
	public String launchCamera() {
		final File file = avatarFile();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				BufferedImage picture = new BufferedImage(AVATAR_SIZE, AVATAR_SIZE, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = picture.createGraphics();
				g.setColor(new Color(0x3d7ab8));
				g.fillRect(0, 0, AVATAR_SIZE, AVATAR_SIZE);
				g.setColor(Color.WHITE);
				g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
				g.drawString("Foto", 105, 200);
				g.dispose();
				savePicture(picture, file);
			}
		});
		return file.getAbsolutePath();
	}

	/** The gallery: a picture file chosen on this machine. */
	@Override
	public String launchGallery() {
		final File file = avatarFile();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileFilter(new FileNameExtensionFilter("Images", "jpg", "jpeg", "png", "gif", "bmp"));
				if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return;
				try {
					BufferedImage picture = ImageIO.read(chooser.getSelectedFile());
					if (picture != null) savePicture(picture, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return file.getAbsolutePath();
	}

	File avatarFile() {
		return new File(System.getProperty("java.io.tmpdir"), "iscopone-avatar.jpg");
	}

	/** Writes the picture scaled to the avatar's square and tells MainMenu through RefreshAvatar. */
	static void savePicture(BufferedImage picture, File file) {
		BufferedImage square = new BufferedImage(AVATAR_SIZE, AVATAR_SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = square.createGraphics();
		g.drawImage(picture, 0, 0, AVATAR_SIZE, AVATAR_SIZE, null);
		g.dispose();
		try {
			ImageIO.write(square, "jpg", file);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				Gdx.app.getPreferences("iScoponePrefs").putBoolean("RefreshAvatar", true).flush();
			}
		});
	}

	/** "ITA" for Italian, as the screens test it; the locale's three-letter code otherwise. */
	@Override
	public String getLanguage() {
		return Locale.getDefault().getISO3Language().toUpperCase(Locale.ROOT);
	}

	/** A stable id of this machine (from its machine-id, else its host name), in ANDROID_ID's 16 hex digits. */
	@Override
	public String getDeviceID() {
		String seed;
		try {
			seed = new String(Files.readAllBytes(Paths.get("/etc/machine-id"))).trim();
		} catch (IOException e) {
			try {
				seed = InetAddress.getLocalHost().getHostName();
			} catch (IOException e2) {
				seed = "desktop";
			}
		}
		return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").substring(0, 16);
	}

	/** The stand-in phone has the Android version that the manifest targets. */
	@Override
	public int getAndroidVersion() {
		return 34;
	}

	@Override
	public int getDisplayInches() {
		Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
		return (int) Math.round(Math.hypot(mode.width / Gdx.graphics.getPpiX(), mode.height / Gdx.graphics.getPpiY()));
	}

	/** the manifest's versionCode */
	@Override
	public int getAppVersion() {
		return 1;
	}

	/** No ads are shown here, so none are clicked. */
	@Override
	public int getAdsClicks() {
		return 0;
	}
}
