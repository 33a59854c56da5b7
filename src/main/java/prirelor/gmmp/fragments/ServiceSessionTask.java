/*
 * Runnable that has the service's player controller install its prebuilt presets, with true as the
 * argument, on whatever thread runs it.
 */
package prirelor.gmmp.fragments;

import prirelor.gmmp.core.MusicService;

class ServiceSessionTask implements Runnable {

    private final PrefsFragment fragment;
    private final MusicService service;

    ServiceSessionTask(PrefsFragment fragment, MusicService service) {
        this.fragment = fragment;
        this.service = service;
    }

    @Override
    public void run() {
        service.getPlayerController().installPrebuiltPresets(true);
    }

}
