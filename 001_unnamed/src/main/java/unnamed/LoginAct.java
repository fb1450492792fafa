package unnamed;

/**
 * LoginScreen commands: {@code act} 1 logs in, 2 registers, 3 and 4 end editing a field (OK,
 * cancel), 5 is fire on the focused row.
 */
final class LoginAct implements Callback {
	final LoginScreen screen;
	final int act;

	LoginAct(LoginScreen screen, int act) {
		this.screen = screen;
		this.act = act;
	}

	public void run() {
		if (act == 1 || act == 2) screen.send(act == 2);
		else if (act == 5) screen.choose();
		else screen.endEdit(act == 3);
	}
}
