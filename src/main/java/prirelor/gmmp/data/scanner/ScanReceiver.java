/*
 * Broadcast receiver that passes every intent it gets, such as the scheduler's repeating auto-scan
 * alarm, unchanged to FileScanService.start.
 */
package prirelor.gmmp.data.scanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        FileScanService.start(context, intent);
    }
}
