package unnamed;

import android.content.Intent;

import com.zaltavo.verizon.ssoengine.library.ProcessUserEntryService;

/**
 * Waits 2 s, then starts ProcessUserEntryService again with OperationID getPIN. An interrupt only
 * cuts the wait short.
 */
public final class PinRequestThread extends Thread {
    private ProcessUserEntryService service;

    public PinRequestThread(ProcessUserEntryService processUserEntryService) {
        this.service = processUserEntryService;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        Intent intent = new Intent();
        intent.putExtra("OperationID", "getPIN");
        intent.setClass(this.service.appContext, ProcessUserEntryService.class);
        this.service.appContext.startService(intent);
    }
}
