package prirelor.gmmp.core;

class FlushCacheTask implements Runnable {

    final MusicService service;

    FlushCacheTask(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Expects cacheHelper to be set; there is no null check here.
        service.cacheHelper.flush();
    }

}
