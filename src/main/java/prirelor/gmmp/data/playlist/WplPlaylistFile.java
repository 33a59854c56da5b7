/*
 * Loads the track list of a Windows Media playlist (WPL) XML file. load parses every media element
 * and keeps each src whose extension is in MusicService.extensions. It resolves that src with
 * FileUtils.findFile against the playlist's own folder and the optional search paths, and adds the
 * result as a UriTrack with id -1. Sources that cannot be found are logged and skipped. tracks is
 * never cleared, so calling load twice appends the list again.
 */
package prirelor.gmmp.data.playlist;

import android.net.Uri;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WplPlaylistFile implements Playlist
{
	/**
	 * List of UriTrack objects filled by parseTracks; it is null after clear.
	 */
	ArrayList tracks;
	File file;
	/**
	 * Null when the one-argument constructor is used.
	 */
	String[] searchPaths;

	public WplPlaylistFile(File file)
	{
		this.file = file;
		tracks = new ArrayList();
		this.searchPaths = null;
	}

	public WplPlaylistFile(File file, String[] searchPaths)
	{
		this.file = file;
		tracks = new ArrayList();
		this.searchPaths = searchPaths;
	}

	@Override
	public void load(String logtag)
	{
		parseTracks();
	}

	@Override
	public void clear()
    {
        // After this, getTracks and getFile return null, and load must not be called because
        // parseTracks reads file.
        tracks = null;
        file = null;
    }

    @Override
    public boolean isValid()
    {
        return false;
    }

    @Override
	public ArrayList getTracks()
	{
		return tracks;
	}

	@Override
	public File getFile()
	{
		return file;
	}

	/**
	 * A parse error is logged and stops the loop, keeping the tracks added before it.
	 */
	private void parseTracks()
	{
		if (!file.exists())
		{
			Logger.e("WPLFile", "playlist file not found");
			return;
		}

		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = dbf.newDocumentBuilder();
			Document xmlDoc = builder.parse(file);

			xmlDoc.getDocumentElement().normalize();

			NodeList media = xmlDoc.getElementsByTagName("media");

			for (int i = 0; i < media.getLength(); i++)
			{
				Node m = media.item(i);
				Element element = (Element) m;
				String src = element.getAttribute("src");

				if (StringUtil.hasExtensionIn(src, MusicService.extensions))
				{
					File trackFile = FileUtils.findFile(src, file.getParent(), searchPaths);

					if (trackFile != null)
					{
						tracks.add(new UriTrack(-1L, Uri.parse(trackFile.getAbsolutePath())));
					}
					else
					{
						Logger.e("WPLFile", "Cannot find " + src + " from playlist");
					}
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException("WPLFile", e);
		}

	}
}
