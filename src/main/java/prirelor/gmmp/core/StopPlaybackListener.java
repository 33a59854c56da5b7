package prirelor.gmmp.core;

class StopPlaybackListener implements ErrorCallback {

    final MusicService service;

    StopPlaybackListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onPlaybackEnded() {
        // Advances first, so the session update and metadata describe the new track.
        service.skipToNextTrackAndPlay();
        service.mediaSessionHelper.notifyTrackStarted();
        service.setPlayState(2);
        service.onTrackChanged2();
    }
}
