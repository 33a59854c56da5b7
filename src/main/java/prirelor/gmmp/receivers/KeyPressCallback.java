/*
 * Receives each key's classified press burst: a single, double or triple click or hold.
 */
package prirelor.gmmp.receivers;

public interface KeyPressCallback
{
    public void onSingleClick(int keyCode);
    public void onDoubleClick(int keyCode);
    public void onTripleClick(int keyCode);
    public void onSingleHold(int keyCode);
    public void onDoubleHold(int keyCode);
    public void onTripleHold(int keyCode);
}
