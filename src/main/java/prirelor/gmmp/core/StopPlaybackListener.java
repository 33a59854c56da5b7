package prirelor.gmmp.core;

class StopPlaybackListener implements ErrorCallback {

    final MusicService service;

    StopPlaybackListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackEnded() {
        // The service moved the queue before it started or forced this track, so only the track
        // after it is queued here; an automatic crossfade goes to onSourceComplete instead.
        service.skipToNextTrackAndPlay();
        service.mediaSessionHelper.notifyTrackStarted();
        service.setPlayState(2);
        service.onTrackChanged();
    }
}
