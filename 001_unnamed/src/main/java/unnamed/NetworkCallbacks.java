/*
 * Receives server events through the ServerListener callbacks and turns them into UI changes:
 * messages, dialogs, screen switches and updates to shared lists. A single lazily created instance
 * acts on other screens through their static instance fields and on the selnoVo.Game state, often
 * closing the open dialog first. Several callbacks create PlayerListScreen on demand and then
 * enter it with the screen that should come back afterwards.
 */
package unnamed;

import selnoVo.TerrainMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class NetworkCallbacks implements ServerListener {

	private static NetworkCallbacks instance;

	private static boolean started;

	public static NetworkCallbacks getInstance() {
		if (instance == null) {
			instance = new NetworkCallbacks();
		}
		return instance;
	}

	// reads the first record of the store "vt" + suffix, or null if it cannot be read
	private static byte[] readRecord(final String s) {
		// The store is opened without creating it, so a missing store, like any other exception,
		// ends in null.
		try {
			RecordStore recordStore;
			final byte[] record = (recordStore = RecordStore.openRecordStore(
					new StringBuffer("vt").append(s).toString(), false)).getRecord(1);
			recordStore.closeRecordStore();
			return record;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Decodes with the platform default charset and returns null when the record is absent.
	 */
	public static String readStoredName() {
		final byte[] data;
		if ((data = readRecord("AMRY2")) == null) {
			return null;
		}
		return new String(data);
	}

	public final void onConnectionError() {
		// A failed connect or a lost connection ends any image check and goes back to the login
		// screen, with the reason.
		HoiMaFx.dong();
		LoginScreen.instance.onShow();
		DsMayChu.ketNoiLoi();
	}

	public final void onRetry() {
		selnoVo.Game.showMessage(DateUtil.retryText());
	}

	/**
	 * Empties the inventory and item lists only if Assets was ever created, then returns to the
	 * login screen.
	 */
	public final void onSessionRefresh() {
		selnoVo.Game.showMessage(DateUtil.sessionText());
		if (Assets.instance != null) {
			Assets.inventory.removeAllElements();
			Assets.instance.items.removeAllElements();
		}
		LoginScreen.instance.onShow();
	}

	public final void onMessage(final String message) {
		selnoVo.Game.showMessage(message);
	}

	public final void onSaveProgress() {
		// The labels come before the menu: GameMenu's constructor reads them.
		GameMenu.initLabels(TerrainMidlet.provider == 0 ? 0 : 1);
		// When saveLogin is 1, the username and password are stored. Otherwise both stored values
		// are blanked. The player name is taken from the field in either case.
		if (LoginScreen.saveLogin == 1) {
			TerrainMidlet.network.name = LoginScreen.instance.usernameField.getText();
			NumberFormat.saveSetting("caroun", LoginScreen.instance.usernameField.getText());
			NumberFormat.saveSetting("caropass",
					LoginScreen.instance.passwordField.getText());
		} else {
			TerrainMidlet.network.name = LoginScreen.instance.usernameField.getText();
			NumberFormat.saveSetting("caroun", "");
			NumberFormat.saveSetting("caropass", "");
		}
		selnoVo.Game.closeDialog();
		(GameMenu.instance = new GameMenu()).onShow();
		if (MailScreen.instance.entries.size() != 0) {
			MailScreen.instance.enter(GameMenu.instance);
		}
	}

	public final void setVisible(final int n, final boolean b) {
		// If the change concerns the local player, the open dialog is closed. Every listed player
		// with that index gets the new visibility.
		if (n == TerrainMidlet.network.index) {
			selnoVo.Game.closeDialog();
		}
		final Fonts fonts = Fonts.instance;
		final boolean b2 = b;
		final int n2 = n;
		for (int i = 0; i < fonts.players.size(); ++i) {
			final Character character;
			if ((character = (Character) fonts.players.elementAt(i)).index == n2) {
				character.visible = b2;
			}
		}
	}

	public final void onChat(final String s, final int n) {
		// Every chat line is logged. It is shown in the room screen unless mode is 7, or otherwise
		// in the game screen when that is showing.
		ChatLog.ghi(s, n);
		if (Fonts.instance.isShowing()) {
			if (Fonts.mode == 7) {
				return;
			}
			DauGiaiFx.chatPhong(Fonts.instance, n, s, 90);
		} else if (GameScreen.instance.isShowing()) {
			GameScreen.instance.showChat(n, s);
		}
	}

	public final void onPlayerEvent(final int n, final String text) {
		Fonts.instance.removePlayer(n);
		// In mode 7, the local player leaving returns to the lobby. For anyone else, in either
		// mode, the seat is cleared to -1 and the label emptied. Outside mode 7, the local player
		// sees the server text in an OK dialog.
		if (Fonts.mode == 7) {
			if (n == TerrainMidlet.network.index) {
				LobbyScreen.instance.onShow();
			} else {
				Battlefield.getPlayer(n).seat = -1;
				Battlefield.getPlayer(n).label = "";
			}
		} else if (n == TerrainMidlet.network.index) {
			selnoVo.Game.dialog.setup(text, null,
					new MenuItem("OK", new KickedAction(this)), null);
			selnoVo.Game.currentDialog = selnoVo.Game.dialog;
		} else {
			Battlefield.getPlayer(n).seat = -1;
			Battlefield.getPlayer(n).label = "";
		}
	}

	/**
	 * Fills the list with type b and enters it with the game menu as the previous screen.
	 */
	public final void showLobby(final byte b, final byte d, final Vector players,
			final String title) {
		if (PlayerListScreen.instance == null) {
			PlayerListScreen.instance = new PlayerListScreen();
		}
		selnoVo.Game.closeDialog();
		PlayerListScreen.instance.title = title;
		PlayerListScreen.instance.type = d;
		PlayerListScreen.instance.setList(b, players);
		PlayerListScreen.instance.enter(GameMenu.instance);
	}

	public final void confirmSms(final String s, final boolean b, final String s2) {
		if (!b) {
			selnoVo.Game.showMessage(DateUtil.smsDeniedText());
			return;
		}
		TerrainMidlet.startTask(s, new StringBuffer("sms://").append(s2)
				.toString(), new SendSmsDoneAction(this), new SendSmsErrorAction(this));
	}

	public final void sendSms(final String str, final String str2) {
		TerrainMidlet.startTask(str, new StringBuffer("sms://").append(str2)
				.toString(), new SendSmsDoneAction(this), new SendSmsErrorAction(this));
	}

	/**
	 * The previous screen is the current one if it is the room, game or menu screen. From any
	 * other screen the list is filled but not shown.
	 */
	public final void showList(final Vector vector) {
		if (PlayerListScreen.instance == null) {
			PlayerListScreen.instance = new PlayerListScreen();
		}
		selnoVo.Game.closeDialog();
		PlayerListScreen.instance.setList(2, vector);
		if (selnoVo.Game.currentScreen == Fonts.instance) {
			PlayerListScreen.instance.enter(Fonts.instance);
		} else if (selnoVo.Game.currentScreen == GameScreen.instance) {
			PlayerListScreen.instance.enter(GameScreen.instance);
		} else if (selnoVo.Game.currentScreen == GameMenu.instance) {
			PlayerListScreen.instance.enter(GameMenu.instance);
		}
	}

	public static void showGroup(final Vector list) {
		if (PlayerListScreen.instance == null) {
			PlayerListScreen.instance = new PlayerListScreen();
		}
		selnoVo.Game.closeDialog();
		PlayerListScreen.instance.setGroup(list);
		if (selnoVo.Game.currentScreen == Fonts.instance) {
			PlayerListScreen.instance.enter(Fonts.instance);
		} else if (selnoVo.Game.currentScreen == GameMenu.instance) {
			PlayerListScreen.instance.enter(GameMenu.instance);
		}
	}

	public final void onInviteList(final Vector vector) {
		// Each entry whose name equals the invite dialog's text is invited, so duplicate names are
		// each invited. A non-empty list with no match shows nothing.
		if (vector.size() > 0) {
			for (int i = 0; i < vector.size(); ++i) {
				final Character character;
				if ((character = (Character) vector.elementAt(i)).name
						.equals(selnoVo.Game.inputDialog.textField.getText())) {
					selnoVo.Game
							.showMessage(new StringBuffer(String.valueOf(DateUtil
									.invitePrefix())).append(" ").append(
									character.name).append(" ")
									.append(DateUtil.inviteSuffix()).toString());
					Messenger.getInstance().invitePlayer(character.index);
				}
			}
		} else {
			selnoVo.Game.showMessage(DateUtil.noResultText());
		}
	}

	public final void onResult(final byte b) {
		if (PlayerListScreen.instance == null) {
			PlayerListScreen.instance = new PlayerListScreen();
		}
		// Status 0 is success and reloads the list if mode 2 is showing. Status 2 is a refusal,
		// and any other value is a failure.
		if (b == 0) {
			selnoVo.Game.showMessage(DateUtil.successText());
			if (selnoVo.Game.currentScreen == PlayerListScreen.instance
					&& PlayerListScreen.instance.listMode == 2) {
				Messenger.getInstance().refreshList();
			}
		} else if (b == 2) {
			selnoVo.Game.showMessage(DateUtil.refusedText());
		} else {
			selnoVo.Game.showMessage(DateUtil.failedText());
		}
	}

	public final void addEntry(final MailEntry entry) {
		if (selnoVo.Game.currentScreen != MailScreen.instance) {
			// The unread counter goes up only when the mail screen is not already open.
			++selnoVo.Game.mailNotifier.count;
			selnoVo.Game.mailNotifier.refresh();
		}
		// Newest entries go first. Scroll range is 40 px per entry minus the visible height: for
		// example, 10 entries with a screen height of 320 give 400 - 220 = 180.
		MailScreen.instance.entries.insertElementAt(entry, 0);
		MailScreen.instance.maxScroll = MailScreen.instance.entries.size() * 40
				- (selnoVo.Game.height - 100);
	}

	public final void showDetails(final Vector vector) {
		selnoVo.Game.closeDialog();
		if (DetailScreen.instance == null) {
			DetailScreen.instance = new DetailScreen();
		}
		DetailScreen.instance.setData(vector);
		DetailScreen.instance.onShow();
	}

	public final void showStatus(final String text) {
		selnoVo.Game.statusBar.setText(text);
		selnoVo.Game.statusBar.show();
	}

	public final void showMessage(final String s) {
		selnoVo.Game.showMessage(s);
	}

	public final void showDownload(final String s, final String s2) {
		final DownloadAction action;
		// The same action object backs the first and second menu items, and the second has an
		// empty label.
		selnoVo.Game.dialog.setup(s,
				new MenuItem("Download", action = new DownloadAction(this, s2)),
				new MenuItem("", action), new MenuItem(DateUtil.laterText(),
						new ConfirmCancelAction(this)));
		selnoVo.Game.currentDialog = selnoVo.Game.dialog;
	}

	public final void showConfirm(final String s,
			String source, final byte b) {
		// The "@username" placeholder is filled in only when the local player's name is known.
		if (TerrainMidlet.network != null && TerrainMidlet.network.name != null) {
			source = FontDraw.replace(source, "@username", TerrainMidlet.network.name);
		}
		final ConfirmOkAction action;
		selnoVo.Game.dialog.setup(s,
				new MenuItem("OK", action = new ConfirmOkAction(this, b, source)),
				new MenuItem("", action), new MenuItem(DateUtil.cancelText(),
						new ConfirmCancelAction(this)));
		selnoVo.Game.currentDialog = selnoVo.Game.dialog;
	}

	public final void showError(final String s) {
		selnoVo.Game.showMessage(s);
	}

	public final void refreshGroup(final int n, final byte b) {
		selnoVo.Game.closeDialog();
		Fonts.instance.setPlayerState(n, b);
	}

	public final void showTrade(final byte d, final Vector players) {
		if (PlayerListScreen.instance == null) {
			PlayerListScreen.instance = new PlayerListScreen();
		}
		selnoVo.Game.closeDialog();
		PlayerListScreen.instance.type = d;
		PlayerListScreen.instance.setList(5, players);
		// Mode 5 lists players for a trade, and leaving the list returns to the item screen.
		PlayerListScreen.instance.enter(ItemListScreen.instance);
	}

	public static void setIcon(final short s, final Image image) {
		// Routes the image by the current screen. The shop updates the first item with a matching
		// id. The item screen updates its selected item whatever the id. The two player lists
		// update every character whose frame matches. The achievement screen takes it as its
		// avatar.
		if (selnoVo.Game.currentScreen == ShopScreen.instance) {
			final ShopScreen shop = ShopScreen.instance;
			final short id = s;
			Item found = null;
			for (int i = 0; i < shop.visibleItems.size(); ++i) {
				final Item entry;
				if ((entry = (Item) shop.visibleItems.elementAt(i)).itemId == id) {
					found = entry;
					break;
				}
			}
			if (found != null) {
				found.image = image;
			}
		}
		if (selnoVo.Game.currentScreen == ItemListScreen.instance) {
			ItemListScreen.instance.selectedItem.image = image;
		}
		if (selnoVo.Game.currentScreen == PlayerListScreen.instance) {
			final PlayerListScreen instance = PlayerListScreen.instance;
			final Image sprite = image;
			final short frame2 = s;
			PlayerListScreen list;
			for (int j = 0; j < (list = instance).players.size(); ++j) {
				final Character character;
				if ((character = (Character) list.players.elementAt(j)).frame == frame2) {
					character.sprite = sprite;
				}
			}
		}
		if (selnoVo.Game.currentScreen == Fonts.instance) {
			final Fonts instance2 = Fonts.instance;
			final Image sprite2 = image;
			final short frame3 = s;
			Fonts fonts;
			for (int k = 0; k < (fonts = instance2).players.size(); ++k) {
				final Character character2;
				if ((character2 = (Character) fonts.players.elementAt(k)).frame == frame3) {
					character2.sprite = sprite2;
				}
			}
		}
		if (selnoVo.Game.currentScreen == AchievementScreen.instance) {
			AchievementScreen.instance.avatar = image;
		}
	}
}
