/*
 * Picks a saved server and sends a registration request. chon fills the server table, from
 * TerrainMidlet.b() and then from DsMayChu defaults if still empty, and copies that server's host
 * and port. gui sends message 0x79 with the trimmed user, the trimmed password and "dk2".
 */
package unnamed;

import selnoVo.TerrainMidlet;

/** Chọn máy chủ đã lưu và gửi yêu cầu đăng ký tài khoản. */
public final class DangKyFx {
	private DangKyFx() {}

	public static void chon() {
		try {
			if (GameConnection.getInstance().connecting) return;
			if (ServerTable.names == null || ServerTable.names.length == 0) TerrainMidlet.b();
			if (ServerTable.names == null || ServerTable.names.length == 0)
				DsMayChu.nap(DsMayChu.macDinh(), false);
			if (ServerTable.hosts == null || ServerTable.hosts.length == 0) return;
			int fi = NumberFormat.parseInt("mcntn_data");
			// A stored index of -1 or one past the end falls back to the first server.
			if (fi < 0 || fi >= ServerTable.hosts.length) fi = 0;
			TerrainMidlet.server = ServerTable.hosts[fi];
			TerrainMidlet.port = ServerTable.ports[fi];
		} catch (Throwable t) {}
	}

	public static boolean gui(String us, String pw) {
		try {
			Message m = new Message((byte) 0x79);
			m.stream().writeUTF(us == null ? "" : us.trim());
			m.stream().writeUTF(pw == null ? "" : pw.trim());
			m.stream().writeUTF("dk2");
			GameConnection.getInstance().send(m);
			m.close();
			return true;
		} catch (Throwable t) {
			return false;
		}
	}
}
