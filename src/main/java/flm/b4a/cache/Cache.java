/*
 * Keeps bitmaps in a memory LRU cache and strings, serialized objects, copied files and compressed
 * bitmaps in a disk LRU cache, both set up by Initialize, which must run first. Memory methods
 * lock the memoryCache object and need a positive memoryCachePct, since otherwise memoryCache
 * stays null; disk methods need a positive diskCacheSize for the same reason. Streaming disk
 * methods synchronize on the Cache instance, while the other disk methods lock the diskCache
 * object. Each _Async method runs its blocking counterpart through BA.submitRunnable and reports
 * back by raising an event named after the lower-cased prefix. GetBitmap and GetBitmap_Async read
 * memory first and fall back to disk.
 */
package flm.b4a.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

@BA.Author("Alex Sample")
@BA.ShortName("Cache")
@BA.Version(1.38f)

public class Cache
{
	private DiskLruCache diskCache;
	/**
	 * Holds decoded bitmaps by key; sizeOf below makes its size the same byte unit as
	 * memoryMaxSize, which MemoryFree subtracts size() from.
	 */
	private MemoryLruCache<String, Bitmap> memoryCache;
	private boolean memoryEnabled;
	/**
	 * Byte budget for the memory cache; it stays 0 when memoryCachePct is not positive, so
	 * PutBitmapInMemory then rejects any bitmap of nonzero size before it touches the null
	 * memoryCache.
	 */
	private int memoryMaxSize = 0;
	/**
	 * I/O buffer length for every disk stream; it stays 0 until a disk cache is opened or
	 * setBufferSize is called, and Java buffered streams reject a size of 0.
	 */
	private int bufferSize = 0;
	
	public void Initialize(
			BA ba,
			byte memoryCachePct,
			long diskCacheSize,
			String diskCacheDir) throws IOException {

		File newDir;
		
		// Memory cache
		if (memoryCachePct > 0)
		{
			// memoryCachePct, as a percentage of the free memory, is limited to 90%
			memoryMaxSize = (int)(getFreeMemory() / 100 * Math.min(memoryCachePct, 90));
			
			memoryCache = new MemoryLruCache<String, Bitmap>(memoryMaxSize) {
				@Override
				protected final int sizeOf(Bitmap bitmap) {
			        // Bytes per row times the row count, e.g. 400 × 100 = 40,000 for a 100×100
			        // bitmap at 4 bytes per pixel.
			        return bitmap.getRowBytes() * bitmap.getHeight();
			    }
			};
			
			// memoryCache was just built, so this turns on whether the budget came out positive.
			memoryEnabled = (memoryCache != null && memoryMaxSize > 0);
		}
		else
		{
			memoryEnabled = false;
		}
		
		// Disk cache
		if (diskCacheSize > 0)
		{
			if (diskCacheDir.length() == 0)
			{
				// An empty directory string selects the app's own cache directory from the
				// context.
				newDir = ba.context.getCacheDir();
			}
			else
			{
				newDir = new File(diskCacheDir);
			}
			// Creates any missing parent directories; the result is ignored, so a directory that
			// already exists is fine.
			newDir.mkdirs();
			
			try {
				StatFs stat = new StatFs(newDir.toString());
				// The filesystem block size becomes the stream buffer length; if it cannot be
				// read, 8 KB is used instead.
				bufferSize = stat.getBlockSize();
			} catch (Exception e) {
				BA.Log(e.getMessage());
				bufferSize = 1024 * 8;
			}
			
			// diskCacheSize is the byte limit DiskFree subtracts usage from; when it is not
			// positive, diskCache stays null.
			diskCache = DiskLruCache.open(newDir, diskCacheSize);
		}
	}
	
	// Memory Cache
	public boolean PutBitmapInMemory(String key, CanvasWrapper.BitmapWrapper bitmap)
	{
		// A bitmap larger than the whole budget could never fit, so it is refused rather than
		// stored and evicted.
		if (BitmapSize(bitmap) > memoryMaxSize)
		{
	        return false;
	    }
		synchronized (memoryCache) {
	    	memoryCache.put(key, bitmap.getObject());
	    	return true;
	    }
	}
	public final long BitmapSize(CanvasWrapper.BitmapWrapper bitmap)
	{
		int rowBytes = bitmap.getObject().getRowBytes();
		// The int product is widened to long only after it is computed.
		return rowBytes * bitmap.getObject().getHeight();
	}
	
	public final Bitmap GetBitmapFromMemory(String key)
	{
		synchronized (memoryCache) {
			return memoryCache.get(key);
		}
	}
	
	public final void RemoveBitmapFromMemory(String key)
	{
		synchronized (memoryCache) {
			memoryCache.remove(key);
		}
	}
	
	public final void ClearMemoryCache(final BA ba) throws Exception
	{
		synchronized (memoryCache) {
			try {
				// A target of -1 asks the cache to drop entries until its size is below zero,
				// which means all of them; an exception is rethrown only if entries are still
				// left.
				memoryCache.trimToSize(-1);
			} catch (Exception e) {
				if (memoryCache.size() > 0) throw e;
			}
		}
	}
	
	public final Map MemoryList()
	{
		synchronized (memoryCache) {
			Map map = new Map();
			map.Initialize();
			// Copies the key-to-Bitmap snapshot into a new B4A Map, so later cache changes don't
			// alter the result.
			map.getObject().putAll(memoryCache.snapshot());
			return map;
		}
	}
	
	public final boolean IsInMemory(String key)
	{
		synchronized (memoryCache) {
			return (memoryCache.containsKey(key));
		}
	}
	
	public final int MemoryUsed()
	{
		synchronized (memoryCache) {
			return memoryCache.size();
		}
	}
	
	public final int MemoryFree()
	{
		synchronized (memoryCache) {
			// Budget minus bytes in use, e.g. 16,000,000 − 40,000 = 15,960,000.
			return memoryMaxSize - memoryCache.size();
		}
	}
	
	public final int MemoryEvictionCount()
	{
		synchronized (memoryCache) {
			return memoryCache.evictionCount();
		}
	}
	
	public final int MemoryHitCount()
	{
		synchronized (memoryCache) {
			return memoryCache.hitCount();
		}
	}
	
	public final int MemoryMissCount()
	{
		synchronized (memoryCache) {
			return memoryCache.missCount();
		}
	}
	
	public final int MemoryPutCount()
	{
		synchronized (memoryCache) {
			return memoryCache.putCount();
		}
	}
	
	// Disk Cache
	public final String GetDirectory()
	{
		synchronized (diskCache) {
			return diskCache.directory.toString();
		}
	}
	
	public final long DiskUsed()
	{
		synchronized (diskCache) {
			return diskCache.size();
		}
	}
	
	public final long DiskFree()
	{
		synchronized (diskCache) {
			// E.g. a 10,000,000-byte limit with 2,500,000 used leaves 7,500,000.
			return diskCache.maxSize() - diskCache.size();
		}
	}
	
	public final boolean IsClosed() throws IOException
	{
		synchronized (diskCache) {
			return diskCache.isClosed();
		}
	}
	
	public final void CloseDiskCache() throws IOException
	{
		synchronized (diskCache) {
			diskCache.close();
		}
	}
	
	public final void CloseAndClearDiskCache() throws IOException
	{
		synchronized (diskCache) {
			// Leaves diskCache pointing at the deleted cache; unlike ClearDiskCache, no fresh
			// cache is opened.
			diskCache.delete();
		}
	}
	
	public final void ClearDiskCache() throws IOException
	{
		synchronized (diskCache) {
			diskCache.delete();
			// Reopens with the old object's directory and limit, replacing the field while still
			// holding the old object's lock.
			diskCache = DiskLruCache.open(diskCache.directory, diskCache.maxSize());
		}
	}
	
	public final void PutStringOnDisk(String key, String value) throws IOException
	{
		synchronized (diskCache) {
			DiskLruCache.Editor editor = diskCache.edit(key);
			try {
				editor.set(value);
			} finally {
				// Commit sits in finally, so it runs even when set throws.
				editor.commit();
			}
		}
	}
	
	public final synchronized String GetStringFromDisk(String key) throws IOException
	{
		String str;
		DiskLruCache.Snapshot snap = diskCache.get(key);
		
		if (snap == null)
		{
			// A missing key yields "", so callers cannot tell a missing entry from a stored empty
			// string.
			str = "";
		}
		else
		{
			try {
				// Entries written here use a single value at index 0.
				str = DiskLruCache.readString(snap.inputStreams[0]);
			} finally {
				// The snapshot is closed whether or not reading succeeds.
				snap.close();
			}
		}
		return str;
	}
	
	public final boolean RemoveFromDisk(String key) throws IOException
	{
		synchronized (diskCache) {
			return diskCache.remove(key);
		}
	}
	
	public final boolean IsOnDisk(String key)
	{
		// Checks for the value-0 file, named key plus ".0", directly in the directory instead of
		// asking diskCache.
		return new File(GetDirectory(), key + ".0").exists();
	}
	
	public final synchronized void PutBitmapOnDisk(String key, CanvasWrapper.BitmapWrapper bitmap, String format, int quality) throws IOException
	{
		DiskLruCache.Editor edit = diskCache.edit(key);
		OutputStream out = null;
		boolean written = false;
		try {
			out = new BufferedOutputStream(edit.newOutputStream(0), bufferSize);
			// The format name is upper-cased, so "png" selects PNG; an unknown name makes valueOf
			// throw IllegalArgumentException, and the edit is dropped.
			bitmap.getObject().compress(Bitmap.CompressFormat.valueOf(format.toUpperCase(BA.cul)), quality, out);
			out.flush();
			// Set only after compress and flush finish, so any exception leaves it false and the
			// edit is aborted.
			written = true;
		} finally {
			if (out != null) out.close();
			// The stream is closed before commit or abort, so all buffered bytes reach the entry
			// file first.
			if (written) edit.commit(); else edit.abort();
		}
	}

	public final void PutBitmapOnDisk_Async(final BA ba, final String key, final CanvasWrapper.BitmapWrapper bitmap, final String format, final int quality, final String eventPrefix)
	{
		BA.submitRunnable(new Runnable() {
			public final void run() {
				try {
					PutBitmapOnDisk(key, bitmap, format, quality);
					// The event carries the key and false; on failure the catch stores the
					// exception in the BA and sends true instead.
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase() + "_putdone", (eventPrefix.length() > 0), new Object[] {key, false});
				} catch (Exception e) {
					ba.setLastException(e);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase() + "_putdone", (eventPrefix.length() > 0), new Object[] {key, true});
				}
			}
		}, null, 0);
	}
	
	public final synchronized void CopyFileToDisk(String key, String dir, String filename) throws IOException
	{
		InputStream is = null;
		
		DiskLruCache.Editor edit = diskCache.edit(key);
		OutputStream out = null;
		boolean written = false;
		try {
			// The test ignores case, so "AssetsDir" opens the file from the app's assets; any
			// other value is taken as a directory path.
			if (dir.toLowerCase().compareTo("assetsdir") == 0)
			{
				is = BA.applicationContext.getAssets().open(filename);
			}
			else
			{
				is = new FileInputStream(new File(dir, filename));
			}
			out = new BufferedOutputStream(edit.newOutputStream(0), bufferSize);
			int size;
			byte[] buffer = new byte[bufferSize];
			while ((size=is.read(buffer))>0) out.write(buffer, 0, size);
			out.flush();
			written = true;
		} finally {
			if (out != null) out.close();
			if (is != null) is.close();
			// Both streams are closed before the edit is settled, and the entry is committed only
			// after the full copy has been flushed.
			if (written) edit.commit(); else edit.abort();
		}
	}
	
	public final void CopyFileToDisk_Async(final BA ba, final String key, final String dir, final String filename, final String eventPrefix)
	{
		BA.submitRunnable(new Runnable() {
			public final void run() {
				try {
					CopyFileToDisk(key, dir, filename);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_copydone", (eventPrefix.length() > 0), new Object[] {key, false});
				} catch (Exception e) {
					ba.setLastException(e);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_copydone", (eventPrefix.length() > 0), new Object[] {key, true});
				}
			}
		}, null, 0);
	}
	
	public final synchronized void PutObjectOnDisk(final String key, final Object obj) throws IOException, NotSerializableException
	{

		DiskLruCache.Editor edit = diskCache.edit(key);
		OutputStream out = null;
		boolean written = false;
		try {
			out = new BufferedOutputStream(edit.newOutputStream(0), bufferSize);
			// Java serialization: an object that is not Serializable throws
			// NotSerializableException, written stays false and the edit is aborted.
			ObjectOutputStream objOut = new ObjectOutputStream(out);
			objOut.writeObject(obj);
			// The object stream buffers its own data, so it is flushed before the outer buffered
			// stream.
			objOut.flush();
			out.flush();
			written = true;
		} finally {
			if (out != null) out.close();
			if (written) edit.commit(); else edit.abort();
		}
	}
	
	public final void PutObjectOnDisk_Async(final BA ba, final String key, final Object obj, final String eventPrefix)
	{
		BA.submitRunnable(new Runnable() {
			public final void run() {
				try {
					PutObjectOnDisk(key, obj);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_putdone", (eventPrefix.length() > 0), new Object[] {key, false});
				} catch (Exception e) {
					ba.setLastException(e);
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_putdone", (eventPrefix.length() > 0), new Object[] {key, true});
				}
			}
		}, null, 0);
	}
	
	public final synchronized Object GetObjectFromDisk(final String key) throws IOException, ClassNotFoundException
	{
		Object obj = null;
		
		DiskLruCache.Snapshot snap = diskCache.get(key);
		// A missing key returns null, not an exception.
		if (snap != null)
		{
			InputStream in = null;
			try {
				in = new BufferedInputStream(snap.inputStreams[0], bufferSize);
				ObjectInputStream objIn = new ObjectInputStream(in);
				obj = objIn.readObject();
			} finally {
				if (in != null) in.close();
				snap.close();
			}
		}
		return obj;
	}
	
	public final void GetObjectFromDisk_Async(final BA ba, final String key, final String eventPrefix)
	{
		BA.submitRunnable(new Runnable() {
			public final void run() {
				Object obj = null; 
				try {
					obj = GetObjectFromDisk(key);
				} catch (Exception e) {
					ba.setLastException(e);
				}
				// The event is raised on success and failure alike; after a failure obj is null
				// and the exception is held by the BA, so a missing key and a failed read look the
				// same to the handler.
				ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_getdone", (eventPrefix.length() > 0), new Object[] {key, obj});
			}
		}, null, 0);
	}
	
	public final synchronized Bitmap GetBitmapFromDisk(String key, boolean colorReduction) throws Exception
	{
		Bitmap bitmap = null;
		DiskLruCache.Snapshot snap = diskCache.get(key);
		
		if (snap != null)
		{
			InputStream in = null;
			try {
				in = new BufferedInputStream(snap.inputStreams[0], bufferSize);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4, so a 100×100 image takes 20,000
				// bytes rather than 40,000.
				if (colorReduction) options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeStream(in, null, options);
				if (bitmap == null)
				{
					throw new Exception("Error loading bitmap (GetBitmapFromDisk)");
				}
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError is turned into an Exception, so callers such as the async
				// wrappers that catch Exception also catch it.
				throw new Exception("Not enough memory (GetBitmapFromDisk)");
			} finally {
				if (in != null) in.close();
				snap.close();
			}
		}
		return bitmap;
	}
	
	public final void GetBitmapFromDisk_Async(final BA ba, final String key, final boolean colorReduction, final String eventPrefix)
	{
		BA.submitRunnable(new Runnable() {
			public final void run() {
				Bitmap bitmap = null;
				try {
					bitmap = GetBitmapFromDisk(key, colorReduction);
				} catch (Exception e) {
					ba.setLastException(e);
				}
				ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_getdone", (eventPrefix.length() > 0), new Object[] {key, bitmap});
			}
		}, null, 0);
	}

	// Combined Memory and Disk cache
	public final synchronized Bitmap GetBitmap(String key, boolean updateMemory) throws Exception
	{
		Bitmap bitmap = null;
		
		// Served from memory when present. Otherwise the disk copy is loaded and, when
		// updateMemory is set, copied into memory with no budget check; if memory is disabled, the
		// result comes from disk only.
		if (memoryEnabled && IsInMemory(key))
		{
			System.out.println("From memory cache: " + key);
			bitmap = GetBitmapFromMemory(key);
		}
		else if (memoryEnabled && updateMemory)
		{
			bitmap = GetBitmapFromDisk(key, false);
			System.out.println("From disk cache: " + key);
			if (bitmap != null)
			{
				memoryCache.put(key, bitmap);
			}
		}
		else
		{
			bitmap = GetBitmapFromDisk(key, false);
		}
		return bitmap;
	}
	
	public final void GetBitmap_Async(final BA ba, final String key, final boolean updateMemory, final String eventPrefix) throws IOException
	{
		if (memoryEnabled && IsInMemory(key))
		{
			final Bitmap bitmap = GetBitmapFromMemory(key);
			// A memory hit raises the event at once on the calling thread; only a miss goes to a
			// background thread.
			ba.raiseEvent2(this, false, eventPrefix.toLowerCase(BA.cul) + "_getdone", (eventPrefix.length() > 0), key, bitmap);
		}
		else
		{
			BA.submitRunnable(new Runnable() {
				public final void run() {
					Bitmap bitmap = null;
					try {
						bitmap = GetBitmapFromDisk(key, false);
						// memoryEnabled is read again on the worker thread when the task runs.
						if (memoryEnabled && updateMemory && bitmap != null)
						{
							memoryCache.put(key, bitmap);
						}
					} catch (Exception e) {
						ba.setLastException(e);
					}
					ba.raiseEventFromDifferentThread(this, null, 0, eventPrefix.toLowerCase(BA.cul) + "_getdone", (eventPrefix.length() > 0), new Object[] {key, bitmap});
				}
			}, null, 0);
		}
	}
	
	public final synchronized Map DiskList()
	{
		Map map;
		Object[] info;
		
		map = new Map();
		map.Initialize();
		
		File dir = diskCache.directory;
		File journal = new File(dir, "journal");
		File[] files = dir.listFiles();
		for (File file: files)
		{
			// The journal is skipped; each other file maps its path to an array of last-modified
			// time in milliseconds and length in bytes.
			if (file.toString().compareTo(journal.toString()) != 0)
			{
				info = new Object[] {
					file.lastModified(),
					file.length()
				};
				map.Put(file.toString(), info);
			}
		}
		return map;
	}
	
	public final synchronized List DiskJournal() throws IOException
	{
		List diskjournal;
		BufferedReader journal;
		String line;
		
		diskjournal = new List();
		diskjournal.Initialize();
		
		File file = new File(diskCache.directory, "journal");
		journal = new BufferedReader(new FileReader(file));
		// Returns the journal's lines in file order.
		while ((line = journal.readLine()) != null)
		{
			diskjournal.Add(line);
		}
		journal.close();
		
		return diskjournal;
	}

	public int getBufferSize() {
		return bufferSize;
	}

	public synchronized void setBufferSize(int Size) {
		// Taking the instance lock means the size cannot change while a synchronized disk method
		// is running.
		bufferSize = Size;
	}

	/**
	 * The maximum memory the Java runtime will ever try to use, in bytes.
	 */
	public static long getMaxMemory()
	{
		return Runtime.getRuntime().maxMemory();
	}
	
	/**
	 * Memory, in bytes, that the Java runtime can still use: the maximum memory minus the total memory
	 * plus the free memory, less the allocated native heap below Android SDK 11. Never negative.
	 */
	public static long getFreeMemory()
	{
		Runtime runtime = Runtime.getRuntime();
		long runtimeMax = runtime.maxMemory();
		long runtimeTotal = runtime.totalMemory();
		long runtimeFree = runtime.freeMemory();
		long freeMemory;
		
		// The native heap allocated size is only subtracted below Android SDK 11
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// E.g. max 64 MB, total 20 MB and free 5 MB give 49 MB; below SDK 11, 10 MB of native
			// heap would lower that to 39 MB, and a negative result is clamped to 0.
			freeMemory = Math.max(0, runtimeMax - runtimeTotal + runtimeFree);
		}
		else
		{
			freeMemory = Math.max(0, runtimeMax - runtimeTotal + runtimeFree - Debug.getNativeHeapAllocatedSize());
		}
		return freeMemory;
	}
}
