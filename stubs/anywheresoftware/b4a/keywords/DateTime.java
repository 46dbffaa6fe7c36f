/*
 * Converts millisecond ticks to and from calendar fields and date text; unlike B4A, whose
 * DateTime.DateFormat can be set, this stub always uses MM/dd/yyyy.
 */
package anywheresoftware.b4a.keywords;

/*
 * Stand-in for B4A's DateTime keyword: dates in the format MM/dd/yyyy, ticks in milliseconds.
 */

import anywheresoftware.b4a.BA;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTime
{
	public static final long TicksPerDay = 24L * 60 * 60 * 1000;
	
	public long DateParse(String date) throws ParseException
	{
		return format().parse(date).getTime();
	}
	
	public String Date(long ticks)
	{
		return format().format(new java.util.Date(ticks));
	}
	
	public long getNow()
	{
		return System.currentTimeMillis();
	}
	
	public long Add(long ticks, int years, int months, int days)
	{
		Calendar calendar = calendar(ticks);
		calendar.add(Calendar.YEAR, years);
		calendar.add(Calendar.MONTH, months);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}
	
	public int GetYear(long ticks)
	{
		return calendar(ticks).get(Calendar.YEAR);
	}
	
	public int GetMonth(long ticks)
	{
		return calendar(ticks).get(Calendar.MONTH) + 1;
	}
	
	public int GetDayOfMonth(long ticks)
	{
		return calendar(ticks).get(Calendar.DAY_OF_MONTH);
	}
	
	public int GetDayOfYear(long ticks)
	{
		return calendar(ticks).get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * 1 is Sunday, 7 is Saturday.
	 */
	public int GetDayOfWeek(long ticks)
	{
		return calendar(ticks).get(Calendar.DAY_OF_WEEK);
	}
	
	private static Calendar calendar(long ticks)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ticks);
		return calendar;
	}
	
	private static SimpleDateFormat format()
	{
		return new SimpleDateFormat("MM/dd/yyyy", BA.cul);
	}
}
