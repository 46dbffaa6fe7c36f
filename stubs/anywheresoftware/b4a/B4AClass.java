package anywheresoftware.b4a;

/*
 * Stand-in for B4A's base of a class module: the class keeps its own BA and reaches its
 * activity's BA through it.
 */
public interface B4AClass
{
	abstract class ImplB4AClass implements B4AClass
	{
		public BA ba;
		
		public BA getActivityBA()
		{
			return ba.sharedProcessBA.activityBA;
		}
	}
}
