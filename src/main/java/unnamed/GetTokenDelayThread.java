/*
 * Waits two seconds, then starts ProcessUserEntryService with OperationID getToken through the
 * service's appContext; an interrupt only cuts the wait short.
 */
package unnamed;

import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.ProcessUserEntryService;

public final class GetTokenDelayThread extends Thread {
    private ProcessUserEntryService service;

    public GetTokenDelayThread(ProcessUserEntryService processUserEntryService) {
        this.service = processUserEntryService;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        Intent intent = new Intent();
        intent.putExtra("OperationID", "getToken");
        // The intent names the service class explicitly.
        intent.setClass(this.service.appContext, ProcessUserEntryService.class);
        this.service.appContext.startService(intent);
    }
}
