/*
 * Handles client requests one intent at a time on a worker thread. It loads cached account values,
 * builds a ServiceRequest, and either answers locally (subscriber info, time change, an existing
 * token) or calls the service through ServiceCaller. Successful responses are stored in
 * AccountDatabase, and token values are moved out of the broadcast parameters. Retry rules for
 * getPIN and getToken may start a delay thread instead of answering. Otherwise a
 * REQUEST_USER_ENTRY broadcast carries the result or an error code and message, and the SMS wait
 * state is pushed once a getPIN wait has been started.
 */
package com.zaltavo.verizon.ssoengine.library;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.zaltavo.verizon.ssoengine.library.account.TokenProvider;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;
import java.util.Set;

import unnamed.AccountDatabase;
import unnamed.GetPinDelayThread;
import unnamed.GetTokenDelayThread;
import unnamed.ResourceStrings;
import unnamed.NetworkException;
import unnamed.PhoneUtils;
import unnamed.PromptMode;
import unnamed.ServerResponse;
import unnamed.ServiceCaller;
import unnamed.ResponseFactory;
import unnamed.ServiceRequest;
import unnamed.SimStateChecker;
import unnamed.SmsStatus;
import unnamed.SmsUnsupportedException;
import unnamed.SmsWaitManager;
import unnamed.SsoBroadcaster;
import unnamed.TokenRequestType;

public class ProcessUserEntryService extends IntentService {
	private Hashtable<String, Object> storedValues = new Hashtable<String, Object>();
	private Intent pendingIntent;
	private ServerResponse result = null;
	/**
	 * This is the wait state pushed to SmsWaitManager by updateEngineState. It is assigned only
	 * after a service response.
	 */
	private SmsStatus state = SmsStatus.NONE;
	/**
	 * Default error pair reported when no result is produced. It is reset at the start of each
	 * intent and overwritten by the catch blocks.
	 */
	private String returnCode = "1000";
	private String errorMessage = "Services are temporarily unavailable. Please try again later.";
	private ServiceRequest request = null;
	private ResponseFactory serviceClient;
	public Context appContext;

	public ProcessUserEntryService() {
		super("ProcessUserEntryService");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Pushes the state only once this instance has started ProcessIncomingMessageService for a
	 * getPIN. pendingIntent stays set for later intents handled by the same instance.
	 */
	private void updateEngineState() {
		if (this.pendingIntent != null) 
			SmsWaitManager.getInstance().setState(this.state);
	}
	
	/**
	 * With no result, the broadcast carries the operation id and the current return code and
	 * message. Otherwise it copies every remaining result parameter, after Token and NewToken have
	 * been removed.
	 */
	private Intent buildResultIntent() {  
		Intent broadcastIntent = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
		
		if (this.result == null) {
			broadcastIntent.putExtra("OperationID", this.request.operationId);
			broadcastIntent.putExtra("ReturnCode", this.returnCode);
			broadcastIntent.putExtra("ErrorMessage", this.errorMessage);
		} 
		else for (String key : (Set<String>) this.result.params.keySet()) broadcastIntent.putExtra(key, this.result.getParam(key));
		
		return broadcastIntent;
	}
	
	/**
	 * The URI notified depends on the saved entry point. Any other entry point sends nothing, not
	 * even the init dialog.
	 */
	private void notifyTokenChanged() {
		
		Uri tokenUri = null;
		if (AppProperties.getEntryPoint(this) == TokenRequestType.GET_TOKEN) {
			tokenUri = TokenProvider.TOKEN_URI;
		} else if (AppProperties.getEntryPoint(this) == TokenRequestType.GET_TOKEN_SILENT) {
			tokenUri = TokenProvider.SILENT_TOKEN_URI;
		}
		
		if (tokenUri != null) {
			SsoBroadcaster.sendInitDialog(this.appContext);
			getContentResolver().notifyChange(tokenUri, null);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) 
			return;
		
		this.appContext = this;
		// each queued request starts without the previous one's answer
		this.result = null;
		this.returnCode = "1000";
		this.errorMessage = "Services are temporarily unavailable. Please try again later.";
		AccountDatabase store = new AccountDatabase(this);
        this.storedValues = store.loadCache();	 
        store.close();
        
		String env = AppProperties.getEnvironment(this);
		this.serviceClient = new ServiceCaller(env);        

        boolean fireDialog = true;
        this.request = new ServiceRequest(intent, storedValues, this);
        
        // Counters are incremented before any checks, so the first attempt in a sequence sees a
        // count of 1. The retry rules below test for that value.
        if ("getPIN".equals(this.request.operationId))
        	AppProperties.setIntSetting(this, "number_of_calls_get_pin", AppProperties.getIntSetting(this, "number_of_calls_get_pin") + 1);
        else if ("getToken".equals(this.request.operationId))
        	AppProperties.setIntSetting(this, "number_of_calls_get_token", AppProperties.getIntSetting(this, "number_of_calls_get_token") + 1);

        // The first matching branch wins. Interactive mode hands getPIN or getToken to
        // handleSubscriberInfo. A getPIN with a stored token only notifies the token. Any
        // operation other than changeTime stops when handleTimeChange returns true.
        if (AppProperties.getProcessingMode(this) == PromptMode.INTERACTIVE && ("getPIN".equals(this.request.operationId) || "getToken".equals(this.request.operationId))) {
    		SsoBroadcaster.handleSubscriberInfo(this, this.storedValues);
    		fireDialog = false; 
    	} else if ("getPIN".equals(this.request.operationId) && (this.storedValues.get("token") != null) && !"".equals(this.storedValues.get("token"))) {
	    	notifyTokenChanged();
	    	fireDialog = false; 
	    } else if (!"changeTime".equals(this.request.operationId)) {
			if (SsoBroadcaster.handleTimeChange(this)) fireDialog = false;
		}
		
		if (!fireDialog) 
			return;
		
		fireDialog = true;
		
		// changeTime enables automatic time, handles any SIM change and reloads the cache. It then
		// notifies a stored token, starts subscriber info in interactive mode, or broadcasts init
		// and queues a fresh getPIN.
		if ("changeTime".equals(this.request.operationId)) {
			PhoneUtils.enableAutoTime(this);
	    	SimStateChecker.handleSimChange(this, this.storedValues);
	    	fireDialog = false;
   		   	store = new AccountDatabase(this);	    	    
    	    this.storedValues = store.loadCache();	
    		store.close();
    		
    		String token = (String)this.storedValues.get("token");
    		if (token != null && !"".equals(token))
    			notifyTokenChanged();
    		else if (AppProperties.getProcessingMode(this) == PromptMode.INTERACTIVE) //start mobile auth automatically after change time
    			SsoBroadcaster.handleSubscriberInfo(this, this.storedValues);
    		else {
    			Intent i = new Intent("com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
    			i.putExtra("OperationID", "init");
    			this.appContext.sendBroadcast(i, this.appContext.getString(ResourceStrings.broadcastPermission));
    			
    			i = new Intent();
        		i.putExtra("OperationID", "getPIN");
        		i.setClass(this.appContext, ProcessUserEntryService.class);
        		// IntentService queues this request behind the current intent, so it runs after
        		// this call returns.
        		this.appContext.startService(i); 
    		}
		} else if ("getSubscriberInfo".equals(this.request.operationId)) {
    		String qst = (String)this.storedValues.get("questiontext");
    		String role = (String)this.storedValues.get("role");

    		// When the stored challenge question and role are both non-empty, getSubscriberInfo is
    		// answered locally with ReturnCode 1. If either is missing, the request goes to the
    		// service.
    		if (qst != null && !"".equals(qst) && role != null && !"".equals(role)) {
				Hashtable<String,String> parms = new Hashtable<String,String>();
				parms.put("ChallengeQuestionText", qst);
				parms.put("Role", role);
				parms.put("ReturnCode", "1");
				this.result = new ServerResponse(parms);
	    		this.result.setOperationId(this.request.operationId);
				fireDialog = false; //answer with the stored challenge question and role without a service call
			}
		}

		// a time change ends here unless a result is already held
    	if (!fireDialog && this.result == null)
			return;
    	
    	fireDialog = true;
    	
    	// Only requests without a local answer reach the service call.
    	if (this.result == null) {
	    	SimStateChecker stateChecker = new SimStateChecker(this);
	    	
	    	try { 
	    		// An exception from any step in this block is mapped by the catches below, so
	    		// syncIdentity failing ends the request with an error broadcast.
	    		stateChecker.syncIdentity(); 
	    		
	    		String operationId = this.request.operationId;
    			
	    		if ("getPIN".equals(operationId)) {
		    		// For getPIN the SMS listener is started before the request is sent. Its start
		    		// records this operation id for MsgReceiver.
		    		this.pendingIntent = new Intent(this, ProcessIncomingMessageService.class);
		    		this.pendingIntent.putExtra("OperationID", operationId);
		    		this.startService(this.pendingIntent);
		    	} else if ("forgotPassword".equals(operationId) && (this.request.getParam("InvokeSMS") == null ? false : Boolean.valueOf(this.request.getParam("InvokeSMS")))) throw new SmsUnsupportedException(this);
	    		
	    		// In ERROR_ONLY mode a getPIN broadcasts init before the service call.
	    		if (AppProperties.getProcessingMode(this) == PromptMode.ERROR_ONLY && "getPIN".equals(this.request.operationId)) {
					String mdnPermission = this.getString(ResourceStrings.broadcastPermission);
					Intent broadcastIntent = new Intent(
							"com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY");
					broadcastIntent.putExtra("OperationID", "init");
					this.sendBroadcast(broadcastIntent, mdnPermission);
	    		}
	    		
		    	this.result = this.serviceClient.createResponse(this.request, this);
		    	
		    	if (this.result == null) 
		    		this.state = SmsStatus.NONE;
		    	else {
		    		operationId = result.getOperationId();
		    		
		        	if ("getPIN".equals(operationId)) {
		        		int countGetPin = AppProperties.getIntSetting(this, "number_of_calls_get_pin");

		        		// Success moves to WAITING_FOR_SMS so MsgReceiver can deliver. A -1 on the
		        		// first attempt (count 1) stays at REQUEST_SENT because a retry follows.
		        		// Anything else ends the wait.
		        		if (this.result.isSuccess()) this.state = SmsStatus.WAITING_FOR_SMS;
		        		else if (this.result.getReturnCode() == -1 && countGetPin == 1) this.state = SmsStatus.REQUEST_SENT;
		        		else this.state = SmsStatus.NONE;
		        	} else if ("forgotPassword".equals(operationId) && this.result.wasSmsSent()) {	        		
		        		throw new SmsUnsupportedException(this);
		        	}
		    	}
	    	} catch (NetworkException ne) {
	    		this.result = null;
    			this.returnCode = "1001";
    			this.errorMessage = "Unable to use mobile network";
	    	} catch (SmsUnsupportedException se) {
    			this.result = null;
    			this.returnCode = "10000";
    			this.errorMessage = "Unable to process your request at this time."
    					+ " Please visit www.carrier.example to manage your account.";
	    	} catch (Exception e) {
	    		this.result = null;
    			this.returnCode = "1000";
    			this.errorMessage = "Services are temporarily unavailable. Please try again later.";
	    	}
    	}
    	
		if (this.result != null) {
			String operationId = this.result.getOperationId();
			
			AccountDatabase ds = null;
			
			// Only successful responses are written to the database. The token is cleared before
			// the response parameters are stored.
			if (this.result.isSuccess()) {
		        ds = new AccountDatabase(this);
				ds.setAccountField("token", null);
				ds.storeResponse(this.result.params);
				
	            if ("getToken".equals(operationId))
	            	ds.refreshAclIfStale();
			}
			
    		if ("forgotPassword".equals(operationId) && this.result.wasSmsSent()) {
    			if (ds == null) 
    				ds = new AccountDatabase(this);
				ds.setAccountField("smspasswordflag", "true");
    		}
    		
    		// The SMS password flag is cleared when modifyTempPassword or forgotPassword succeeds
    		// or returns -105 without an SMS having been sent.
    		if (("modifyTempPassword".equals(operationId) || "forgotPassword".equals(operationId)) 
    				&& (this.result.isSuccess() || this.result.getReturnCode() == -105) 
    				&& !this.result.wasSmsSent()){
    			if (ds == null) 
    				ds = new AccountDatabase(this);
    			ds.setAccountField("smspasswordflag", null);
    		}
    		
            // A successful result means ds was already opened above.
            if (("login".equals(operationId) || "createProfile".equals(operationId)) && this.result.isSuccess())
            	ds.setAccountField("verizonflag", "1");
            
            if (ds != null)
            	ds.close();
		}

    	if (this.result != null) {
    		// Token and NewToken move to the primary and secondary messages and are removed from
    		// params. They therefore never go into the broadcast built from params.
    		this.result.primaryMessage = this.result.getParam("Token");
    		this.result.secondaryMessage = this.result.getParam("NewToken");
			// result becomes response to client
			this.result.params.remove("Token");
			this.result.params.remove("NewToken");

			// Challenge question and role are passed on only for getSubscriberInfo results.
			if (!"getSubscriberInfo".equals(this.result.getParam("OperationID"))) {
				this.result.params.remove("ChallengeQuestionText");
				this.result.params.remove("Role");
			} 

			if (!this.result.isSuccess()) {
				Log.i("Engine.Result - Return Code: ",
						this.result.getParam("ReturnCode"));
			}

			// if operation failed because service encounters an error,
			// repeat same call
			// if repeated call also fails return error to caller
			if ("getPIN".equals(this.request.operationId)) {
				// A first getPIN attempt (count 1) that returns -1 is retried through
				// GetPinDelayThread with no broadcast. A -160 or -170 outside SILENT mode sends
				// the init dialog and still broadcasts the result.
				int countGetPin = AppProperties.getIntSetting(this, "number_of_calls_get_pin");

				if (this.result.getReturnCode() == -1 && countGetPin == 1) {
					new GetPinDelayThread(this).start();
					fireDialog = false;
				} else if ((this.result.getReturnCode() == -160 || this.result.getReturnCode() == -170) 
						&& AppProperties.getProcessingMode(this.appContext) != PromptMode.SILENT) {
					SsoBroadcaster.sendInitDialog(this.appContext);
				} 
			} else if ("getToken".equals(this.request.operationId)) {
				// getToken retries on -230 through GetTokenDelayThread and on -111 through
				// GetPinDelayThread, each only for counts 1 and 2. For example, a third -230 falls
				// through and is broadcast as an error. Code 1 with a token is answered normally,
				// while code 1 without one in ERROR_ONLY sends init instead of the result.
				int countGetToken = AppProperties.getIntSetting(this, "number_of_calls_get_token");

				if (this.result.getReturnCode() == 0 && AppProperties.getProcessingMode(this.appContext) != PromptMode.SILENT) {
					SsoBroadcaster.sendInitDialog(this.appContext);
				} else if (this.result.getReturnCode() == 1 && !"".equals(this.result.primaryMessage) 
						&& this.result.primaryMessage != null) {
					//do nothing
				} else if (this.result.getReturnCode() == 1 && AppProperties.getProcessingMode(this.appContext) == PromptMode.ERROR_ONLY) {
					SsoBroadcaster.sendInitDialog(this.appContext);
					fireDialog = false;
				} else if (this.result.getReturnCode() == -230 && (countGetToken == 1 || countGetToken == 2)) {
					new GetTokenDelayThread(this).start();
					fireDialog = false;
				} else if (this.result.getReturnCode() == -111 && (countGetToken == 1 || countGetToken == 2)) {
					new GetPinDelayThread(this).start();
					fireDialog = false;
				} else if ((this.result.getReturnCode() == -160 || this.result.getReturnCode() == -170) && 
						(AppProperties.getProcessingMode(this.appContext) != PromptMode.SILENT)) {
					SsoBroadcaster.sendInitDialog(this.appContext);
				} 
			}
    	}
		
		// With no result broadcast, only the wait state is updated.
		if (!fireDialog) 
			updateEngineState();
		else {
			// The result goes out through sendIfVisible, then notifyResultChanged runs for a held
			// result. The state update comes last on both paths.
			SsoBroadcaster.sendIfVisible(this, buildResultIntent());	
			
			if (this.result != null) {
				this.result.notifyResultChanged(this);				
			}
			
			updateEngineState();
		}
	}

}
