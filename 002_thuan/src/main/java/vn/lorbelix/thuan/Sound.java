/*
 * Turns in-memory WAVE files into static AudioTracks kept in a fixed table of 64 slots, where a
 * sound's handle is its slot index. create parses the RIFF chunks, checks the format, copies the
 * PCM bytes into a track in the lowest free slot and records the frame count. start uses that
 * count to set loop points. stop, close and volume go through get, which ignores handles that are
 * out of range or already freed. Every public method is synchronized on the class, so the table is
 * changed by one thread at a time, and close frees a slot for reuse.
 */
package vn.lorbelix.thuan;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/** Sound handles mapped to android.media.AudioTrack; only RIFF/WAVE PCM (8/16 bit, mono/stereo) is supported. */
final class Sound {

    /**
     * When all slots are taken, create returns -1.
     */
    private static final int MAX = 64;
    private static final AudioTrack[] tracks = new AudioTrack[MAX];
    private static final int[] frames = new int[MAX]; // số khung dữ liệu — điểm kết thúc vòng lặp

    private Sound() {
    }

    /**
     * Masking stops sign extension of bytes; for example 0x34, 0x12 gives 0x1234.
     */
    private static int readLe16(byte[] b, int p) {
        return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8);
    }

    private static int readLe32(byte[] b, int p) {
        // A value at or above 2^31 comes out negative, which the chunk loop below checks for.
        return readLe16(b, p) | (readLe16(b, p + 2) << 16);
    }

    /** Creates a sound from WAVE data; returns the handle, or -1 on any error. */
    synchronized static int create(byte[] data, String name) {
        try {
            // 44 bytes is the size of a canonical WAVE header (RIFF header, fmt chunk, data chunk
            // header).
            if (data == null || data.length < 44 || data[0] != 'R' || data[1] != 'I' || data[2] != 'F' || data[3] != 'F') {
                Log.w("Army250", "[am thanh] khong phai WAV: " + name);
                return -1;
            }
            // Skips the 12-byte RIFF header (tag, size, form type); only the tag was checked
            // above.
            int p = 12;
            int fmt = 0;
            int chan = 1;
            int rate = 8000;
            int bits = 8;
            int dpos = -1;
            int dlen = 0;
            while (p + 8 <= data.length) {
                int id = readLe32(data, p);
                int size = readLe32(data, p + 4);
                p += 8;
                if (id == 0x20746D66) { // "fmt "
                    fmt = readLe16(data, p);
                    chan = readLe16(data, p + 2);
                    rate = readLe32(data, p + 4);
                    // Bits per sample sits at offset 14 of the fmt body, after the format,
                    // channels, sample rate, byte rate and block align fields.
                    bits = readLe16(data, p + 14);
                } else if (id == 0x61746164) { // "data"
                    dpos = p;
                    // Clamps the data length to the bytes actually present when the declared size
                    // runs past the end of the array.
                    dlen = Math.min(size, data.length - p);
                }
                if (size < 0) {
                    break; // kích thước âm: dừng duyệt các chunk
                }
                // Chunks are padded to an even size, so a chunk of size 5 advances p by 6.
                p += size + (size & 1);
            }
            // Format 1 is uncompressed PCM. If no fmt chunk was found, fmt stays 0 and the file is
            // rejected.
            if (fmt != 1 || dpos < 0 || dlen <= 0 || (bits != 8 && bits != 16) || (chan != 1 && chan != 2)) {
                Log.w("Army250", "[am thanh] WAV khong ho tro: fmt " + fmt + " bit " + bits + " kenh " + chan);
                return -1;
            }
            // For example, with 16-bit stereo a frame is 4 bytes, so 1003 bytes is cut to 1000.
            dlen -= dlen % ((bits == 8 ? 1 : 2) * chan); // only whole frames
            int handle = -1;
            for (int i = 0; i < MAX; i++) {
                if (tracks[i] == null) {
                    handle = i;
                    break;
                }
            }
            if (handle < 0) {
                return -1;
            }
            AudioTrack t = new AudioTrack(
                    AudioManager.STREAM_MUSIC, rate,
                    chan == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                    bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT,
                    dlen, AudioTrack.MODE_STATIC);
            // The constructor can leave the track uninitialized rather than throw, so the state is
            // checked and the track released.
            if (t.getState() == AudioTrack.STATE_UNINITIALIZED) {
                t.release();
                return -1;
            }
            // In static mode the data must be written before play.
            t.write(data, dpos, dlen);
            tracks[handle] = t;
            // For example, 1000 bytes of 16-bit stereo gives 250 frames, which becomes the loop
            // end point.
            frames[handle] = dlen / (bits == 8 ? 1 : 2) / chan;
            Log.i("Army250", "[am thanh] " + name + " " + data.length + " byte: ok");
            return handle;
        } catch (Throwable t) {
            Log.w("Army250", "[am thanh] loi " + t);
            return -1;
        }
    }

    synchronized static void start(int handle, int loops) {
        AudioTrack t = get(handle);
        if (t == null) {
            return;
        }
        try {
            if (t.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                t.stop();
            }
            // Rewinds the static buffer so each start plays from the beginning.
            t.reloadStaticData();
            int n = frames[handle];
            // For example, loops 3 gives a loop count of 2. Because loops - 1 is used, a loops
            // value of 0 also gives -1.
            if (loops != 1 && n > 0) {
                // loops counts total plays; AudioTrack counts repeats after the first
                // pass, and a loop count of -1 plays forever.
                t.setLoopPoints(0, n, loops < 0 ? -1 : loops - 1);
            } else {
                // Clears loop points left by an earlier start so a single play does not repeat.
                t.setLoopPoints(0, 0, 0);
            }
            t.play();
        } catch (Throwable e) {
            Log.w("Army250", "[am thanh] phat loi " + e);
        }
    }

    synchronized static void stop(int handle) {
        AudioTrack t = get(handle);
        if (t == null) {
            return;
        }
        try {
            t.stop();
        } catch (Throwable ignored) {
        }
    }

    synchronized static void close(int handle) {
        AudioTrack t = get(handle);
        if (t == null) {
            return;
        }
        try {
            t.stop();
        } catch (Throwable ignored) {
        }
        t.release();
        // The slot becomes free, so a later create can reuse the same handle number for a
        // different sound.
        tracks[handle] = null;
    }

    /** Volume 0..100 mapped to an AudioTrack gain of 0..1. */
    synchronized static void volume(int handle, int pct) {
        AudioTrack t = get(handle);
        if (t == null) {
            return;
        }
        // For example, 150 gives 1.0, -5 gives 0 and 50 gives 0.5.
        float v = Math.max(0, Math.min(100, pct)) / 100f;
        try {
            t.setVolume(v);
        } catch (Throwable ignored) {
        }
    }

    /** Pauses (true) or resumes (false) all sounds. */
    synchronized static void pauseAll(boolean pause) {
        for (int i = 0; i < MAX; i++) {
            AudioTrack t = tracks[i];
            if (t == null) {
                continue;
            }
            try {
                // Only playing tracks are paused and only paused tracks are resumed, so stopped
                // sounds stay silent on resume.
                if (pause && t.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    t.pause();
                } else if (!pause && t.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
                    t.play();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    private static AudioTrack get(int handle) {
        return handle >= 0 && handle < MAX ? tracks[handle] : null;
    }
}
