package anywheresoftware.b4a;

/*
 * Stand-in for B4A's runtime handle on an app (BA): its Android context, its subs and its events.
 * Only the members that this project's libraries and their host app call are here, doing the work
 * with Android's and Java's own classes.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class BA
{
	public static Context applicationContext;
	public static final Locale cul = Locale.US;
	
	public Context context;
	public HashMap<String, Method> htSubs;
	public final SharedProcessBA sharedProcessBA;
	public Exception lastException;
	private final Object target;
	
	/**
	 * A BA without a parent is an activity's own: the activity is its target and its context. A
	 * class's BA shares its parent's context and process.
	 */
	public BA(BA parent, Object target, HashMap<String, Method> subs, String className)
	{
		this.target = target;
		htSubs = subs;
		if (parent == null)
		{
			context = (Context)target;
			applicationContext = context.getApplicationContext();
			sharedProcessBA = new SharedProcessBA(this);
		}
		else
		{
			context = parent.context;
			sharedProcessBA = parent.sharedProcessBA;
		}
	}
	
	/**
	 * Fills htSubs with the class's subs: its public methods whose names start with "_".
	 */
	public void loadHtSubs(Class<?> c)
	{
		htSubs = new HashMap<String, Method>();
		for (Method method : c.getMethods())
		{
			if (method.getName().startsWith("_")) htSubs.put(method.getName().toLowerCase(cul), method);
		}
	}
	
	/**
	 * Calls the target's sub named event, in any letter case, and returns its result; a missing sub
	 * gives null, or an exception when throwErrorIfMissingSub is set.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissingSub, Object... params)
	{
		if (htSubs == null) loadHtSubs(target.getClass());
		Method sub = htSubs.get("_" + event.toLowerCase(cul));
		if (sub == null)
		{
			if (throwErrorIfMissingSub) throw new RuntimeException("Sub " + event + " was not found.");
			return null;
		}
		try {
			return sub.invoke(target, params);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Raises the event in the app on the main thread.
	 */
	public void raiseEventFromDifferentThread(final Object sender, Object container, int taskId, final String event, final boolean throwErrorIfMissingSub, final Object[] params)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				raiseEvent2(sender, false, event, throwErrorIfMissingSub, params);
			}
		});
	}
	
	/**
	 * Runs the work off the main thread.
	 */
	public static void submitRunnable(Runnable work, Object container, int taskId)
	{
		new Thread(work).start();
	}
	
	public void setLastException(Exception e)
	{
		lastException = e;
	}
	
	public static void Log(String message)
	{
		android.util.Log.i("B4A", message);
	}
	
	public static String NumberToString(long value)
	{
		return String.valueOf(value);
	}
	
	public static String ObjectToString(Object o)
	{
		return String.valueOf(o);
	}
	
	public static char ObjectToChar(Object o)
	{
		return String.valueOf(o).charAt(0);
	}
	
	/**
	 * The index of the first value equal to test, or -1 when none is.
	 */
	public static int switchObjectToInt(Object test, Object... values)
	{
		return Arrays.asList(values).indexOf(test);
	}
	
	/**
	 * What the BAs of one app share: the activity's BA and the sender of the current call.
	 */
	public static class SharedProcessBA
	{
		public Object sender;
		public final BA activityBA;
		
		SharedProcessBA(BA activityBA)
		{
			this.activityBA = activityBA;
		}
	}
	
	public interface SubDelegator
	{
		Object SubNotFound = new Object();
		
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}
	
	public @interface Author { String value(); }
	
	public @interface ShortName { String value(); }
	
	public @interface Version { float value(); }
}
