/* One account's state on the stand-in game server, kept in a file of its own. */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * An account's state as key=value lines (java.util.Properties, UTF-8) in
 * <accounts file>.d/<name>.properties; each change is written at once. The keys are those that
 * the Session's parts set: "xu" and "luong" (money) for all of them, the rest per part.
 */
final class AccountFile {
	private final File file;
	private final Properties values = new Properties();

	AccountFile(File file) throws IOException {
		this.file = file;
		if (file.exists())
			try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				values.load(r);
			}
	}

	synchronized String get(String key, String otherwise) {
		return values.getProperty(key, otherwise);
	}

	synchronized int getInt(String key, int otherwise) {
		String v = values.getProperty(key);
		return v == null ? otherwise : Integer.parseInt(v);
	}

	/** Sets the key (null removes it) and writes the file. */
	synchronized void set(String key, Object value) throws IOException {
		if (value == null)
			values.remove(key);
		else
			values.setProperty(key, String.valueOf(value));
		file.getParentFile().mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			values.store(w, null);
		}
	}
}
