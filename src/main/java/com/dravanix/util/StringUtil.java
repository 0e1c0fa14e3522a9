package com.dravanix.util;

import com.dravanix.DRAVANIXSystem;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utilities for String handling
 */
public class StringUtil {
	
	/** Use this to make a line feed that is readable on JavaScript */
	public final static String ALTERNATIVE_LINE_FEED = "%ln%";
	
	/** Used to tell that a string value after this prefix is base64 encoded*/
	public final static String PREFIX_BASE64_TYPED = "{base64}";
	
	private StringUtil() {
		//	Hide constructor
	}
	
	/**
	 * Checks if a string is not null and its length is greater than 0.
	 * @param string
	 * @return true, if string is not null and its length is greater than 0.
	 */
	public static boolean isNotEmpty( String string ) {
		// Whitespace-only strings count as empty because the length is checked after trim, so " "
		// gives false.
		return string != null && string.trim().length() > 0;
	}
	
	/**
	 * Checks if a string is null or its length is 0.
	 * @param string
	 * @return true, if string is null or its length is 0.
	 */
	public static boolean isEmpty( String string ) {
		return ! isNotEmpty(string);
	}
	
	/**
	 * Returns the substring before the specified character, if available, or the complete string otherwise.
	 */
	public static String substringBeforeLast( String string, char endChar ) {
		// A null string throws NullPointerException; without endChar the whole string is returned.
		int i = string.lastIndexOf(endChar);
		if( i != -1 ) {
			return string.substring(0, i);
		} else {
			return string;
		}
	}
	
	/**
	 * Converts the first character to lower case!
	 * @return
	 */
	public static String firstCharToLowerCase( String string ) {
		// Null and whitespace-only strings are returned as given. Otherwise only chars[0] changes,
		// so a leading space leaves the string unchanged.
		if( ! isEmpty(string) ) {
			char[] chars = string.toCharArray();
			chars[0] = Character.toLowerCase(chars[0]);
			return new String(chars);
		} else {
			return string;
		}
	}
	
	/**
	 * Converts the first character to upper case!
	 * @return
	 */
	public static String firstCharToUpperCase( String string ) {
		if( ! isEmpty(string) ) {
			char[] chars = string.toCharArray();
			chars[0] = Character.toUpperCase(chars[0]);
			return new String(chars);
		} else {
			return string;
		}
	}
	
	/**
	 * Escapes HTML code from a string and replaces linefeeds with BR tags.
	 */
	public static String prepareHtmlStringToBr( String s ) {
		String ret = StringEscapeUtils.escapeHtml4(s);
		// This runs after escaping so the inserted tags are not escaped themselves. A "\r" stays
		// in place.
		ret = ret.replaceAll("\\n", "<br/>");
		return ret;
	}
	
	/**
	 * @return whatever is before the (last) dot character (exclusive), if available.
	 */
	public static String stripSuffix( String fileName ) {
		return FilenameUtils.getBaseName(fileName);
	}
	
	/**
	 * Returns the substring between two given index.
	 * @param string to remove a part out of.
	 * @param fromIndex the start index (inclusive).
	 * @param toIndex the end index (exclusive).
	 * @return (sub-)substring
	 */
	public static String substring( String string, int fromIndex, int toIndex ) {
		if( fromIndex > toIndex ) throw new IllegalArgumentException("Start index cannot be greater than end index ("+fromIndex+", "+toIndex+")!");
		// Indices past the end are clamped: substring("abc", 1, 10) gives "bc" and
		// substring("abc", 5, 9) gives "". A negative fromIndex still throws from
		// String.substring.
		return fromIndex > string.length() ? "" : string.substring(fromIndex, toIndex > string.length() ? string.length() : toIndex);
	}
	
	/**
	 * Reads a whole InputStream and converts it to a String. It also closes the InputStream.
	 * @param in InputStream to read.
	 * @return String containing data of the InputStream.
	 */
	public static String fromInputStream(InputStream in) {
		if (in == null) return null;
		String line;
        BufferedReader reader = new BufferedReader( new InputStreamReader(in) );
		StringBuilder result = new StringBuilder();
		try{
	        while( ( line = reader.readLine() ) != null ) {
	        	// Every line, including the last, gets "\n", and readLine drops "\r\n" endings, so
	        	// "a\r\nb" yields "a\nb\n". Bytes are decoded with the platform default charset.
	        	// On a read error the text read so far is returned.
	        	result.append( line + "\n" );
	        }
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
	}
	
	/**
	 * Converts the String to an InputStream.
	 * @param str to convert to an InputStream
	 * @return InputStream containing the data encoded with the platform's default charset
	 */
	public static InputStream toInputStream(String str) {
		return ( str == null ? null : new ByteArrayInputStream(str.getBytes()) );
	}
	
	/**
	 * @return the first number of maxLength characters of string and adds "..." at the end if original string is longer than maxLength.<br>
	 * Or the original string if maxLength is -1.
	 * @param maxLength Shortened length. A value greater than the length of the given String does no harm.
	 * Values smaller than zero (except -1 which will be interpreted as no maximum length) are passed to Assert.notZeroOrNegative.
	 */
	public static String shortenString( String string, int maxLength ) {
		// -1 means no limit. Other negatives go to Assert, and zero is not checked here. The
		// result may be maxLength + 3 chars long: shortenString("abcdef", 4) gives "abcd...".
		if( maxLength != -1 ) {
			if( maxLength < 0 ) {
				Assert.notZeroOrNegative(maxLength, "Max length may not be zero or negative (except -1)!");
			}
			if( maxLength < string.length() ) {
				string = string.substring(0, maxLength)+"...";
			}
		}
		return string;
	}
	
	/** Returns the extension of a file name. i.e. test.cd -> cd */
	public static String stripPrefix(String string) {
		return FilenameUtils.getExtension(string);
	}
	
	/** Replaces all literal occurrences of origRep in orig by targetRep (no regular expression handling). */
	public static String replaceAll(String orig, String origRep, String targetRep){
		// Quoting keeps regex metacharacters, and "$" or "\" in the replacement, literal:
		// replaceAll("a.b", ".", "$") gives "a$b".
		return orig.replaceAll(Pattern.quote(origRep), Matcher.quoteReplacement(targetRep));
	}
	
	public static <T> String concat( Collection<T> strings, String separator ) {
		if( strings == null ) return "";
		StringBuilder result = new StringBuilder();
		boolean wasAdded = false;
		for( T s : strings ) {
			// A null element throws NullPointerException here.
			result.append(s.toString());
			result.append(separator);
			wasAdded = true;
		}
		if( wasAdded ) {
			// This drops the trailing separator: [a, b] with ", " builds "a, b, " and becomes "a,
			// b". An empty collection gives "".
			result.delete(result.length() - separator.length(), result.length());
		}
		return result.toString();
	}
	
	public static String[] split( String str, String separator ) {
		// The separator is a regular expression, and String.split drops trailing empty parts: "a ,
		// b,," with "," gives ["a", "b"].
		String[] result = str.split(separator);
		for( int i = 0; i < result.length; i ++ )
			result[i] = result[i].trim();
		return result;
	}
	
	/** Removes all \r and \n characters from a string. */
	public static String removeLineFeed( String str ) {
		return str.replaceAll("\\r","").replaceAll("\\n","");
	}
	
	public static String readToString(InputStream is) throws IOException {
		return IOUtils.toString(new InputStreamReader(is, "UTF-8"));
	}
	
	public static String readToString(File file) throws IOException {
		try( InputStream is = new FileInputStream(file) ) {
			return readToString( is );
		}
	}

	public static String convertToAlphaNumeric( String str ) {
		if( str == null ) return null;
		// Umlauts and sharp s are transliterated before the filter so they become "ae", "ss" and
		// so on instead of "_". Each other char outside [0-9A-Za-z_] becomes one "_".
		str = str.replaceAll("\u00e4","ae");
		str = str.replaceAll("\u00c4","Ae");
		str = str.replaceAll("\u00f6","oe");
		str = str.replaceAll("\u00d6","Oe");
		str = str.replaceAll("\u00fc","ue");
		str = str.replaceAll("\u00dc","Ue");
		str = str.replaceAll("\u00df","ss");
		char[] chars = str.toCharArray();
		for( int i = 0; i < chars.length; i ++ )
			if( ! isAlphaNumeric(chars[i]) )
				chars[i] = '_';
		return new String(chars);
	}
	
	public static boolean isAscii( String str ) {
		for( int i = 0; i < str.length(); i ++ )
			if( ! isAscii(str.charAt(i)) )
				return false;
		return true;
	}
	
	public static boolean isAscii( int i ) {
		// DEL (127) and all control characters except CR, LF and tab count as non-ASCII here.
		return i == '\r' || i == '\n' || i == '\t' || i < 127 && i >= 32;
	}
	
	public static boolean isAlphaNumeric( String str ) {
		for( int i = 0; i < str.length(); i ++ )
			if( ! isAlphaNumeric(str.charAt(i)) )
				return false;
		return true;
	}

	public static boolean isAlphaNumeric( int i ) {
		// Underscore counts as alphanumeric, so the output of convertToAlphaNumeric passes
		// isAlphaNumeric(String).
		return i >= '0' && i <= '9' || i >= 'A' && i <= 'Z' || i >= 'a' && i <= 'z' || i == '_';
	}
	
	public static String concatenateStrings(String firstString, String secondString, String appendix){
		String result = firstString;
		// Both empty gives "". If only one is non-empty, that one is returned. Otherwise the two
		// are joined with appendix between them.
		if(StringUtil.isEmpty(secondString) && StringUtil.isEmpty(result))
			result = "";
		else
		if(StringUtil.isEmpty(secondString)) {
			//dont change result
		} else
		if(StringUtil.isEmpty(result))
			result = secondString;
		else
			result += appendix + secondString;
		return result;
	}
	
	/**
	 * Replaces linefeeds by %ln% and removes \r
	 * @return original result with \n replaced by %ln%
	 */
	public static String replaceLineFeedByAlternative(String result) {
		// "\r" is removed first so "\r\n" becomes a single %ln%. The inverse restores only "\n".
		return result == null ? result : replaceAll(replaceAll(result, "\r", ""), "\n", ALTERNATIVE_LINE_FEED);
	}

	/**
	 * Inverse to replaceLineFeedByAlternative
	 * @return original result with %ln% replaced by \n
	 */
	public static String replaceAlternativeLineFeed(String string) {
		return string == null ? string : replaceAll(string, ALTERNATIVE_LINE_FEED, "\n");
	}
	
	/** Removes the last appearing suffix and everything after it. */
	public static String removeSuffix(String string, String suffix) {
		// The last occurrence is used: removeSuffix("a.b.c", ".") gives "a.b".
		int i = string.lastIndexOf(suffix);
		if(i >= 0)
			return string.substring(0, i);
		else
			return string;
	}
	
	public static List<String> convertStringToList(String str, String seperator){
		List<String> result = new ArrayList<String>();
		if(!isEmpty(str)) {
			String[] toList = str.split(seperator);
			for(String s : toList)
				result.add(s.trim());
		}
		return result;
	}
	
	public static boolean equals(String str1, String str2){
		if(str1 == null || str2 == null)
			return str1 == str2;
		return str1.equals(str2);
	}
	
	public static String escapeCharactersInRequestParameter( String request ) {
		try {
			if( request != null )
				request = URLEncoder.encode(request, "UTF-8").replaceAll("\\+", "%20");
		} catch( UnsupportedEncodingException e ) {
			e.printStackTrace();
		}
		return request;
	}
	
	/** [Wrapper] Retrieves the lineSeparator from the system properties */
	public static String getSystemLineSeparator(){
		return DRAVANIXSystem.getProperty("line.separator");
	}
	
	public static String removePrefix( String prefix, String fromString ) {
		// replaceOnce removes the first occurrence, which is the prefix because startsWith was
		// checked.
		return fromString == null || prefix == null || ! fromString.startsWith(prefix) ? fromString : StringUtils.replaceOnce(fromString, prefix, "");
	}

	public static String trim( String string ) {
		return string != null ? string.trim() : string;
	}
	
	/** Returns the part of s after the first "from" and before the following "to"; missing markers fall back to start or end of s. */
	public static String substringBetween( String s, String from, String to ) {
		
		if ( isEmpty(s) ) {
			return s;
		}
		
		int fromIndex = 0;
		if ( isNotEmpty(from) ) {
			int index = s.indexOf(from);
			if ( index != -1 ) {
				fromIndex = index + from.length();
			}
		}
		
		int toIndex = s.length();
		if ( isNotEmpty(to) ) {
			// The end marker is searched only after the start marker, so
			// substringBetween("a[b]c[d]", "[", "]") gives "b".
			toIndex = s.indexOf(to, fromIndex);
			if ( toIndex == -1 ) {
				toIndex = s.length();
			}
		}
		
		return substring(s, fromIndex, toIndex);
	}
	
	public static String encodeToTypedBase64( String input ) {
		if ( input != null ) {
			// The prefix lets decodeFromTypedBase64 tell encoded values from plain ones: "hi"
			// becomes "{base64}aGk=".
			input = PREFIX_BASE64_TYPED + new String( Base64.encodeBase64(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8 );
		}
		return input;
	}
	
	public static String decodeFromTypedBase64( String input ) {
		// Input without the prefix is returned unchanged.
		if ( input != null && input.startsWith(PREFIX_BASE64_TYPED) ) {
			input = StringUtil.removePrefix(PREFIX_BASE64_TYPED, input);
			input = new String( Base64.decodeBase64(input.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8 );
		}
		return input;
	}
	
}
