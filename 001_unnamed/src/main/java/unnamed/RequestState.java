package unnamed;

/** Set when the main menu sent the pending request, so its reply returns to the main menu. */
public final class RequestState {
	public static boolean mainMenuRequest;
}
