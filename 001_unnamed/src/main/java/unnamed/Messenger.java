package unnamed;

/** Builds the standard requests and sends them through the GameConnection. */
public final class Messenger {
	private static Messenger instance;
	private GameConnection connection;

	public static Messenger getInstance() {
		if (instance == null) instance = new Messenger();
		return instance;
	}

	public void setConnection(GameConnection connection) {
		this.connection = connection;
	}

	public void login(String user, String pass) {
		// TODO(net)
	}

	public void invitePlayer(int playerId) {
		// TODO(net)
	}

	/** Asks again for the player list shown in mode 2. */
	public void refreshList() {
		// TODO(net)
	}

	public void requestRecipe(byte itemId, byte a, byte b) {
		// TODO(net)
	}

	/** currency 0 = gold, 1 = gem; type = shop slot; the normal form of 0x48. */
	public void buyItem(byte currency, byte type, byte count) {
		// TODO(net)
	}

	/** The normal form of -3: kind, currency, item id, count. */
	public void send(byte kind, byte currency, byte itemId, byte count) {
		// TODO(net)
	}

	/** A command line such as "auto item". */
	public void send(String text) {
		// TODO(net)
	}

	public void sendChat(String text) {
		// TODO(net)
	}

	/** The gift code (code); a and b are sent as given. */
	public void sendRequest(String a, String code, String b) {
		// TODO(net)
	}

	/** Buys character index from the carousel: currency 0 = xu, 1 = luong. */
	public void buyCharacter(byte currency, byte index) {
		// TODO(net)
	}

	/** OK to the server's yes/no question (NetworkCallbacks.showConfirm): its kind and source. */
	public void answerConfirm(byte kind, String source) {
		// TODO(net)
	}

	public void requestLevel(byte level) {
		// TODO(net)
	}

	/** Joins the battle of the character's frame. */
	public void requestBattle(short frame) {
		// TODO(net)
	}

	/** -1 = any, 0 = default, 1..4 = "1 VS 1".."4 VS 4", 5 = extra. */
	public void requestBattle(byte mode) {
		// TODO(net)
	}

	public void requestQuickPlay() {
		// TODO(net)
	}

	public void requestRoomList() {
		// TODO(net)
	}

	public void requestShop() {
		// TODO(net)
	}

	public void requestProfileData() {
		// TODO(net)
	}

	public void requestItemList(byte kind) {
		// TODO(net)
	}

	public void requestItemPage(byte kind, byte page) {
		// TODO(net)
	}

	public void requestPlayerInfo(int playerId) {
		// TODO(net)
	}

	public void requestShopList() {
		// TODO(net)
	}

	public void requestShopPage(byte kind, byte a, byte b, byte c) {
		// TODO(net)
	}

	public void requestShopCategory(byte kind, byte a, byte b) {
		// TODO(net)
	}

	public void requestProfileMode(byte index, int value) {
		// TODO(net)
	}
}
