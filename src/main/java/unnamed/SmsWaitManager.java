/*
 * Lazily created singleton that tracks the SMS wait state. It pairs a
 * ProcessIncomingMessageService with an SmsTimeoutThread and tears both down when the state
 * returns to NONE.
 */
package unnamed;

import com.zaltavo.verizon.ssoengine.library.MsgReceiver;
import com.zaltavo.verizon.ssoengine.library.ProcessIncomingMessageService;

public final class SmsWaitManager {
	// Singleton pattern
    private static SmsWaitManager instance = null;
    public static SmsWaitManager getInstance() {
        if (instance == null)
            instance = new SmsWaitManager();
        return instance;
    }
    
    private SmsWaitManager(){}
    
    private SmsStatus state = SmsStatus.NONE;
    private Thread timeoutThread = null;

    /**
     * Package-visible so SmsTimeoutThread can read the current service.
     */
    ProcessIncomingMessageService smsService= null;
    
    /**
     * Polls once a second for up to five seconds until setSmsService supplies a service; returns
     * false if none arrives.
     */
    private boolean waitForService(){
    	int wait = 5;
    	if(smsService == null){
    		
    		while (wait>0){
    			if(wait != 0){
    				try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
    			}
    			
    			wait--;
    			if (smsService != null){
    				return true;
    			}
    		}
    		return false;
    	}
    	return true;
    }
    
	public final void setSmsService(ProcessIncomingMessageService service) {
		this.smsService = service;
	}
	
	/**
	 * Setting the current state again does nothing. After WAITING_FOR_SMS is handled, status
	 * equals state and the loop ends.
	 */
	public final void setState(SmsStatus status) {
        while (status != this.state) {
            this.state = status;
            if (this.state == SmsStatus.WAITING_FOR_SMS) {
                // No service arrived, so the loop runs again with NONE and falls into the cleanup
                // branch.
                if(waitForService() == false){
            		status = SmsStatus.NONE;
            		continue;
            	}
            
            if (this.smsService != null) 
        		this.smsService.stopListening();
        	// If an SMS is already pending, it is handled at once and the service is dropped;
        	// otherwise a timeout thread is started.
        	if (!MsgReceiver.hasPendingSms()){
        		this.timeoutThread = new SmsTimeoutThread(this);
        		this.timeoutThread.start();
        	} else {
        		this.smsService.handleIncoming(true);
        		this.smsService = null;
        	}

            	       	
            } else if(this.state != SmsStatus.NONE) {
            	break;
            }else if(this.state == SmsStatus.NONE) {
            	// Stops the service and interrupts any running timeout thread so it does not
            	// report a timeout later.
            	if (this.smsService != null) 
                    this.smsService.stopSelf();
	            if(this.timeoutThread != null && !this.timeoutThread.isInterrupted()){
	            	this.timeoutThread.interrupt();
	            }
            this.smsService = null;
            break;
            }
        }
    }
	
	public final SmsStatus getState() {
        return this.state;
    }	
}
