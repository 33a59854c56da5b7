/*
 * Lets a client bound to a local service reach the service: the service passes itself in, and
 * getService hands the same object back for the client to cast.
 */
package prirelor.gmmp.util;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service returns from onBind, handing its clients the service itself.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
