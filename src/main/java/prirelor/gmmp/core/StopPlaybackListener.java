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
        service.mediaSessionHelper.update();
        service.updateMetaData(2);
        service.onTrackChanged2();
    }
}
