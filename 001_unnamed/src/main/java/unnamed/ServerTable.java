package unnamed;

/** The server list: entry i is names[i] at hosts[i]:ports[i]. */
public final class ServerTable {
	public static String[] names = new String[0];
	public static String[] hosts = new String[0];
	public static short[] ports = new short[0];
}
