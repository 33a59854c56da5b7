package prirelor.gmmp.fragments;

/**
 * Writes the finished text into the updater's view, on the UI thread.
 */
class UiTextSetter implements Runnable
{
    final MetadataTextUpdater owner;
    final String text;

    UiTextSetter(MetadataTextUpdater owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run()
    {
        owner.view.setText(text);
    }
}
