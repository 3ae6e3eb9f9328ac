/*
 * Binder that only holds the incoming message service it was created with and adds no methods.
 */
package unnamed;

import android.os.Binder;

import com.zaltavo.verizon.ssoengine.library.ProcessIncomingMessageService;

public final class ServiceBinder extends Binder {
    private ProcessIncomingMessageService service;

    public ServiceBinder(ProcessIncomingMessageService service) {
        this.service = service;
    }
}
