package anywheresoftware.b4a.keywords;

/*
 * Stand-in for B4A's keywords (Common): only the members that this project's libraries call, all
 * static, doing the work with Android's and Java's own classes.
 */

import android.app.AlertDialog;
import android.util.DisplayMetrics;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;

import java.util.Random;

public class Common
{
	public static final boolean True = true;
	public static final boolean False = false;
	public static final Object Null = null;
	public static final String CRLF = "\n";
	public static final DateTime DateTime = new DateTime();
	public static final File File = new File();
	public static final Regex Regex = new Regex();
	private static final Random random = new Random();
	
	public static char Chr(int code)
	{
		return (char)code;
	}
	
	public static int Asc(char c)
	{
		return c;
	}
	
	/**
	 * A random whole number from min up to, but not including, max.
	 */
	public static int Rnd(int min, int max)
	{
		return min + random.nextInt(max - min);
	}
	
	public static boolean IsNumber(String text)
	{
		try {
			Double.parseDouble(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public static List ArrayToList(Object[] array)
	{
		List list = new List();
		list.Initialize();
		for (Object item : array) list.Add(item);
		return list;
	}
	
	/**
	 * Shows the message in a dialog on the activity.
	 */
	public static void Msgbox(String message, String title, BA ba)
	{
		new AlertDialog.Builder(ba.context).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
	}
	
	public static LayoutValues GetDeviceLayoutValues(BA ba)
	{
		DisplayMetrics metrics = ba.context.getResources().getDisplayMetrics();
		LayoutValues values = new LayoutValues();
		values.Width = metrics.widthPixels;
		values.Height = metrics.heightPixels;
		values.Scale = metrics.density;
		return values;
	}
	
	/**
	 * The screen's width and height in pixels, and its scale (the display's density).
	 */
	public static class LayoutValues
	{
		public int Width;
		public int Height;
		public float Scale;
	}
}
