/* Rooms of the stand-in game server: lobby, seats, owner, ready flags, map, item slots, chat, invite, kick, referees. */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests (client Messenger): 4 chat, 5 invite id (0 = a bot), 10 {60, room} accept an invitation,
 * 11 map, 12 join by frame (mode 7), 13 mode, 14 quick play, 15 room list, 60 enter room, 61 ready,
 * 62 start, 63 leave, 64 kick, 65 find a name, 66 item slots, 113/85 referee. Replies (client
 * ConfigStore): 60 list, 61 room, 62 map, 63 seat, 5 chat, 7 left, 13 found, 19 refusal, 21 invitation,
 * 24 ready, 111/80,81,83,86 referees. Mode 1 (1 VS 1) is the referee room: seats from 2 on watch.
 */
final class Rooms {
	static final class Room {
		final int id, mode, key;
		final Object[] seats;
		final byte[] ready;
		final boolean[] referee;
		Object owner;
		int map, bots;
		byte[] items = new byte[0];
		/** The room's last battle; while it is not over, one who enters watches it. */
		Battle battle;

		Room(int id, int mode, int key) {
			this.id = id;
			this.mode = mode;
			this.key = key;
			int n = mode >= 2 && mode <= 4 ? mode * 2 : 8;
			seats = new Object[n];
			ready = new byte[n];
			referee = new boolean[n];
		}

		boolean watcher(int seat) {
			return mode == 1 ? seat >= 2 : referee[seat];
		}
	}

	private static final List<Room> rooms = new ArrayList<>();
	private static final Map<Session, Room> where = new HashMap<>();
	private static final Map<Session, String> found = new HashMap<>();
	private static int made;

	/** A logged-in request for the rooms; false when it is none of theirs. */
	static synchronized boolean handle(Session s, byte cmd, DataInputStream r) throws IOException {
		Room room = where.get(s);
		switch (cmd) {
		case 4: chat(s, room, r.readUTF()); return true;
		case 5: invite(s, room, r.readInt()); return true;
		case 10:
			r.mark(2);
			if (r.readByte() != 60) {
				r.reset();
				return false;
			}
			enter(s, byId(Integer.parseInt(r.readUTF())));
			return true;
		case 11:
			if (room != null && room.owner == s) {
				room.map = r.readByte();
				Session.Payload d = new Session.Payload();
				d.writeByte(room.map);
				tell(room, 62, d);
			}
			return true;
		case 12: join(s, 7, r.readShort()); return true;
		case 13: join(s, r.readByte(), 0); return true;
		case 14: join(s, -1, 0); return true;
		case 15: list(s); return true;
		case 60: enter(s, byId(r.readInt())); return true;
		case 61:
			if (room != null) {
				int seat = seat(room, s);
				room.ready[seat] = r.readByte();
				Session.Payload d = new Session.Payload();
				d.writeInt(id(s, room, seat));
				d.writeByte(room.ready[seat]);
				tell(room, 24, d);
			}
			return true;
		case 62: start(s, room); return true;
		case 63: leave(room, s, "Bạn đã rời phòng."); return true;
		case 64: {
			int who = r.readInt();
			if (room != null && room.owner == s)
				for (int i = 0; i < room.seats.length; i++)
					if (room.seats[i] != null && id(room.seats[i], room, i) == who)
						leave(room, room.seats[i], "Bạn bị chủ phòng mời ra.");
			return true;
		}
		case 65: { // the player of that name online, or the bot for "bot", to invite; none when there is no match
			String name = r.readUTF();
			Session other = s.server().online(name);
			found.put(s, name);
			Session.Payload d = new Session.Payload();
			d.writeByte(other != null || name.equals("bot") ? 1 : 0);
			if (other != null)
				character(d, other, null, 0);
			else if (name.equals("bot"))
				character(d, "bot", null, 0);
			s.send(13, d);
			return true;
		}
		case 66:
			if (room != null) {
				room.items = new byte[r.readUnsignedByte()];
				r.readFully(room.items);
			}
			return true;
		}
		return false;
	}

	/** 113/85: a player of a room becomes a referee, or plays again. */
	static synchronized void extension(Session s, byte sub, DataInputStream r) throws IOException {
		Room room = where.get(s);
		if (sub != 85 || room == null || room.mode == 1)
			return;
		int seat = seat(room, s);
		room.referee[seat] = !room.referee[seat];
		referees(room, null);
	}

	/** A player who left his battle (74) leaves its room as by 63. */
	static synchronized void left(Session s) throws IOException {
		leave(where.get(s), s, "Bạn đã rời phòng.");
	}

	/** The session is over: it leaves its room, if any, and stops watching. */
	static synchronized void ended(Session s) {
		found.remove(s);
		try {
			leave(where.get(s), s, "");
		} catch (IOException ignored) {
		}
	}

	private static Room byId(int id) {
		for (Room room : rooms)
			if (room.id == id)
				return room;
		return null;
	}

	private static int seat(Room room, Object who) {
		for (int i = 0; i < room.seats.length; i++)
			if (room.seats[i] == who)
				return i;
		return -1;
	}

	private static int free(Room room) {
		return seat(room, null);
	}

	/** A player's id, or for a bot one of its own. */
	private static int id(Object who, Room room, int seat) {
		return who instanceof Session ? ((Session) who).server().id(((Session) who).user()) : 1000000 + room.id * 10 + seat;
	}

	/** Id, name, class, level as the client's ConfigStore reads a character. */
	private static void character(Session.Payload d, Object who, Room room, int seat) throws IOException {
		if (who instanceof Session) {
			Session s = (Session) who;
			AccountFile a = s.account();
			d.writeInt(id(s, room, seat));
			d.writeUTF(s.user());
			d.writeByte(a.getInt("class", 0));
			d.writeInt(a.getInt("level", 1));
		} else {
			d.writeInt(who == null ? -1 : room == null ? 0 : id(who, room, seat));
			d.writeUTF(who == null ? "" : (String) who);
			d.writeByte(0);
			d.writeInt(who == null ? 0 : 1);
		}
	}

	/** To every player of the room (a broken connection is skipped). */
	private static void tell(Room room, int cmd, Session.Payload d) {
		for (Object who : room.seats)
			if (who instanceof Session)
				try {
					((Session) who).send(cmd, d);
				} catch (IOException ignored) {
				}
	}

	private static void list(Session s) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeByte(rooms.size());
		for (Room room : rooms) {
			d.writeInt(room.id);
			d.writeByte(room.mode);
			d.writeByte(room.seats.length - count(room));
			d.writeByte(room.seats.length);
			d.writeByte(room.map);
		}
		s.send(60, d);
	}

	private static int count(Room room) {
		int n = 0;
		for (Object who : room.seats)
			if (who == null)
				n++;
		return n;
	}

	/** Quick play (mode -1), a mode, or a mode-7 room of a frame: a room with a free seat, or a new one. */
	private static void join(Session s, int mode, int key) throws IOException {
		for (Room room : rooms)
			if ((mode == -1 ? room.mode != 7 : room.mode == mode && room.key == key) && free(room) >= 0) {
				enter(s, room);
				return;
			}
		Room room = new Room(++made, mode == -1 ? 0 : mode, key);
		rooms.add(room);
		enter(s, room);
	}

	/** Seats the player and tells the room; a full room is refused; while the room's battle runs, he watches it as one who comes in late. */
	private static void enter(Session s, Room room) throws IOException {
		if (room == null) {
			s.text(19, "Phòng không còn.");
			return;
		}
		Room old = where.get(s);
		if (old == room) // a seated player (a second invitation) stays in his seat
			return;
		int seat = free(room);
		if (seat < 0) {
			s.text(19, "Phòng đã đủ người.");
			return;
		}
		Battle.left(s); // a fighter who accepts an invitation leaves his battle as by 74
		leave(old, s, "");
		sit(room, s, seat);
		Session.Payload d = new Session.Payload();
		d.writeByte(80);
		d.writeByte(room.mode == 1 ? 1 : 0);
		s.send(111, d);
		room(s, room);
		referees(room, room.mode == 1 ? null : s);
		if (room.battle != null && !room.battle.over)
			room.battle.watch(s, -1);
	}

	/** 61: the room as it is now. */
	private static void room(Session s, Room room) throws IOException {
		Session.Payload d = new Session.Payload();
		d.writeInt(room.id);
		d.writeByte(room.mode);
		d.writeByte(room.map);
		d.writeInt(id(room.owner, room, seat(room, room.owner)));
		d.writeByte(room.seats.length);
		for (int i = 0; i < room.seats.length; i++) {
			character(d, room.seats[i], room, i);
			d.writeByte(room.ready[i]);
		}
		s.send(61, d);
	}

	/** Puts a player or a bot in a seat and tells the others (63). */
	private static void sit(Room room, Object who, int seat) throws IOException {
		room.seats[seat] = who;
		room.ready[seat] = (byte) (who instanceof String ? 1 : 0);
		room.referee[seat] = false;
		if (room.owner == null)
			room.owner = who;
		if (who instanceof Session)
			where.put((Session) who, room);
		Session.Payload d = new Session.Payload();
		d.writeByte(seat);
		character(d, who, room, seat);
		d.writeByte(room.ready[seat]);
		for (Object other : room.seats)
			if (other instanceof Session && other != who)
				((Session) other).send(63, d);
	}

	/** The referee lists: 83 (room slots) in other rooms, 86 (names) in the referee room; to the player who enters, or to all at a change (a sit in the referee room, a leave, a toggle). */
	private static void referees(Room room, Session to) throws IOException {
		Session.Payload d = new Session.Payload();
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < room.seats.length; i++)
			if (room.seats[i] != null && room.watcher(i))
				list.add(room.mode == 1 ? room.seats[i] : i);
		if (room.mode == 1) {
			d.writeByte(86);
			d.writeInt(list.size());
			d.writeByte(list.size());
			for (Object w : list)
				d.writeUTF(w instanceof Session ? ((Session) w).user() : (String) w);
		} else {
			d.writeByte(83);
			d.writeByte(1);
			d.writeByte(list.size());
			for (Object i : list)
				d.writeByte((Integer) i);
		}
		if (to != null)
			to.send(111, d);
		else
			tell(room, 111, d);
	}

	/** Told to every player (7), the leaver too unless he moves to another room or goes (no text); he stops watching any battle; the owner passes on; an empty room closes; a mode-7 leaver gets the list. */
	private static void leave(Room room, Object who, String text) throws IOException {
		Battle.unwatch(who);
		int seat = room == null ? -1 : seat(room, who);
		if (seat < 0)
			return;
		Session.Payload d = new Session.Payload();
		d.writeInt(id(who, room, seat));
		d.writeUTF(text);
		room.seats[seat] = null;
		tell(room, 7, d);
		if (who instanceof Session && !text.isEmpty())
			((Session) who).send(7, d);
		where.remove(who);
		if (room.owner == who) {
			room.owner = null;
			for (Object o : room.seats)
				if (o instanceof Session && room.owner == null)
					room.owner = o;
			for (Object o : room.seats)
				if (o instanceof Session)
					room((Session) o, room);
		}
		if (room.owner == null)
			rooms.remove(room);
		else
			referees(room, null);
		if (room.mode == 7 && who instanceof Session && !text.isEmpty())
			list((Session) who);
	}

	/** An invitation (21, answered by 10 {60, room}); id 0 seats a bot instead. */
	private static void invite(Session s, Room room, int id) throws IOException {
		if (room == null)
			return;
		if (id == 0) {
			if (free(room) < 0)
				s.text(19, "Phòng đã đủ người.");
			else {
				sit(room, "bot" + (++room.bots), free(room));
				if (room.mode == 1)
					referees(room, null);
			}
			return;
		}
		String name = found.get(s);
		Session other = name == null ? null : s.server().online(name);
		if (other == null || id(other, room, 0) != id)
			return;
		Session.Payload d = new Session.Payload();
		d.writeUTF(s.user() + " mời bạn vào phòng " + room.id + ".");
		d.writeUTF(String.valueOf(room.id));
		d.writeByte(60);
		other.send(21, d);
	}

	private static void chat(Session s, Room room, String text) throws IOException {
		if (room == null || text.isEmpty())
			return;
		Session.Payload d = new Session.Payload();
		d.writeUTF(text);
		d.writeInt(id(s, room, 0));
		tell(room, 5, d);
	}

	/** The owner starts when every other player is ready and the fighters (the watchers aside) are of both teams (or a boss is the opponent): referees (111/81), then the battle, which they watch. */
	private static void start(Session s, Room room) throws IOException {
		if (room == null)
			return;
		if (room.owner != s) {
			s.text(19, "Chỉ chủ phòng được bắt đầu.");
			return;
		}
		Session.Payload d = new Session.Payload();
		d.writeByte(81);
		int teams = 0;
		for (int i = 0; i < room.seats.length; i++) {
			if (room.seats[i] == null || room.watcher(i))
				continue;
			teams |= 1 << i % 2;
			if (room.seats[i] != s && room.ready[i] == 0) {
				s.text(19, "Còn người chơi chưa sẵn sàng.");
				return;
			}
		}
		if (teams != 3 && (teams == 0 || Boss.special(room.map) == 0)) { // on a special map the boss is the opponent
			s.text(19, "Cần thêm người chơi.");
			return;
		}
		List<Integer> watch = new ArrayList<>();
		for (int i = 0; i < room.seats.length; i++)
			if (room.seats[i] != null && room.watcher(i))
				watch.add(i);
		d.writeByte(watch.size());
		for (int i : watch)
			d.writeByte(i);
		tell(room, 111, d);
		Object[] fighters = room.seats.clone();
		for (int i : watch)
			fighters[i] = null;
		Battle b = room.battle = Battle.start(fighters, room.map, room.mode);
		for (int i : watch)
			if (room.seats[i] instanceof Session)
				b.watch((Session) room.seats[i], i);
	}
}
