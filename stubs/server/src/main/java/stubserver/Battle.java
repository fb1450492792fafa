/* The battle on the stand-in game server: what a room's start hands on to. */
package stubserver;

import java.io.IOException;
import java.util.List;

/** A battle between the seated players of a room. */
final class Battle {
	/** Starts a battle on the map for the players, in seat order (index = seat); mode is the room's. */
	static void start(List<Session> players, int map, int mode) throws IOException {
		// TODO(battle)
	}
}
