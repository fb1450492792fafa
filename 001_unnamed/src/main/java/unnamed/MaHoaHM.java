package unnamed;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.ChaCha7539Engine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.math.ec.rfc7748.X25519;

/**
 * Crypto of the image check (HoiMaFx): SHA-256, X25519, ChaCha20 and the key derivations. The
 * stand-in server (stubs/server) compiles this same file and does the same computations.
 */
public final class MaHoaHM {
	private MaHoaHM() {
	}

	/** Writes v big-endian into buf[off..off+8). */
	public static void ghiLong(byte[] buf, int off, long v) {
		for (int i = 7; i >= 0; i--, v >>>= 8)
			buf[off + i] = (byte) v;
	}

	public static byte[] sha256(byte[] data) {
		SHA256Digest d = new SHA256Digest();
		d.update(data, 0, data.length);
		return xong(d);
	}

	private static byte[] xong(SHA256Digest d) {
		byte[] out = new byte[32];
		d.doFinal(out, 0);
		return out;
	}

	/** 16 bytes: the session id, then the server time, each 8 bytes big-endian. */
	public static byte[] cidThoiGian(long cid, long time) {
		byte[] out = new byte[16];
		ghiLong(out, 0, cid);
		ghiLong(out, 8, time);
		return out;
	}

	/** The 32-byte public key of a secret (base-point multiply; the secret is clamped). */
	public static byte[] x25519Goc(byte[] secret) {
		byte[] pub = new byte[32];
		X25519.scalarMultBase(secret, 0, pub, 0);
		return pub;
	}

	/** The 32-byte shared secret. */
	public static byte[] x25519(byte[] secret, byte[] peerPub) {
		byte[] shared = new byte[32];
		X25519.scalarMult(secret, 0, peerPub, 0, shared, 0);
		return shared;
	}

	/**
	 * The 32-byte session key: SHA-256 of shared, salt (16 bytes), serverPub, clientEph, rand and
	 * the flags byte, in that order.
	 */
	public static byte[] khoa(byte[] shared, byte[] salt, byte[] serverPub, byte[] clientEph, byte[] rand, int flags) {
		SHA256Digest d = new SHA256Digest();
		d.update(shared, 0, 32);
		d.update(salt, 0, 16);
		d.update(serverPub, 0, 32);
		d.update(clientEph, 0, 32);
		d.update(rand, 0, rand.length);
		d.update((byte) flags);
		return xong(d);
	}

	/**
	 * The 12-byte nonce of a direction: the first 12 bytes of SHA-256(key, dir byte). dir 1 = image
	 * (server to client), 2 = answer (client to server).
	 */
	public static byte[] nonce(byte[] key, int dir) {
		SHA256Digest d = new SHA256Digest();
		d.update(key, 0, key.length);
		d.update((byte) dir);
		byte[] n = new byte[12];
		System.arraycopy(xong(d), 0, n, 0, 12);
		return n;
	}

	/**
	 * XORs data[off..off+len) in place with the ChaCha20 (RFC 7539) key stream starting at block
	 * counter.
	 */
	public static void chacha20(byte[] key, byte[] nonce, int counter, byte[] data, int off, int len) {
		ChaCha7539Engine c = new ChaCha7539Engine();
		c.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
		c.skip(64L * counter);
		c.processBytes(data, off, len, data, off);
	}
}
