/*
 * Reads an SVG document from a stream with an XML pull parser and turns every path element into
 * drawable pieces. The d attribute is cleaned of whitespace and cut after each z or Z, so each
 * closed subpath becomes its own SvgContent. The element's fill, stroke and stroke-width values
 * are copied into each piece. tokenizePathData then splits each piece into command and number
 * strings. The results build up in mPaths, which startParse returns.
 */
package cc.welrinex.toolkit;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SvgDlgParserMoest
{
	/**
	 * One drawable piece of an SVG path element: a single subpath plus the fill and stroke
	 * settings copied from its element.
	 */
	public static class SvgContent
	{
		/**
		 * Subpath text with all whitespace removed, running up to and including its closing z or Z
		 * when it has one.
		 */
		public String path;

		/**
		 * Command letters and numbers of path, each as its own string, in order.
		 */
		public String[] arrStrings;

		public boolean useFillColor;

		/**
		 * Fill color as 0xRRGGBB with no alpha byte; it is 0 when fill is none.
		 */
		public int fillColor;

		/**
		 * Kept when the element has no stroke attribute or its stroke is none.
		 */
		public int strokeColor = 0xffffff;

		public int strokeWidth = 0;

		// the first subpath of its path element, where a relative move starts from (0, 0)
		public boolean firstSubpath;
	}

	/**
	 * Grows with every path found and is never cleared, so a second startParse call appends to the
	 * same list it returned before.
	 */
	ArrayList<SvgContent> mPaths;

	InputStream is;

	XmlPullParser xpp = Xml.newPullParser();

	public SvgDlgParserMoest(InputStream is)
	{
		this.is = is;
		mPaths = new ArrayList<SvgContent>();
	}

	/**
	 * Walks pull-parser events until END_DOCUMENT. Only start tags named path produce output;
	 * every other element and its attributes are skipped.
	 */
	public ArrayList<SvgContent> startParse() throws XmlPullParserException,
			IOException
	{

		xpp.setInput(is, "UTF-8");
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
		{

			switch (eventType)
			{
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (xpp.getName().equals("path"))
				{
					// Collects one element's attributes. Only its copies are added to mPaths,
					// never this object itself.
					SvgContent contentTmp = new SvgContent();
					ArrayList<String> temp = new ArrayList<String>();
					for (int i = 0; i < xpp.getAttributeCount(); i++)
					{
						if (xpp.getAttributeName(i).equals("d"))
						{
							// Whitespace between two numbers becomes a comma; the pattern below
							// also matches the empty string, so every other whitespace run is
							// removed. For example, "M 1 2 z" becomes "M1,2z".
							contentTmp.path = xpp.getAttributeValue(i).replaceAll("([0-9.])\\s+(?=[-0-9.])", "$1,");
							Pattern p = Pattern.compile("\\s*|\t|\r|\n");
							contentTmp.path = p.matcher(contentTmp.path)
									.replaceAll("");
							// Cuts the cleaned d value after each z or Z. For "M0,0L1,1zM2,2z",
							// getEndIndex gives 8 and the increment makes it 9, so "M0,0L1,1z" is
							// taken. The next search starts at 9 and ends at 14, the length. Text
							// after the last z becomes a piece of its own.
							int startIndex = 0;
							int endIndex = 0;
							while (endIndex < contentTmp.path.length())
							{
								endIndex = getEndIndex(contentTmp.path,
										startIndex);
								// The increment keeps the z inside its piece. When no z is left,
								// getEndIndex already returns the length and the loop ends after
								// this piece.
								if (endIndex < contentTmp.path.length())
									endIndex++;
								temp.add(contentTmp.path.substring(startIndex,
										endIndex));
								startIndex = endIndex;
							}
						} else if (xpp.getAttributeName(i).equals("fill"))
						{
							parseFillColor(contentTmp, xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals("stroke"))
						{
							parseStrokeColor(contentTmp,
									xpp.getAttributeValue(i));
						} else if (xpp.getAttributeName(i).equals(
								"stroke-width"))
						{
							// The number is rounded to whole pixels and a unit such as "px" is
							// dropped: "1.5" and "2px" both give 2.
							contentTmp.strokeWidth = Math.round(Float.parseFloat(xpp
									.getAttributeValue(i).replaceAll("[^0-9.]+$", "")));
						}

					}
					// An element with no d attribute leaves temp empty and adds nothing. All
					// attributes are read before this loop, so fill and stroke apply to every
					// piece whatever their order in the tag.
					for (int i = 0; i < temp.size(); i++)
					{
						SvgContent content = new SvgContent();
						content.useFillColor = contentTmp.useFillColor;
						content.fillColor = contentTmp.fillColor;
						content.strokeColor = contentTmp.strokeColor;
						content.strokeWidth = contentTmp.strokeWidth;
						content.firstSubpath = i == 0;
						content.path = temp.get(i);
						content.arrStrings = tokenizePathData(content.path);
						mPaths.add(content);
					}

				}

				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xpp.next();
		}

		return mPaths;
	}

	/**
	 * Turns a subpath into tokens by inserting commas at token borders and splitting on them. For
	 * "M10-5L3,4z", a comma before the minus gives "M10,-5L3,4z". Letter-digit borders then give
	 * "M,10,-5L,3,4z", digit-letter borders give "M,10,-5,L,3,4,z", and the split yields seven
	 * tokens.
	 */
	String[] tokenizePathData(String path)
	{
		// 去除所有空格制表符这些控制字符
		Pattern p = Pattern.compile("\\s*|\t|\r|\n");
		Matcher m = p.matcher(path);
		path = m.replaceAll("");

		while (m.find())
		{
			Log.i("rex", "matched: " + m.group());
		}
		Log.i("rex", "before: " + path);
		Pattern pattern = Pattern.compile("([[0-9][a-z][A-Z]])(\\-)");
		m = pattern.matcher(path);
		path = m.replaceAll("$1,$2");

		pattern = Pattern.compile("([[a-z][A-Z]])([0-9]+?)");
		m = pattern.matcher(path);
		path = m.replaceAll("$1,$2");
		pattern = Pattern.compile("([0-9]+?)([[a-z][A-Z]]+?)");
		m = pattern.matcher(path);
		path = m.replaceAll("$1,$2");

		Log.i("rex", "after: " + path);
		while (m.find())
		{
			Log.i("rex", "matched: " + m.group());
		}

		String[] arrStrings = path.split(",");
		for (int i = 0; i < arrStrings.length; i++)
		{
			Log.i("rex", " " + arrStrings[i]);
		}
		return arrStrings;
	}

	/**
	 * Any value but none must be # followed by hex digits: "#ff8800" gives 0xff8800. A value that
	 * is not hex, such as a color name, makes parseInt throw NumberFormatException, and that
	 * exception leaves startParse.
	 */
	public void parseFillColor(SvgContent content, String colorValue)
	{
		if (!colorValue.equals("none"))
		{
			content.useFillColor = true;
			content.fillColor = Integer.parseInt(colorValue.substring(1), 16);
		} else
		{
			content.useFillColor = false;
			content.fillColor = 0;
		}
	}

	public void parseStrokeColor(SvgContent content, String colorValue)
	{
		// Same "#rrggbb" rule as the fill color; "none" keeps the default.
		if (!colorValue.equals("none"))
			content.strokeColor = Integer.parseInt(colorValue.substring(1), 16);
	}

	// 返回 startIndex 之后第一个 z 或 Z 的位置，都没有则返回路径长度
	int getEndIndex(String path, int startIndex)
	{
		int index = -1;
		int index1 = path.indexOf('z', startIndex);
		int index2 = path.indexOf('Z', startIndex);
		if (index1 == -1 && index2 == -1)
		{
			index = path.length();
		} else if (index1 == -1 && index2 != -1)
		{
			index = index2;
		} else if (index1 != -1 && index2 == -1)
		{
			index = index1;
		} else if (index1 < index2)
		{
			index = index1;
		} else
			index = index2;

		return index;
	}

}
