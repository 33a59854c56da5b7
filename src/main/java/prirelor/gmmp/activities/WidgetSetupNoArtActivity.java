/*
 * Two-line setup variant that unchecks and disables the album art box after base setup, so a save
 * stores show-art as false.
 */
package prirelor.gmmp.activities;

import android.os.Bundle;

public class WidgetSetupNoArtActivity extends WidgetSetupActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    m_AlbumArtBox.setChecked(false);
    m_AlbumArtBox.setEnabled(false);
  }

  @Override
  protected int getButtonCount()
  {
    return 2;
  }
}
