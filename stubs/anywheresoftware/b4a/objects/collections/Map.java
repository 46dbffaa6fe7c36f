package anywheresoftware.b4a.objects.collections;

/*
 * Stand-in for B4A's Map: keys and values in the order they were put.
 */
public class Map
{
	private MyMap map;
	
	public void Initialize()
	{
		map = new MyMap();
	}
	
	public void Put(Object key, Object value)
	{
		map.put(key, value);
	}
	
	public Object Get(Object key)
	{
		return map.get(key);
	}
	
	public void Clear()
	{
		map.clear();
	}
	
	public MyMap getObject()
	{
		return map;
	}
	
	public static class MyMap extends java.util.LinkedHashMap<Object, Object>
	{
	}
}
