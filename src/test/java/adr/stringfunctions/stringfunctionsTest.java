/*
 * Drives stringfunctions through an activity's BA under Robolectric, checking text cutting and
 * shaping, splitting and sorting, US-style dates, character shifting, random strings, saved
 * values, device facts and dialogs. setUp builds a fresh activity and its BA before each test and
 * passes that BA to _initialize before any other call. The list and text helpers move values into
 * and out of B4A Lists. Several tests also pin edge cases: empty input, missing markers,
 * out-of-range indexes and dates that fail to parse.
 */
package adr.stringfunctions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * stringfunctions set up as a B4A app does: _initialize with the BA of an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class stringfunctionsTest
{
	private BA appBA;
	private stringfunctions sf;
	
	@Before
	public void setUp() throws Exception
	{
		// With no parent the BA is the activity's own, so its context and event target are the
		// activity. Its SharedProcessBA names it as the activity BA, which is what getActivityBA
		// later returns.
		appBA = new BA(null, Robolectric.buildActivity(Activity.class).setup().get(), null, "b4a.host.app.main");
		sf = new stringfunctions();
		sf._initialize(appBA);
	}
	
	private static List list(String... items)
	{
		List list = new List();
		list.Initialize();
		for (String item : items) list.Add(item);
		return list;
	}
	
	private static String text(List list)
	{
		StringBuilder text = new StringBuilder();
		// Each item is followed by '|', so three items read "a|b|c|" and an empty item would show
		// as an extra bar, which makes the count visible in one string.
		for (int i = 0; i < list.getSize(); i++) text.append(list.Get(i)).append('|');
		return text.toString();
	}
	
	@Test
	public void initializeGivesTheClassItsOwnBAInTheAppAndItsSubTable() throws Exception
	{
		BA ba = sf.ba;
		// A second _initialize keeps the BA made by the first call.
		sf._initialize(appBA);
		assertSame(ba, sf.ba);
		// getActivityBA goes through ba.sharedProcessBA.activityBA, and a BA made with a parent
		// shares that parent's SharedProcessBA. Getting appBA back shows the class's BA was made
		// under appBA.
		assertSame(appBA, sf.getActivityBA());
		assertSame(appBA.context, ba.context);
		// raiseEvent2 lowercases "SPACES", looks up "_spaces" in the subs read from the BA's
		// target and calls it with 3. Three spaces coming back shows the class's BA targets the
		// stringfunctions object itself.
		assertEquals("   ", ba.raiseEvent2(null, false, "SPACES", true, 3));
	}
	
	@Test
	public void cutsAndMeasuresText() throws Exception
	{
		// A count past the end returns the whole text instead of failing, as "hi" with 5 shows.
		assertEquals("he", sf._lefttext("hello", 2));
		assertEquals("hi", sf._lefttext("hi", 5));
		assertEquals("llo", sf._righttext("hello", 3));
		// _midtext counts from 1: start 2 in "hello" is 'e', and 3 characters give "ell".
		// _substringfrom and _indexoftext count from 0, so index 3 gives "lo" and "ll" sits at 2.
		assertEquals("ell", sf._midtext("hello", 2, 3));
		assertEquals("lo", sf._substringfrom("hello", 3));
		// The text between the markers comes back without the space after '['.
		assertEquals("ab", sf._textbetween("x [ ab] y", "[", "]"));
		assertEquals(5, sf._textlength("hello"));
		assertEquals(2, sf._indexoftext("hello", "ll"));
		assertEquals(-1L, sf._indexoftextlong("hello", "z"));
	}
	
	@Test
	public void cutsNothingPastTheEndOrWithoutBothMarkers() throws Exception
	{
		// Start 4 with 3 characters would run past the end of "hello", and that gives an empty
		// result rather than a shortened one.
		assertEquals("", sf._midtext("hello", 4, 3));
		assertEquals("", sf._midtext("", 1, 1));
		assertEquals("", sf._substringfrom("hello", 5));
		assertEquals("", sf._textbetween("x [ab y", "[", "]"));
		assertEquals("", sf._textbetween("", "[", "]"));
		// The end marker is looked for after the start marker. In "a] [b]" the first ']' comes
		// before '[' and is passed over, while in "] ab [" no ']' follows '[', so nothing is
		// found.
		assertEquals("b", sf._textbetween("a] [b]", "[", "]"));
		assertEquals("", sf._textbetween("] ab [", "[", "]"));
	}
	
	@Test
	public void reshapesText() throws Exception
	{
		assertEquals("ABC", sf._uppercase("aBc"));
		assertEquals("abc", sf._lowercase("aBc"));
		assertEquals("a b", sf._trimtext("  a b  "));
		assertEquals("a ", sf._trimleft("  a "));
		assertEquals(" a", sf._trimright(" a  "));
		assertEquals("Hello Big World", sf._totitlecase("hello big world"));
		// The last flag chooses the side: false adds the fill before the text and true after it,
		// up to a length of 3.
		assertEquals("007", sf._padtext("7", "0", 3, false));
		assertEquals("700", sf._padtext("7", "0", 3, true));
		assertEquals("abab", sf._repeattext("ab", 3));
		// The second argument is the new text and the third is the one to find, and only the first
		// space is replaced.
		assertEquals("aXb c", sf._replacetext("a b c", "X", " "));
		assertEquals("   ", sf._spaces(3));
	}
	
	@Test
	public void titleCaseKeepsInnerSpacesAndDropsTrailingOnes() throws Exception
	{
		// Runs of inner spaces survive title casing, trailing ones are dropped, and text made only
		// of spaces gives an empty string.
		assertEquals("One  Two", sf._totitlecase("one  two  "));
		assertEquals("", sf._totitlecase("  "));
		assertEquals("", sf._repeattext("", 3));
		assertEquals("", sf._repeattext("ab", 0));
		// _trimleft removes spaces only, so a leading tab stays.
		assertEquals("\ta", sf._trimleft("\ta"));
	}
	
	@Test
	public void testsAndChoosesText() throws Exception
	{
		assertTrue(sf._isblanktext(" \t "));
		assertFalse(sf._isblankstring(" x "));
		// Only the word "true" picks the first choice; "yes" gives the second.
		assertEquals("a", sf._choosetext("true", "a", "b"));
		assertEquals("b", sf._choosetext("yes", "a", "b"));
		// The leading number is read and the unit after it is ignored; text with no leading number
		// gives 0.
		assertEquals(12.5, sf._parsenumber("12.5kg"), 0);
		// The file is made in the activity's files folder, so _fileexists is checked against a
		// real path and against the same path with a suffix that does not exist.
		File file = new File(appBA.context.getFilesDir(), "present.txt");
		assertTrue(file.createNewFile());
		assertTrue(sf._fileexists(file.getPath()));
		assertFalse(sf._fileexists(file.getPath() + ".missing"));
	}
	
	@Test
	public void parseNumberOfTextWithNoNumberIsZero() throws Exception
	{
		assertEquals(0, sf._parsenumber("kg"), 0);
		assertEquals(0, sf._parsenumber(""), 0);
	}
	
	@Test
	public void splitsAndJoins() throws Exception
	{
		assertEquals("a|b|c|", text(sf._splittext("a,b,c", ",")));
		assertEquals("b", sf._splitelement("a,b,c", ",", 2));
		// Both flags set give an ascending sort that ignores letter case, since "C" lands after
		// "b".
		assertEquals("a|b|C|", text(sf._splitwords("b a C", true, true)));
		// The first flag sorts and the second picks ascending order. True then false sorts
		// descending, and false leaves the list in its given order.
		assertEquals("c b a", sf._joinlist(list("b", "a", "c"), true, false));
		assertEquals("b a", sf._joinlist(list("b", "a"), false, true));
		assertArrayEquals(new String[] {"A", "b", "c"}, sf._listtoarray(list("c", "A", "b"), true, true));
		assertEquals("c|b|A|", text(sf._arraytolist(new String[] {"b", "A", "c"}, true, false)));
		String[] words = {"b", "A", "c"};
		// _sortarray sorts the array it is given and returns that same array, so words itself is
		// reordered.
		assertSame(words, sf._sortarray(words, true));
		assertArrayEquals(new String[] {"A", "b", "c"}, words);
	}
	
	@Test
	public void splitElementPastTheEndIsInvalid() throws Exception
	{
		// _splitelement counts from 1, and asking for a fourth of three parts gives the message
		// text instead of an exception.
		assertEquals("c", sf._splitelement("a,b,c", ",", 3));
		assertEquals("Invalid Element Selected", sf._splitelement("a,b,c", ",", 4));
	}
	
	@Test
	public void splitsOnTheDelimiterAsPlainText() throws Exception
	{
		// '.' and '|' would be special in a regular expression, so these splits show the delimiter
		// is matched literally.
		assertEquals("a|b|", text(sf._splittext("a.b", ".")));
		assertEquals("b", sf._splitelement("a|b", "|", 2));
	}
	
	@Test
	public void worksWithDates() throws Exception
	{
		// Dates are month/day/year in US formatting, so today is built the same way here.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), sf._today());
		assertTrue(sf._isdate("03/15/2024"));
		assertEquals("03/22/2024", sf._adddays("03/15/2024", 7));
		// The result is the first date minus the second, so an earlier first date gives a negative
		// count.
		assertEquals(-7, sf._daysbetween("03/15/2024", "03/22/2024"));
		assertEquals("Friday", sf._dayname("03/15/2024"));
		// _daynumber gives the day as text without a leading zero, while _dayofmonth gives it as a
		// number.
		assertEquals("5", sf._daynumber("03/05/2024"));
		assertEquals(5, sf._dayofmonth("03/05/2024"));
		assertEquals("March", sf._monthname("03/05/2024"));
		assertEquals(12, sf._monthofyear("12/05/2024"));
		assertEquals("2024", sf._year("03/05/2024"));
		assertEquals(2, sf._weekofyear("01/08/2024"));
		assertEquals(52, sf._weekofyear("12/31/2024"));
		// The test expects the year to be left out of the comparison. Month and day 5 days apart
		// count as within 7 days even a year apart, while 01/25 against 01/10 is 15 days and falls
		// outside.
		assertTrue(sf._iswithindays("01/10/2020", "01/15/2019", 7));
		assertFalse(sf._iswithindays("01/10/2020", "01/25/2019", 7));
	}
	
	@Test
	public void aDateThatDoesNotParseIsNoDate() throws Exception
	{
		// A failed parse makes _isdate return false and leaves the ParseException in the class
		// BA's lastException, while _dayname lets the exception reach the caller.
		assertFalse(sf._isdate("hello"));
		assertTrue(sf.ba.lastException instanceof ParseException);
		assertFalse(sf._iswithindays("hello", "01/15/2019", 7));
		try {
			sf._dayname("15.03.2024");
			fail();
		} catch (ParseException expected) {
		}
	}
	
	@Test
	public void daysBetweenCountsADayThatDaylightSavingShortens() throws Exception
	{
		TimeZone zone = TimeZone.getDefault();
		// The default zone is swapped so that the second date is the day New York's clocks go
		// forward, which is only 23 hours long. A plain division of milliseconds by a full day
		// would give 0 where 1 is expected. The finally block restores the zone so later tests see
		// the original.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			assertEquals(1, sf._daysbetween("03/11/2024", "03/10/2024"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
	
	@Test
	public void shiftsTextAndBack() throws Exception
	{
		String shifted = sf._shiftstring("ab");
		// Shifting reverses the text and raises each character by 127, so "ab" becomes 'b'+127
		// then 'a'+127; _unshiftstring undoes both steps.
		assertEquals("" + (char)('b' + 127) + (char)('a' + 127), shifted);
		assertEquals("ab", sf._unshiftstring(shifted));
	}
	
	@Test
	public void makesRandomStringsOfEachFormat() throws Exception
	{
		// The pattern checks that no character outside the allowed range turns up in 200
		// characters: format 0 mixes cases, 1 is upper case only and 2 is lower case only.
		assertTrue(sf._randomstring(200, 0).matches("[A-Za-z]{200}"));
		assertTrue(sf._randomstring(200, 1).matches("[A-Z]{200}"));
		assertTrue(sf._randomstring(200, 2).matches("[a-z]{200}"));
	}
	
	@Test
	public void savesValuesAndReadsThemBack() throws Exception
	{
		// Values are kept under keys. A number saved comes back as the text "7", a second key
		// leaves the first one readable, and _deletesavefile drops them all, so a later read gives
		// null.
		sf._savevalue("name", "Ann");
		assertEquals("Ann", sf._readsavedvalue("name"));
		sf._savevalue("age", 7);
		assertEquals("7", sf._readsavedvalue("age"));
		assertEquals("Ann", sf._readsavedvalue("name"));
		sf._deletesavefile();
		assertNull(sf._readsavedvalue("age"));
	}
	
	@Test
	public void readSavedValueBeforeAnythingIsSavedIsNull() throws Exception
	{
		// With nothing saved yet, a read gives null rather than an empty string or an exception.
		assertNull(sf._readsavedvalue("name"));
	}
	
	@Test
	public void givesDeviceFacts() throws Exception
	{
		// These numbers are Robolectric's default screen: 320 by 470 at 160 dpi with scale 1. The
		// letter may be in either case, and an unknown letter gives 0.
		assertEquals(320, sf._getdevicedimension("w"));
		assertEquals(470, sf._getdevicedimension("H"));
		assertEquals(160, sf._getdevicedimension("D"));
		assertEquals(1, sf._getdevicedimension("S"));
		assertEquals(0, sf._getdevicedimension("X"));
		// With external storage marked removed the path is empty; once it is mounted, the path is
		// Environment's external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", sf._getexternalstoragepath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().toString(), sf._getexternalstoragepath());
	}
	
	@Test
	public void showsMessagesOnTheAppsScreen() throws Exception
	{
		sf._showmessage("Hi there");
		// The message dialog shows on the app's screen and carries the text as its message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Hi there", shadowOf(dialog).getMessage().toString());
		sf._showasciitable();
		ShadowAlertDialog ascii = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Ascii Codes", ascii.getTitle().toString());
		// The ASCII table gives each code and its character on a line of their own, such as "65:
		// A".
		assertTrue(ascii.getMessage().toString().contains("\n65: A\n"));
	}
}
