/*
 * Gives the app's folders and reads or writes whole files; a map goes through java.util.Properties
 * as UTF-8 text, so its values come back as strings and its entry order may not survive.
 */
package anywheresoftware.b4a.objects.streams;

/*
 * Stand-in for B4A's File keyword: the app's folders, and files read and written whole. A map is
 * kept as a plain key=value text file, whose keys and values come back as strings.
 */

import android.os.Environment;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class File
{
	public String getDirInternal()
	{
		return BA.applicationContext.getFilesDir().toString();
	}
	
	public String getDirRootExternal()
	{
		return Environment.getExternalStorageDirectory().toString();
	}
	
	public boolean getExternalReadable()
	{
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	public boolean Exists(String dir, String fileName)
	{
		return new java.io.File(dir, fileName).exists();
	}
	
	public boolean Delete(String dir, String fileName)
	{
		return new java.io.File(dir, fileName).delete();
	}
	
	public String ReadString(String dir, String fileName) throws IOException
	{
		return new String(Files.readAllBytes(new java.io.File(dir, fileName).toPath()), StandardCharsets.UTF_8);
	}
	
	public Map ReadMap(String dir, String fileName) throws IOException
	{
		Properties properties = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(new java.io.File(dir, fileName)), StandardCharsets.UTF_8);
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
		Map map = new Map();
		map.Initialize();
		for (String key : properties.stringPropertyNames()) map.Put(key, properties.getProperty(key));
		return map;
	}
	
	public void WriteMap(String dir, String fileName, Map map) throws IOException
	{
		Properties properties = new Properties();
		for (java.util.Map.Entry<Object, Object> entry : map.getObject().entrySet())
		{
			properties.setProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(new java.io.File(dir, fileName)), StandardCharsets.UTF_8);
		try {
			properties.store(writer, null);
		} finally {
			writer.close();
		}
	}
}
