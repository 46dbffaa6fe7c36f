package anywheresoftware.b4a.objects.drawable;

/*
 * Stand-in for B4A's CanvasWrapper: only its BitmapWrapper, which holds the app's bitmap.
 */

import android.graphics.Bitmap;

public class CanvasWrapper
{
	public static class BitmapWrapper
	{
		private Bitmap bitmap;
		
		public void setObject(Bitmap bitmap)
		{
			this.bitmap = bitmap;
		}
		
		public Bitmap getObject()
		{
			return bitmap;
		}
	}
}
