package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The battle screen, and the static state of the current battle: own slot, wind, current map,
 * in-flight shots, effects, turn timer and end banner. It also holds images the menus share.
 */
public final class GameScreen extends Overlay implements MenuHost {

	public static GameScreen instance;

	/** Camera of the current battle. */
	public static Screen currentScreen;

	public static Level level;

	/** Its bullets are the projectiles in flight. */
	public static Shot world;

	public static EffectLayer effects = new EffectLayer();

	public static ImpactHandler impactHandler;

	public static TimerView turnTimer;

	/** Battle events still to be played. */
	public static MessageQueue messages;

	/** Own slot in Battlefield.fighters. */
	public static byte myIndex;

	/** Wind per step, in 1/100 px. */
	public static int windX, windY;

	/** Text being typed in the battle chat box. */
	public static String inputText;

	public static int turnIndex, elapsed;

	/** 2 = low graphics. */
	public static int gfxMode;

	public static String banner;

	public static boolean menuLaunched;

	/** Menu highlight, 14x21. */
	public static Image selectImage = NangCapFx.img("/ui/select.png");

	public static Image lockImage = NangCapFx.img("/ui/lock.png");

	/** Battle-item icons, one 16 px column. */
	public static Image iconSheet = NangCapFx.img("/ui/items.png");

	/** Tail of the speech bubble. */
	public static Image bubbleImage;

	/** Bottom of the turn's line at the top, which lies below the chat icon (ChatLog.veTran) and the referee button (DauGiaiFx.ve). */
	static final int TOP = DauGiaiFx.NH + 26;

	/** The own turn: moves left, charging the power, by the fire key held down (fires when let go). */
	static int moveLeft;
	static boolean charging, held;
	/** Battle items of the bar (TileInfo types), their counts, the selected one; -1 = bar closed. */
	static int[] items = {};
	static byte[] counts = {};
	static int itemSel = -1;

	/** A battle on map mode (index into Level.mapFiles): the level, camera, timer and effects made new. */
	public void setup(byte mode, short[] a, short[] b, short[] c, int n) {
		level = new Level(mode < 0 || mode >= Level.mapFiles.length ? 0 : mode);
		currentScreen = new Screen();
		world = new Shot();
		messages = new MessageQueue();
		messages.list = new java.util.Vector();
		turnTimer = new TimerView();
		impactHandler = new ImpactHandler();
		banner = null;
		inputText = "";
		myIndex = 0;
		turnIndex = 0;
		Fighter.power = 0;
		Fighter.locked = charging = held = false;
		moveLeft = 0;
		itemSel = -1;
		VpFx.datLaiTran();
		LtFx.datLai();
		HonDonFx.macDinh();
	}

	public void onShow() {
		super.onShow();
		leftCommand = new MenuItem("Menu", new BattleAct(0));
		rightCommand = new MenuItem("Chat", new ChatAct());
	}

	/** 70: map, own slot, the slots (name, id, team, class, set, x, y, hp, max hp), wind, first turn; 40 slots, those from 8 on free for minions (111/23). */
	static void start(java.io.DataInputStream in) throws java.io.IOException {
		if (instance == null)
			instance = new GameScreen();
		instance.setup(in.readByte(), null, null, null, 0);
		myIndex = in.readByte();
		Fighter[] fs = Battlefield.fighters = new Fighter[40];
		for (int i = 0, n = in.readUnsignedByte(); i < n; i++) {
			if (!in.readBoolean())
				continue;
			Fighter f = fs[i] = new Fighter();
			f.id = f.index = (byte) i;
			f.name = in.readUTF();
			f.playerId = in.readInt();
			f.team = in.readByte();
			f.charType = in.readByte();
			short[][] rows = new short[5][];
			for (int k = 0; k < 5; k++)
				rows[k] = new short[] { f.charType, (short) k, in.readShort() };
			f.itemSet = new ItemSet(rows);
			f.x = in.readShort();
			f.y = in.readShort();
			f.hp = in.readInt();
			f.maxHp = in.readInt();
			f.inGame = f.active = true;
			f.mode = (byte) (f.team == 0 ? 1 : 0);
			f.angle = f.team == 0 ? 60 : 120;
		}
		windX = in.readShort();
		windY = in.readShort();
		turnIndex = in.readByte();
		instance.onShow();
		DauGiaiFx.camera(currentScreen, myIndex);
		LtFx.gio(turnTimer, (byte) 1);
	}

	/** The battle messages (70-79, 22), played in order by update; those after a shot wait until it has landed. */
	static void msg(Message m) throws java.io.IOException {
		if (m.command == 70)
			start(m.reader());
		else if (instance == null || world == null)
			return;
		else
			messages.list.addElement(m);
	}

	static void play(int cmd, java.io.DataInputStream in) throws java.io.IOException {
		Fighter[] fs = Battlefield.fighters;
		if (cmd == 71) { // turn: slot, wind, move points, time
			turnIndex = in.readByte();
			windX = in.readShort();
			windY = in.readShort();
			moveLeft = in.readShort();
			charging = held = false;
			if (fs[turnIndex] != null) {
				fs[turnIndex].setTimer(in.readInt());
				fs[turnIndex].hidden = false; // item 2 lasts until the own next turn
			}
			VpFx.choXp();
			VpFx.luot((byte) turnIndex);
		} else if (cmd == 72) { // position: slot, x, y
			Fighter f = fs[in.readByte()];
			f.x = in.readShort();
			f.y = in.readShort();
		} else if (cmd == 74) { // result: winner slot (-1 draw), team, exp and xu won (the xu come with 27)
			byte who = in.readByte();
			int team = in.readByte();
			DauGiaiFx.thang = who;
			DauGiaiFx.ketQua(instance, who, team);
		} else if (cmd == 75) { // item used: slot, item (2 hides the user from the other team)
			Fighter f = fs[in.readByte()];
			byte id = in.readByte();
			f.hidden |= id == 2;
			VpFx.dung(f, id, true);
		} else if (cmd == 22)
			shot(in);
	}

	/** 22: ?, ?, slot, kind, x, y, angle, power, hit, n, n path points (then more paths: the lanes of 60). */
	static void shot(java.io.DataInputStream in) throws java.io.IOException {
		in.readShort();
		Fighter f = Battlefield.fighters[in.readByte()];
		byte kind = in.readByte();
		f.x = in.readShort();
		f.y = in.readShort();
		f.angle = in.readShort();
		in.readByte();
		boolean hit = in.readBoolean();
		java.util.Vector v = new java.util.Vector();
		while (in.available() > 0) { // the lanes of a shot 60 after the first path
			short[] px = new short[in.readShort()], py = new short[px.length];
			for (int i = 0; i < px.length; i++) {
				px[i] = in.readShort();
				py[i] = in.readShort();
			}
			v.addElement(px);
			v.addElement(py);
		}
		short[] xs = (short[]) v.elementAt(0), ys = (short[]) v.elementAt(1);
		VpFx.shot(f);
		SkinRiengFx.shot(f, f.itemSet);
		SkinTangFx.shot(f.itemSet);
		UMinhFx.shot(f.itemSet);
		world.pathsX = new short[v.size() / 2][];
		world.pathsY = new short[v.size() / 2][];
		for (int i = 0; i < world.pathsX.length; i++) {
			world.pathsX[i] = (short[]) v.elementAt(i * 2);
			world.pathsY[i] = (short[]) v.elementAt(i * 2 + 1);
		}
		world.pathIndex = 0;
		world.owner = f.index;
		world.projectileCount = 1;
		world.projectiles.removeAllElements();
		if (!DragonFx.taoDan(world, kind)) {
			world.projectiles.addElement(new Projectile(kind, xs, ys, f.index));
			((Projectile) world.projectiles.elementAt(0)).variant = hit ? 1 : 0;
		}
	}

	/** The chat line of player id in a bubble over its fighter. */
	public void showChat(int playerId, String text) {
		Fighter f = Battlefield.getPlayer(playerId);
		new MessageBubble().show(80, f.x - Screen.cameraX, f.y - 44 - Screen.cameraY, text);
	}

	/** The end: who won (slot, -1 draw) and the team; the banner shows until the player goes back. */
	public void finish(byte who, int team) {
		Fighter w = who >= 0 ? Battlefield.fighters[who] : null;
		banner = w != null ? w.name.toUpperCase() + " TH\u1eaeNG !" : "H\u00d2A !";
		turnIndex = -1;
		LtFx.gio(turnTimer, (byte) 0);
		leftCommand = null;
		rightCommand = new MenuItem("OK", new BattleAct(4));
	}

	void command(int op) {
		if (op == 0) {
			java.util.Vector v = new java.util.Vector();
			v.addElement(new MenuItem("V\u1eadt ph\u1ea9m", new BattleAct(1)));
			v.addElement(new MenuItem("B\u1ecf l\u01b0\u1ee3t", new BattleAct(2)));
			v.addElement(new MenuItem("Tho\u00e1t tr\u1eadn", new BattleAct(3)));
			LtFx.menu(this, v);
		} else if (op == 1) {
			bar();
			itemSel = itemSel < 0 && items.length > 0 ? 0 : -1;
		}
		else if (op == 2 && myTurn())
			Messenger.getInstance().skipTurn();
		else if (op >= 3)
			leave();
	}

	/** The bar: the room's item slots with the counts owned (ShopScreen2), then the extra items the server listed (111/50) that the player has (111/53). */
	static void bar() {
		int n = 0;
		int[] it = new int[8 + VpFx.MAX_ID];
		byte[] c = new byte[it.length];
		for (int i = 0; Fonts.instance != null && i < Fonts.instance.slots.length; i++)
			if (Fonts.instance.slots[i] >= 0) {
				it[n] = ShopScreen2.itemAt(Fonts.instance.slots[i]).type;
				c[n++] = (byte) ShopScreen2.itemAt(Fonts.instance.slots[i]).level;
			}
		for (int id = VpFx.ID_DT; id < VpFx.MAX_ID; id++)
			if (VpFx.la(id) && VpFx.values[id] > 0) {
				it[n] = id;
				c[n++] = (byte) Math.min(99, VpFx.values[id]);
			}
		items = new int[n];
		counts = new byte[n];
		System.arraycopy(it, 0, items, 0, n);
		System.arraycopy(c, 0, counts, 0, n);
	}

	/** Back to the room, or the main menu when the player sits in none (a battle from the server's console). */
	void leave() {
		if (banner == null)
			Messenger.getInstance().leaveBattle();
		banner = null;
		Battlefield.fighters = null;
		LtFx.datLai();
		if (Fonts.instance.seatOf(selnoVo.TerrainMidlet.network.index) >= 0)
			Fonts.instance.onShow();
		else
			GameMenu.instance.onShow();
	}

	/** The battle menu: item bar, skip, leave (LtFx adds auto item). */
	public void show(java.util.Vector v) {
		selnoVo.Game.menu.show(v, 0);
	}

	public static void nextRound() {
		Screen.follow(0);
	}

	static Fighter self() {
		return VpFx.findSelf();
	}

	/** Own turn, nothing in flight, not locked, not over. */
	static boolean myTurn() {
		Fighter f = self();
		return f != null && turnIndex == myIndex && f.state != 5 && world.projectiles.size() == 0 && !Fighter.locked
				&& banner == null;
	}

	/** Own turn: arrows walk and aim, fire (or a tap on the field) starts the power and fires when let go after 5 frames or at the second press, -40 at full power; * items, # skip; a drag pans. */
	public void handleInput() {
		boolean[] k = selnoVo.Game.keys;
		Fighter f = self();
		if (selnoVo.Game.pointerReleased && selnoVo.Game.pointerY < selnoVo.Game.height - barHeight
				&& Math.abs(selnoVo.Game.pointerX - selnoVo.Game.pointerStartX) < 10)
			k[5] = true;
		if (ChatLog.chamTran())
			reset();
		if (selnoVo.Game.dragging) {
			currentScreen.setCamera(Screen.cameraX - (selnoVo.Game.pointerX - selnoVo.Game.pointerStartX) / 4,
					Screen.cameraY - (selnoVo.Game.pointerY - selnoVo.Game.pointerStartY) / 4);
			Screen.panned = true;
		}
		if (!myTurn()) {
			if (k[4] || k[6] || k[2] || k[8]) {
				currentScreen.setCamera(Screen.cameraX + (k[4] ? -20 : k[6] ? 20 : 0), Screen.cameraY + (k[2] ? -20 : k[8] ? 20 : 0));
				Screen.panned = true;
			}
			super.handleInput();
			return;
		}
		if (itemSel >= 0 && (k[4] || k[6])) {
			itemSel = (itemSel + (k[4] ? items.length - 1 : 1)) % items.length;
			reset();
		} else if (itemSel >= 0 && k[5]) {
			if (counts[itemSel] > 0) {
				counts[itemSel]--;
				if (items[itemSel] >= VpFx.ID_DT)
					VpFx.values[items[itemSel]]--;
				if (items[itemSel] > 1) // the item shop's count too
					ShopScreen2.itemAt(items[itemSel]).level--;
				VpFx.dung(f, f.itemType = items[itemSel], false);
				Messenger.getInstance().useItem((byte) items[itemSel]);
			}
			itemSel = -1;
			reset();
		} else if ((k[4] || k[6]) && moveLeft > 0 && !charging) {
			int x = f.x;
			for (int i = 0; i < 3 && moveLeft > 0; i++, moveLeft--)
				f.walk(k[4] ? -1 : 1);
			f.angle = k[4] == (f.angle < 90) ? 180 - f.angle : f.angle;
			if (f.x != x)
				Messenger.getInstance().move((short) f.x);
		} else if (k[2] || k[8]) {
			int up = k[2] ? 1 : -1;
			f.angle = Math.max(0, Math.min(180, f.angle + (f.mode != 0 ? up : -up)));
		} else if (k[15] || k[5] && charging && !held || held && !selnoVo.Game.down[5] && Fighter.power >= 5) {
			Messenger.getInstance().fire((short) f.angle, (byte) (k[15] ? 30 : Fighter.power));
			charging = held = false;
			f.itemType = 0;
		} else if (held && !selnoVo.Game.down[5])
			held = false;
		else if (k[5] && !charging) {
			charging = held = true;
			Fighter.power = 0;
		} else if (k[10])
			command(1);
		else if (k[11])
			command(2);
		super.handleInput();
	}

	public void update() {
		ChatLog.xuLy();
		VpFx.tick();
		SkinRiengFx.tick();
		Fighter.canAim = myTurn();
		if (charging && Fighter.power < 30)
			Fighter.power++;
		for (int i = world.projectiles.size() - 1; i >= 0; i--) {
			Projectile p = (Projectile) world.projectiles.elementAt(i);
			if (!p.update())
				continue;
			CostumeFx.impact(p);
			VpFx.impact(p);
			SkinRiengFx.impact(p);
			UMinhFx.impact(p);
			if (LinhMieuFx.shooter(ThachDauFx.find(p.owner)))
				LinhMieuFx.impact(p);
			else if (HacLongFx.shooter(ThachDauFx.find(p.owner)))
				HacLongFx.impact(p);
			if (!DragonFx.no(p)) {
				effects.add(p.x, p.y, p.type);
				Screen.mode = 2;
				Screen.follow(0);
				impactHandler.onImpact(p, p.variant != 0, p.x, p.y, 16, 13, 0);
			}
			world.projectiles.removeElement(p);
		}
		Battlefield.refresh();
		while (world.projectiles.size() == 0 && messages.list.size() > 0) {
			Message m = (Message) messages.list.elementAt(0);
			messages.list.removeElementAt(0);
			try {
				play(m.command, m.reader());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		currentScreen.update();
	}

	/** Sky, then the world through the camera (terrain, fighters, aim, shots, overlays), then the HUD. */
	public void paint(Graphics g) {
		int w = selnoVo.Game.width;
		g.setColor(0x7EC0EE);
		g.fillRect(0, 0, w, selnoVo.Game.height);
		VpFx.cam(g);
		try {
			ThachDauFx.ambient(g);
		} catch (Throwable t) {
		}
		for (int i = 0; i < Level.blocks.size(); i++) {
			Block b = (Block) Level.blocks.elementAt(i);
			g.drawImage((Image) b.body, b.x, b.y, 0);
		}
		Fighter[] fs = Battlefield.fighters;
		for (int i = 0; fs != null && i < fs.length; i++) {
			Fighter f = fs[i];
			if (f == null || f.seat < 0 || !VpFx.isVisibleFighter(f) && !(f.state == 5 && f.charType == 15)) // a boss plays its death frames
				continue;
			int tr = f.mode != 0 ? 2 : 0, frame = f.pose == 2 && selnoVo.Game.tick - f.stateTime < 10 ? 2 : selnoVo.Game.tick % 10 < 5 ? 0 : 1;
			boolean boss = false; // a boss's renderer draws its own HP label (ThachDauFx.hp)
			f.hpBar = f.maxHp > 0 ? f.hp * 25 / f.maxHp : 0; // its bar, and paintExtra's
			try {
				VpFx.back(f.itemSet, g, f.x, f.y);
				NoiTaiFx.back(f.itemSet, g, f.x, f.y);
				if (!(boss = f.charType == 15 && ThachDauFx.boss(f, g, 0)))
					Fighter.draw(g, f.charType, frame, f.x, f.y, tr, f.itemSet);
				DragonFx.veThanh(f, g);
			} catch (Throwable t) {
			}
			if (f.state == 5)
				continue;
			if (!boss)
				f.paintExtra(g);
			if (i == turnIndex) {
				g.setColor(0xFFFF00);
				g.fillTriangle(f.x - 5, f.y - 70, f.x + 5, f.y - 70, f.x, f.y - 62);
			}
		}
		Fighter me = self();
		if (myTurn()) {
			int c = TrigTable.cos(me.angle), s = TrigTable.sin(me.angle), p = charging ? Fighter.power : 20;
			int sx = me.x + (20 * c >> 10), sy = me.y - 12 - (20 * s >> 10);
			try {
				if (!DragonFx.xem(me, g, DragonFx.gXem(me), sx, sy, p * c >> 10, -(p * s >> 10), windX, windY, p, me.angle))
					CostumeFx.aimSeg(me.x, me.y - 12, me.x + (40 * c >> 10), me.y - 12 - (40 * s >> 10), 0xFFFFFF);
				CostumeFx.aimFlush(g);
				DatFx.ve(me, g);
			} catch (Throwable t) {
			}
		}
		for (int i = 0; i < world.projectiles.size(); i++) {
			Projectile p = (Projectile) world.projectiles.elementAt(i);
			g.setColor(0x202020);
			g.fillArc(p.x - 4, p.y - 4, 8, 8, 0, 360);
			try {
				if (p.type == 60)
					DragonFx.bongVe(p, g);
				else if (p.type == 61)
					HonDonFx.ve(p, g);
				else if (p.type == 62)
					ThienThanFx.ve(p, g);
				else if (p.type == 63 || p.type == 64)
					ThoNgocFx.ve(p, g);
				else if (LinhMieuFx.shooter(ThachDauFx.find(p.owner)))
					LinhMieuFx.bullet(p, g);
				else if (HacLongFx.shooter(ThachDauFx.find(p.owner)))
					HacLongFx.bullet(p, g);
				VpFx.bullet(p, g);
				SkinRiengFx.bullet(p, g);
				SkinTangFx.bullet(p, g);
				UMinhFx.bullet(p, g);
			} catch (Throwable t) {
			}
		}
		try {
			DragonFx.overlay(g);
			HonDonFx.overlay(g);
			ThienThanFx.overlay(g);
			ThoNgocFx.overlay(g);
			NoiTaiFx.overlay(g);
			SkinRiengFx.overlay(g);
			UMinhFx.overlay(g);
			VpFx.overlay(g);
			CamKhuFx.front(g);
			DaoBayFx.front(g);
		} catch (Throwable t) {
		}
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setClip(0, 0, w, selnoVo.Game.height);
		Fighter t = ThachDauFx.find(turnIndex);
		FontDraw.smallFont.drawString(g, (t != null ? t.name : "") + "  gi\u00f3 " + windX, w / 2, TOP - 20, 2);
		g.setColor(0xFFFFFF);
		g.drawLine(w / 2, TOP - 2, w / 2 + windX / 2, TOP - 2);
		if (me != null && banner == null) {
			g.setColor(0x303030);
			g.fillRect(4, selnoVo.Game.height - barHeight - 10, 62, 8);
			g.setColor(0xFF8000);
			g.fillRect(5, selnoVo.Game.height - barHeight - 9, Fighter.power * 2, 6);
			FontDraw.smallFont.drawString(g, me.angle + "\u00b0", 70, selnoVo.Game.height - barHeight - 14, 0);
		}
		int gy = selnoVo.Game.height - barHeight - 24 - (items.length - 1) / TileInfo.columns * 18; // rows of 4 above the command bar
		if (itemSel >= 0 && VpFx.moTa(items[itemSel]) != null)
			FontDraw.smallFont.drawString(g, VpFx.moTa(items[itemSel]), w / 2, gy - 16, 2);
		if (itemSel >= 0)
			TileInfo.drawGrid(g, items, itemSel, w / 2 - 30, gy, false, counts);
		LtFx.ve(turnTimer, g);
		ChatLog.veTran(g);
		if (banner != null)
			FontDraw.mainFont.drawString(g, banner, w / 2, selnoVo.Game.halfHeight - 20, 2);
		super.paint(g);
	}
}
