package flm.b4a.cache;

import android.util.LruCache;

/**
 * The memory cache of Cache: a map bounded by the total size of its values, where the least
 * recently used entry goes first. Subclasses weigh a value with sizeOf(value).
 */
public class MemoryLruCache<K, V> extends LruCache<K, V>
{
	/**
	 * LruCache refuses a maxSize below 1, so a zero budget is taken as 1; Cache keeps such a cache
	 * disabled.
	 */
	public MemoryLruCache(int maxSize)
	{
		super(Math.max(maxSize, 1));
	}
	
	@Override
	protected final int sizeOf(K key, V value)
	{
		return sizeOf(value);
	}
	
	/**
	 * The size of one value, 1 unless a subclass says otherwise.
	 */
	protected int sizeOf(V value)
	{
		return 1;
	}
	
	public final synchronized boolean containsKey(K key)
	{
		return snapshot().containsKey(key);
	}
}
