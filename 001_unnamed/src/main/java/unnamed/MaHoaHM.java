package unnamed;

/** Crypto of the image check (HoiMaFx): SHA-256, X25519, ChaCha20 and the key derivations. */
final class MaHoaHM {
	private MaHoaHM() {
	}

	/** Writes v big-endian into buf[off..off+8). */
	static void ghiLong(byte[] buf, int off, long v) {
		for (int i = 7; i >= 0; i--, v >>>= 8)
			buf[off + i] = (byte) v;
	}

	static byte[] sha256(byte[] data) {
		return null; // TODO(net)
	}

	/** At least 16 bytes from the session id and the server time. */
	static byte[] cidThoiGian(long cid, long time) {
		return null; // TODO(net)
	}

	/** The 32-byte public key of a secret (base-point multiply). */
	static byte[] x25519Goc(byte[] secret) {
		return null; // TODO(net)
	}

	/** The 32-byte shared secret. */
	static byte[] x25519(byte[] secret, byte[] peerPub) {
		return null; // TODO(net)
	}

	/** The session key. */
	static byte[] khoa(byte[] shared, byte[] salt, byte[] serverPub, byte[] clientEph, byte[] rand, int flags) {
		return null; // TODO(net)
	}

	/** dir 1 = image (server to client), 2 = answer (client to server). */
	static byte[] nonce(byte[] key, int dir) {
		return null; // TODO(net)
	}

	/** XORs data[off..off+len) in place with the key stream. */
	static void chacha20(byte[] key, byte[] nonce, int counter, byte[] data, int off, int len) {
		// TODO(net)
	}
}
