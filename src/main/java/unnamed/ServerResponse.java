/*
 * Wraps a copy of a response Hashtable and reads typed values from it. The return code decides
 * success, and on success notifyResultChanged alerts whichever token URI matches the app's entry
 * point.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import com.zaltavo.verizon.ssoengine.library.account.TokenProvider;
import com.zaltavo.verizon.ssoengine.library.util.AppProperties;

import java.util.Hashtable;
import java.util.Set;

public final class ServerResponse {
    public Hashtable params = new Hashtable();
    public String primaryMessage = null;
    public String secondaryMessage = null;
    
    public ServerResponse(Hashtable table) {
    	if( table != null ) {    	
			// Copies entries one by one, so later changes to the caller's table do not affect
			// params; a null table leaves params empty.
			for( String key : ( Set< String > ) table.keySet() ) {
	            this.params.put( key, table.get( key ) );
	        }
    	}
    }
    
    public final String getOperationId() {
        return (String) this.params.get("OperationID");
    }
    
    public final void notifyResultChanged( Context context ) {
        if( isSuccess() ) {
            String message = this.primaryMessage;
            if (message == null || message.length() == 0)
                message = this.secondaryMessage;

            // Falls back to secondaryMessage when primaryMessage is empty; with neither, nothing
            // is sent.
            if ( message == null || "".equals(message)) {
                return;
            } 
            Uri entryPoint = null;
			// Entry points other than GET_TOKEN and GET_TOKEN_SILENT leave entryPoint null, so
			// nothing is broadcast or notified.
			if (AppProperties.getEntryPoint(context) == TokenRequestType.GET_TOKEN) {
			    entryPoint = TokenProvider.TOKEN_URI;
			} else if (AppProperties.getEntryPoint(context) == TokenRequestType.GET_TOKEN_SILENT) {
			    entryPoint = TokenProvider.SILENT_TOKEN_URI;
			}
			
			if (entryPoint != null) {
		        SsoBroadcaster.sendInitDialog(context);
                context.getContentResolver().notifyChange(entryPoint, null);
		    }
        }
    }
    
    public final void setOperationId(String operationId) {
        if (operationId != null)
            this.params.put("OperationID", operationId);
    }
    
    public final String getParam(String param) {
        return (String) this.params.get(param);
    }

    public final boolean isSuccess() {
        return getReturnCode() == 1;
    }
    
    /**
     * A missing or non-numeric "ReturnCode" gives 0, so isSuccess is false.
     */
    public final int getReturnCode() {
        int code;
        try {
            code = Integer.parseInt(getParam("ReturnCode"));
        } catch (NumberFormatException e) {
            code = 0;
        }
        return code;
    }

    /**
     * Boolean.valueOf yields true only for "true" in any case; a missing value gives false.
     */
    public final boolean wasSmsSent() {
        boolean sent;
        try {
            sent = Boolean.valueOf(getParam("SentSMS"));
        } catch (Exception e) {
            sent = false;
        }
        return sent;
    }
    
    /**
     * Each pair ends with '&', e.g. "a=1&b=2&", in the Hashtable's iteration order.
     */
    @Override
    public final String toString() {
        String s = "";
        for( String key : ( Set< String > ) this.params.keySet() ) {
            s += key + "=" + getParam(key) + "&";
        }
        return s;
    }
}
