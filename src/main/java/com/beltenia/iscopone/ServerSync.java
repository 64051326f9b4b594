package com.beltenia.iscopone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The client side of the game's HTTP server: synchronous URL-encoded form POSTs, as
 * FirstStartScreen.registerDeviceToServer sends them. The server answers one value a line.
 */
public class ServerSync {

	static final String SERVER_URL = "http://push.example/newScopone/";

	public static void sendUpdatedUserDetailsToServer(String udid, String pushToken, String nick, String appVersion,
			String pushProvider) {
		// The same page and data as the device registration of the first start
		String page = "Amazon".equals(pushProvider) ? "updateuserdetail_android_amazon.php" : "updateuserdetail_android.php";
		post(page, "operation", "update", "udid", udid, "pushToken", pushToken, "nick", nick, "versione", appVersion);
	}

	/** Returns the ad settings (a JSON object) or "" when the call fails. */
	public static String sendStatsToServer(String app, String udid, String nick, int adsClicks, int chips,
			int partiteVinte, int partiteGiocateVinte, int partiteGiocate, int totalePartiteGiocate, String language,
			String appVersion) {
		// The ints go as decimal strings; a null nick or language is sent as an empty value by
		// post.
		List<String> lines = post("stats.php", "app", app, "udid", udid, "nick", nick, "adsClicks", "" + adsClicks,
				"chips", "" + chips, "partite_vinte", "" + partiteVinte, "partite_giocate_vinte", "" + partiteGiocateVinte,
				"partite_giocate", "" + partiteGiocate, "totale_partite_giocate", "" + totalePartiteGiocate,
				"language", language, "versione", appVersion);
		// Lines are joined with no separator, so a JSON object spread over several lines comes
		// back as one string.
		return lines.isEmpty() ? "" : String.join("", lines);
	}

	public static void sendAskTournamentToServer(String deviceId) {
		post("tournament.php", "operation", "ask", "udid", deviceId);
	}

	/** 0 registered, -1 nick taken; -3 when the server can't be reached. */
	public static int registerPlayerToMultiplayer(String nick, String md5Pass) {
		List<String> lines = post("registerplayer.php", "nick", nick, "password", md5Pass);
		try {
			// Both an empty answer (get(0) throws) and a first line that is not a number end in
			// -3; any number the server sends is returned as it is.
			return Integer.parseInt(lines.get(0).trim());
		} catch (Exception e) {
			return -3;
		}
	}

	/**
	 * [0] "PlayerFound" or "PlayerNotFound"; when found [1..6] partite_giocate_vinte,
	 * totale_partite_giocate, tornei_giocati, tornei_vinti, punti_tornei and the chips to add.
	 * Empty on a network error.
	 */
	public static List<String> loginPlayerToMultiplayer(String nick, String md5Pass) {
		return post("loginplayer.php", "nick", nick, "password", md5Pass);
	}

	public static void syncPlayerToMultiplayer(String nick, String md5Pass, String partiteGiocateVinte,
			String totalePartiteGiocate, String torneiGiocati, String torneiVinti, String puntiTornei) {
		post("syncplayer.php", "nick", nick, "password", md5Pass, "partite_giocate_vinte", partiteGiocateVinte,
				"totale_partite_giocate", totalePartiteGiocate, "tornei_giocati", torneiGiocati, "tornei_vinti",
				torneiVinti, "punti_tornei", puntiTornei);
	}

	/** The tournament the device is entered in: [12] is its id when the list is longer than 12. */
	public static List<String> sendCheckTournamentToServer(String deviceId) {
		return post("tournament.php", "operation", "check", "udid", deviceId);
	}

	public static void sendSetVittorieTournamentToServer(String deviceId, String tournamentId, int points,
			String player1, String player2, String player3, String player4, int team1, int team2) {
		post("tournament.php", "operation", "setvittorie", "udid", deviceId, "idTorneo", tournamentId, "punti",
				"" + points, "player1", player1, "player2", player2, "player3", player3, "player4", player4, "team1",
				"" + team1, "team2", "" + team2);
	}

	/** Posts the pairs name, value to the page; the answer's lines, none when the call fails. */
	static List<String> post(String page, String... pairs) {
		List<String> lines = new ArrayList<String>();
		try {
			String data = "";
			// The arguments are read two at a time. With an odd count, pairs[i + 1] throws on the
			// last name, and the call ends in the empty answer.
			for (int i = 0; i < pairs.length; i += 2) {
				// A null value is sent as empty. Names and values are URL-encoded in UTF-8, so "a
				// b" goes as "a+b".
				data += (i > 0 ? "&" : "") + URLEncoder.encode(pairs[i], "UTF-8") + "="
						+ URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8");
			}
			URLConnection conn = new URL(SERVER_URL + page).openConnection();
			// Both limits are 10 seconds, so a dead server holds the calling thread for up to
			// about 20 seconds.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			// The body must be written and flushed before getInputStream, which completes the
			// request and waits for the answer.
			try (OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8")) {
				wr.write(data);
				wr.flush();

				try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
					String line;
					while ((line = rd.readLine()) != null) {
						lines.add(line);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure partway through reading drops the lines already read, so callers see
			// either the whole answer or none.
			lines.clear();
		}
		return lines;
	}
}
