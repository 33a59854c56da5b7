/*
 * Data for one settings-list row: a separator, a header tagged by id, or a header that carries an
 * intent.
 */
package prirelor.gmmp.adapters;

import android.content.Intent;

public class PreferenceHeader {

	public String	title;
	public boolean	separator;
	public int		headerId;

	// Null if there's a headerId
	public Intent	intent;

	public PreferenceHeader()
	{
		headerId = -1;
		intent = null;
	}
}
