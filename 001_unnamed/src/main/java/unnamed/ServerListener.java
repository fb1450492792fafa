/*
 * Interface through which decoded server replies reach the client: connection trouble, chat,
 * player lists, mail, SMS requests, dialogs, group state and trades. Each method stands for one
 * kind of reply. The lists come as plain Vectors, and the interface leaves their element types
 * open.
 */
package unnamed;

import java.util.Vector;

/** What the dispatcher (ConfigStore) reports from the server; NetworkCallbacks implements it. */
public interface ServerListener {
	void onConnectionError();
	void onRetry();
	void onSessionRefresh();
	void onMessage(String message);
	/** Log-in succeeded. */
	void onSaveProgress();
	void setVisible(int playerId, boolean visible);
	void onChat(String text, int fromId);
	void onPlayerEvent(int playerId, String text);
	void showLobby(byte listMode, byte type, Vector players, String title);
	void confirmSms(String text, boolean allowed, String number);
	void sendSms(String text, String number);
	void showList(Vector players);
	void onInviteList(Vector players);
	void onResult(byte code);
	void addEntry(MailEntry entry);
	void showDetails(Vector data);
	void showStatus(String text);
	void showMessage(String text);
	void showDownload(String text, String url);
	void showConfirm(String text, String source, byte kind);
	void showError(String text);
	void refreshGroup(int playerId, byte state);
	void showTrade(byte type, Vector players);
}
