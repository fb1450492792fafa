/*
 * Runs MainActivity under Robolectric with the choreographer paused, so frames advance only
 * through tick. The runtime's counters and its list of posted events are read from the text that
 * Native.gcStats returns. JUnit builds a new instance for each test, so the field initializers
 * launch a fresh activity every time; launch first clears the statics that one sandbox keeps
 * between tests. touch builds multi-pointer MotionEvents for the view, and cellX and cellY find
 * the centres of the 4×2 key pad's cells. wav builds a minimal WAVE file for the sound tests. Each
 * posted entry reads "kind,a,b;"; kind 1 is a press and 2 a release.
 */
package vn.lorbelix.thuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** The jobs of MainActivity through the stand-in runtime (stubs/runtime), which reports in gcStats. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once per test instance, giving each test its own activity, controller and view.
     */
    ActivityController<MainActivity> c = launch();
    MainActivity a = c.get();
    MainActivity.GameView v = a.view;

    /** Fresh statics (one sandbox serves every test), paused frames, then one frame: layout and start. */
    static ActivityController<MainActivity> launch() {
        // These statics outlive an activity and carry over between tests in the same sandbox, so
        // each launch clears them first.
        MainActivity.started = false;
        MainActivity.pending = null;
        Native.act = null;
        // While paused, the choreographer only delivers a frame when the main looper is idled, so
        // one tick is one frame.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        tick();
        return c;
    }

    static void tick() {
        // 16 ms is about one frame at 60 frames per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    static int stat(String key) {
        // The \b stops a key from matching the tail of a longer key name.
        Matcher m = Pattern.compile("\\b" + key + "=(\\d+)").matcher(Native.gcStats());
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** What was posted since the last report. */
    static String posts() {
        String s = Native.gcStats();
        // The post list is everything after " posts=", a marker of 7 characters.
        return s.substring(s.indexOf(" posts=") + 7);
    }

    void touch(int action, float... xy) {
        // Coordinates come as x,y pairs, so there is one pointer per pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            // Each pointer's id equals its index, so the index packed into POINTER_DOWN/UP names
            // the matching pointer.
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        // Arguments are n pointers, x and y precision 1, and zero for the times, meta state,
        // buttons, device, edges, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    float cellX(int i) {
        // Centre of cell i in a pad of 4 columns and 2 rows: column i % 4, row i / 4. For example,
        // cell 5 is column 1 of row 1.
        return v.padR.left + (i % 4 + 0.5f) * v.padR.width() / 4;
    }

    float cellY(int i) {
        return v.padR.top + (i / 4 + 0.5f) * v.padR.height() / 2;
    }

    static byte[] wav(int format, int channels, int bits) {
        // 52 bytes: a 44-byte header and 8 data bytes, little-endian as WAVE requires; 44 is also
        // the RIFF size, 52 − 8. Byte rate is 8000 × channels × bits / 8, for example 16000 for
        // mono 16-bit.
        ByteBuffer b = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(44).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) format).putShort((short) channels).putInt(8000)
            .putInt(8000 * channels * bits / 8).putShort((short) (channels * bits / 8))
            .putShort((short) bits).put("data".getBytes()).putInt(8);
        return b.array();
    }

    @Test
    public void framesArePulledAndDrawnOnlyWhenNew() {
        // One more tick settles any frame left pending from launch.
        tick();
        int paints = stat("paints");
        assertEquals(stat("frame"), v.lastFrame);
        tick();
        tick();
        // Two ticks with no new frame paint nothing.
        assertEquals(paints, stat("paints"));
        int before = v.frame.getPixel(0, 0);
        // A key press makes the game produce a new frame, so the next tick paints exactly once and
        // the pixel changes.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        tick();
        assertEquals(paints + 1, stat("paints"));
        assertEquals(stat("frame"), v.lastFrame);
        assertNotEquals(before, v.frame.getPixel(0, 0));
    }

    @Test
    public void padSendsOnePressPerKeyAndSlidesBetweenArrows() {
        // Reading the report discards earlier posts, so the next one holds only this test's
        // events.
        posts();
        float x = cellX(2), y = cellY(2);
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A second finger on the same arrow adds no press, and lifting it sends no release while
        // the first finger still holds.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y);
        assertEquals("1,-40,0;", posts());
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals("2,-40,0;", posts());
        // Sliding from cell 4 to 5 posts nothing, because both cells give -3. The move to 7
        // releases -3 and presses -2, and lifting releases -2.
        touch(MotionEvent.ACTION_DOWN, cellX(4), cellY(4));
        touch(MotionEvent.ACTION_MOVE, cellX(5), cellY(5));
        touch(MotionEvent.ACTION_MOVE, cellX(7), cellY(7));
        touch(MotionEvent.ACTION_UP, cellX(7), cellY(7));
        assertEquals("1,-3,0;2,-3,0;1,-2,0;2,-2,0;", posts());
    }

    @Test
    public void canvasTouchesSendGamePixelsClamped() {
        posts();
        // Points outside the canvas are clamped: the centre gives (160, h/2), above-left gives (0,
        // 0), below-right gives (319, h − 1). Kinds 3, 4 and 5 are down, move and up.
        touch(MotionEvent.ACTION_DOWN, v.canvasR.exactCenterX(), v.canvasR.exactCenterY());
        touch(MotionEvent.ACTION_MOVE, v.canvasR.left - 40, -5);
        touch(MotionEvent.ACTION_UP, v.canvasR.right + 40, v.canvasR.bottom + 5);
        int h = MainActivity.gameHeight;
        assertEquals("3,160," + h / 2 + ";4,0,0;5,319," + (h - 1) + ";", posts());
    }

    @Test
    public void hardwareKeysMapToGameCodesAndPrintablesToChars() {
        posts();
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The repeated BACK, with repeat count 1, posts nothing; only the first press and the
        // release reach the game.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        a.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Volume keys go to the system: onKeyDown returns false and nothing is posted.
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("1,-7,0;2,-7,0;1,97,0;2,97,0;", posts());
        // BACK goes to the game instead of finishing the activity.
        assertFalse(a.isFinishing());
    }

    @Test
    public void textBoxFollowsConstraintsAndReportsOnce() {
        int texts = stat("texts");
        Native.showTextBox("PIN", "12345678", 4, 0x10002);
        tick();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
            a.dialogEdit.getInputType());
        // The length limit 4 cuts "98765" down to the reported "9876".
        a.dialogEdit.setText("98765");
        AlertDialog d = a.dialog;
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
        // A second click on the same dialog reports nothing more, so texts rises by exactly one.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
        assertTrue(Native.gcStats().contains("texts=" + (texts + 1) + " text=ok:9876 "));
        // A null title works; cancelling reports cancel with a null text.
        Native.showTextBox(null, "", 0, 0);
        tick();
        a.dialog.cancel();
        tick();
        assertTrue(Native.gcStats().contains("texts=" + (texts + 2) + " text=cancel:null "));
        assertFalse(a.dialog != null && a.dialog.isShowing());
    }

    @Test
    public void newerTextRequestReplacesOlder() {
        int texts = stat("texts");
        Native.showTextBox("a", "old", 0, 0);
        tick();
        AlertDialog oldDialog = a.dialog;
        // Opening b dismisses a. The click on the dismissed dialog then reports nothing, so only
        // "new" is counted.
        Native.showTextBox("b", "new", 0, 0);
        tick();
        assertFalse(oldDialog.isShowing());
        oldDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        a.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
        assertTrue(Native.gcStats().contains("texts=" + (texts + 1) + " text=ok:new "));
    }

    @Test
    public void recreationReopensPendingTextWithoutRestartingTheRuntime() {
        int starts = stat("starts"), texts = stat("texts");
        Native.showTextBox("t", "", 0, 0);
        tick();
        a.dialogEdit.setText("typed");
        // The activity is destroyed and a new one built while the text request is still pending.
        c.pause().stop().destroy();
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        tick();
        assertTrue(b.dialog.isShowing());
        assertEquals("typed", b.dialogEdit.getText().toString());
        // The start count is unchanged, so the runtime survives recreation; texts is unchanged, so
        // the pending request was neither completed nor cancelled.
        assertEquals(starts, stat("starts"));
        assertEquals(texts, stat("texts"));
        // The new view's frame bitmap still has the game's width of 320.
        assertEquals(320, b.view.frame.getWidth());
    }

    @Test
    public void pauseReleasesHeldKeysStopsFramesAndPausesSounds() throws Exception {
        int h = Native.soundCreate(wav(1, 1, 16), "a.wav");
        Native.soundStart(h, -1);
        // The private static tracks array, indexed by handle, gives the AudioTrack to watch.
        Field f = Sound.class.getDeclaredField("tracks");
        f.setAccessible(true);
        AudioTrack t = ((AudioTrack[]) f.get(null))[h];
        awaitPlayState(t, AudioTrack.PLAYSTATE_PLAYING);
        // Holds an arrow and a canvas finger, so pausing must release both: the arrow as 2,-3 and
        // the canvas as an up event, 5,0,0.
        touch(MotionEvent.ACTION_DOWN, cellX(4), cellY(4));
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            cellX(4), cellY(4), v.canvasR.exactCenterX(), v.canvasR.exactCenterY());
        posts();
        c.pause();
        assertEquals("2,-3,0;5,0,0;", posts());
        awaitPlayState(t, AudioTrack.PLAYSTATE_PAUSED);
        int vsyncs = stat("vsyncs");
        tick();
        // No vsync is counted while paused.
        assertEquals(vsyncs, stat("vsyncs"));
        c.resume();
        awaitPlayState(t, AudioTrack.PLAYSTATE_PLAYING);
        Native.soundClose(h);
    }

    static void awaitPlayState(AudioTrack t, int state) throws InterruptedException {
        // Polls every 5 ms, up to 200 times (about one second), before asserting.
        for (int i = 0; i < 200 && t.getPlayState() != state; i++) Thread.sleep(5);
        assertEquals(state, t.getPlayState());
    }

    @Test
    public void soundTakesWavePcmOnly() {
        int mono8 = Native.soundCreate(wav(1, 1, 8), "a.wav");
        int stereo16 = Native.soundCreate(wav(1, 2, 16), "b.wav");
        assertTrue(mono8 >= 0 && stereo16 >= 0 && mono8 != stereo16);
        // A MIDI header is refused with -1, and so is a WAVE of format 3 (float) at 32 bits.
        assertEquals(-1, Native.soundCreate("MThd\0\0\0\6".repeat(8).getBytes(), "0.mid"));
        assertEquals(-1, Native.soundCreate(wav(3, 1, 32), "float.wav"));
        Native.soundClose(mono8);
        Native.soundClose(stereo16);
    }

    @Test
    public void openUrlSmsAndVibrateNeedTheActivity() {
        assertTrue(Native.openUrl("http://127.0.0.1/tin"));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://127.0.0.1/tin", i.getDataString());
        assertTrue(Native.sms("123", "hi"));
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("smsto:123", i.getDataString());
        assertEquals("hi", i.getStringExtra("sms_body"));
        Native.vibrate(5000);
        // 5000 ms was asked for but 2000 ms was used, so vibration is capped at 2 s.
        assertEquals(2000, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
        // A null URL returns false.
        assertFalse(Native.openUrl(null));
        // Once the activity is destroyed, openUrl and sms have nothing to start from and return
        // false.
        c.pause().stop().destroy();
        assertFalse(Native.openUrl("http://127.0.0.1/tin"));
        assertFalse(Native.sms("123", "hi"));
    }
}
