package unnamed;

/** The battle's commands: 0 menu, 1 item bar, 2 skip, 3 leave, 4 back after the end. */
final class BattleAct implements Callback {
	final int op;

	BattleAct(int op) {
		this.op = op;
	}

	public void run() {
		GameScreen.instance.command(op);
	}
}
