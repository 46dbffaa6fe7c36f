package flm.b4a.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The disk cache of Cache: least recently used files in one folder, with a journal, each entry
 * holding one value. Hands on to com.jakewharton.disklrucache.DiskLruCache.
 */
public final class DiskLruCache
{
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	
	public final File directory;
	private final com.jakewharton.disklrucache.DiskLruCache cache;
	
	private DiskLruCache(File directory, com.jakewharton.disklrucache.DiskLruCache cache)
	{
		this.directory = directory;
		this.cache = cache;
	}
	
	public static DiskLruCache open(File directory, long maxSize) throws IOException
	{
		return new DiskLruCache(directory, com.jakewharton.disklrucache.DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, maxSize));
	}
	
	public long size()
	{
		return cache.size();
	}
	
	public long maxSize()
	{
		return cache.getMaxSize();
	}
	
	public boolean isClosed()
	{
		return cache.isClosed();
	}
	
	public void close() throws IOException
	{
		cache.close();
	}
	
	/**
	 * Closes the cache and deletes every file in its folder.
	 */
	public void delete() throws IOException
	{
		cache.delete();
	}
	
	public boolean remove(String key) throws IOException
	{
		return cache.remove(key);
	}
	
	/**
	 * The entry's snapshot, or null when the key is missing.
	 */
	public Snapshot get(String key) throws IOException
	{
		com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = cache.get(key);
		return (snapshot == null) ? null : new Snapshot(snapshot);
	}
	
	/**
	 * An editor of the entry, or null when another edit of it is in progress.
	 */
	public Editor edit(String key) throws IOException
	{
		com.jakewharton.disklrucache.DiskLruCache.Editor editor = cache.edit(key);
		return (editor == null) ? null : new Editor(editor);
	}
	
	public static String readString(InputStream in) throws IOException
	{
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[1024];
		int count;
		while ((count = reader.read(buffer)) != -1) text.append(buffer, 0, count);
		return text.toString();
	}
	
	public static final class Snapshot
	{
		public final InputStream[] inputStreams;
		private final com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot;
		
		private Snapshot(com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot)
		{
			this.snapshot = snapshot;
			inputStreams = new InputStream[] {snapshot.getInputStream(0)};
		}
		
		public void close()
		{
			snapshot.close();
		}
	}
	
	public static final class Editor
	{
		private final com.jakewharton.disklrucache.DiskLruCache.Editor editor;
		
		private Editor(com.jakewharton.disklrucache.DiskLruCache.Editor editor)
		{
			this.editor = editor;
		}
		
		public void set(String value) throws IOException
		{
			editor.set(0, value);
		}
		
		public OutputStream newOutputStream(int index) throws IOException
		{
			return editor.newOutputStream(index);
		}
		
		public void commit() throws IOException
		{
			editor.commit();
		}
		
		/**
		 * Drops the edit and leaves the entry as it was.
		 */
		public void abort() throws IOException
		{
			editor.abort();
		}
	}
}
