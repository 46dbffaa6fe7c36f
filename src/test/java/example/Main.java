package example;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the example app, MainActivity, under Robolectric (Android's stand-in here) with the text and
 * the date named on the command line:
 * mvn -q test-compile exec:java -Dexec.args="'hello big world' 03/15/2024"
 */
@RunWith(RobolectricTestRunner.class)
public class Main
{
	public static void main(String[] args)
	{
		// Robolectric loads this class again in its sandbox, so the arguments go as system properties.
		System.setProperty("example.text", (args.length > 0) ? args[0] : "hello big world");
		System.setProperty("example.date", (args.length > 1) ? args[1] : "03/15/2024");
		Result result = new JUnitCore().run(Main.class);
		for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
		// Robolectric's main thread never ends by itself.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
	
	@Test
	public void run()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		System.out.println("ShowMessage's dialog: title \"" + dialog.getTitle() + "\", message \"" + dialog.getMessage() + "\"");
	}
}
