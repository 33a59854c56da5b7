/*
 * Forwards the audio engine's playback-complete callback to the manager by queuing a
 * TrackAdvanceTask on its UI dispatcher, so nothing runs once the dispatcher is released.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.audioengine.AudioPlayer;

class PlaybackCompleteRelay implements AudioPlayer.OnPlaybackCompleteListener
{
	final PlayerManager manager;

	PlaybackCompleteRelay(PlayerManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void onPlaybackComplete(AudioPlayer mediaPlayer)
	{
		TrackAdvanceTask runTask = new TrackAdvanceTask(this);
		manager.runOnUiThread(runTask);
	}
}
