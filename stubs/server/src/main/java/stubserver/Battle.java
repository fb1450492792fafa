/* The battle on the stand-in game server: what a room's start hands on to. */
package stubserver;

import java.io.IOException;

/** A battle between the seated players of a room. */
final class Battle {
	/**
	 * Starts a battle on the map (index into the client's Level table) for a room's seats: each
	 * element is a Session (a player), a String (a server bot of that name) or null (an empty
	 * seat); index = seat, team = seat % 2. mode is the room's.
	 */
	static void start(Object[] seats, int map, int mode) throws IOException {
		// TODO(battle)
	}
}
