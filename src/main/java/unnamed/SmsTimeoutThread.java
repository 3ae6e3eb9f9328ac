/*
 * Waits once and then tells the manager's current SMS service that no message arrived. An
 * interrupt ends the wait without calling the service.
 */
package unnamed;

import com.zaltavo.verizon.ssoengine.library.MsgReceiver;
import com.zaltavo.verizon.ssoengine.library.ProcessIncomingMessageService;

final class SmsTimeoutThread extends Thread {
    
	private SmsWaitManager manager;

    SmsTimeoutThread( SmsWaitManager manager ) {
        this.manager = manager;
    }

    public final void run() {
        
    	try {
            // 120000 ms by default, shortened to 50000 ms while the pending operation is "getPIN".
            int waitTime = 1000 * 60 * 2;
            if (MsgReceiver.operationId != null && "getPIN".equals(MsgReceiver.operationId) ) 
            	waitTime = 50 * 1000;
            
            sleep(waitTime);
            // Read after the sleep, so a service cleared by SmsWaitManager in the meantime is
            // skipped.
            ProcessIncomingMessageService smsService = this.manager.smsService;
            if (smsService != null) 
            	smsService.handleIncoming(false);

        } catch (InterruptedException e) {
        	//do nothing
        }
    }
}
