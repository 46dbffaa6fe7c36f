/*
 * Exercises Cache against a real activity under Robolectric: memory budgets and
 * least-recently-used eviction, strings, bitmaps and serialized objects on disk, file copies, the
 * memory-then-disk lookup, and the disk folder's journal and limits. Each test starts from setUp's
 * Cache on the app's BA. The _Async calls do their work on a new thread and post their result to
 * the main looper, and nextEvent drives that looper until App's subs record the event. Events are
 * compared as arrays of event name, key, and result or error flag.
 */
package flm.b4a.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Cache set up as a B4A app does: Initialize with the BA of the app's activity, whose subs get the
 * _Async calls' events.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest
{
	/** The app: its event subs keep what they get. */
	public static class App extends Activity
	{
		/**
		 * Events arrive in order on the main looper, and nextEvent takes them from the front.
		 */
		final ArrayList<Object[]> events = new ArrayList<Object[]>();
		
		/**
		 * BA finds these subs by lower-case name among App's public methods starting with "_".
		 * Each must stay public and match the "Cache" prefix plus the event name.
		 */
		public void _cache_putdone(String key, boolean error) { events.add(new Object[] {"putdone", key, error}); }
		
		public void _cache_copydone(String key, boolean error) { events.add(new Object[] {"copydone", key, error}); }
		
		public void _cache_getdone(String key, Object result) { events.add(new Object[] {"getdone", key, result}); }
	}
	
	private App app;
	private BA ba;
	private Cache cache;
	
	@Before
	public void setUp() throws Exception
	{
		app = Robolectric.buildActivity(App.class).setup().get();
		// The BA has no parent, so App is its context and target, and the subs are read from App's
		// class on the first event.
		ba = new BA(null, app, null, "b4a.host.app.main");
		cache = new Cache();
		// Byte 10, a 1 MiB disk limit and an empty folder, which places the disk cache in the
		// app's cache folder.
		cache.Initialize(ba, (byte)10, 1024 * 1024, "");
	}
	
	private static CanvasWrapper.BitmapWrapper bitmap(int width, int height, int color)
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		CanvasWrapper.BitmapWrapper wrapper = new CanvasWrapper.BitmapWrapper();
		wrapper.setObject(bitmap);
		return wrapper;
	}
	
	/** The next event the app gets, once the background work is done and the main looper runs. */
	private Object[] nextEvent() throws InterruptedException
	{
		// Up to 500 rounds of 10 ms, about five seconds. The background thread posts its event to
		// the main looper, and idle() runs that posted work here.
		for (int i = 0; i < 500 && app.events.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse("no event reached the app", app.events.isEmpty());
		return app.events.remove(0);
	}
	
	private void assertEvent(String event, String key, Object result, Object[] actual)
	{
		// The comparison is element by element, so an error flag must be a Boolean and a result
		// must be the same object or an equal one.
		assertArrayEquals(new Object[] {event, key, result}, actual);
	}
	
	@Test
	public void initializeSizesMemoryByFreeMemoryAndPutsTheDiskCacheInItsFolder() throws Exception
	{
		assertEquals(app.getCacheDir().toString(), cache.GetDirectory());
		assertTrue(cache.getBufferSize() > 0);
		// Collecting garbage first keeps free memory steady between Cache's reading and the
		// test's. The two may differ by a hundredth of the maximum heap.
		System.gc();
		Cache capped = new Cache();
		File dir = new File(app.getFilesDir(), "images");
		capped.Initialize(ba, (byte)100, 1000, dir.toString());
		// With byte 100 the budget is free memory divided by 100 and then multiplied by 90:
		// 200,000,000 free bytes give 2,000,000 times 90, which is 180,000,000.
		assertEquals(Cache.getFreeMemory() / 100 * 90, capped.MemoryFree(), Cache.getMaxMemory() / 100);
		// Initialize creates a missing folder, and an empty disk cache has its whole limit free.
		assertTrue(dir.isDirectory());
		assertEquals(dir.toString(), capped.GetDirectory());
		assertEquals(1000, capped.DiskFree());
	}
	
	@Test
	public void withNoMemoryBudgetBitmapsComeFromDisk() throws Exception
	{
		Cache diskOnly = new Cache();
		// Byte 0 gives no memory budget, so the memory put is refused and GetBitmap can only be
		// answered from disk.
		diskOnly.Initialize(ba, (byte)0, 1000, "");
		CanvasWrapper.BitmapWrapper red = bitmap(4, 4, Color.RED);
		assertFalse(diskOnly.PutBitmapInMemory("red", red));
		diskOnly.PutBitmapOnDisk("red", red, "PNG", 100);
		assertEquals(Color.RED, diskOnly.GetBitmap("red", true).getPixel(0, 0));
	}
	
	@Test
	public void keepsBitmapsInMemory() throws Exception
	{
		CanvasWrapper.BitmapWrapper red = bitmap(10, 10, Color.RED);
		assertTrue(cache.PutBitmapInMemory("red", red));
		assertTrue(cache.IsInMemory("red"));
		// The stored bitmap is handed back as the same object.
		assertSame(red.getObject(), cache.GetBitmapFromMemory("red"));
		assertEquals(Arrays.asList("red"), new ArrayList<Object>(cache.MemoryList().getObject().keySet()));
		cache.RemoveBitmapFromMemory("red");
		assertFalse(cache.IsInMemory("red"));
		cache.PutBitmapInMemory("a", red);
		cache.PutBitmapInMemory("b", bitmap(10, 10, Color.BLUE));
		// Clearing memory brings the used size to 0 and leaves no key readable.
		cache.ClearMemoryCache(ba);
		assertEquals(0, cache.MemoryUsed());
		assertNull(cache.GetBitmapFromMemory("a"));
	}
	
	@Test
	public void refusesABitmapBiggerThanTheMemoryBudget() throws Exception
	{
		Cache small = new Cache();
		small.Initialize(ba, (byte)1, 0, "");
		// 2000 x 1000 pixels at 4 bytes are 8,000,000 bytes, more than 1% of a 512 MB heap.
		assertFalse(small.PutBitmapInMemory("big", bitmap(2000, 1000, Color.RED)));
		assertFalse(small.IsInMemory("big"));
		// A refused bitmap is not counted as a put.
		assertEquals(0, small.MemoryPutCount());
	}
	
	@Test
	public void countsMemoryAndEvictsTheLeastRecentlyUsedFirst() throws Exception
	{
		int budget = cache.MemoryFree();
		// Each bitmap takes 40% of the budget, so the third one put evicts one.
		int width = (int)(budget * 0.4 / 400);
		CanvasWrapper.BitmapWrapper a = bitmap(width, 100, Color.RED);
		long size = cache.BitmapSize(a);
		cache.PutBitmapInMemory("a", a);
		cache.PutBitmapInMemory("b", bitmap(width, 100, Color.GREEN));
		// Getting "a" makes it the most recently used, so "b" is the one evicted when "c" arrives;
		// this get is the single hit.
		assertNotNull(cache.GetBitmapFromMemory("a"));
		cache.PutBitmapInMemory("c", bitmap(width, 100, Color.BLUE));
		assertFalse(cache.IsInMemory("b"));
		assertTrue(cache.IsInMemory("a") && cache.IsInMemory("c"));
		// This get is the single miss, and the IsInMemory checks are expected to leave both counts
		// unchanged.
		assertNull(cache.GetBitmapFromMemory("b"));
		assertEquals(2 * size, cache.MemoryUsed());
		assertEquals(budget - 2 * size, cache.MemoryFree());
		assertEquals(1, cache.MemoryEvictionCount());
		assertEquals(1, cache.MemoryHitCount());
		assertEquals(1, cache.MemoryMissCount());
		assertEquals(3, cache.MemoryPutCount());
	}
	
	@Test
	public void keepsStringsOnDisk() throws Exception
	{
		// A non-ASCII letter and a newline check that the text survives the write and the UTF-8
		// read unchanged.
		cache.PutStringOnDisk("note", "héllo\nworld");
		assertTrue(cache.IsOnDisk("note"));
		assertEquals("héllo\nworld", cache.GetStringFromDisk("note"));
		assertTrue(cache.RemoveFromDisk("note"));
		assertFalse(cache.IsOnDisk("note"));
		// A missing key reads as an empty string, and removing it again gives false.
		assertEquals("", cache.GetStringFromDisk("note"));
		assertFalse(cache.RemoveFromDisk("note"));
	}
	
	@Test
	public void keepsBitmapsOnDiskWithAndWithoutColourReduction() throws Exception
	{
		// The format name is accepted in lower case.
		cache.PutBitmapOnDisk("red", bitmap(8, 6, Color.RED), "png", 100);
		Bitmap full = cache.GetBitmapFromDisk("red", false);
		assertEquals(8, full.getWidth());
		assertEquals(Bitmap.Config.ARGB_8888, full.getConfig());
		assertEquals(Color.RED, full.getPixel(7, 5));
		// Colour reduction decodes as RGB_565. Pure red is exact in that format, so the pixel
		// still compares equal.
		Bitmap reduced = cache.GetBitmapFromDisk("red", true);
		assertEquals(Bitmap.Config.RGB_565, reduced.getConfig());
		assertEquals(Color.RED, reduced.getPixel(7, 5));
		assertNull(cache.GetBitmapFromDisk("missing", false));
	}
	
	@Test
	public void putsAndGetsBitmapsOnDiskAsynchronously() throws Exception
	{
		cache.PutBitmapOnDisk_Async(ba, "blue", bitmap(5, 5, Color.BLUE), "PNG", 100, "Cache");
		// The work runs on a new thread and posts its event, so nothing has arrived straight after
		// the call.
		assertTrue(app.events.isEmpty());
		assertEvent("putdone", "blue", false, nextEvent());
		cache.GetBitmapFromDisk_Async(ba, "blue", false, "Cache");
		Object[] got = nextEvent();
		assertEquals(Color.BLUE, ((Bitmap)got[2]).getPixel(4, 4));
		// An unknown format name fails with IllegalArgumentException. It is reported as error
		// true, and nothing is stored under the key.
		cache.PutBitmapOnDisk_Async(ba, "bad", bitmap(5, 5, Color.BLUE), "NOFORMAT", 100, "Cache");
		assertEvent("putdone", "bad", true, nextEvent());
		assertTrue(ba.lastException instanceof IllegalArgumentException);
		assertFalse(cache.IsOnDisk("bad"));
		// After closing, the get still raises getdone, with a null result and the
		// IllegalStateException left on the BA.
		cache.CloseDiskCache();
		cache.GetBitmapFromDisk_Async(ba, "blue", false, "Cache");
		assertEvent("getdone", "blue", null, nextEvent());
		assertTrue(ba.lastException instanceof IllegalStateException);
	}
	
	@Test
	public void keepsObjectsOnDisk() throws Exception
	{
		HashMap<String, Object> settings = new HashMap<String, Object>();
		settings.put("size", 12);
		// Integer and ArrayList inside a HashMap serialize, and the map reads back as an equal
		// one.
		settings.put("names", new ArrayList<String>(Arrays.asList("a", "b")));
		cache.PutObjectOnDisk("settings", settings);
		assertEquals(settings, cache.GetObjectFromDisk("settings"));
		assertNull(cache.GetObjectFromDisk("missing"));
		cache.PutObjectOnDisk_Async(ba, "list", new ArrayList<String>(Arrays.asList("x")), "Cache");
		assertEvent("putdone", "list", false, nextEvent());
		cache.GetObjectFromDisk_Async(ba, "list", "Cache");
		// The ArrayList read back equals Arrays.asList, because List equality compares elements.
		assertEvent("getdone", "list", Arrays.asList("x"), nextEvent());
	}
	
	@Test
	public void objectsThatFailToWriteOrReadRaiseTheirEventsAnyway() throws Exception
	{
		cache.PutObjectOnDisk("thing", "kept");
		// A plain Object cannot be serialized, so the put reports error true and the earlier value
		// under the key stays readable.
		cache.PutObjectOnDisk_Async(ba, "thing", new Object(), "Cache");
		assertEvent("putdone", "thing", true, nextEvent());
		assertEquals("kept", cache.GetObjectFromDisk("thing"));
		cache.PutStringOnDisk("text", "no object");
		// Text written as a string is no serialized object. The read fails, getdone carries null
		// and the exception goes to lastException.
		cache.GetObjectFromDisk_Async(ba, "text", "Cache");
		assertEvent("getdone", "text", null, nextEvent());
		assertNotNull(ba.lastException);
	}
	
	@Test
	public void copiesFilesFromAFolderAndFromTheAssets() throws Exception
	{
		File file = new File(app.getFilesDir(), "page.html");
		FileWriter writer = new FileWriter(file);
		writer.write("<p>page</p>");
		writer.close();
		// The folder and the file name are given separately, and the copy is read back under the
		// new key.
		cache.CopyFileToDisk("page", file.getParent(), "page.html");
		assertEquals("<p>page</p>", cache.GetStringFromDisk("page"));
		// The folder name AssetsDir, in any letter case, reads from the app's assets instead of a
		// real folder.
		cache.CopyFileToDisk("sample", "AssetsDir", "sample.txt");
		assertEquals("An asset of the host app.\n", cache.GetStringFromDisk("sample"));
		cache.CopyFileToDisk_Async(ba, "async", "assetsdir", "sample.txt", "Cache");
		assertEvent("copydone", "async", false, nextEvent());
		assertTrue(cache.IsOnDisk("async"));
		// A missing source file gives copydone with error true and leaves no entry.
		cache.CopyFileToDisk_Async(ba, "none", file.getParent(), "missing.html", "Cache");
		assertEvent("copydone", "none", true, nextEvent());
		assertFalse(cache.IsOnDisk("none"));
	}
	
	@Test
	public void getBitmapLooksInMemoryThenOnDisk() throws Exception
	{
		cache.PutBitmapOnDisk("red", bitmap(3, 3, Color.RED), "PNG", 100);
		// The second argument decides whether a bitmap read from disk is also kept in memory:
		// false leaves memory empty and true fills it.
		assertEquals(Color.RED, cache.GetBitmap("red", false).getPixel(0, 0));
		assertFalse(cache.IsInMemory("red"));
		Bitmap fromDisk = cache.GetBitmap("red", true);
		assertTrue(cache.IsInMemory("red"));
		cache.RemoveFromDisk("red");
		// With the disk entry gone, the bitmap still comes from memory as the same object.
		assertSame(fromDisk, cache.GetBitmap("red", false));
		assertNull(cache.GetBitmap("missing", true));
	}
	
	@Test
	public void getBitmapAsyncAnswersAtOnceFromMemoryAndLaterFromDisk() throws Exception
	{
		CanvasWrapper.BitmapWrapper green = bitmap(3, 3, Color.GREEN);
		cache.PutBitmapInMemory("green", green);
		cache.GetBitmap_Async(ba, "green", false, "Cache");
		// A memory hit raises getdone during the call itself, so the event is taken without
		// running the looper.
		assertEvent("getdone", "green", green.getObject(), app.events.remove(0));
		cache.PutBitmapOnDisk("red", bitmap(3, 3, Color.RED), "PNG", 100);
		cache.GetBitmap_Async(ba, "red", true, "Cache");
		// A disk read is answered later, and with true the bitmap is then also in memory.
		assertTrue(app.events.isEmpty());
		Object[] got = nextEvent();
		assertEquals(Color.RED, ((Bitmap)got[2]).getPixel(0, 0));
		assertTrue(cache.IsInMemory("red"));
		cache.GetBitmap_Async(ba, "missing", true, "Cache");
		assertEvent("getdone", "missing", null, nextEvent());
	}
	
	@Test
	public void managesTheDiskCache() throws Exception
	{
		cache.PutStringOnDisk("note", "12345");
		// Five ASCII characters take 5 bytes, which leaves 1,048,576 - 5 = 1,048,571 bytes of the
		// limit.
		assertEquals(5, cache.DiskUsed());
		assertEquals(1024 * 1024 - 5, cache.DiskFree());
		Map files = cache.DiskList();
		// The single value of each entry is stored in a file named key plus ".0".
		File entry = new File(cache.GetDirectory(), "note.0");
		// DiskList maps each file path to an array whose second item is the file length.
		Object[] info = (Object[])files.Get(entry.toString());
		assertEquals(entry.length(), info[1]);
		assertEquals(1, files.getObject().size());
		List journal = cache.DiskJournal();
		// The journal starts with the library's magic line and ends with the committed entry and
		// its length.
		assertEquals("libcore.io.DiskLruCache", journal.Get(0));
		assertEquals("CLEAN note 5", journal.Get(journal.getSize() - 1));
		cache.ClearDiskCache();
		// Clearing leaves the cache open for new writes, unlike CloseAndClearDiskCache.
		assertFalse(cache.IsClosed());
		assertFalse(cache.IsOnDisk("note"));
		assertEquals(0, cache.DiskUsed());
		cache.PutStringOnDisk("again", "x");
		cache.CloseDiskCache();
		assertTrue(cache.IsClosed());
		// IsOnDisk still answers after closing, but reading the value throws
		// IllegalStateException.
		assertTrue(cache.IsOnDisk("again"));
		try {
			cache.GetStringFromDisk("again");
			fail();
		} catch (IllegalStateException expected) {
		}
		Cache other = new Cache();
		other.Initialize(ba, (byte)0, 1000, "");
		// A second Cache on the same folder replays the journal and finds the value written before
		// the close.
		assertEquals("x", other.GetStringFromDisk("again"));
		other.CloseAndClearDiskCache();
		assertTrue(other.IsClosed());
		assertFalse(other.IsOnDisk("again"));
	}
	
	@Test
	public void diskEvictsTheLeastRecentlyUsedAtItsSizeLimit() throws Exception
	{
		Cache small = new Cache();
		small.Initialize(ba, (byte)0, 30, new File(app.getFilesDir(), "small").toString());
		// Each value is 10 bytes and the limit is 30. a, b and c fill it, reading a makes b the
		// least recently used, and d brings the total to 40, so b is evicted.
		small.PutStringOnDisk("a", "0123456789");
		small.PutStringOnDisk("b", "0123456789");
		small.PutStringOnDisk("c", "0123456789");
		small.GetStringFromDisk("a");
		small.PutStringOnDisk("d", "0123456789");
		// Closing trims the folder to its limit, so the checks do not depend on the library's
		// background trim.
		small.CloseDiskCache();
		assertFalse(small.IsOnDisk("b"));
		assertTrue(small.IsOnDisk("a") && small.IsOnDisk("c") && small.IsOnDisk("d"));
	}
	
	@Test
	public void smallBuffersStillCarryWholeEntries() throws Exception
	{
		assertTrue(Cache.getFreeMemory() > 0 && Cache.getFreeMemory() <= Cache.getMaxMemory());
		// A 3-byte buffer makes copies and bitmap writes go through many small reads, which must
		// still carry every byte; the pixel at 19,19 is the last one in the bitmap.
		cache.setBufferSize(3);
		cache.CopyFileToDisk("sample", "assetsdir", "sample.txt");
		assertEquals("An asset of the host app.\n", cache.GetStringFromDisk("sample"));
		cache.PutBitmapOnDisk("red", bitmap(20, 20, Color.RED), "PNG", 100);
		assertEquals(Color.RED, cache.GetBitmapFromDisk("red", false).getPixel(19, 19));
	}
}
