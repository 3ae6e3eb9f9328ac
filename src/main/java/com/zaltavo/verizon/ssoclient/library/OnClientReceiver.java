/*
 * Routes the engine's user-entry broadcasts either to one pending callback or to a UI screen. If
 * BroadcastSender.callback holds a callback, that callback is cleared and fired with the extras,
 * after ReturnCode has been forced into a parseable integer. Otherwise the OperationID extra picks
 * a screen. Extras without a ReturnCode open the flow screen for that operation, and extras with
 * one open a result screen. Each branch also updates two static values that other screens read:
 * InitActivity's ready flag and BaseActivity's home target.
 */
package com.zaltavo.verizon.ssoclient.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;
import com.zaltavo.verizon.ssoclient.library.activities.GetAclActivity;
import com.zaltavo.verizon.ssoclient.library.activities.GetPinActivity;
import com.zaltavo.verizon.ssoclient.library.activities.GetTokenActivity;
import com.zaltavo.verizon.ssoclient.library.activities.InitActivity;
import com.zaltavo.verizon.ssoclient.library.activities.LoginActivity;
import com.zaltavo.verizon.ssoclient.library.activities.MessageActivity;
import com.zaltavo.verizon.ssoclient.library.activities.NetworkTimeActivity;
import com.zaltavo.verizon.ssoclient.library.activities.ProfileActivity;
import com.zaltavo.verizon.ssoclient.library.activities.TempPasswordUpdateActivity;

import unnamed.BroadcastSender;
import unnamed.BundleCallback;

/**
 * BroadcastReceiver that handles the user entry requests and results sent back by the SSO engine.
 */
public class OnClientReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	  // Only broadcasts with this action are handled. Any other action falls through and nothing
	  // happens.
	  String operationResultAction = "com.zaltavo.verizon.ssoclient.REQUEST_USER_ENTRY";
	  
	  // If this is the flow restart or successful result, then re-launch one of the
	  // UI activities.  The activity is determined by the operation ID.
	  if (operationResultAction.equals(intent.getAction()) && intent != null)
	  {
		  // Go through the output parameters and see which activity to move to
		  Bundle extraParameters = intent.getExtras();
		  
		  // Get the callback saved when the operation was started
		  BundleCallback savedCallback = BroadcastSender.callback;
		  
		  // If we are expecting a callback based on a sent intent, then
		  // fire it here.  Else, keep looking.
		  if (savedCallback != null)
		  {
		    // Clear out the saved callback.
		    savedCallback = BroadcastSender.callback;
		    // The static field is cleared before the callback fires, so each callback runs once. A
		    // later broadcast with no pending operation then takes the screen-routing branch
		    // instead.
		    BroadcastSender.callback = null;
		    
		    // If the return code is missing or not an integer, then default it to a
		    // special unknown error code.
		    if (extraParameters != null)
		    {
		      // The parsed value is thrown away; the call only tests that ReturnCode is an
		      // integer. A missing key (getString returns null) or text such as "abc" makes
		      // parseInt throw, and the code is replaced with "100000". The callback can therefore
		      // always parse ReturnCode. Null extras are passed on unchanged.
		      try
		      {
		        Integer.parseInt(extraParameters.getString("ReturnCode"));
		      }
		      catch (Exception parsingException)
		      {
		        extraParameters.putString("ReturnCode", String.valueOf(100000));
		      }
		    }
		    
		    // Fire the callback
		    savedCallback.onResult(extraParameters);
		  }
		  else
		  {
		    // With no pending callback and no extras, the broadcast is dropped.
		    if (extraParameters != null)
		    {
		      // An OperationID that matches none of the branches below is ignored without any
		      // message.
		      String operationId = extraParameters.getString("OperationID");
		    
		      // If this is a successful return result, then launch the successive activity.
		      if (!extraParameters.containsKey("ReturnCode"))
		      {
		        if ("createProfile".equals(operationId))
		        {
		          // The engine's extras are copied so the profile screen receives its parameters.
		          // Recording ProfileActivity as the target makes it the screen that the Home menu
		          // item returns to.
		          Intent invokeIntent = new Intent(context, ProfileActivity.class);
		          invokeIntent.putExtras(extraParameters);
		          // The Context here is not an Activity, so starting an activity from it needs
		          // FLAG_ACTIVITY_NEW_TASK. Every launch in this receiver sets it.
		          invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		          context.startActivity(invokeIntent);
		          BaseActivity.setTargetActivity(ProfileActivity.class);
		        }
		        else if ("login".equals(operationId))
		        {
		          Intent invokeIntent = new Intent(context, LoginActivity.class);
		          invokeIntent.putExtras(extraParameters);
		          invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		          context.startActivity(invokeIntent);
		          BaseActivity.setTargetActivity(LoginActivity.class);
		        }
		        else if ("modifyTempPassword".equals(operationId))
		        {
		          Intent invokeIntent = new Intent(context, TempPasswordUpdateActivity.class);
		          invokeIntent.putExtras(extraParameters);
		          invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		          context.startActivity(invokeIntent);
		          BaseActivity.setTargetActivity(TempPasswordUpdateActivity.class);
		        }
		        else if ("changeTime".equals(operationId))
		        {
		          // Unlike the other success branches, no extras are forwarded and the home target
		          // is cleared.
		          Intent invokeIntent = new Intent(context, NetworkTimeActivity.class);
                  invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  context.startActivity(invokeIntent);
                  BaseActivity.setTargetActivity(null);
		        }
		        else if ("init".equals(operationId))
		        {
		          // Show a progress dialog until initialization is complete.
		          InitActivity.setInitReady(true);
                  // The flag is raised on the line above, before the launch. InitActivity.onCreate
                  // finishes at once when the flag is false; otherwise it waits until a later
                  // broadcast lowers the flag. putExtras(intent) copies every extra of the
                  // received broadcast.
                  Intent invokeIntent = new Intent(context, InitActivity.class);
                  invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  invokeIntent.putExtras(intent);
                  context.startActivity(invokeIntent);
                  BaseActivity.setTargetActivity(null);
		        }
		      }
		      else
		      {
		        // This is an error result.  Move to the activity to display the proper message.  
		        if ("init".equals(operationId))
	            {
	              // Check for a return code on the message
	              int errorCode = 1;
	              try
	              {
	                // errorCode starts at 1 and stays 1 when ReturnCode cannot be parsed. An
	                // unparseable code is therefore treated like 1, and no message is shown.
	                errorCode = Integer.parseInt(extraParameters.getString("ReturnCode"));
	              }
	              catch (Exception parsingException)
	              {
	              
	              }
	            
	              // Hide the progress dialog and show the message activity.
	              InitActivity.setInitReady(false);
	              // Lowering the flag lets a waiting InitActivity thread leave its one-second loop
	              // and close the progress screen.
	              BaseActivity.setTargetActivity(null);
	            
	              // Only a code other than 1 opens MessageActivity. For example, ReturnCode "1"
	              // just closes the progress screen, while "-4" also shows the message screen.
	              if (errorCode != 1)
	              {
	                Intent invokeIntent = new Intent(context, MessageActivity.class);
	                invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                invokeIntent.putExtras(intent);
	                context.startActivity(invokeIntent);
	              }
	            }
	            else if ("getPIN".equals(operationId))
	            {
	              // Turn off the initialize flag so other threads can proceed
	              InitActivity.setInitReady(false);
	              // GetPinActivity reads ReturnCode again in onCreate and shows a dialog for any
	              // value other than 1.
	              BaseActivity.setTargetActivity(null);
	              
	              // Show the result in the get PIN activity.
	              Intent invokeIntent = new Intent(context, GetPinActivity.class);
	              invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              invokeIntent.putExtras(intent);
	              context.startActivity(invokeIntent);
                }
	            else if ("getToken".equals(operationId))
                {
                  // Turn off the initialize flag so other threads can proceed
                  InitActivity.setInitReady(false);
                  // Same handling as getPIN: the init wait is released and GetTokenActivity shows
                  // the result code.
                  BaseActivity.setTargetActivity(null);
	              
                  // Show the result in the get token activity.
                  Intent invokeIntent = new Intent(context, GetTokenActivity.class);
                  invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  invokeIntent.putExtras(intent);
                  context.startActivity(invokeIntent);
                }
		        else if ("getACL".equals(operationId))
	            {
	              // Turn off the initialize flag so other threads can proceed
	              InitActivity.setInitReady(false);
	              // Same handling as getPIN: the init wait is released and GetAclActivity shows
	              // the result code.
	              BaseActivity.setTargetActivity(null);
	            
	              // Show the result in the get ACL activity.
	              Intent invokeIntent = new Intent(context, GetAclActivity.class);
	              invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              invokeIntent.putExtras(intent);
	              context.startActivity(invokeIntent);
	            }
	          }
	        }
	      }
	    }
	}
	
}
