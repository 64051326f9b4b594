/*
 * Stand-in for the game's server, which can't be had: one program keeping its data in memory.
 * HTTP (port 80) answers the pages that FirstStartScreen and ServerSync post to; TCP (port 8001)
 * speaks the multiplayer protocol that NetworkManager and MpGame speak: login, matches
 * against CPUs, turns, moves relayed to every client, the move timer, end-of-round tallies,
 * rematch, leave, chat, restore and scores, and the matches with a free seat. The CPUs' moves come
 * from the CPU host client, as the protocol has it; this server only relays them. Started from
 * main, it keeps the registered players in a file (standin-players.properties in the working
 * directory, or -Discopone.players=FILE) and reads them back at its next start.
 * Start: java -cp <classes> com.beltenia.iscopone.server.StandInServer [httpPort] [tcpPort]
 */
package com.beltenia.iscopone.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInServer {

	/** The ad settings that the stats page hands out: "1" the ad ids in rotation, "5" the most ad clicks a session. */
	static final String AD_IDS = "2-3-4";
	static final int MAX_CLICKS = 10;
	/** The password hash and then these stats, a player's line in the players file. */
	static final String[] STATS = { "partite_giocate_vinte", "totale_partite_giocate", "tornei_giocati", "tornei_vinti", "punti_tornei" };
	/** The pause after a round's tallies, while the clients show their end-of-round pages (18 s, then the summary). */
	public long roundPauseMillis = 25000;

	final Random random = new Random();
	/** What each device posted (udid → field → value) and the registered players (nick → field → value). */
	public final Map<String, Map<String, String>> devices = new HashMap<>();
	public final Map<String, Map<String, String>> accounts = new HashMap<>();
	final Map<String, List<String>> tournament = new HashMap<>();
	final List<Client> clients = new ArrayList<>();
	final Map<String, Table> tables = new LinkedHashMap<>();
	int nextTableId = 1;
	/** Where the registered players are kept between runs; null keeps them in memory only. */
	public File playersFile;
	HttpServer http;
	ServerSocket tcp;
	ScheduledExecutorService timer;

	public static void main(String[] args) throws IOException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8001;
		StandInServer server = new StandInServer();
		server.playersFile = new File(System.getProperty("iscopone.players", "standin-players.properties")).getAbsoluteFile();
		server.start(httpPort, tcpPort);
		System.out.println("Stand-in server: HTTP on " + httpPort + ", game on " + tcpPort + ", players in " + server.playersFile);
	}

	public synchronized void start(int httpPort, int tcpPort) throws IOException {
		if (playersFile != null && playersFile.exists()) {
			Properties players = new Properties();
			try (Reader in = new FileReader(playersFile, StandardCharsets.UTF_8)) {
				players.load(in);
			}
			for (String nick : players.stringPropertyNames()) {
				String[] values = players.getProperty(nick).split(" ");
				Map<String, String> account = new HashMap<>();
				account.put("password", values[0]);
				for (int k = 0; k < STATS.length; k++) {
					account.put(STATS[k], k + 1 < values.length ? values[k + 1] : "0");
				}
				accounts.put(nick, account);
			}
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(loopback, tcpPort));
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/newScopone/", this::handleHttp);
		http.start();
		timer = Executors.newSingleThreadScheduledExecutor();
		Thread accept = new Thread(() -> {
			try {
				while (true) {
					Client client = new Client(tcp.accept());
					synchronized (this) {
						clients.add(client);
					}
					new Thread(client, "stand-in client").start();
				}
			} catch (IOException closed) {
			}
		}, "stand-in server");
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() {
		http.stop(0);
		close(tcp);
		timer.shutdownNow();
		synchronized (this) {
			for (Client client : clients) {
				close(client.socket);
			}
			clients.clear();
			tables.clear();
		}
	}

	/** Writes every registered player to the players file, when there is one. */
	void savePlayers() {
		if (playersFile == null) {
			return;
		}
		Properties players = new Properties();
		for (Map.Entry<String, Map<String, String>> account : accounts.entrySet()) {
			StringBuilder values = new StringBuilder(account.getValue().get("password"));
			for (String stat : STATS) {
				values.append(' ').append(account.getValue().get(stat));
			}
			players.setProperty(account.getKey(), values.toString());
		}
		try (Writer out = new FileWriter(playersFile, StandardCharsets.UTF_8)) {
			players.store(out, "Stand-in server: nick = password hash, then " + String.join(", ", STATS));
		} catch (IOException e) {
			System.err.println("Stand-in server: players not saved: " + e);
		}
	}

	static void close(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	// ---- HTTP: URL-encoded form posts, answered one value a line

	void handleHttp(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String page = exchange.getRequestURI().getPath().substring("/newScopone/".length());
		String answer;
		synchronized (this) {
			answer = answer(page, form);
		}
		byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	String answer(String page, Map<String, String> form) {
		String udid = form.getOrDefault("udid", "");
		Map<String, String> account = accounts.get(form.getOrDefault("nick", ""));
		boolean passwordOk = account != null && account.get("password").equals(form.get("password"));
		switch (page) {
		case "updateuserdetail_android.php":
		case "updateuserdetail_android_amazon.php":
		case "stats.php":
			devices.computeIfAbsent(udid, k -> new HashMap<>()).putAll(form);
			return page.equals("stats.php") ? "{\"1\":\"" + AD_IDS + "\",\"5\":\"" + MAX_CLICKS + "\"}" : "OK";
		case "registerplayer.php":
			if (account != null) {
				return "-1";
			}
			account = new HashMap<>();
			account.put("password", form.get("password"));
			for (String stat : STATS) {
				account.put(stat, "0");
			}
			accounts.put(form.get("nick"), account);
			savePlayers();
			return "0";
		case "loginplayer.php":
			if (!passwordOk) {
				return "PlayerNotFound";
			}
			// the last line: chips the server grants on login; this stand-in grants none
			return String.join("\n", "PlayerFound", account.get("partite_giocate_vinte"), account.get("totale_partite_giocate"),
					account.get("tornei_giocati"), account.get("tornei_vinti"), account.get("punti_tornei"), "0");
		case "syncplayer.php":
			if (!passwordOk) {
				return "PlayerNotFound";
			}
			for (String stat : STATS) {
				account.put(stat, form.getOrDefault(stat, account.get(stat)));
			}
			savePlayers();
			return "OK";
		case "tournament.php":
			return tournament(form.getOrDefault("operation", ""), udid, form);
		default:
			return null;
		}
	}

	/**
	 * One running tournament (id 1). "ask" enters the device; "check" answers its entry, 13 lines:
	 * udid, nick, points, matches, the last match's four players and two team scores, the
	 * tournament's name and state, and [12] its id; "setvittorie" records a match.
	 */
	String tournament(String operation, String udid, Map<String, String> form) {
		List<String> entry = tournament.get(udid);
		if (operation.equals("ask") && entry == null) {
			String nick = devices.getOrDefault(udid, new HashMap<>()).getOrDefault("nick", "");
			tournament.put(udid, new ArrayList<>(List.of(udid, nick, "0", "0", "", "", "", "", "0", "0", "Torneo", "open", "1")));
		} else if (operation.equals("check")) {
			return entry == null ? "" : String.join("\n", entry);
		} else if (operation.equals("setvittorie") && entry != null) {
			entry.set(2, form.getOrDefault("punti", entry.get(2)));
			entry.set(3, "" + (Integer.parseInt(entry.get(3)) + 1));
			String[] keys = { "player1", "player2", "player3", "player4", "team1", "team2" };
			for (int k = 0; k < keys.length; k++) {
				entry.set(4 + k, form.getOrDefault(keys[k], ""));
			}
		}
		return "OK";
	}

	// ---- TCP: frames of a 4-byte length and a payload

	/** One connected game client. */
	class Client implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		String playerId = "", alias = "";
		byte[] avatar = new byte[0];
		int rank, money, rankWin, puntiTorneo, rankTorneo, wins;
		Table table;
		int seat;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				while (true) {
					byte[] payload = new byte[in.readInt()];
					in.readFully(payload);
					synchronized (StandInServer.this) {
						handle(this, ByteBuffer.wrap(payload));
					}
				}
			} catch (IOException | RuntimeException gone) {
			}
			synchronized (StandInServer.this) {
				leave(this, false);
				clients.remove(this);
			}
			close(socket);
		}

		void send(Msg msg) {
			byte[] payload = msg.bytes.toByteArray();
			synchronized (this) {
				try {
					out.writeInt(payload.length);
					out.write(payload);
					out.flush();
				} catch (IOException e) {
					close(socket);
				}
			}
		}
	}

	/** A server-to-client payload: u8 id, int match state, then the fields. */
	static class Msg {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Msg(int id, int state) {
			b(id).i(state);
		}

		Msg b(int value) {
			bytes.write(value);
			return this;
		}

		Msg i(int... values) {
			for (int value : values) {
				bytes.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
			}
			return this;
		}

		Msg s(String value) {
			return img(value.getBytes(StandardCharsets.UTF_8));
		}

		Msg img(byte[] value) {
			i(value.length);
			bytes.writeBytes(value);
			return this;
		}

		Msg list(List<Integer> values) {
			i(values.size());
			for (int value : values) {
				i(value);
			}
			return this;
		}

		Msg ints(List<Integer> values) {
			for (int value : values) {
				i(value);
			}
			return this;
		}
	}

	static String readString(ByteBuffer in) {
		byte[] bytes = new byte[in.getInt()];
		in.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	void handle(Client client, ByteBuffer in) {
		int type = in.get() & 0xFF;
		Table table = client.table;
		switch (type) {
		case 100: // login
			client.playerId = readString(in);
			client.alias = readString(in);
			readString(in);
			in.get();
			byte[] avatar = new byte[in.getInt()];
			in.get(avatar);
			client.avatar = avatar;
			client.rank = in.getInt();
			client.money = in.getInt();
			client.rankWin = in.getInt();
			client.puntiTorneo = in.getInt();
			client.rankTorneo = in.getInt();
			client.wins = in.getInt();
			// a seat kept by an earlier connection of this player is given up
			for (Client other : new ArrayList<>(clients)) {
				if (other != client && other.playerId.equals(client.playerId)) {
					leave(other, false);
				}
			}
			client.send(new Msg(1, 0));
			break;
		case 41: // StartWith3CPU
		case 44: // StartWith3CPUShort
			startWithCpus(client, type == 41 ? 21 : 11);
			break;
		case 14: // PlayerMove
			if (table != null) {
				int n = in.getInt();
				in.getInt(); // the scopa flag: the server sees a scopa on the table itself
				int seat = in.getInt();
				List<Integer> cards = new ArrayList<>();
				for (int k = 0; k < n; k++) {
					cards.add(in.getInt());
				}
				move(client, table, seat, cards);
			}
			break;
		case 4: // ChatSelf
			if (table != null) {
				sendAll(table, new Msg(5, 2).i(client.seat + 1).s(readString(in)));
			}
			break;
		case 16: // RestoreDataAsked
			if (table != null) {
				client.send(snapshot(table));
			}
			break;
		case 42: // AskScore
			if (table != null) {
				client.send(new Msg(43, 2).i(table.totals));
			}
			break;
		case 35: // GetMoveTimer: the seconds of the current turn (at 30 on its own turn the client plays)
			if (table != null) {
				client.send(new Msg(36, 2).i(table.playing ? (int) ((System.currentTimeMillis() - table.turnStart) / 1000) : 0));
			}
			break;
		case 33: // Ready4Rematch
			if (table != null && table.over) {
				table.rematch.add(client);
				sendAll(table, new Msg(34, 4).i(client.seat + 1, 2));
				startRematchWhenReady(table);
			}
			break;
		case 22: // LeaveMatch
			leave(client, true);
			break;
		case 24: // Ask4Hole
			matchesWithHoles(client);
			break;
		case 26: // JoinMatchWithHole
			join(client, readString(in), in.remaining() >= 4 ? in.getInt() : -1);
			break;
		case 38: // UpdatePlayer
			readString(in);
			in.getInt();
			client.money = in.getInt();
			client.rankWin = in.getInt();
			client.puntiTorneo = in.getInt();
			client.rankTorneo = in.getInt();
			client.wins = in.getInt();
			break;
		default: // 8, 10, 18, 19, 30, 39: nothing for the server to answer
			break;
		}
	}

	void sendAll(Table table, Msg msg) {
		for (Client client : table.seats) {
			if (client != null) {
				client.send(msg);
			}
		}
	}

	Msg playerBlock(Msg msg, Client c) {
		return msg.s(c.playerId).s(c.alias).img(c.avatar).i(c.rank, c.money, c.rankWin, c.puntiTorneo, c.rankTorneo, c.wins,
				c.seat + 1, c.seat);
	}

	/** MatchStarted: the players (index = seat + 1), the CPU seats, and the whole state of the match. */
	Msg matchStarted(Table table, int state, int isRestore) {
		Msg msg = new Msg(3, state).s(table.id);
		int humans = table.humans();
		msg.b(humans);
		for (Client client : table.seats) {
			if (client != null) {
				playerBlock(msg, client);
			}
		}
		msg.i(4 - humans);
		for (int seat = 0; seat < 4; seat++) {
			if (table.seats[seat] == null) {
				msg.i(seat + 1, seat);
			}
		}
		msg.i(table.seatFlags()).i(table.dealer, table.turn, table.round);
		for (List<Integer> hand : table.hands) {
			msg.list(hand);
		}
		return msg.list(table.prese.get(0)).list(table.prese.get(1)).list(table.table).list(table.scope.get(0))
				.list(table.scope.get(1)).i(table.totals).i(table.mode, isRestore);
	}

	/** The dealt deck (Sud's ten cards, then Est's, Nord's, Ovest's) and the seats, dealer and first turn. */
	Msg dealt(Table table, int id) {
		Msg msg = new Msg(id, 2);
		for (List<Integer> hand : table.hands) {
			msg.ints(hand);
		}
		return msg.i(table.seatFlags()).i(table.dealer, table.turn);
	}

	/** RestoreMatch: the seats, dealer, turn and round, the hands, the piles, the table and the scope. */
	Msg snapshot(Table table) {
		Msg msg = new Msg(28, 2).i(table.seatFlags()).i(table.dealer, table.turn, table.round);
		for (List<Integer> hand : table.hands) {
			msg.list(hand);
		}
		return msg.list(table.prese.get(0)).list(table.prese.get(1)).list(table.table).list(table.scope.get(0))
				.list(table.scope.get(1));
	}

	void startWithCpus(Client client, int mode) {
		leave(client, false);
		Table table = new Table("" + nextTableId++, mode, random.nextInt(4));
		table.seats[0] = client;
		client.table = table;
		client.seat = 0;
		tables.put(table.id, table);
		client.send(matchStarted(table, 1, 0));
		table.deal(random);
		client.send(dealt(table, 12));
		sendTurn(table);
	}

	void sendTurn(Table table) {
		table.turnStart = System.currentTimeMillis();
		sendAll(table, new Msg(13, 2).i(table.turn));
	}

	void move(Client client, Table table, int seat, List<Integer> cards) {
		// a human plays only their own seat; anyone at the table plays a CPU seat (the CPU host)
		if (seat < 0 || seat > 3 || table.seats[seat] != null && table.seats[seat] != client || !table.move(seat, cards)) {
			return;
		}
		sendAll(table, new Msg(15, 2).i(seat).list(cards));
		if (table.playing) {
			sendTurn(table);
			return;
		}
		int[] points = table.roundPoints();
		table.totals[0] += points[0];
		table.totals[1] += points[1];
		List<Integer> oroSN = Table.oro(table.prese.get(0)), oroEO = Table.oro(table.prese.get(1));
		List<Integer> settantaSN = Table.settanta(table.prese.get(0)), settantaEO = Table.settanta(table.prese.get(1));
		for (Client c : table.seats) {
			if (c != null) {
				c.send(new Msg(29, 3).i(c.puntiTorneo, table.lastCapture).list(table.prese.get(0)).list(table.prese.get(1))
						.list(table.scope.get(0)).list(table.scope.get(1)).i(points).i(oroSN.size(), oroEO.size()).ints(oroSN)
						.ints(oroEO).i(table.prese.get(0).contains(7) ? 0 : 1).i(4, 4)
						.i(Table.primiera(settantaSN), Table.primiera(settantaEO)).ints(settantaSN).ints(settantaEO)
						.i(table.totals));
			}
		}
		if (table.isOver()) {
			table.over = true;
			sendAll(table, new Msg(6, 4).b(table.totals[0] > table.totals[1] ? 0 : 1));
		} else {
			later(roundPauseMillis, () -> {
				if (tables.get(table.id) == table && !table.playing) {
					nextRound(table);
				}
			});
		}
	}

	void later(long millis, Runnable task) {
		timer.schedule(() -> {
			synchronized (this) {
				task.run();
			}
		}, millis, TimeUnit.MILLISECONDS);
	}

	/** Deals the next round; its first turn follows once the clients have laid out the new hands. */
	void nextRound(Table table) {
		table.dealer = (table.dealer + 1) % 4;
		table.deal(random);
		table.turnStart = System.currentTimeMillis();
		sendAll(table, dealt(table, 32));
		later(1000, () -> {
			if (tables.get(table.id) == table && table.moves == 0) {
				sendTurn(table);
			}
		});
	}

	void startRematchWhenReady(Table table) {
		for (Client client : table.seats) {
			if (client != null && !table.rematch.contains(client)) {
				return;
			}
		}
		table.rematch.clear();
		table.totals[0] = table.totals[1] = 0;
		table.round = 0;
		nextRound(table);
		sendAll(table, new Msg(43, 2).i(table.totals));
	}

	/** The client leaves its match (its seat goes to a CPU); answered NotInMatch when asked. */
	void leave(Client client, boolean answer) {
		Table table = client.table;
		if (table != null) {
			table.seats[client.seat] = null;
			table.rematch.remove(client);
			client.table = null;
			if (table.humans() == 0) {
				tables.remove(table.id);
			} else {
				sendAll(table, new Msg(23, table.over ? 4 : 2).i(client.seat + 1));
				if (table.over) {
					startRematchWhenReady(table);
				}
			}
		}
		if (answer) {
			client.send(new Msg(1, 0));
		}
	}

	/** The running matches with a CPU seat: id, the humans (alias, seat), the seat flags, scores, mode and round. */
	void matchesWithHoles(Client client) {
		List<Table> open = new ArrayList<>();
		for (Table table : tables.values()) {
			if (table != client.table && !table.over && table.humans() < 4) {
				open.add(table);
			}
		}
		Msg msg = new Msg(25, 0).i(open.size());
		for (Table table : open) {
			List<Client> humans = new ArrayList<>();
			for (Client c : table.seats) {
				if (c != null) {
					humans.add(c);
				}
			}
			msg.s(table.id).i(humans.size());
			for (Client c : humans) {
				msg.s(c.alias).i(c.seat);
			}
			msg.i(table.seatFlags()).i(table.totals).i(table.mode, table.round);
		}
		client.send(msg);
	}

	/** Seats the client in a CPU's place (the one asked for, else the first): the whole match to it, the newcomer to the others. */
	void join(Client client, String id, int position) {
		Table table = tables.get(id);
		int seat = -1;
		if (table != null && !table.over && table != client.table) {
			for (int s = 3; s >= 0; s--) {
				seat = table.seats[s] == null ? s : seat;
			}
			seat = position >= 0 && position < 4 && table.seats[position] == null ? position : seat;
		}
		if (seat == -1) {
			client.send(new Msg(1, 0));
			return;
		}
		leave(client, false);
		table.seats[seat] = client;
		client.table = table;
		client.seat = seat;
		client.send(matchStarted(table, 2, 1));
		for (Client c : table.seats) {
			if (c != null && c != client) {
				c.send(playerBlock(new Msg(27, 2), client));
			}
		}
	}
}
