package anywheresoftware.b4a.objects.collections;

/*
 * Stand-in for B4A's List: an ordered list of any values.
 */

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class List
{
	private ArrayList<Object> list;
	
	public void Initialize()
	{
		list = new ArrayList<Object>();
	}
	
	public void Add(Object item)
	{
		list.add(item);
	}
	
	public Object Get(int index)
	{
		return list.get(index);
	}
	
	public int getSize()
	{
		return list.size();
	}
	
	/**
	 * Sorts the values as text, ignoring letter case.
	 */
	public void SortCaseInsensitive(boolean ascending)
	{
		Comparator<Object> order = new Comparator<Object>() {
			public int compare(Object a, Object b) {
				return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
			}
		};
		Collections.sort(list, ascending ? order : Collections.reverseOrder(order));
	}
}
