/*
 * Describes one smart playlist filter: a field constant, an operator, a text value and a time
 * unit. Operator codes overlap between groups (IS, EQUALS and BEFORE_DATE are all 0), so their
 * meaning depends on the field. Text fields map to LIKE forms, numeric fields to comparisons, and
 * date fields to < or >. toSqlCondition emits the column and operator with a ? placeholder.
 * getFormattedValue supplies the matching argument, adding LIKE wildcards or converting ratings,
 * durations and dates to the units compared. readXml and writeXml give the rule's XML form inside
 * a SmartPlaylist file.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;

import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.XmlUtil;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class SmartRule
{
	/**
	 * Field codes; the sort key in SmartPlaylistFile stores these plus one, keeping 0 for random
	 * order.
	 */
	public static final int ARTIST		= 0;
	public static final int ALBUM_ARTIST= 1;
	public static final int TITLE		= 2;
	public static final int ALBUM		= 3;
	public static final int GENRE		= 4;
	public static final int URL			= 5;

	public static final int YEAR		= 6;
	public static final int DURATION	= 7;
	public static final int RATING		= 8;
	public static final int COUNT		= 9;

	public static final int DATE_ADDED	= 10;
	public static final int LAST_PLAYED	= 11;

	public static final int TRACK_NO		= 12;
	public static final int DISC_NO		= 13;

	/**
	 * Operator codes for the text fields ARTIST through URL.
	 */
	public static final int IS			= 0;
	public static final int IS_NOT		= 1;
	public static final int CONTAINS	= 2;
	public static final int NOT_CONTAINS= 3;
	public static final int BEGINS_WITH	= 4;
	public static final int ENDS_WITH	= 5;

	/**
	 * Operator codes for the numeric fields YEAR, DURATION, RATING, COUNT, TRACK_NO and DISC_NO.
	 */
	public static final int EQUALS		= 0;
	public static final int NOT_EQUALS	= 1;
	public static final int GREATER_THAN= 2;
	public static final int GREATER_THAN_EQUALS = 3;
	public static final int LESS_THAN	= 4;
	public static final int LESS_THAN_EQUALS = 5;

	/**
	 * Date operators; getFormattedValue relies on BEFORE_DATE and AFTER_DATE being below LAST_DAYS
	 * to tell absolute dates from relative amounts.
	 */
	public static final int BEFORE_DATE	= 0;
	public static final int AFTER_DATE	= 1;
	public static final int LAST_DAYS	= 2;
	public static final int NOT_LAST_DAYS = 3;

	/**
	 * Any other time unit, including 0, leaves the value counted in seconds.
	 */
	public static final int MINUTES = 1;
	public static final int HOURS	= 2;
	public static final int DAYS	= 3;

	/**
	 * Filled once by the static initializer below, mapping operator code to SQL symbol.
	 */
	static HashMap<Integer, String> likeOperators;
	static HashMap<Integer, String> numericOperators;
	static HashMap<Integer, String> relativeDateOperators;

	private int field;
	private int operator;
	private String value;
	private int timeUnit;//only used for duration and date

	static
	{
		initOperators();
	}

	public SmartRule()
	{
	}

	public SmartRule(int field, int operator, String value, int timeUnit)
	{
		this.field		= field;
		this.operator	= operator;
		this.value		= value;
		this.timeUnit	= timeUnit;
	}

	private static void initOperators()
	{
		likeOperators = new HashMap<Integer, String>();
		// IS and IS_NOT use LIKE without wildcards, so the value must match the whole column text.
		// The wildcards for the other codes are added in getFormattedValue.
		likeOperators.put(IS,			"LIKE");
		likeOperators.put(IS_NOT,		"NOT LIKE");
		likeOperators.put(CONTAINS,		"LIKE");
		likeOperators.put(NOT_CONTAINS,	"NOT LIKE");
		likeOperators.put(BEGINS_WITH,	"LIKE");
		likeOperators.put(ENDS_WITH,	"LIKE");

		numericOperators = new HashMap<Integer, String>();
		numericOperators.put(EQUALS,			"=");
		numericOperators.put(NOT_EQUALS,		"!=");
		numericOperators.put(GREATER_THAN,		">");
		numericOperators.put(GREATER_THAN_EQUALS,">=");
		numericOperators.put(LESS_THAN,			"<");
		numericOperators.put(LESS_THAN_EQUALS,	"<=");

		relativeDateOperators = new HashMap<Integer, String>();
		// LAST_DAYS uses >, meaning later than the moment that many units ago, and NOT_LAST_DAYS
		// uses < for earlier.
		relativeDateOperators.put(BEFORE_DATE,	"<");
		relativeDateOperators.put(AFTER_DATE,	">");
		relativeDateOperators.put(LAST_DAYS,	">");
		relativeDateOperators.put(NOT_LAST_DAYS,"<");
	}

	public int getField()
	{
		return field;
	}

	public int getOperator()
	{
		return operator;
	}

	public String getValue()
	{
		return value;
	}

	public int getTimeUnit()
	{
		return timeUnit;
	}

	public void writeXml(XmlSerializer serializer, String namespace) throws IOException
	{
		serializer.startTag(namespace, "Rule");

		XmlUtil.writeTextTag(serializer, namespace, "Version", String.valueOf(1));
		XmlUtil.writeTextTag(serializer, namespace, "Field", String.valueOf(field));
		XmlUtil.writeTextTag(serializer, namespace, "Operator", String.valueOf(operator));
		XmlUtil.writeTextTag(serializer, namespace, "Value", value);
		XmlUtil.writeTextTag(serializer, namespace, "TimeUnit", String.valueOf(timeUnit));

		serializer.endTag(namespace, "Rule");
	}

	/**
	 * Reads only the properties present under node. A Value element with no text leaves value
	 * unchanged.
	 */
	public void readXml(Node node)
	{
		NodeList data = node.getChildNodes();

		for (int i = 0; i < data.getLength(); i++)
		{
			Node value;
			Node prop = data.item(i);
			String nodeName = prop.getNodeName();

			switch (nodeName)
			{
				case "Version": Integer.parseInt(prop.getFirstChild().getNodeValue()); break;
				case "Field": field = Integer.parseInt(prop.getFirstChild().getNodeValue()); break;
				case "Operator": operator = Integer.parseInt(prop.getFirstChild().getNodeValue()); break;
				case "Value":
					value = prop.getFirstChild();

					if (value != null)
					{
						this.value = value.getNodeValue();
					}

					break;
				case "TimeUnit": timeUnit = Integer.parseInt(prop.getFirstChild().getNodeValue()); break;
			}
		}
	}

	public String toSqlCondition()
	{
		// Example: field YEAR with GREATER_THAN yields (track_year > ?).
		return "(" + getColumnName(field) + " " + getOperatorSymbol(field, operator) + " ?)";
	}

	public static String getOperatorSymbol(int field, int operator)
	{
		switch (field)
		{
			case ARTIST:
			case ALBUM_ARTIST:
			case TITLE:
			case ALBUM:
			case GENRE:
			case URL: return likeOperators.get(operator);
			case YEAR:
			case COUNT:
			case RATING:
			case DURATION:
			case DISC_NO:
			case TRACK_NO: return numericOperators.get(operator);
			case DATE_ADDED:
			case LAST_PLAYED: return relativeDateOperators.get(operator);
		}

		return null;
	}

	/**
	 * Examples: CONTAINS with value rock gives %rock%, and RATING 3.5 is multiplied by two and
	 * truncated to 7. A rating that fails to parse is logged and becomes 0.
	 */
	public String getFormattedValue(int field, int operator, Context context)
	{
		String output = value;

		switch (field)
		{
			case ARTIST:
			case ALBUM_ARTIST:
			case TITLE:
			case ALBUM:
			case GENRE:
			case URL:
				switch (operator)
				{
					case CONTAINS:
					case NOT_CONTAINS: output = "%" + output + "%"; break;
					case BEGINS_WITH: output = output + "%"; break;
					case ENDS_WITH: output = "%" + output; break;
				}
				break;
			case RATING:
				int rating = 0;

				try
				{
					rating = (int)(Float.valueOf(output) * 2);
				}
				catch (Exception e)
				{
					Logger.logException("SmartRule", e);
				}

				output = String.valueOf(rating);
				break;
			case DURATION:
				output = getTimeValue(false);
				break;
			case DATE_ADDED:
			case LAST_PLAYED:
				// BEFORE_DATE and AFTER_DATE parse value with the device's locale date format and
				// pass epoch milliseconds. If parsing fails, the calendar keeps the current time.
				if (operator < LAST_DAYS)
				{
					DateFormat df = android.text.format.DateFormat.getDateFormat(context);
					Calendar t = Calendar.getInstance();

					try
					{
						t.setTime(df.parse(output));
					}
					catch (ParseException pe)
					{
						Logger.logException("SmartRule", pe);
					}

					output = String.valueOf(t.getTime().getTime());
				}
				else
				{
					// LAST_DAYS and NOT_LAST_DAYS treat value as an amount of timeUnit and pass
					// the moment that long before now.
					output = getTimeValue(true);
				}
				break;
		}

		return output;
	}

	/**
	 * Example: value 7 with DAYS as a date gives now minus 7 × 86400 × 1000 = 604,800,000 ms.
	 * Value 3 with MINUTES as a duration gives 180, a count of seconds. A value that fails to
	 * parse counts as 0.
	 */
	private String getTimeValue(boolean asDate)
	{
		long timeVal = 0;

		try
		{
			timeVal = Long.valueOf(value);
		}
		catch (Exception e)
		{
			Logger.logException("SmartRule", e);
		}

		// Dates are compared in milliseconds, so the seconds factor is scaled by 1000 for them.
		long coef = (asDate)? 1000 : 1;

		if (timeUnit == MINUTES)
		{
			coef *= 60;
		}
		else if (timeUnit == HOURS)
		{
			coef *= 3600;
		}
		else if (timeUnit == DAYS)
		{
			coef *= 86400;
		}

		timeVal *= coef;

		if (asDate)
		{
			java.util.Date curTime = new Date();

			timeVal = curTime.getTime() - timeVal;
		}

		return String.valueOf(timeVal);
	}

	/**
	 * Columns carry a table prefix where joined tables could share a column name; an unknown field
	 * returns null.
	 */
	public static String getColumnName(int field)
	{
		switch (field)
		{
			case ARTIST: return "artists.artist";
			case ALBUM_ARTIST: return "albumartist.artist";	//alias defined in the album artist join
			case TITLE: return "tracks.track_name";
			case ALBUM: return "albums.album";
			case GENRE: return "genres.genre";
			case URL: return "tracks.track_uri";
			case YEAR: return "track_year";
			case COUNT: return "playcount";
			case DURATION: return "track_duration";
			case RATING: return "song_rating";
			case DATE_ADDED: return "track_date_added";
			case LAST_PLAYED: return "track_last_played";
			case TRACK_NO: return "track_no";
			case DISC_NO: return "disc_no";
		}

		return null;
	}
}
