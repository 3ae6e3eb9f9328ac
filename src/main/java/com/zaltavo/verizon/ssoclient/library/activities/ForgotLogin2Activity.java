/*
 * Second step of a forgot-login flow. It collects a primary input whose meaning depends on the
 * Role extra, plus, for the default role, last-4 digits and a billing password. onNext validates
 * the fields and shows a numbered dialog for the first failure. It then writes the values into the
 * 'ep' bundle it received and picks one of three paths. With a challenge question it passes the
 * bundle to ForgotLogin3Activity; with SCI off it shows dialog 100000; otherwise it sends the
 * values to the engine with ForgotLoginResultHandler as the callback. onButtonClick maps result
 * dialogs to finishing, LoginActivity or ProfileActivity.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ButtonTarget;
import unnamed.ForgotLoginResultHandler;
import unnamed.BundleCallback;
import unnamed.LayoutIds;
import unnamed.MessageDialog;
import unnamed.ProgressDialogHelper;
import unnamed.ResourceStrings;
import unnamed.ViewIds;

/**
 * Activity that collects the billing credentials for the forgot login flow.
 */
public class ForgotLogin2Activity extends BaseActivity 
{

  private EditText inputField;
  private EditText last4Field;
  private EditText passwordField;
  private LinearLayout helpLayout;
  private TextView helpText;

  private String primaryInput = "";
  private String last4Ssn = "";
  private String billingPassword = "";
  
  /**
   * The 'ep' bundle from the starting intent. onNext writes the credentials into it and passes it
   * on to the next screen or into the engine request.
   */
  private Bundle extras;
  
  /**
   * Null when absent, which selects the zip-code validation path in onNext.
   */
  private String role = null;
  
  public ProgressDialogHelper dialogHelper;
  
  private String challengeQuestion = "";
  /**
   * Starts as true; only an SCI extra that is not "true" (case-insensitive) turns it off.
   */
  private boolean sciEnabled  = true;
  
  private BundleCallback callback = new ForgotLoginResultHandler(this);
  
  /**
   * Removes credential keys left from an earlier attempt, so values from another role's path are
   * not sent again.
   */
  private void clearSensitiveExtras()
  {
    extras.remove("InvokeSMS");
    extras.remove("ZipCode");
    extras.remove("BillingSystemPassword");
    extras.remove("Last4SSN");
    extras.remove("Last4SSN");
    extras.remove("Asc");
  }
  
  @Override
  public final void onButtonClick(Dialog dialog, ButtonTarget targetButton) 
  {
    // The base dismisses the dialog IDs it handles, so those dialogs no longer show and skip the
    // switch below.
    super.onButtonClick(dialog, targetButton);
    
    // Only handle the button if the dialog is still showing.
    if (dialog.isShowing()) 
    {
      int dialogId = ((MessageDialog)dialog).dialogType;
      Intent invokeIntent = null;
      
      dialog.dismiss();
      switch (dialogId)
      {
        // Button2 finishes out.
        case -1001:
        case -1000:
        case -5:
        case -4:
        case -2:
        case -1:
        case 0:
          // For these IDs, any other button only closes the dialog and leaves the screen open for
          // another attempt.
          if (targetButton == ButtonTarget.BUTTON2)
          {
            finishWithOk();
          }
          break;
            
        // Go to the login activity unless Button2 was pressed.
        case -200:
          // Any button other than Button2 opens the login screen.
          if (targetButton != ButtonTarget.BUTTON2)
          {
            invokeIntent = new Intent(this, LoginActivity.class);
          }
          else
          {
            finishWithOk();
          }
          break;
            
        case -104:
        case -18:
        case -16:
          if (targetButton == ButtonTarget.BUTTON2)
          {
            finishWithOk();
          }
          break;
            
        // Go to the profile activity unless Button2 was pressed.
        case -8:
          if (targetButton != ButtonTarget.BUTTON2)
          {
            invokeIntent = new Intent(this, ProfileActivity.class);
            // The profile screen receives the same Role that this flow was started with.
            invokeIntent.putExtra("Role", role);
          }
          else
          {
            finishWithOk();
          }
          break;
            
        case 100000:
        // 100000 and any unlisted ID end the screen with OK, whatever button was pressed.
        default:
          finishWithOk();
          break;
            
      }
          
      // Launch a successive activity if needed.
      if (invokeIntent != null)
      {
        // Request code 1 lets BaseActivity.onActivityResult close this screen when the child
        // finishes with OK.
        startActivityForResult(invokeIntent, 1);
      }
    }
  }
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.forgotLogin2Layout);
    
    // Save off references to all the views.
    this.inputField = (EditText)findViewById(ViewIds.primaryInput);
    this.last4Field = (EditText)findViewById(ViewIds.last4);
    this.passwordField = (EditText)findViewById(ViewIds.PASSWORD);
    this.helpLayout = (LinearLayout)findViewById(ViewIds.helpLayout);
    this.helpText = (TextView)findViewById(ViewIds.helpText);
    dialogHelper = new ProgressDialogHelper(this);
    
    // Read the passed in parameters.
    if (getIntent().getExtras() != null)
    {
      // All flow parameters arrive nested under the 'ep' key, not as top-level extras.
      extras = getIntent().getExtras().getBundle("ep");
      if (extras != null)
      {
        // Save off the role right away.
        role = extras.getString("Role");
        
        // Grab the challenge question.
        challengeQuestion = extras.getString("ChallengeQuestionText");
        
        // SCI Enabled
        if (extras.getString("SCI") != null) 
        {
          sciEnabled = Boolean.valueOf(extras.getString("SCI"));
        }

      }
    }
    
    // For account managers and prepay users, set the matching hint and hide the help views.
    if ("AccountManager".equals(role))
    {
      // Account managers and prepay users enter a single value, so only the hint changes and the
      // help views are hidden.
      inputField.setHint(getString(ResourceStrings.accountManagerHint));
      helpText.setVisibility(View.INVISIBLE);
      helpLayout.setVisibility(View.INVISIBLE);
    }
    else if ("Prepay".equals(role))
    {
      inputField.setHint(getString(ResourceStrings.prepayHint));
      helpText.setVisibility(View.INVISIBLE);
      helpLayout.setVisibility(View.INVISIBLE);
    }
    
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Closes the wait dialog that onNext may have shown, so it does not stay on screen after this
    // screen ends.
    dialogHelper.dismissDialog();
  }
  
  /**
   * Handles the Don't Remember button by showing dialog 201.
   * @param v
   */
  public void onDontRemember(View v)
  {
    // Dialog 201 is one of the IDs the base only dismisses.
    showDialog(201);
  }

  /**
   * Handles the 'Next' button to validate the input and continue the forgot login flow.
   * @param v
   */
  public void onNext(View v)
  {
    // Remove any lingering sensitive information
    clearSensitiveExtras();
    
    // Get the values from the UI.
    int dialogId = -1;
    primaryInput = inputField.getText().toString();
    last4Ssn = last4Field.getText().toString();
    billingPassword = passwordField.getText().toString();
      
    // Check if this is an Account Manager
    if ("AccountManager".equals(role))
    {
      // Make sure all fields have a value otherwise veto the button.
      if (primaryInput.length() == 0)
      {
        // Account managers only need a non-empty primary input.
        dialogId = 112;
      }
    }
    else if ("Prepay".equals(role))
    {
      if (primaryInput.length() == 0)
      {
        dialogId = 114;
      }
    }
    else
    {
      //Check if 5 Digits Zip and Password have no entry.
      if (primaryInput.length() == 0)
      {
        // The default role is checked in order, and the first failure wins. A zip of "1234" gives
        // 110. "12345" with both other fields empty gives 109. "12345" with no password and last-4
        // "12a4" gives 111. A non-empty password skips the last-4 format check.
        dialogId = 108;
      }
      else if (!primaryInput.matches("[0-9]{5}"))
      {
        dialogId = 110;
      }
      else if(last4Ssn.length() == 0 && billingPassword.length() == 0 )
      {
        dialogId = 109;
      }
      else if (billingPassword.length() == 0 && !last4Ssn.matches("[0-9]{4}"))
      {
        dialogId = 111;
      }
    }
    
    // If we did not flag anything invalid above, then it's ok to go.
    if (dialogId != -1)
    {
      showDialog(dialogId);
    }
    else
    {
      // Add the remaining needed forgot login credentials.
      if ("AccountManager".equals(role))
      {
        // The single field is stored as the billing password for account managers and under Asc
        // for prepay users.
        extras.putString("BillingSystemPassword", primaryInput);
      }
      else if ("Prepay".equals(role))
      {
        extras.putString("Asc", primaryInput);
      }
      else
      {
        extras.putString("ZipCode", primaryInput);
        extras.putString("BillingSystemPassword", billingPassword);
        if (billingPassword.length() == 0)
        {
          // When a password is given, Last4SSN is stored empty, so only one of the two credentials
          // is sent.
          extras.putString("Last4SSN", last4Ssn);
        }
        else
        {
          extras.putString("Last4SSN", "");
        }
      }   
      extras.putString("Role", role);
      
      // With a challenge question, go on to the answer screen.
      if(challengeQuestion != null && !"".equals(challengeQuestion))
      {
        
              // The answer screen receives the same bundle and sends the engine request itself.
              Intent invokeIntent = new Intent(this, ForgotLogin3Activity.class);
              invokeIntent.putExtra("ep",extras);
              startActivityForResult(invokeIntent, 1);
      }
      else if(!sciEnabled)
      {
            // With SCI off and no challenge question, dialog 100000 is shown; any button on it
            // then ends the screen through the default case.
            showDialog(100000);
      }
      else
      {
        // No challenge question and SCI enabled, so send the request to the engine.
                
          try
          {
            // The wait dialog is dismissed here only if building or sending the request throws.
            // Otherwise it stays up until it is closed elsewhere.
            dialogHelper.showWaitDialog();
            Intent sendOperationIntent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
            for (String key : extras.keySet())
            {
              // The question text is not sent back; every other key is copied as a string.
              if(key.equals("ChallengeQuestionText"))
              {
                continue;
              }
              else
              {
                sendOperationIntent.putExtra(key, extras.getString(key));
              }
            }
            // Credentials are removed from the local bundle once they are copied into the request,
            // so they do not linger. InvokeSMS goes only into the request.
            clearSensitiveExtras();
            sendOperationIntent.putExtra("InvokeSMS", "True");
          
            startOperationWithCallback(sendOperationIntent, callback);
            // Returns right after sending; the callback handles the engine's answer.
            return;
          }
          catch(Exception ex)
          {
            dialogHelper.dismissDialog();
          }
      }
    }
  }
  
  
  
}
