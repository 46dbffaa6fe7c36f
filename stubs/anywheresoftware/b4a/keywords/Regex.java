package anywheresoftware.b4a.keywords;

/*
 * Stand-in for B4A's Regex keyword: only Split.
 */
public class Regex
{
	public String[] Split(String pattern, String text)
	{
		return text.split(pattern);
	}
}
