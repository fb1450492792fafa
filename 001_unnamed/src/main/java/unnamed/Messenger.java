package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Builds the standard requests and sends them through the GameConnection. The first argument of
 * each request(...) is its command (stubs/server reads the same numbers);
 * the fields follow in the order of the method's arguments.
 */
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

	/** Writes each field by its type: String as UTF, Integer, Short, Byte, byte[] as raw bytes. */
	private void request(int command, Object[] fields) {
		Message m = new Message((byte) command);
		DataOutputStream out = m.stream();
		try {
			for (int i = 0; i < fields.length; i++) {
				Object f = fields[i];
				if (f instanceof String) out.writeUTF((String) f);
				else if (f instanceof Integer) out.writeInt(((Integer) f).intValue());
				else if (f instanceof Short) out.writeShort(((Short) f).shortValue());
				else if (f instanceof Byte) out.writeByte(((Byte) f).byteValue());
				else out.write((byte[]) f);
			}
		} catch (IOException e) {
		}
		connection.send(m);
		m.close();
	}

	private void request(int command, byte[] bytes) {
		request(command, new Object[] { bytes });
	}

	public void login(String user, String pass) {
		request(1, new Object[] { user, pass });
	}

	public void logout() {
		request(2, new byte[0]);
	}

	/** KeepAliveTask's message while connected. */
	public void keepAlive() {
		request(3, new byte[0]);
	}

	public void invitePlayer(int playerId) {
		request(5, new Object[] { new Integer(playerId) });
	}

	/** Asks again for the player list shown in mode 2. */
	public void refreshList() {
		request(6, new byte[0]);
	}

	public void requestRecipe(byte itemId, byte a, byte b) {
		request(7, new byte[] { itemId, a, b });
	}

	/** currency 0 = gold, 1 = gem; type = shop slot; the normal form of 0x48. */
	public void buyItem(byte currency, byte type, byte count) {
		request(0x48, new byte[] { currency, type, count });
	}

	/** The normal form of -3: kind, currency, item id, count. */
	public void send(byte kind, byte currency, byte itemId, byte count) {
		request(-3, new byte[] { kind, currency, itemId, count });
	}

	/** A chat line; "auto item" (LtFx) toggles the auto item. */
	public void sendChat(String text) {
		request(4, new Object[] { text });
	}

	/** The gift code (code); a and b are sent as given. */
	public void sendRequest(String a, String code, String b) {
		request(8, new Object[] { a, code, b });
	}

	/** Buys character index from the carousel: currency 0 = xu, 1 = luong. */
	public void buyCharacter(byte currency, byte index) {
		request(9, new byte[] { currency, index });
	}

	/** OK to the server's yes/no question (NetworkCallbacks.showConfirm): its kind and source. */
	public void answerConfirm(byte kind, String source) {
		request(10, new Object[] { new Byte(kind), source });
	}

	public void requestLevel(byte level) {
		request(11, new byte[] { level });
	}

	/** Joins the battle of the character's frame. */
	public void requestBattle(short frame) {
		request(12, new Object[] { new Short(frame) });
	}

	/** -1 = any, 0 = default, 1..4 = "1 VS 1".."4 VS 4", 5 = extra. */
	public void requestBattle(byte mode) {
		request(13, new byte[] { mode });
	}

	public void requestQuickPlay() {
		request(14, new byte[0]);
	}

	public void requestRoomList() {
		request(15, new byte[0]);
	}

	public void requestShop() {
		request(16, new byte[0]);
	}

	public void requestProfileData() {
		request(18, new byte[0]);
	}

	public void requestItemList(byte kind) {
		request(19, new byte[] { kind });
	}

	public void requestItemPage(byte kind, byte page) {
		request(20, new byte[] { kind, page });
	}

	public void requestPlayerInfo(int playerId) {
		request(21, new Object[] { new Integer(playerId) });
	}

	public void requestShopList() {
		request(23, new byte[0]);
	}

	public void requestShopPage(byte kind, byte a, byte b, byte c) {
		request(24, new byte[] { kind, a, b, c });
	}

	public void requestShopCategory(byte kind, byte a, byte b) {
		request(25, new byte[] { kind, a, b });
	}

	public void requestProfileMode(byte index, int value) {
		request(26, new Object[] { new Byte(index), new Integer(value) });
	}

	/** The room of that id from the room list. */
	public void joinRoom(int room) {
		request(60, new Object[] { new Integer(room) });
	}

	/** 1 = ready, 0 = not. */
	public void setReady(byte state) {
		request(61, new byte[] { state });
	}

	/** The room's owner starts the battle. */
	public void startBattle() {
		request(62, new byte[0]);
	}

	public void leaveRoom() {
		request(63, new byte[0]);
	}

	/** The room's owner removes a player. */
	public void kick(int playerId) {
		request(64, new Object[] { new Integer(playerId) });
	}

	/** The players of that name to invite; the reply is onInviteList. */
	public void findPlayer(String name) {
		request(65, new Object[] { name });
	}

	/** The room's battle-item slots. */
	public void setItems(byte[] slots) {
		request(66, new Object[] { new Byte((byte) slots.length), slots });
	}

	/** Wears the chest piece of that key. */
	public void wearItem(int key) {
		request(30, new Object[] { new Integer(key) });
	}

	public void takeOffItem(byte slot) {
		request(31, new byte[] { slot });
	}

	/** The profile's input row: adds the named player to the friend list. */
	public void addFriend(String name) {
		request(40, new Object[] { name });
	}

	public void removeFriend(int playerId) {
		request(41, new Object[] { new Integer(playerId) });
	}

	/** Plays the owned character index from now on. */
	public void chooseCharacter(byte index) {
		request(42, new byte[] { index });
	}

	/** One of the unspent points on stat 0..4. */
	public void spendPoint(byte stat) {
		request(43, new byte[] { stat });
	}

	/** The friend list (answered by showLobby in mode 2). */
	public void requestFriends() {
		request(44, new byte[0]);
	}

	/** The players online (answered by showGroup). */
	public void requestGroup() {
		request(45, new byte[0]);
	}

	/** Battle: the own fighter walked to x. */
	public void move(short x) {
		request(70, new Object[] { new Short(x) });
	}

	/** Battle: fire at angle (degrees, 0 right, 90 up) with power 0..30. */
	public void fire(short angle, byte power) {
		request(71, new Object[] { new Short(angle), new Byte(power) });
	}

	public void skipTurn() {
		request(75, new byte[0]);
	}

	/** Battle: use item (TileInfo type). */
	public void useItem(byte item) {
		request(73, new byte[] { item });
	}

	public void leaveBattle() {
		request(74, new byte[0]);
	}
}
