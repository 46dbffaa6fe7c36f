/*
 * Provides text, date, list and storage helpers for a B4A app, each exposed as a public method on
 * one class instance. A few text primitives (_lefttext, _righttext, _textlength and _indexoftext)
 * are reused by _replacetext, the trim methods and _totitlecase. Date helpers parse with
 * DateTime.DateParse, so they follow the app's current DateFormat and throw on text it rejects,
 * except _isdate, which catches the error. _savevalue, _readsavedvalue and _deletesavefile share
 * one map file, savedatatemp.db, in the internal directory. _initialize must run first, since it
 * creates the BA that message boxes and _isdate's exception record use.
 */
package adr.stringfunctions;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class stringfunctions extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Shared by every instance: the first _initialize call fills it from this class's methods, and
     * later instances reuse it when building their BA.
     */
    private static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        // The BA is built only once per instance; calling _initialize again skips this block but
        // still raises class_globals below.
        if (ba == null) {
            ba = new BA(_ba, this, htSubs, "adr.stringfunctions.stringfunctions");
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            if (ba.getClass().getName().endsWith("ShellBA")) {
                ba.raiseEvent2(null, true, "CREATE", true, "adr.stringfunctions.stringfunctions", ba);
            }
        }
        ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * Appends one space at a time until _textlength reaches _numspaces, so 3 gives "   " and zero or a
 * negative count gives "".
 */
public String  _spaces(int _numspaces) throws Exception{
String _temp = "";
_temp = "";
while (_textlength(_temp)<_numspaces) {
_temp = _temp+" ";
 }
return _temp;
}
public String  _showasciitable() throws Exception{
int _i = 0;
String _showme = "";
_i = 0;
_showme = "";
{
final int step3 = 1;
final int limit3 = (int) (255);
_i = (int) (1) ;
// Lists codes 1 through 255 as one "code: character" line each; code 0 is not listed because the
// loop starts at 1.
for (;_i <= limit3 ;_i = _i + step3 ) {
_showme = _showme+BA.NumberToString(_i)+": "+BA.ObjectToString(__c.Chr(_i))+"\n";
 }
}
;
// Msgbox uses the activity's BA, so the instance must have been initialized from an activity.
__c.Msgbox(_showme,"Ascii Codes",getActivityBA());
return "";
}
/**
 * Returns the zero-based position of the first match, or -1 when _chartxt is absent; _replacetext
 * and _totitlecase rely on this.
 */
public int  _indexoftext(String _srctxt,String _chartxt) throws Exception{
return _srctxt.indexOf(_chartxt);
}
public String  _class_globals() throws Exception{
return "";
}
public int  _weekofyear(String _ttodate) throws Exception{
double _day_of_year = 0;
double _total_weeks = 0;
// Divides the day of year by 7 and rounds up: day 10 gives 1.43 and so week 2, while day 14 gives
// exactly 2.0 and stays week 2.
_day_of_year = __c.DateTime.GetDayOfYear(__c.DateTime.DateParse(_ttodate));
_total_weeks = _day_of_year/(double)7;
// Days 364 to 366 all truncate to 52 and return 52 here, so 365 (52.14) does not round up to 53.
if ((int) (_total_weeks)==52) {
return 52;
 }else {
if (_total_weeks>(int) (_total_weeks)) {
return 1+(int) (_total_weeks);
 }else {
return (int) (_total_weeks);
 }
 }
}
public int  _dayofmonth(String _ttodate) throws Exception{
return __c.DateTime.GetDayOfMonth(__c.DateTime.DateParse(_ttodate));
}
public String  _shiftchardown(String _tintext) throws Exception{
// Uses only the first character of _tintext and lowers its code by 127; _shiftcharup adds the same
// 127, so applying one and then the other gives back the character.
return BA.ObjectToString(__c.Chr(__c.Asc(BA.ObjectToChar(_tintext))-127));
}
// Reverses the text and shifts every character code down by 127.
public String  _unshiftstring(String _tinstring) throws Exception{
String[] _tin = null;
String _outstring = "";
int _i = 0;
_tin = new String[_tinstring.length()];
java.util.Arrays.fill(_tin,"");
_outstring = "";
{
final int step4 = -1;
final int limit4 = (int) (0);
_i = (int) (_tin.length-1);
// Walks from the last index down to 0 and appends as it goes, so "ab" comes out as shifted "b"
// followed by shifted "a".
for (;_i >= limit4 ;_i = _i + step4 ) {
_tin[_i] = _tinstring.substring(_i,_i+1);
_tin[_i] = _shiftchardown(_tin[_i]);
_outstring = _outstring+_tin[_i];
 }
};
return _outstring;
}
public String  _shiftcharup(String _tintext) throws Exception{
return BA.ObjectToString(__c.Chr(__c.Asc(BA.ObjectToChar(_tintext))+127));
}
public boolean  _isblanktext(String _astring) throws Exception{
// Trimming first means "" and text made only of spaces both count as blank.
if (_trimtext(_astring).length()<1) { 
return __c.True;
 }else {
return __c.False;
 }
}
// Reverses the text and shifts every character code up by 127.
public String  _shiftstring(String _tinstring) throws Exception{
String[] _tin = null;
String _outstring = "";
int _i = 0;
_tin = new String[_tinstring.length()];
java.util.Arrays.fill(_tin,"");
_outstring = "";
{
final int step4 = -1;
final int limit4 = (int) (0);
_i = (int) (_tin.length-1);
// Because this uses the same reverse walk, passing the result to _unshiftstring restores the
// original: the order flips back and each code drops by the 127 added here.
for (;_i >= limit4 ;_i = _i + step4 ) {
_tin[_i] = _tinstring.substring(_i,_i+1);
_tin[_i] = _shiftcharup(_tin[_i]);
_outstring = _outstring+_tin[_i];
 }
};
return _outstring;
}
public String  _deletesavefile() throws Exception{
// Removes the map file that _savevalue writes, so _readsavedvalue returns Null until a value is
// saved again.
__c.File.Delete(__c.File.getDirInternal(),"savedatatemp.db");
return "";
}
public boolean  _fileexists(String _fullpath) throws Exception{
// The directory is empty, so the path must be full.
if (__c.File.Exists("",_fullpath)) { 
return __c.True;
 }else {
return __c.False;
 }
}
public Object  _readsavedvalue(Object _tfileindex) throws Exception{
anywheresoftware.b4a.objects.collections.Map _savedmap = null;
Object _value = null;
// With no file, the method returns Null; with a file, the whole map is read and only the value for
// _tfileindex is kept.
if (__c.File.Exists(__c.File.getDirInternal(),"savedatatemp.db")) { 
_savedmap = __c.File.ReadMap(__c.File.getDirInternal(),"savedatatemp.db");
_value = _savedmap.Get(_tfileindex);
// Clearing empties only this freshly read copy; the file keeps every entry.
_savedmap.Clear();
 }else {
return __c.Null;
 }
return _value;
}
// Scans vold.fstab for a mount point other than the default external root.
public String  _getexternalstoragepath() throws Exception{
 int _i = 0;
 String _stitle = "";
 String _sres = "";
 int _istart = 0;
 int _iend = 0;
 String _aline = "";
 String _s = "";
// When external storage is not readable, the method returns "" without reading any file.
if (__c.File.getExternalReadable()) { 
_i = 0;
_stitle = "dev_mount ";
// If vold.fstab is missing, _sres stays "", the first search finds nothing, and the default
// external root is returned.
if (__c.File.Exists("/system/etc/","vold.fstab")) { 
_sres = __c.File.ReadString("/system/etc/","vold.fstab");}
while (true) {
_istart = _sres.indexOf(_stitle,_i);
if (_istart<0) { 
break;}
// _i now points at the end of the current line, so the next search starts after it; this is also
// why the continue below moves on to a new line.
_i = _sres.indexOf(__c.CRLF,_istart);
if (_i<0) { 
break;}
_aline = _sres.substring(_istart,_i);
_istart = _aline.indexOf("/");
if (_istart<0) { 
continue;}
// The path runs from the first "/" up to the next "auto", so "dev_mount sdcard /mnt/sdcard auto"
// gives "/mnt/sdcard" after trimming.
_iend = _aline.indexOf("auto",_istart);
if (_iend>=_istart) { 
_s = _aline.substring(_istart,_iend).trim();
// The first mount path that differs from File.DirRootExternal is returned; lines naming the
// default root are passed over.
if (!_s.equals(__c.File.getDirRootExternal())) { 
return _s;}
 }
 }
return __c.File.getDirRootExternal();
 }else {
return "";
 }
}
public String  _choosetext(String _sval,String _rettext,String _eval) throws Exception{
// Only the exact text "true", which is the string form of True, selects _rettext; "True" or any
// other text selects _eval.
if ((_sval.equals(BA.ObjectToString(__c.True)))) { 
return _rettext;
 }else {
return _eval;
 }
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
// Must be called before any method that uses the BA, such as the message boxes,
// _getdevicedimension and _isdate.
innerInitialize(_ba);
return "";
}
public long  _indexoftextlong(String _srctxt,String _chartxt) throws Exception{
return _srctxt.indexOf(_chartxt);
}
public boolean  _isblankstring(String _astring) throws Exception{
if (_trimtext(_astring).length()<1) { 
return __c.True;
 }else {
return __c.False;
 }
}
public String  _lefttext(String _srctext,long _chrcount) throws Exception{
// Counts beyond the length are clamped, so _lefttext("abc", 5) gives "abc".
if ((_chrcount>_srctext.length())) { 
_chrcount = _srctext.length();};
return _srctext.substring(0,(int) (_chrcount));
}
public long  _textlength(String _srctxt) throws Exception{
return _srctxt.length();
}
public String  _joinlist(anywheresoftware.b4a.objects.collections.List _talist,boolean _sort,boolean _ascending) throws Exception{
String _out = "";
int _i = 0;
_out = "";
// Sorting reorders the caller's list itself, so the caller sees the new order afterwards.
if (_sort==__c.True) { 
_talist.SortCaseInsensitive(_ascending);};
{
final int step3 = 1;
final int limit3 = (int) (_talist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
// Each item is followed by one space, and the final trim removes the last one. The trim also
// strips leading spaces of the first item and trailing spaces of the last. "b","a" sorted
// ascending gives "a b".
_out = _out+BA.ObjectToString(_talist.Get(_i))+" ";
 }
};
return _out.trim();
}
public String[]  _listtoarray(anywheresoftware.b4a.objects.collections.List _tlist,boolean _sort,boolean _ascending) throws Exception{
int _i = 0;
String[] _tmp = null;
_tmp = new String[_tlist.getSize()];
java.util.Arrays.fill(_tmp,"");
// As in _joinlist, sorting reorders the passed list as well as setting the order of the returned
// array.
if (_sort==__c.True) { 
_tlist.SortCaseInsensitive(_ascending);};
{
final int step4 = 1;
final int limit4 = (int) (_tlist.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_tmp[_i] = BA.ObjectToString(_tlist.Get(_i));
 }
};
return _tmp;
}
public String  _lowercase(String _srctext) throws Exception{
return _srctext.toLowerCase();
}
public String  _trimleft(String _expression) throws Exception{
String _my_char = "";
_my_char = " ";
// Removes only ordinary spaces, one per pass. An empty string stops at once, because _lefttext
// clamps to "", which is not a space.
while ((_lefttext(_expression,1)).equals(_my_char)) {
_expression = _righttext(_expression,_textlength(_expression)-1);
 }
;
return _expression;
}
public String  _showmessage(String _message) throws Exception{
// Shows the message with an empty title, using the activity BA as _showasciitable does.
__c.Msgbox(_message,"",getActivityBA());
return "";
}
public String  _midtext(String _srctxt,int _startpos,int _len) throws Exception{
// _startpos is 1-based: "hello", 2, 3 gives substring(1,4) = "ell", and 2+3 = 5 is not above 5+1,
// so it passes. Empty text, or a request running past the end, gives "".
if ((_textlength(_srctxt)==0 || (_startpos+_len)>_srctxt.length()+1)) { 
return "";
 }else {
return _srctxt.substring(_startpos-1,_startpos+_len-1);
 }
}
public String  _textbetween(String _srctxt,String _startchar,String _endchar) throws Exception{
String _section = "";
_section = "";
if ((_textlength(_srctxt)==0)) { 
return "";
 }else { 
// The end marker is searched for only after the first start marker, so "]x[" with "[" and "]"
// gives "".
if (_srctxt.contains(_startchar) && _srctxt.indexOf(_endchar,_srctxt.indexOf(_startchar)+_startchar.length())>-1) { 
// Uses the first start marker and the first end marker after it. "[ab]" with "[" and "]" takes
// "[ab" and then drops the "[" to give "ab".
_section = _srctxt.substring(_srctxt.indexOf(_startchar),_srctxt.indexOf(_endchar,_srctxt.indexOf(_startchar)+_startchar.length()));
// Spaces just inside the markers are trimmed too: "[ ab ]" gives "ab".
return _section.substring(_startchar.length(),_section.length()).trim();
 }else {
return "";
 }
 }
}
public String  _substringfrom(String _srctext,int _chrpos) throws Exception{
// _chrpos is 0-based, unlike _midtext: "hello", 1 gives "ello", and any position at or past the
// length gives "".
if ((_chrpos<_srctext.length())) { 
return _srctext.substring(_chrpos,_srctext.length());
 }else {
return "";
 }
}
public int  _monthofyear(String _ttodate) throws Exception{
return __c.DateTime.GetMonth(__c.DateTime.DateParse(_ttodate));
}
public String  _monthname(String _ttodate) throws Exception{
String _tmpstr = "";
_tmpstr = BA.NumberToString(__c.DateTime.GetMonth(__c.DateTime.DateParse(_ttodate)));
// The month number, as text, is matched against "1" to "12"; switchObjectToInt returns the index
// of the match, so "1" is case 0, January.
switch (BA.switchObjectToInt(_tmpstr,BA.NumberToString(1),BA.NumberToString(2),BA.NumberToString(3),BA.NumberToString(4),BA.NumberToString(5),BA.NumberToString(6),BA.NumberToString(7),BA.NumberToString(8),BA.NumberToString(9),BA.NumberToString(10),BA.NumberToString(11),BA.NumberToString(12))) {
case 0: {
_tmpstr = "January";
 break; }
case 1: {
_tmpstr = "February";
 break; }
case 2: {
_tmpstr = "March";
 break; }
case 3: {
_tmpstr = "April";
 break; }
case 4: {
_tmpstr = "May";
 break; }
case 5: {
_tmpstr = "June";
 break; }
case 6: {
_tmpstr = "July";
 break; }
case 7: {
_tmpstr = "August";
 break; }
case 8: {
_tmpstr = "September";
 break; }
case 9: {
_tmpstr = "October";
 break; }
case 10: {
_tmpstr = "November";
 break; }
case 11: {
_tmpstr = "December";
 break; }
}
;
return _tmpstr;
}
public String  _adddays(String _date,int _addremove) throws Exception{
long _ticks = 0L;
long _newticks = 0L;
_ticks = __c.DateTime.DateParse(_date);
// DateTime.Add takes years, months and days, and only days change here; a negative _addremove
// moves back. The result uses the current DateFormat.
_newticks = __c.DateTime.Add(_ticks,0,0,_addremove);
return __c.DateTime.Date(_newticks);
}
public int  _daysbetween(String _tdate1,String _tdate2) throws Exception{
// Positive when _tdate1 is later. Rounded to whole days, as a daylight-saving change makes a day an
// hour shorter or longer.
return (int) Math.round((__c.DateTime.DateParse(_tdate1)-__c.DateTime.DateParse(_tdate2))/(double)__c.DateTime.TicksPerDay);
}
public String  _padtext(String _txt,String _char,int _size,boolean _addright) throws Exception{
String _tmptxt = "";
if (_addright==__c.True) { 
// Whole copies of _char are appended until the length reaches _size; text already at or over _size
// comes back unchanged.
while (_txt.length()<_size) {
_txt = _txt+_char;
 }
;
 }else {
_tmptxt = "";
// The prefix grows until it covers the missing length: "7" with "0" and size 3 needs 2 characters,
// giving "00" + "7" = "007".
while (_tmptxt.length()<(_size-_txt.length())) {
_tmptxt = _tmptxt+_char;
 }
;
_txt = _tmptxt+_txt;
 };
return _txt;
}
public String  _totitlecase(String _intext) throws Exception{
String _tempstr = "";
String _tmp = "";
String _pair = "";
_tempstr = _intext;
_tmp = "";
// Trailing spaces are cut first so that every remaining space has a character after it to form the
// two-character pair below.
while ((_righttext(_tempstr,1)).equals(BA.ObjectToString(__c.Chr(32)))) {
_tempstr = _lefttext(_tempstr,_tempstr.length()-1);
 }
;
// Each space and the letter after it become Chr(160) plus the capital letter.
while (_indexoftext(_tempstr,BA.ObjectToString(__c.Chr(32))) > -1) {
// Takes the space and its next character with 1-based _midtext. In "ab cd" the space is at index
// 2, so position 3 gives " c", which becomes Chr(160)+"C" and is no longer found as a space.
_pair = _midtext(_tempstr,_indexoftext(_tempstr,BA.ObjectToString(__c.Chr(32)))+1,2);
_tmp = _uppercase(_righttext(_pair,1));
_tempstr = _replacetext(_tempstr,BA.ObjectToString(__c.Chr(160))+_tmp,_pair);
 }
;
// Capitalises the first character; "ab cd" is now "Ab" + Chr(160) + "Cd", and the loop below makes
// it "Ab Cd".
_tempstr = _uppercase(_lefttext(_tempstr,1))+_substringfrom(_tempstr,1);
// Turn the Chr(160) markers back into ordinary spaces.
while (_indexoftext(_tempstr,BA.ObjectToString(__c.Chr(160))) > -1) {
_tempstr = _replacetext(_tempstr,BA.ObjectToString(__c.Chr(32)),BA.ObjectToString(__c.Chr(160)));
 }
;
return _tempstr;
}
public String  _repeattext(String _txt,int _reps) throws Exception{
String _tmp = "";
_tmp = "";
if ((_txt).equals("")) { 
return "";
 }else {
if (_reps<1) { 
return "";
 }else {
// Stops once the result has at least _reps characters: "ab" with 3 gives "abab", and "x" with 3
// gives "xxx".
while (_tmp.length()<_reps) {
_tmp = _tmp+_txt;
 }
;
return _tmp;
 }
 }
}
public String  _righttext(String _srctext,long _chrcount) throws Exception{
if ((_chrcount>_srctext.length())) { 
_chrcount = _srctext.length();};
// Takes the last _chrcount characters, clamped to the length: "hello", 2 gives "lo".
return _srctext.substring((int) (_srctext.length()-_chrcount));
}
public String  _randomstring(int _size,int _format) throws Exception{
String _outstr = "";
int _charrange = 0;
int _offset = 0;
int _i = 0;
int _letterchar = 0;
_outstr = "";
_charrange = 0;
_offset = 0;
// Format 0 draws codes 65 to 122 (capital and small letters), 1 draws 65 to 90 (capitals only),
// and any other value draws 97 to 122 (small letters only).
switch (_format) {
case 0: {
_charrange = 122;
_offset = 65;
 break; }
case 1: {
_charrange = 90;
_offset = 65;
 break; }
default: {
_charrange = 122;
_offset = 97;
 break; }
}
;
_i = 0;
_letterchar = 0;
{
final int step16 = 1;
final int limit16 = (int) (_size);
_i = (int) (1) ;
for (;_i <= limit16 ;_i = _i + step16 ) {
while (_textlength(_outstr)<_size) {
// Rnd excludes its upper bound, hence the +1, so 122 or 90 can be drawn.
_letterchar = __c.Rnd(_offset,_charrange+1);
// skip the characters between 'Z' and 'a'
switch (_letterchar) {
case 91: {
 break; }
case 92: {
 break; }
case 93: {
 break; }
case 94: {
 break; }
case 95: {
 break; }
case 96: {
 break; }
default: {
// Only letter codes are appended; a skipped draw just repeats the while loop, which runs until
// _outstr holds _size characters.
_outstr = _outstr+BA.ObjectToString(__c.Chr(_letterchar));
 break; }
}
;
 }
;
 }
};
return _outstr;
}
public String  _trimright(String _expression) throws Exception{
String _my_char = "";
_my_char = " ";
// Mirrors _trimleft: drops one trailing ordinary space per pass.
while ((_righttext(_expression,1)).equals(_my_char)) {
_expression = _lefttext(_expression,_textlength(_expression)-1);
 }
;
return _expression;
}
public String  _savevalue(Object _tfileindex,Object _tdata) throws Exception{
anywheresoftware.b4a.objects.collections.Map _sdata = null;
_sdata = new anywheresoftware.b4a.objects.collections.Map();
_sdata.Initialize();
// The saved map is read first, so each key keeps its own value.
if (__c.File.Exists(__c.File.getDirInternal(),"savedatatemp.db")) { 
_sdata = __c.File.ReadMap(__c.File.getDirInternal(),"savedatatemp.db");}
// Put replaces any earlier value under the same key, and the whole map is then written back, so
// each call rewrites the entire file.
_sdata.Put(_tfileindex,_tdata);
__c.File.WriteMap(__c.File.getDirInternal(),"savedatatemp.db",_sdata);
_sdata.Clear();
return "";
}
// W=width, H=height, D=density, S=scale
public int  _getdevicedimension(String _tmpchar) throws Exception{
int _tmpdim = 0;
// Upper-casing lets "w" and "W" both select the width.
_tmpchar = _tmpchar.toUpperCase();
int _w = 0;
int _h = 0;
float _d = 0f;
float _s = 0f;
_w = __c.GetDeviceLayoutValues(getActivityBA()).Width;
_h = __c.GetDeviceLayoutValues(getActivityBA()).Height;
_s = __c.GetDeviceLayoutValues(getActivityBA()).Scale;
_d = 0;
_tmpdim = 0;
// Maps scale to density: 0.75 to 120, 1 to 160, 1.5 to 240 and 2 to 320; any other scale leaves D
// at 0.
if (_s==0.75) { 
_d = 120;};
if (_s==1) { 
_d = 160;};
if (_s==1.5) { 
_d = 240;};
if (_s==2) { 
_d = 320;};
switch (BA.switchObjectToInt(_tmpchar,"H","W","D","S")) {
case 0: {
_tmpdim = _h;
 break; }
case 1: {
_tmpdim = _w;
 break; }
case 2: {
_tmpdim = (int) (_d);
 break; }
case 3: {
// "S" casts the scale to int, so 1.5 gives 1 and 0.75 gives 0. A letter other than H, W, D or S
// returns 0.
_tmpdim = (int) (_s);
 break; }
}
;
return _tmpdim;
}
public boolean  _iswithindays(String _todate,String _fromdate,int _dayrng) throws Exception{
String _year = "";
 String _fromdateinyear = "";
 int _y1 = 0;
 int _y2 = 0;
// Returns false unless both strings parse as dates.
if (((_isdate(_todate)==__c.True) && (_isdate(_fromdate)==__c.True))) { 
_year = BA.NumberToString(__c.DateTime.GetYear(__c.DateTime.DateParse(_todate)));
// Rebuilds _fromdate as month/day in _todate's year, so only its calendar day counts, not its
// year.
_fromdateinyear = BA.NumberToString(__c.DateTime.GetMonth(__c.DateTime.DateParse(_fromdate)))+"/"+BA.NumberToString(__c.DateTime.GetDayOfMonth(__c.DateTime.DateParse(_fromdate)))+"/"+_year;
_y1 = __c.DateTime.GetDayOfYear(__c.DateTime.DateParse(_fromdateinyear));
_y2 = __c.DateTime.GetDayOfYear(__c.DateTime.DateParse(_todate));
// Returns true when _fromdate's day of year lies from _todate's day up to _dayrng days later: with
// _todate on day 60 and _dayrng 7, days 60 to 67 pass. The range does not wrap into the next year.
if ((_y1>=_y2 && _y1<=_y2+_dayrng)) { 
return __c.True;
 }else {
return __c.False;
 }
 }else {
return __c.False;
 }
}
// splits a String using a delimiter character into a list.
public anywheresoftware.b4a.objects.collections.List  _splittext(String _srctext,String _splitchar) throws Exception{
anywheresoftware.b4a.objects.collections.List _outlst = null;
// Pattern.quote makes the delimiter literal, so "." or "|" split on that character rather than act
// as regex syntax.
_outlst = __c.ArrayToList(__c.Regex.Split(java.util.regex.Pattern.quote(_splitchar),_srctext));
return _outlst;
}
// splits a String using a delimiter character and returns the element item identified by index.
public String  _splitelement(String _srctext,String _splitchar,int _index) throws Exception{
anywheresoftware.b4a.objects.collections.List _outlst = null;
_outlst = __c.ArrayToList(__c.Regex.Split(java.util.regex.Pattern.quote(_splitchar),_srctext));
// _index is 1-based, so element 1 is Get(0). An index beyond the element count gives "Invalid
// Element Selected". The boolean is passed as text because _choosetext compares against "true".
return _choosetext(BA.ObjectToString(((_index-1<=_outlst.getSize()-1))),
BA.ObjectToString((_index-1<=_outlst.getSize()-1) ? _outlst.Get(_index-1) : ""),"Invalid Element Selected");
}
public String[]  _sortarray(String[] _tin,boolean _ascending) throws Exception{
anywheresoftware.b4a.objects.collections.List _outlst = null;
int _i = 0;
_outlst = new anywheresoftware.b4a.objects.collections.List();
_outlst.Initialize();
_i = 0;
{
final int step3 = 1;
final int limit3 = (int) (_tin.length-1);
_i = (int) (0) ;
for (;_i <= limit3 ;_i = _i + step3 ) {
// Copies the items into a list so they can use its case-insensitive sort.
_outlst.Add(_tin[_i]);
 }
};
_outlst.SortCaseInsensitive(_ascending);
{
final int step13 = 1;
final int limit13 = (int) (_outlst.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit13 ;_i = _i + step13 ) {
// Writes the sorted order back into the same array, so the caller's array is changed as well as
// returned.
_tin[_i] = BA.ObjectToString(_outlst.Get(_i));
 }
};
return _tin;
}
public anywheresoftware.b4a.objects.collections.List  _arraytolist(String[] _tin,boolean _sort,boolean _ascending) throws Exception{
anywheresoftware.b4a.objects.collections.List _tmplst = null;
int _i = 0;
_tmplst = new anywheresoftware.b4a.objects.collections.List();
_tmplst.Initialize();
_i = 0;
{
final int step4 = 1;
final int limit4 = (int) (_tin.length-1);
_i = (int) (0) ;
for (;_i <= limit4 ;_i = _i + step4 ) {
_tmplst.Add(_tin[_i]);
 }
};
if (_sort==__c.True) { 
_tmplst.SortCaseInsensitive(_ascending);};
return _tmplst;
}
public anywheresoftware.b4a.objects.collections.List  _splitwords(String _sentence,boolean _sort,boolean _ascending) throws Exception{
anywheresoftware.b4a.objects.collections.List _outlst = null;
String[] _tin = null;
int _i = 0;
_outlst = new anywheresoftware.b4a.objects.collections.List();
_outlst.Initialize();
// Splits on each single space, so two spaces in a row yield an empty word between them.
_tin = __c.Regex.Split(" ",_sentence);
_i = 0;
{
final int step5 = 1;
final int limit5 = (int) (_tin.length-1);
_i = (int) (0) ;
for (;_i <= limit5 ;_i = _i + step5 ) {
_outlst.Add(_tin[_i]);
 }
};
if (_sort==__c.True) { 
_outlst.SortCaseInsensitive(_ascending);};
return _outlst;
}
// Replaces the first occurrence of oldtext in intext with newtext.
public String  _replacetext(String _intext,String _newtext,String _oldtext) throws Exception{
// Example: intext "a b", newtext "X", oldtext " " gives left part "a" (index 1), then "X", then the
// last 3-1-1 = 1 character "b", so "aXb".
return _lefttext(_intext,_indexoftext(_intext,_oldtext))+_newtext+_righttext(_intext,_textlength(_intext)-_indexoftext(_intext,_oldtext)-_textlength(_oldtext));
}
/**
 * Formats the current date with the current DateFormat.
 */
public String  _today() throws Exception{
return __c.DateTime.Date(__c.DateTime.getNow());
}
public String  _trimtext(String _txt) throws Exception{
// String.trim removes every leading and trailing character with a code up to the space, not only
// spaces; _isblanktext and _isblankstring depend on this.
return _txt.trim();
}
public String  _uppercase(String _srctext) throws Exception{
return _srctext.toUpperCase();
}
public double  _parsenumber(String _intext) throws Exception{
double _num = 0;
_num = 0;
// Drops characters from the end until the last one is a number, so "12.5kg" becomes "12.5" and
// 12.5 is returned; text that loses every character returns 0.
while (__c.IsNumber(_righttext(_intext,1))==__c.False && _textlength(_intext)>0) {
_intext = _lefttext(_intext,_textlength(_intext)-1);
 }
;
if (_textlength(_intext)>0) { 
_num = _num+Double.parseDouble(_intext);};
return _num;
}
public boolean  _isdate(String _astring) throws Exception{
try {
// DateParse throws when the text does not match the current DateFormat; the catch records the
// exception on the BA and returns false.
__c.DateTime.DateParse(_astring);
 } 
       catch (Exception e) {
			ba.setLastException(e);
return __c.False;
 }
return __c.True;
}
public String  _daynumber(String _ttodate) throws Exception{
return BA.NumberToString(__c.DateTime.GetDayOfMonth(__c.DateTime.DateParse(_ttodate)));
}
public String  _dayname(String _todate) throws Exception{
String _tmpstr = "";
// GetDayOfWeek gives 1 for Sunday through 7 for Saturday, matched as "1" to "7", so case 0 is
// Sunday.
_tmpstr = BA.NumberToString(__c.DateTime.GetDayOfWeek(__c.DateTime.DateParse(_todate)));
switch (BA.switchObjectToInt(_tmpstr,BA.NumberToString(1),BA.NumberToString(2),BA.NumberToString(3),BA.NumberToString(4),BA.NumberToString(5),BA.NumberToString(6),BA.NumberToString(7))) {
case 0: {
_tmpstr = "Sunday";
 break; }
case 1: {
_tmpstr = "Monday";
 break; }
case 2: {
_tmpstr = "Tuesday";
 break; }
case 3: {
_tmpstr = "Wednesday";
 break; }
case 4: {
_tmpstr = "Thursday";
 break; }
case 5: {
_tmpstr = "Friday";
 break; }
case 6: {
_tmpstr = "Saturday";
 break; }
}
;
return _tmpstr;
}
public String  _year(String _ttodate) throws Exception{
// Returns the year as text, as _daynumber does for the day.
return BA.NumberToString(__c.DateTime.GetYear(__c.DateTime.DateParse(_ttodate)));
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and always answers SubNotFound.
ba.sharedProcessBA.sender = sender;
return BA.SubDelegator.SubNotFound;
}
}
