/*
 * Acts as the MIDlet entry point. The constructor creates the shared game screen, reads a provider
 * number and a stored host:port, and links the config store, game connection and messenger
 * singletons. startApp then shows the screen and starts a bundled MIDI tune. Static helpers save
 * and restore the server table under one record key, split strings, fetch URLs over HTTP, start
 * download threads and set the music volume. Most failures are swallowed, leaving previous or
 * default values in place.
 */
package selnoVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

import unnamed.Callback;
import unnamed.Character;
import unnamed.ConfigStore;
import unnamed.DsMayChu;
import unnamed.GameConnection;
import unnamed.Messenger;
import unnamed.NetworkCallbacks;
import unnamed.NumberFormat;
import unnamed.ServerTable;

public class TerrainMidlet extends MIDlet {

    /**
     * Static and created only when null, so a new MIDlet instance reuses an existing screen;
     * destroyApp clears it.
     */
    private static Game game;

    /**
     * Stays 0 when /provider.txt is missing or is not a byte-sized decimal number, because the
     * exception is swallowed.
     */
    public static byte provider;

    public TerrainMidlet() {
        if (game == null) {
            game = new Game();
        }
        try {
            InputStream is = getClass().getResourceAsStream("/provider.txt");
            // available() is taken as the full resource size, and a single read fills the buffer.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            provider = Byte.parseByte(new String(buffer, "UTF-8"));
        } catch (Exception e) {
        }
        // Stored value has the form "host:port"
        String ips_ports = NetworkCallbacks.readStoredName();
        if (ips_ports != null) {
            try {
                // Without a colon, indexOf returns -1 and substring throws, so server and port
                // keep their defaults; for "example:8080", server becomes "example" and port
                // becomes 8080.
                int index = ips_ports.indexOf(":");
                String ips = ips_ports.substring(0, index);
                String ports = ips_ports.substring(index + 1);
                server = ips;
                port = Integer.parseInt(ports);
            } catch (Exception e) {
            }
        }

        // All three links are made on singletons, so every later getInstance caller sees them.
        ConfigStore.getInstance().setListener(NetworkCallbacks.getInstance());
        GameConnection.getInstance().handler = ConfigStore.getInstance();
        Messenger.getInstance().setConnection(GameConnection.getInstance());
    }

    public static void loadServerList() {
        DsMayChu.lay();
    }

    // Saves the server list to the record store
    private static void f() {
        try {
            final ByteArrayOutputStream ipsportses_bytes = new ByteArrayOutputStream();
            final DataOutputStream ipsports = new DataOutputStream(ipsportses_bytes);

            // The layout is one count byte, then a UTF name, a UTF host and a 16-bit port per
            // entry; b reads the same order, so the two must change together.
            ipsports.writeByte(ServerTable.names.length);
            for (int i = 0; i < ServerTable.names.length; i++) {
                ipsports.writeUTF(ServerTable.names[i]);
                ipsports.writeUTF(ServerTable.hosts[i]);
                ipsports.writeShort(ServerTable.ports[i]);
            }

            NumberFormat.saveRecord(ipsportses_bytes.toByteArray(), "ipArmy2");
            ipsports.close();
        } catch (Exception ex) {
        }
    }

    // Loads the server list from the record store
    public static void b() {
        final byte[]               ipsportsas;
        if ((ipsportsas = NumberFormat.loadRecord("ipArmy2")) == null) {
            return;
        }

        try {
            final ByteArrayInputStream ipsportsas_baios = new ByteArrayInputStream(ipsportsas);
            final DataInputStream ipsports = new DataInputStream(ipsportsas_baios);

            // The arrays are replaced right after the count is read, so a truncated record leaves
            // the remaining slots null or zero instead of the old entries.
            final byte n = ipsports.readByte();
            ServerTable.names = new String[n];
            ServerTable.hosts = new String[n];
            ServerTable.ports = new short[n];
            for (int i = 0; i < n; i++) {
                ServerTable.names[i] = ipsports.readUTF();
                ServerTable.hosts[i] = ipsports.readUTF();
                ServerTable.ports[i] = ipsports.readShort();
            }

            ipsports.close();
        } catch (IOException ex) {
        }
    }

    /**
     * Splits on every non-overlapping occurrence of delimiter and keeps empty pieces: "a,b,,c"
     * with "," counts three delimiters, allocates four slots and yields "a", "b", "", "c". A
     * source without the delimiter comes back as a one-element array.
     */
    private static String[] splitString(String src, String delimiter) {
        int maxparts = 0;
        int nextDelimPos = 0;
        int currDelimPos = 0;
        int pos = src.indexOf(delimiter, 0);
        int delimLength = delimiter.length();

        // This first pass only counts delimiters, so the result array can be sized exactly.
        while (pos != -1) {
            maxparts++;
            pos = src.indexOf(delimiter, pos + delimLength);
        }

        String[] parts = new String[maxparts + 1];
        pos = src.indexOf(delimiter);

        int partsindex = 0;
        while ((nextDelimPos = src.indexOf(delimiter, currDelimPos)) != -1) {
            parts[partsindex++] = src.substring(currDelimPos, nextDelimPos);
            currDelimPos = nextDelimPos + delimLength;
        }

        // The text after the last delimiter, possibly empty, fills the final slot.
        parts[partsindex] = src.substring(currDelimPos, src.length());

        return parts;
    }

    /**
     * Returns the body as UTF-8 text. It returns an empty string when the status is not 200 or no
     * length is reported, and null when opening or reading throws.
     */
    private static String httpGet(String url) {
        try {
            HttpConnection connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "//text plain");
            connection.setRequestProperty("Connection", "close");
            String result = "";
            if (connection.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream inputstream = connection.openInputStream();
                int length = (int) connection.getLength();
                if (length != -1) {
                    byte buff[] = new byte[length];
                    // A single read call fills a buffer sized by the reported content length.
                    inputstream.read(buff, 0, length);
                    result = new String(buff, "UTF-8");
                }
                inputstream.close();
            }
            connection.close();
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    protected void destroyApp(boolean arg0) {
        if (game != null) {
            game = null;
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
        notifyPaused();
    }

    /**
     * e rebuilds the player before d starts it; instance is set here, so c works only after the
     * first startApp.
     */
    protected void startApp() {
        game.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(game);
        instance = this;
        e();
        d();
    }

    public static void c() {
        instance.destroyApp(false);
    }

    public static void startTask(String url, String finalPath, Callback callback, Callback callback1) {
        // The download runs on its own thread so the caller is not blocked; downloadTask receives
        // finalPath before url.
        new Thread(new downloadTask(finalPath, url, callback, callback1)).start();
    }

    private static Player player;
    /**
     * Holds the last level set through setVolume, and e reapplies it to each new player.
     */
    private static int volume = 100;

    public static void d() {
        try {
            // Any failure is ignored, including a null player left by a failed e.
            player.start();
        } catch (Exception e) {}
    }

    public static void setVolume(int value) {
        try {
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            vc.setLevel(value);
            // The level is stored only after the control accepted it, so a missing player leaves
            // the stored level unchanged.
            TerrainMidlet.volume = value;
        } catch (Exception e) {}
    }

    public static void e() {
        try {
            // The old player is stopped and deallocated, and gc is requested, before a new player
            // is built.
            if (player != null) {
                player.stop();
                player.deallocate();
                player = null;
                System.gc();
            }

            player = javax.microedition.media.Manager.createPlayer(
                    "".getClass().getResourceAsStream("/0.mid"),
                    "audio/midi");
            // realize and prefetch acquire resources up front so d can start playback without that
            // delay; a loop count of 1 plays the tune once.
            player.realize();
            player.prefetch();
            player.setLoopCount(1);
            VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
            vc.setLevel(volume);
        } catch (Exception e) {
            System.gc();
        }
    }

    public static TerrainMidlet instance;
    public static boolean[] flags = new boolean[14];
    public static Character network;
    /**
     * These defaults hold unless the constructor parses a stored host:port.
     */
    public static int port = 19149;
    public static String server = "172.16.0.2";
    private static String serverUrl = "http://0.0.0.0/s";
}
