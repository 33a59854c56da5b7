/*
 * Holds a smart playlist definition (name, sort order, direction, row limit, match-all flag and a
 * list of SmartRule filters) and moves it between an XML file and a SQL query. load and save read
 * and write the XML through the DOM parser and XmlSerializer, handing each rule to
 * SmartRule.readXml and writeXml. Both remember the file they used, so delete can remove it later.
 * buildQuery turns the rules into a SELECT over tracks with one ? per rule plus one for the limit.
 * getSelectionArgs supplies the values in that same order, so both must be called on the same
 * unchanged rule list.
 */
package prirelor.gmmp.data.playlist;

import android.content.Context;
import android.util.Xml;

import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;
import org.xmlpull.v1.XmlSerializer;

public class SmartPlaylistFile
{
	/**
	 * Stays the name when the default constructor is used and a loaded file has no Name element.
	 */
	private String name = "Unknown";
	private ArrayList<SmartRule> rules;
	/**
	 * Sort key: 0 means random order, otherwise a SmartRule field constant plus one, decoded the
	 * same way by getOrderClause and getJoinClause.
	 */
	private int order;
	private boolean ascending;
	/**
	 * Maximum rows; zero or negative means no LIMIT clause and no extra selection argument.
	 */
	private int limit;
	private boolean matchAll;
	/**
	 * Null until load or save is called, and delete does nothing while it is null.
	 */
	private File file;

	public SmartPlaylistFile()
	{
		rules = new ArrayList<SmartRule>();
	}

	public SmartPlaylistFile(String name, int order, boolean ascending, int limit, boolean matchAll, ArrayList<SmartRule> rules)
	{
		this.name = name;
		this.order = order;
		this.ascending = ascending;
		this.limit = limit;
		this.matchAll = matchAll;
		this.rules = rules;
	}

	public String getName()
	{
		return name;
	}

	public int getOrder()
	{
		return order;
	}

	public boolean isAscending()
	{
		return ascending;
	}

	public int getLimit()
	{
		return limit;
	}

	public boolean isMatchAll()
	{
		return matchAll;
	}

	public ArrayList<SmartRule> getRules()
	{
		return rules;
	}

	public File getFile()
	{
		return file;
	}

	/**
	 * Fields present in the file overwrite the current values and absent ones keep theirs. Only
	 * the first SmartPlaylist element is read. Errors are logged, never thrown, so a bad file can
	 * leave a partly filled object.
	 */
	public void load(File file)
	{
		// Stored before parsing, so getFile and delete refer to this file even when parsing fails.
		this.file = file;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

		try
		{
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document xmlDoc = builder.parse(file);

			xmlDoc.getDocumentElement().normalize();

			NodeList smartplaylists = xmlDoc.getElementsByTagName("SmartPlaylist");

			if (smartplaylists.getLength() > 0)
			{
				Node smartplaylist = smartplaylists.item(0);
				NodeList data = smartplaylist.getChildNodes();

				// Children that match no case, such as whitespace text nodes, fall through the
				// switch and are ignored.
				for (int i = 0; i < data.getLength(); i++)
				{
					Node node = data.item(i);
					String nodeName = node.getNodeName();

					switch (nodeName)
					{
						case "Version": Integer.parseInt(node.getFirstChild().getNodeValue()); break;
						case "Name": name = node.getFirstChild().getNodeValue(); break;
						case "Order": order = Integer.parseInt(node.getFirstChild().getNodeValue()); break;
						case "Ascending": ascending = Boolean.parseBoolean(node.getFirstChild().getNodeValue()); break;
						case "Limit": limit = Integer.parseInt(node.getFirstChild().getNodeValue()); break;
						case "MatchAll": matchAll = Boolean.parseBoolean(node.getFirstChild().getNodeValue()); break;
						case "Rules":
							{
								// Clearing first makes a repeated load replace the rules rather
								// than append to them. Each child node of Rules becomes one
								// SmartRule, in file order.
								rules.clear();

								NodeList rulesData = node.getChildNodes();
								for (int rulesI = 0; rulesI < rulesData.getLength(); rulesI++)
								{
									SmartRule rule = new SmartRule();
									rule.readXml(rulesData.item(rulesI));
									rules.add(rule);
								}
								break;
							}
					}
				}
			}
		}
		catch (SAXParseException spe)
		{
			Logger.e("SmartPlaylistFile", spe.getMessage());
		}
		catch (Exception e)
		{
			Logger.logException("SmartPlaylistFile", e);
		}
	}

	/**
	 * Returns true only when the whole document was written; any failure is logged and yields
	 * false.
	 */
	public boolean save(File file)
	{
		this.file = file;

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		OutputStreamWriter out = null;

		try
		{
			// The document is built in memory first, so a serializer error is raised before the
			// target file is opened and truncated.
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "SmartPlaylist");

			XmlUtil.writeTextTag(serializer, "", "Version", String.valueOf(1));
			XmlUtil.writeTextTag(serializer, "", "Name", name);
			XmlUtil.writeTextTag(serializer, "", "Order", String.valueOf(order));
			XmlUtil.writeTextTag(serializer, "", "Ascending", String.valueOf(ascending));
			XmlUtil.writeTextTag(serializer, "", "Limit", String.valueOf(limit));
			XmlUtil.writeTextTag(serializer, "", "MatchAll", String.valueOf(matchAll));

			serializer.startTag("", "Rules");

			for (SmartRule rule: rules)
			{
				rule.writeXml(serializer, "");
			}

			serializer.endTag("", "Rules");
			serializer.endDocument();

			// Missing parent directories are created so that the output stream can be opened.
			File dirCheck = new File(file.getParent());

			if (!dirCheck.exists())
			{
				dirCheck.mkdirs();
			}

			// Append is false, so any existing content is replaced.
			FileOutputStream os = new FileOutputStream(file, false);
			out = new OutputStreamWriter(os, "UTF-8");
			out.write(writer.toString());

			return true;
		}
		catch (FileNotFoundException fe)
		{
			Logger.e("SmartPlaylistFile", "FileNotFoundException saving smart playlist");
		}
		catch (Exception e)
		{
			Logger.logException("SmartPlaylistFile", e);
		}
		finally
		{
			// Closing the writer also flushes the buffered text to the file, and this runs even
			// after the return true above.
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException ioe)
				{
					Logger.e("SmartPlaylistFile", "IOException: Cannot save smart playlist");
				}
			}
		}

		return false;
	}

	public void delete()
	{
		if (file != null)
		{
			if (!file.delete())
			{
				Logger.e("SmartPlaylistFile", "Failed to delete " + file.getAbsolutePath());
			}
		}
	}

	/**
	 * Example: rules ARTIST CONTAINS and YEAR GREATER_THAN, with matchAll false, order 7 ascending
	 * and limit 25, give SELECT DISTINCT ... FROM tracks plus the artist joins, then WHERE
	 * (artists.artist LIKE ?) OR (track_year > ?) ORDER BY track_year ASC LIMIT ?.
	 */
	public String buildQuery()
	{
		String andor = (matchAll)? " AND " : " OR ";
		String limitClause = (limit > 0)? " LIMIT ?" : "";
		String orderClause = " ORDER BY " + getOrderClause(order, ascending);
		String whereClause = "";

		for (SmartRule rule: rules)
		{
			// The first rule opens the WHERE clause and later ones are preceded by AND or OR. With
			// no rules there is no WHERE clause, so every track matches.
			if (whereClause.equals(""))
			{
				whereClause = " WHERE ";
			}
			else
			{
				whereClause += andor;
			}

			whereClause += rule.toSqlCondition();
		}

		String joinClause = getJoinClause(rules, order);
		String cols = "track_name, track_duration, track_year, track_uri, track_no, tracks.song_id AS _id";

		// DISTINCT keeps a track from repeating when a join, such as the artist link table,
		// matches it more than once.
		return "SELECT DISTINCT " + cols + " FROM tracks" + joinClause + whereClause + orderClause + limitClause;
	}

	/**
	 * Example: order 0 gives RANDOM(); order 3 gives field 2 (TITLE), so tracks.track_name ASC or
	 * DESC.
	 */
	public static String getOrderClause(int order, boolean ascending)
	{
		int id = order-1;

		if (id == -1)
		{
			return "RANDOM()";
		}

		if (ascending)
		{
			return SmartRule.getColumnName(id) + " ASC";
		}

		return SmartRule.getColumnName(id) + " DESC";
	}

	/**
	 * Adds a table only when a rule or the sort key refers to a column on it, using the same
	 * order-1 decoding as getOrderClause. Because these are inner joins, tracks with no matching
	 * row are left out of the result.
	 */
	private static String getJoinClause(ArrayList<SmartRule> rules, int order)
	{
		String joins = "";
		boolean join_artist = false;
		boolean join_albumartist = false;
		boolean join_album = false;
		boolean join_genre = false;

		for (SmartRule r: rules)
		{
			switch (r.getField())
			{
				case SmartRule.ARTIST: join_artist = true; break;
				case SmartRule.ALBUM_ARTIST: join_albumartist = true; break;
				case SmartRule.ALBUM: join_album = true; break;
				case SmartRule.GENRE: join_genre = true; break;
			}
		}

		switch (order-1)
		{
			case SmartRule.ARTIST: join_artist = true; break;
			case SmartRule.ALBUM_ARTIST: join_albumartist = true; break;
			case SmartRule.ALBUM: join_album = true; break;
			case SmartRule.GENRE: join_genre = true; break;
		}

		if (join_artist)
		{
			joins += " INNER JOIN artist_tracks ON artist_tracks.song_id = tracks.song_id" +
					  " INNER JOIN artists ON artists.artist_id = artist_tracks.artist_id";
		}

		if (join_albumartist)
		{
			joins += " INNER JOIN albumartist_albums ON albumartist_albums.album_id = tracks.album_id" +
					" INNER JOIN artists AS albumartist ON albumartist_albums.artist_id = albumartist.artist_id";
		}

		if (join_album)
		{
			joins += " INNER JOIN albums ON albums.album_id = tracks.album_id";
		}

		if (join_genre)
		{
			joins += " INNER JOIN genres ON genres.genre_id = tracks.genre_id";
		}

		return joins;
	}

	/**
	 * Values come out in rule order followed by the limit, matching the placeholder order of
	 * buildQuery. Returns null instead of an empty array when there are no placeholders.
	 */
	public String[] getSelectionArgs(Context context)
	{
		ArrayList<String> params = new ArrayList<String>();

		for (SmartRule rule: rules)
		{
			params.add(rule.getFormattedValue(rule.getField(), rule.getOperator(), context));
		}

		if (limit > 0)
		{
			params.add(String.valueOf(limit));
		}

		if (params.size() > 0)
		{
			return params.toArray(new String[params.size()]);
		}

		return null;
	}
}
