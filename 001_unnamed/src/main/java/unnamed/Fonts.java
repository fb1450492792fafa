package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

/**
 * The waiting room: the seated players (index = seat), the chosen map, the battle-item slots. Its
 * statics also hold the shared room images; images[3] is the 13x11 arrow of every quantity spinner.
 */
public class Fonts extends Overlay {

	public static Fonts instance = new Fonts();

	/** Room mode; 7 addresses fighters by id, 5 excludes some skills. */
	public static int mode;

	/** Index into Level.mapFiles. */
	public static byte selectedMap;

	/** Battle-item types offered for the room slots. */
	public static ItemGrid bagGrid;

	public static Image[] images = new Image[4];

	/** Class names, indexed by Character.dir. */
	public static String[] charNames;

	public static Image cloudImg;

	public static Image[] cloudImgs;

	/** The screen the captcha box is kept on. */
	public static Overlay mainScreen;

	/** Seated players, Character. */
	public Vector players = new Vector();

	/** Player id of the room owner. */
	public int hostId;

	static {
		images[3] = NangCapFx.img("/ui/arrow.png");
	}

	/** The room's number; the seats' ready states (1 = ready); the battle-item slots (item index, -1 empty, -2 locked). */
	public int roomId;
	public byte[] states = new byte[0];
	public int[] slots = new int[8];
	/** The selected seat; bag: the battle-item grid is open. */
	int seat;
	boolean bag;
	final ChatSender chatField = new ChatSender();

	/** 61: the room entered; seats of Character (index -1 = empty). */
	public void open(int id, int roomMode, byte map, int host, Vector seats, byte[] st) {
		boolean same = id == roomId;
		roomId = id;
		mode = roomMode;
		selectedMap = map;
		hostId = host;
		players = seats;
		states = st;
		seat = 0;
		bag = false;
		if (ShopScreen2.items.size() >= 16) {
			for (int i = 0; i < slots.length; i++)
				slots[i] = -1;
			ShopScreen2.countOwned(ShopScreen2.markUnavailable(slots));
		}
		commands();
		if (same && Game.currentScreen == GameScreen.instance) // its battle on (the owner left it): the room shows after it; another room (an invitation accepted) shows now
			return;
		Game.closeDialog();
		Game.menu.names = false;
		onShow();
	}

	void commands() {
		leftCommand = new MenuItem(bag ? "Ch\u1ecdn" : "Menu", new PhongAct(bag ? PhongAct.PICK : PhongAct.MENU, 0));
		centerCommand = bag ? null : new MenuItem(hostId == TerrainMidlet.network.index ? "B\u1eaft \u0111\u1ea7u" : "S\u1eb5n s\u00e0ng", new PhongAct(PhongAct.READY, 0));
		rightCommand = new MenuItem(bag ? "Xong" : "R\u1eddi", new PhongAct(bag ? PhongAct.BAG : PhongAct.LEAVE, 0));
	}

	/** 63: a player or a bot sat down. */
	public void seat(int i, Character c, byte state) {
		players.setElementAt(c, i);
		states[i] = state;
	}

	int seatOf(int id) {
		for (int i = 0; i < players.size(); i++)
			if (((Character) players.elementAt(i)).index == id)
				return i;
		return -1;
	}

	public void removePlayer(int id) {
		int i = seatOf(id);
		if (i < 0)
			return;
		Character empty = new Character();
		empty.index = -1;
		empty.name = "";
		seat(i, empty, (byte) 0);
	}

	public void setPlayerState(int id, byte state) {
		int i = seatOf(id);
		if (i >= 0)
			states[i] = state;
	}

	/** Chat bubble over the seat of player id. */
	public void say(int id, String text, int color) {
		int i = seatOf(id);
		if (i >= 0)
			new MessageBubble().show(color, Game.width - 40, rowY(i) + rowH(), text);
	}

	/** Seat rows from y 44, up to 22 px each, leaving room for the item slots. */
	int rowY(int i) {
		return 44 + i * rowH();
	}

	int rowH() {
		return Math.min(22, (Game.height - 106) / Math.max(1, players.size()));
	}

	public void handleInput() {
		ChatLog.cham();
		if (bag) {
			Fonts.bagGrid.update();
		} else if (Game.keys[2] || Game.keys[8]) {
			seat = (seat + (Game.keys[2] ? players.size() - 1 : 1)) % players.size();
		} else if (Game.pointerReleased && Game.pointerY >= rowY(0) && Game.pointerY < rowY(players.size())) {
			seat = (Game.pointerY - rowY(0)) / rowH();
		}
		super.handleInput();
	}

	public void paint(Graphics g) {
		ScreenBackground.draw(g);
		FontDraw f = FontDraw.mainFont;
		f.drawString(g, "Ph\u00f2ng " + roomId + (mode == 7 ? " (nh\u00f3m)" : ""), 4, 4, 0);
		ThachDauFx.lobby(g, 15, Game.width - 50, 40, 0); // a boss map's boss beside its name
		if (Level.names != null && selectedMap >= 0 && selectedMap < Level.count)
			f.drawString(g, Level.names[selectedMap], 4, 24, 0);
		for (int i = 0; i < players.size(); i++) {
			Character c = (Character) players.elementAt(i);
			int y = rowY(i);
			drawBox(2, y, Game.width - 4, rowH() - 1, g);
			if (i == seat) {
				g.setColor(0x3A6A9A);
				g.fillRect(4, y + 3, Game.width - 8, rowH() - 7);
			}
			if (c.index == -1)
				continue;
			int n = DauGiaiFx.gheHien(c);
			y += (rowH() - f.lineHeight()) / 2;
			f.drawString(g, n == -1 ? "GK" : String.valueOf(i + 1), 8, y, 0);
			NvMoiFx.hangPhong(g, c.rank, 26, y + 2, 0);
			NvMoiFx.chuPhong(f, g, c.name, 40, y, 0);
			f.drawString(g, (c.index == hostId ? "Ch\u1ee7 " : states[i] == 1 ? "S\u1eb5n s\u00e0ng " : "") + "Lv" + DauGiaiFx.lvThanh(c), Game.width - 8, y, 1);
		}
		int y = rowY(players.size()) + 4;
		if (bag)
			Fonts.bagGrid.paint((Game.width - Fonts.bagGrid.gridWidth) / 2, y, g, ShopFx.demG());
		else if (ShopScreen2.items.size() >= 16) {
			int[] types = new int[slots.length];
			byte[] counts = new byte[slots.length];
			for (int i = 0; i < slots.length; i++) {
				types[i] = slots[i] >= 0 ? ShopScreen2.itemAt(slots[i]).type : -1;
				counts[i] = slots[i] >= 0 ? ShopScreen2.itemAt(slots[i]).state1 : (byte) 100;
			}
			TileInfo.drawGrid(g, types, -1, 8, y, false, counts);
		}
		ChatLog.ve(g);
		super.paint(g);
	}

	/** Draws the rank icon row: one mark per rank step, from x by anchor (0 left, 1 right). */
	public static void drawRow(Graphics g, int rank, int x, int y, int anchor) {
		g.setColor(0xFFD040);
		for (int i = 0; i < rank % 6; i++)
			g.fillRect(anchor == 1 ? x - 4 - i * 5 : x + i * 5, y, 4, 6);
	}

	/** Spawn x of player 0 in the practice battle: a quarter of the map in. */
	public static int spawnX() {
		return Level.width / 4;
	}
}
