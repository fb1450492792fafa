/*
 * Loads the army2 native library and declares its native entry points, along with static helpers
 * for text input, sound, links, SMS, vibration and exit. The helpers that need a context read
 * `act` once and do nothing, or return false, while it is null. Sound calls are wrapped as tasks
 * on a single daemon thread, so they leave the caller at once and run in the order they were
 * submitted. The synchronized methods of Sound then do the actual work.
 */
package vn.lorbelix.thuan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Vibrator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * JNI entry points implemented in the army2 library, plus the Java helpers it calls back.
 */
final class Native {

    final static int KEY_PRESS = 1;
    final static int KEY_RELEASE = 2;
    final static int POINTER_PRESS = 3;
    final static int POINTER_DRAG = 4;
    final static int POINTER_RELEASE = 5;
    final static int GC = 13;

    /**
     * Helpers copy this into a local before using it, so a concurrent reassignment cannot swap the
     * activity between the null check and the call.
     */
    static volatile MainActivity act;

    static {
        // Runs on first use of the class, so the library is loaded before any native method can be
        // invoked. If loading fails, an UnsatisfiedLinkError is thrown here.
        System.loadLibrary("army2");
    }

    static native boolean start(Object surface, String externalFilesDir, int screenWidth, int screenHeight);
    static native void vsync(long nowUs);
    static native void post(int type, int p1, int p2);
    static native int copyFrame(Bitmap target, int skip);
    static native int frames();
    static native String gcStats();
    static native void textDone(boolean ok, String value);

    private Native() {
    }

    static void showTextBox(String title, String content, int maxSize, int type) {
        MainActivity.requestTextBox(title, content, maxSize, type);
    }

    static int soundCreate(byte[] data, String fileName) {
        return Sound.create(data, fileName);
    }

    /**
     * Một luồng riêng (daemon) cho âm thanh; các lệnh âm thanh được xếp hàng FIFO.
     */
    private static final ExecutorService audioExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Army250-AmThanh");
        t.setDaemon(true);
        return t;
    });

    /**
     * If the executor refuses the task, it runs synchronously on the calling thread instead of
     * being lost. In that case it may run ahead of commands still waiting in the queue.
     */
    private static void runOnAudioThread(Runnable task) {
        try {
            audioExecutor.execute(task);
        } catch (Throwable t) { /* bị từ chối: chạy ngay trên luồng hiện tại */
            task.run();
        }
    }

    /**
     * Returns before the sound starts. If the handle is closed before the task runs, Sound finds
     * an empty slot and does nothing.
     */
    static void soundStart(final int handle, final int loops) {
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Sound.start(handle, loops);
            }
        });
    }

    static void soundStop(final int handle) {
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Sound.stop(handle);
            }
        });
    }

    static void soundClose(final int handle) {
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Sound.close(handle);
            }
        });
    }

    static void soundPauseAll(final boolean pause) {
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Sound.pauseAll(pause);
            }
        });
    }

    static void soundVolume(final int handle, final int percent) {
        runOnAudioThread(new Runnable() {
            @Override
            public void run() {
                Sound.volume(handle, percent);
            }
        });
    }

    static boolean openUrl(String url) {
        MainActivity a = act;
        // Returns true only when startActivity does not throw. A URL that no installed app can
        // handle ends in the catch and yields false.
        if (a == null || url == null) return false;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Mở ứng dụng SMS mặc định với số và nội dung đã điền sẵn (người chơi bấm gửi). */
    static boolean sms(String number, String body) {
        MainActivity a = act;
        if (a == null) return false;
        try {
            // A null number gives a bare "smsto:" URI and a null body an empty draft, so the SMS
            // app still opens.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
            i.putExtra("sms_body", body == null ? "" : body);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Rung trong ms mili-giây, giới hạn trong khoảng 10..2000. */
    static void vibrate(int ms) {
        MainActivity a = act;
        if (a == null) return;
        try {
            Vibrator v = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
            // Clamps the duration, for example 5 becomes 10 and 5000 becomes 2000.
            if (v != null) v.vibrate(Math.max(10, Math.min(ms, 2000)));
        } catch (Throwable ignored) {
        }
    }

    /** Exits the whole process. */
    static void exitApp() {
        MainActivity a = act;
        if (a != null) {
            a.finish();
        }
        // Runs even when no activity is set, so the process ends in either case.
        System.exit(0);
    }
}
