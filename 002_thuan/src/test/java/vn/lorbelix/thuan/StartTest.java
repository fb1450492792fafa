package vn.lorbelix.thuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start of 002 on a 1080x2340 phone: brings MainActivity up with the stand-in runtime and
 * reports the laid-out game frame and pad and what Native.start received.
 * Run: mvn -B -pl 002_thuan test -Dtest=StartTest
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class StartTest {

    @Test
    public void startsSizedToTheScreenAndReports() {
        int starts = MainActivityTest.stat("starts");
        MainActivity.GameView v = MainActivityTest.launch().get().view;
        Rect c = v.canvasR, p = v.padR;
        String stats = Native.gcStats();
        System.out.println("[start] screen " + v.getWidth() + "x" + v.getHeight()
            + "\n[start] game frame " + v.frame.getWidth() + "x" + v.frame.getHeight() + " laid out at " + c.toShortString()
            + "\n[start] pad 2x4 laid out at " + p.toShortString() + ", cells " + p.width() / 4 + "x" + p.height() / 2
            + "\n[start] Native.start reached: " + stats.substring(0, stats.indexOf(" vsyncs=")));
        // (2340 - 168 top inset - 540 pad) * 320 / 1080 = 483.6, rounded to 484
        assertEquals(484, MainActivity.gameHeight);
        assertTrue(MainActivity.started && stats.contains(" w=320 h=484 "));
        assertEquals(starts + 1, MainActivityTest.stat("starts"));
        assertEquals(484, v.frame.getHeight());
        assertTrue(c.top == 168 && c.bottom == p.top && p.bottom == v.getHeight() && p.height() == 540);
        assertEquals(0, v.cellAt(p.left, p.top));
        assertEquals(7, v.cellAt(p.right - 1, p.bottom - 1));
    }
}
