/*
 * Handles the bundle returned for a subscriber-info request. It closes the activity's wait dialog,
 * then either fills the activity's fields and starts the forgot flow or shows a dialog for the
 * return code.
 */
package unnamed;

import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.SubscriberInfoActivity;

public final class SubscriberInfoCallback implements BundleCallback {
    private SubscriberInfoActivity activity;
    
    public SubscriberInfoCallback(SubscriberInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult( Bundle info ) {
        // Proceeds only when dismissDialog reports a timer was signaled and a bundle arrived;
        // otherwise the activity's dismiss handler runs.
        if( this.activity.infoHelper.dismissDialog() && info != null ) {
        	// 1000 is used when "ReturnCode" is missing or empty, so the default case shows a
        	// dialog for it.
        	int returnCode = 1000;
        	String code = info.getString("ReturnCode");            
            if (code != null && !"".equals(code))
            	returnCode = Integer.parseInt(code);
        	switch( returnCode ) {
                case 1:
                    // Role is reset to null first, so an empty "Role" value clears any earlier
                    // role.
                    this.activity.role = null;
                    String sciRole = info.getString("Role");
                    if( sciRole != null && !"".equals( sciRole ) ) {
                    	this.activity.role = sciRole;
                    }
                    this.activity.challengeQuestionText = info.getString("ChallengeQuestionText");
                    this.activity.sci = info.getString("SCI");
                    this.activity.startForgotFlow();
                    break;
                // Role is not updated on this path; the dialog is shown only if the role kept from
                // an earlier result is "Prepay".
                case -8:
                    if( "Prepay".equals( this.activity.role ) ) 
                    	this.activity.showDialog( returnCode );
                    break;
                default:
                    this.activity.showDialog(returnCode);
            }

        } else {
            this.activity.onSubscriberInfoDismissed();
        }
    }
}
