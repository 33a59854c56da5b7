/*
 * Widget setup variant whose button count of 2 makes the base setup show two text lines.
 */
package prirelor.gmmp.activities;

import android.os.Bundle;

public class WidgetSetupLimitedActivity extends WidgetSetupActivity
{
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected int getButtonCount()
  {
    return 2;
  }
}
