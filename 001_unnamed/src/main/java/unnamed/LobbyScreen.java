package unnamed;

/** The room list; shown again when the own player leaves a mode-7 room. */
public class LobbyScreen extends Overlay {

	public static LobbyScreen instance = new LobbyScreen();
	// TODO(rooms)
}
