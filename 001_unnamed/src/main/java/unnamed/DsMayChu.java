/*
 * Loads the list of game servers. lay makes up to two attempts to fetch text over HTTP with tai
 * and parse it with nap, which fills the parallel ServerTable arrays and caches the result. When
 * both attempts fail and the table is still empty, lay tries TerrainMidlet.b() and then a built-in
 * list, and it finishes by calling Game.done(). Separately, ghiLoi records a connection error's
 * text in loiKN, and ketNoiLoi later reads and clears it, logs it with IPv4 addresses masked by
 * che, and picks a user message by keyword.
 */
package unnamed;

import selnoVo.Game;
import selnoVo.TerrainMidlet;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Downloads the server list from a URL, parses {@code name:host:port}
 * entries into ServerTable, and reports connection errors.
 */
public final class DsMayChu {
    static final String URL_MA = "";
    static final String MAC_DINH_MA = "";
    /**
     * Failure text from the last lay attempt; lay resets it to null at start, so it stays null
     * after a successful first attempt.
     */
    public static String loi;   static String macDinh() { return LienKet.g(MAC_DINH_MA); }

    /**
     * Written by ghiLoi and consumed once by ketNoiLoi.
     */
    public static String loiKN;

    /**
     * A null throwable clears the stored error; any exception from toString is swallowed.
     */
    public static void ghiLoi(Throwable e) { try { loiKN = (e == null) ? null : e.toString(); } catch (Throwable ignored) { } }

    /**
     * Expects lowercase text, which ketNoiLoi supplies.
     */
    static boolean giaLapChanMang(String lc) {
        return (lc.indexOf("no network") >= 0);
    }

    static boolean tuChoi(String lc) {
        return (lc.indexOf("refused") >= 0)
                || (lc.indexOf("") >= 0)
                || (lc.indexOf("") >= 0)
                || (lc.indexOf("") >= 0)
                || (lc.indexOf("10061") >= 0);                     // mã WSAECONNREFUSED
    }

    public static void ketNoiLoi() {
        String lc;
        if (loiKN == null) {
            lc = "";
        } else {
            lc = loiKN.toLowerCase();
        }
        // Cleared before use, so each recorded error is reported at most once.
        loiKN = null;
        String ct = (lc.length() > 0) ? che(lc) : "";
        System.out.println("" + ct);

        // The network check is tested before the refused check, so text matching both gets the
        // first message.
        Game.showMessage(
                (giaLapChanMang(lc))
                ? ""
                : (tuChoi(lc))
                ? ""
                : "");

    }

    static String che(String s) {
        if (s == null) {
            return "";
        }

        StringBuffer b = new StringBuffer(s.length());
        int n = s.length();
        int i = 0;
        while (i < n) {
            char c = s.charAt(i);

            if (c >= '0' && c <= '9') {
                int j = i;
                int dots = 0;

                while (j < n) {
                    char d = s.charAt(j);

                    if (d == '.') {
                        dots++;
                    } else if (d < '0' || d > '9') {
                        break;
                    }

                    j++;
                }

                // mask anything that looks like an IPv4 address
                if (dots >= 3) {
                    b.append("*.*.*.*");
                } else {
                    b.append(s.substring(i, j));
                }

                // j is past i because s[i] is a digit, so the scan always advances.
                i = j;
            } else {
                b.append(c);
                i++;
            }
        }

        return b.toString();
    }

    /**
     * Fetch and parse the IP list; on failure use built-in defaults. Blocks.
     */
    public static void lay() {
        Game.statusBar.setText(DateUtil.timestamp());

        boolean xong = false;
        loi = null;

        // At most two attempts; the loop ends early once a parse succeeds.
        for (int lan = 0; lan < 2 && !xong; lan++) {
            // Truncated to int; the wrapping subtraction below still yields the correct elapsed
            // time for short intervals.
            int ms = (int) System.currentTimeMillis();
            try {
                String body = tai(LienKet.g(URL_MA));
                xong = nap(body, true);
                if (!xong) {
                    loi = "danh sach may chu sai dinh dang";
                }
            } catch (Throwable e) {
                loi = (e.getMessage() != null) ? e.getMessage() : e.toString();
            }

            if (!xong) {
                System.out.println("" + (lan + 1) + ": " + che(loi));

                // An attempt that took over 5 seconds ends retrying instead of waiting.
                if ((int) System.currentTimeMillis() - ms > 5000) {
                    break;
                }

                try {
                    // Runs after every failed attempt that does not break out, including the
                    // second.
                    Thread.sleep(700);
                } catch (InterruptedException ignored) {
                }
            }
        }

        if (!xong) {
            try {
                // The fallback is tried only when no table exists yet; its errors are ignored.
                if (ServerTable.names == null || ServerTable.names.length == 0) {
                    TerrainMidlet.b();
                }
            } catch (Throwable ignored) {
            }

            if (ServerTable.names == null || ServerTable.names.length == 0) {
                // save is false so the built-in list is never written to the cache.
                nap(macDinh(), false);
                System.out.println("[ds may chu] dung danh sach mac dinh");
            }
        }

        Game.done();
    }

    /**
     * HTTP GET the text behind {@code url}; throws on anything but 200.
     */
    static String tai(String url) throws IOException {
        HttpConnection con = null;
        InputStream in = null;
        try {
            con = (HttpConnection) Connector.open(url);
            con.setRequestMethod(HttpConnection.GET);
            con.setRequestProperty("Connection", "close");

            int code = con.getResponseCode();
            // A non-200 status becomes an IOException such as "HTTP 404", which lay stores in loi.
            if (code != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }

            in = con.openInputStream();

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            byte[] buf = new byte[256];
            int read;
            while ((read = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, read);
                // Reading stops once more than 16 KiB is buffered, so the last entry may be cut
                // off and then skipped or parsed shortened.
                if (out.size() > 16 * 1024) {
                    break;
                }
            }

            return new String(out.toByteArray(), "UTF-8");
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {
            }

            try {
                if (con != null) {
                    con.close();
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Parses body text into ServerTable; stores to cache when
     * {@code save}. Returns false on empty/bad parse.
     */
    static boolean nap(String body, boolean save) {
        // Entries are separated by comma, semicolon, CR or LF; empty pieces fail the colon check
        // and are skipped.
        if (body == null) {
            return false;
        }

        Vector names = new Vector();
        Vector hosts = new Vector();
        Vector ports = new Vector();

        int pos = 0;
        int len = body.length();

        while (pos < len) {
            int eol = pos;
            while (eol < len) {
                char c = body.charAt(eol);
                if (c == ',' || c == '\n' || c == '\r' || c == ';') {
                    break;
                }
                eol++;
            }

            String dong = sach(body.substring(pos, eol));
            pos = eol + 1;

            int c1 = dong.indexOf(':');
            int c2 = dong.lastIndexOf(':');
            if (c1 <= 0 || c2 <= c1 + 1) {
                continue;
            }

            String ten = dong.substring(0, c1).trim();
            String hst = dong.substring(c1 + 1, c2).trim();

            int p;
            try {
                p = Integer.parseInt(dong.substring(c2 + 1).trim());
            } catch (RuntimeException e) {
                continue;
            }

            // Ports above 32767 are rejected because they are stored as short and would turn
            // negative.
            if (ten.length() == 0 || hst.length() == 0 || p <= 0 || p > 32767) {
                continue;
            }

            names.addElement(ten);
            hosts.addElement(hst);
            ports.addElement(new Integer(p));
        }

        int n = names.size();
        if (n == 0) {
            return false;
        }

        String[] nm = new String[n];
        String[] hs = new String[n];
        short[] pt = new short[n];
        for (int i = 0; i < n; i++) {
            nm[i] = (String) names.elementAt(i);
            hs[i] = (String) hosts.elementAt(i);
            pt[i] = (short) ((Integer) ports.elementAt(i)).intValue();
        }

        // names is assigned last, and lay tests names to decide whether a table exists.
        ServerTable.hosts = hs;
        ServerTable.ports = pt;
        ServerTable.names = nm;

        if (save) {
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(buf);
                // Record layout: a count byte, then for each entry the name and host as UTF and
                // the port as short.
                out.writeByte(n);
                for (int i = 0; i < n; i++) {
                    out.writeUTF(nm[i]);
                    out.writeUTF(hs[i]);
                    out.writeShort(pt[i]);
                }
                out.close();
                // Cache write failures are ignored; the parse still counts as successful.
                NumberFormat.saveRecord(buf.toByteArray(), "ipArmy2");
            } catch (Throwable ignored) {
            }
        }

        return true;
    }

    /**
     * Drops BOM and control characters, then trims.
     */
    private static String sach(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Drops the byte-order mark and every character below space, including tab.
            if (c == 0xFEFF || c < 0x20) {
                continue;
            }
            out.append(c);
        }
        return out.toString().trim();
    }
}
