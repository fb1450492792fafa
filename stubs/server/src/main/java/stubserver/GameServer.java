/*
 * A plain stand-in for the game's server (the real one is not to be had), written from the
 * client's own reads and writes (001_unnamed) and the protocol table the client follows. It
 * listens on 127.0.0.1 only and does: the handshake, register (accounts kept in a plain file),
 * log in with the image check, the character record the main menu reads, keep-alive, log out and
 * disconnect; each account's state in a file of its own (AccountFile); the areas' requests in a
 * class each (Menus, Inventory, Shops, Rooms, Battle with Boss and Extras). A request no area
 * answers gets a plain "not here".
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The listener and the accounts; each connection is a {@link Session}. */
public final class GameServer {
	private final ServerSocket socket;
	private final File accountsFile;
	/** name -> password, in file order (a character's id is its line number). */
	private final Map<String, String> accounts = new LinkedHashMap<String, String>();
	private final List<Session> sessions = new ArrayList<Session>();
	/** name -> its state, loaded once and shared by every session of that account. */
	private final Map<String, AccountFile> states = new HashMap<String, AccountFile>();
	private final Thread acceptor;
	private volatile String lastCode;

	private GameServer(int port, File accountsFile) throws IOException {
		this.accountsFile = accountsFile;
		if (accountsFile.exists())
			for (String line : Files.readAllLines(accountsFile.toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t");
				if (f.length == 2)
					accounts.put(f[0], f[1]);
			}
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(this::acceptLoop, "stand-in server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Starts listening on 127.0.0.1 (port 0 = any free port), accounts in the given file. */
	public static GameServer start(int port, File accounts) throws IOException {
		return new GameServer(port, accounts);
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** The code drawn on the last image check picture sent (tests type it: they cannot read the picture). */
	public String lastCode() {
		return lastCode;
	}

	void drew(String code) {
		lastCode = code;
	}

	/** Stops listening and drops every connection. */
	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		synchronized (sessions) {
			for (Session s : sessions)
				s.close();
			sessions.clear();
		}
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				Session s = new Session(this, c);
				synchronized (sessions) {
					sessions.add(s);
				}
				Thread t = new Thread(s, "stand-in session " + c.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	void ended(Session s) {
		synchronized (sessions) {
			sessions.remove(s);
		}
		Rooms.ended(s);
		Battle.left(s);
	}

	/** Adds an account to the file; false when the name is taken. */
	synchronized boolean register(String name, String password) throws IOException {
		if (accounts.containsKey(name))
			return false;
		try (Writer w = new OutputStreamWriter(new FileOutputStream(accountsFile, true), StandardCharsets.UTF_8)) {
			w.write(name + "\t" + password + "\n");
		}
		accounts.put(name, password);
		return true;
	}

	/** The password of an account, or null for an unknown name. */
	synchronized String password(String name) {
		return accounts.get(name);
	}

	/** The character id of an account: its line number in the file. */
	synchronized int id(String name) {
		return names().indexOf(name) + 1;
	}

	/** The name of the account with that character id, or null. */
	synchronized String name(int id) {
		return id < 1 || id > accounts.size() ? null : names().get(id - 1);
	}

	/** The account names in id order (id = place + 1). */
	synchronized List<String> names() {
		return new ArrayList<String>(accounts.keySet());
	}

	/** The state of an account, kept in <accounts file>.d/<name>.properties. */
	synchronized AccountFile state(String name) throws IOException {
		AccountFile a = states.get(name);
		if (a == null)
			states.put(name, a = new AccountFile(new File(accountsFile.getPath() + ".d", name + ".properties")));
		return a;
	}

	/** The logged-in session of an account, or null. */
	Session online(String name) {
		synchronized (sessions) {
			for (Session s : sessions)
				if (name.equals(s.user()))
					return s;
		}
		return null;
	}

	/** A battle on map between logged-in accounts (seats 0, 1, ...), or one account and the bot; map -1: names[0] watches the battle of names[1]. Also typed on the console: "battle map name [name]". */
	public void battle(int map, String... names) throws IOException {
		Session[] on = new Session[names.length];
		for (int i = 0; i < names.length; i++)
			if ((on[i] = online(names[i])) == null)
				throw new IllegalArgumentException(names[i] + " is not online.");
		if (map < 0) {
			Battle b = names.length == 2 ? Battle.of(on[1]) : null;
			if (b == null)
				throw new IllegalArgumentException("battle -1 WATCHER PLAYER: PLAYER is in no battle.");
			Battle.unwatch(on[0]);
			b.watch(on[0], -1);
			return;
		}
		Object[] seats = new Object[Math.max(2, names.length)];
		for (int i = 0; i < seats.length; i++)
			seats[i] = i < names.length ? on[i] : "Bot";
		Battle.start(seats, map, 0);
	}

	/** Arguments: port (default 19149, the client's), accounts file (default accounts.txt). */
	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 19149;
		File file = new File(args.length > 1 ? args[1] : "accounts.txt");
		GameServer s = start(port, file);
		System.out.println("stand-in game server on 127.0.0.1:" + s.port() + ", accounts in " + file.getAbsolutePath());
		// console lines: "battle map NAME [NAME...]" (see battle), the rest are Shops.line's prompts
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			try {
				String[] a = line.trim().split(" ");
				if (a[0].equals("battle") && (a.length < 3 || !a[1].matches("-?\\d+")))
					System.out.println("battle MAP NAME [NAME...]: MAP is a number (-1: the first NAME watches the second's battle).");
				else if (a[0].equals("battle"))
					s.battle(Integer.parseInt(a[1]), Arrays.copyOfRange(a, 2, a.length));
				else
					Shops.line(s, line);
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			} catch (Exception e) {
				System.out.println(e);
			}
		s.acceptor.join();
	}
}
