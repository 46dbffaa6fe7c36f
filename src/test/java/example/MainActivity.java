/*
 * Runs the example app's work when the activity is created. It reads the text and date passed in
 * as system properties, builds the activity's BA, initializes stringfunctions and Cache on it, and
 * prints the results of a few string, date, saved-value and cache calls. The asynchronous bitmap
 * get reports back through _cache_getdone. The closing message dialog is what the runner reads
 * afterwards.
 */
package example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import adr.stringfunctions.stringfunctions;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.drawable.CanvasWrapper;
import flm.b4a.cache.Cache;

import java.util.Arrays;

/**
 * The example app's main activity: it does the host app's part, as a B4A app's main activity does,
 * for both libraries, and prints what a few of their jobs give.
 */
public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Main sets these properties before the run, because the activity is built inside
		// Robolectric's sandbox and not from the command line.
		String text = System.getProperty("example.text");
		String date = System.getProperty("example.date");
		try {
			// The activity is its BA's context and the target of its own event subs.
			BA ba = new BA(null, this, null, "example.main");
			stringfunctions sf = new stringfunctions();
			sf._initialize(ba);
			print("ToTitleCase", sf._totitlecase(text));
			print("SplitWords sorted", Arrays.toString(sf._listtoarray(sf._splitwords(text, true, true), false, true)));
			boolean isDate = sf._isdate(date);
			print("IsDate", isDate);
			// DayName and AddDays would throw on text that does not parse, so they run only once
			// IsDate has accepted it.
			if (isDate)
			{
				print("DayName", sf._dayname(date));
				print("AddDays(+7)", sf._adddays(date, 7));
			}
			sf._savevalue("text", text);
			print("SaveValue then ReadSavedValue", sf._readsavedvalue("text"));
			
			Cache cache = new Cache();
			// An empty folder puts the disk cache in the app's cache folder.
			cache.Initialize(ba, (byte)10, 1024 * 1024, "");
			cache.PutStringOnDisk("text", text);
			print("PutStringOnDisk then GetStringFromDisk", cache.GetStringFromDisk("text"));
			Bitmap square = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			square.eraseColor(Color.BLUE);
			CanvasWrapper.BitmapWrapper bitmap = new CanvasWrapper.BitmapWrapper();
			bitmap.setObject(square);
			cache.PutBitmapInMemory("square", bitmap);
			cache.PutBitmapOnDisk("square", bitmap, "PNG", 100);
			// The bitmap is already in memory, so getdone is raised at once; the "Cache" prefix
			// and the event name make BA look up _cache_getdone.
			cache.GetBitmap_Async(ba, "square", false, "Cache");
			List journal = cache.DiskJournal();
			for (int i = 0; i < journal.getSize(); i++) print("DiskJournal", journal.Get(i));
			
			sf._showmessage(sf._totitlecase(text));
		} catch (Exception e) {
			// Any failure ends creation with an unchecked exception, which makes the run in Main
			// fail.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * BA finds this sub by its lower-case name among this activity's public methods whose names
	 * start with "_".
	 */
	public void _cache_getdone(String key, Bitmap bitmap)
	{
		print("GetBitmap_Async's getdone", key + ", " + bitmap.getWidth() + " x " + bitmap.getHeight());
	}
	
	private static void print(String job, Object result)
	{
		System.out.println(job + ": " + result);
	}
}
