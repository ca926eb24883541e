/*
 * Stand-in for the simple-disk-cache library (not served by any registry): strings with an optional
 * metadata map, kept on disk through DiskLruCache (served as com.jakewharton:disklrucache).
 */
package cz.fhucho.android.util;

import com.jakewharton.disklrucache.DiskLruCache;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SimpleDiskCache {

	private static final int VALUE = 0;
	private static final int METADATA = 1;

	private final DiskLruCache diskLruCache;

	private SimpleDiskCache(DiskLruCache diskLruCache) {
		this.diskLruCache = diskLruCache;
	}

	public static SimpleDiskCache open(File dir, int appVersion, long maxSize) throws IOException {
		return new SimpleDiskCache(DiskLruCache.open(dir, appVersion, 2, maxSize));
	}

	/** Returns null when nothing is stored under the key. */
	@SuppressWarnings("unchecked")
	public StringEntry getString(String key) throws IOException {
		DiskLruCache.Snapshot snapshot = diskLruCache.get(toDiskKey(key));
		if (snapshot == null)
			return null;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
					snapshot.getString(METADATA).getBytes("ISO-8859-1")));
			return new StringEntry(snapshot.getString(VALUE), (Map<String, Serializable>) in.readObject());
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			snapshot.close();
		}
	}

	public void put(String key, String value) throws IOException {
		put(key, value, new HashMap<String, Serializable>());
	}

	public void put(String key, String value, Map<String, ? extends Serializable> metadata) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new HashMap<String, Serializable>(metadata));
		out.close();
		DiskLruCache.Editor editor = diskLruCache.edit(toDiskKey(key));
		editor.set(VALUE, value);
		editor.set(METADATA, bytes.toString("ISO-8859-1"));
		editor.commit();
		diskLruCache.flush();
	}

	// DiskLruCache takes only [a-z0-9_-] keys of at most 64 characters
	private static String toDiskKey(String key) {
		return DigestUtils.md5Hex(key);
	}

	public static class StringEntry {
		private final String string;
		private final Map<String, Serializable> metadata;

		StringEntry(String string, Map<String, Serializable> metadata) {
			this.string = string;
			this.metadata = metadata;
		}

		public String getString() {
			return string;
		}

		public Map<String, Serializable> getMetadata() {
			return metadata;
		}
	}
}
