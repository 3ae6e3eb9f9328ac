/*
 * Third step of the forgot-login flow. It shows the challenge question from the 'ep' bundle and
 * forwards the typed answer to PasswordUpdateActivity. If the user does not remember the answer,
 * or there is no question, it sends the bundle to the engine with ForgotLogin3ResultHandler as the
 * callback. The skipping flag records which of the two paths produced the current dialog, so
 * onPrepareDialog can choose the text for dialog 1. Button handling matches ForgotLogin2Activity.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import unnamed.ButtonTarget;
import unnamed.BundleCallback;
import unnamed.ForgotLogin3ResultHandler;
import unnamed.LayoutIds;
import unnamed.MessageCatalog;
import unnamed.MessageDialog;
import unnamed.ProgressDialogHelper;
import unnamed.ViewIds;

public class ForgotLogin3Activity extends BaseActivity 
{
  
  private Bundle extras;
  /**
   * True after an engine request was sent, false after an answer was submitted. onPrepareDialog
   * reads it for dialog 1.
   */
  private boolean skipping = false;
  
  private String challengeQuestion = "";
  private String answer;
  public String role = null;
  public ProgressDialogHelper dialogHelper;
  public boolean sciEnabled  = true;
  
  private BundleCallback callback = new ForgotLogin3ResultHandler(this);
  
  private EditText answerField;
  
  /**
   * Drops the answer and the SMS flag, so neither path sends stale values again.
   */
  private void clearSensitiveExtras()
  {
    extras.remove("InvokeSMS");
    extras.remove("ChallengeQuestionAnswer");
  }
  
  @Override
  public final void onButtonClick(Dialog dialog, ButtonTarget targetButton) 
  {
    // Dialogs the base already dismissed no longer show and skip this switch.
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
          if (targetButton == ButtonTarget.BUTTON2)
          {
            finishWithOk();
          }
          break;
            
        // Go to the login activity unless Button2 was pressed.
        case -200:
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
            // The profile screen receives the Role carried by the bundle.
            invokeIntent.putExtra("Role", role);
          }
          else
          {
            finishWithOk();
          }
          break;
            
        case 100000:
        // 100000 and any unlisted ID finish with OK, whatever button was pressed.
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
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    setContentView(LayoutIds.forgotLogin3Layout);
    
    dialogHelper = new ProgressDialogHelper(this);
    
    answerField = (EditText) findViewById(ViewIds.answer);
    
    challengeQuestion = "";
    if(getIntent().getExtras() != null)
    {
      // The bundle stays null when the starting intent has no 'ep' extra.
      extras = getIntent().getExtras().getBundle("ep");
     
      if(extras != null)
      {
        role = extras.getString("Role");
        challengeQuestion = extras.getString("ChallengeQuestionText");
        if(extras.getString("SCI") != null) 
        {
          sciEnabled = Boolean.valueOf(extras.getString("SCI"));
        }
      }
    }
    
    TextView test = (TextView) findViewById(ViewIds.challengeQuestion);
    
    // A null question makes TextView show empty text.
    test.setText(challengeQuestion);
    
    // Without a challenge question, continue as if the answer is not remembered.
    if(challengeQuestion == null || challengeQuestion.length() == 0 )
    {
      // With no question there is nothing to answer, so the screen goes straight to the engine
      // request, or to dialog 100000 when SCI is off.
      onDontRemember(null);
    }
    
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    dialogHelper.dismissDialog();
  }
  

  
  public void onDontRemember(View v)
  {
    if(!sciEnabled)
    {
      // With SCI off, no request is sent; dialog 100000 ends the screen through the default button
      // case.
      showDialog(100000);
    }
    else
    {
      // Marks the engine path, so onPrepareDialog uses the base text for a dialog 1 that follows
      // this request.
      skipping = true;
      
      try
      {
        dialogHelper.showWaitDialog();
        // Clearing before copying keeps any earlier answer out of this request.
        clearSensitiveExtras();
        Intent sendOperationIntent = new Intent("com.zaltavo.verizon.ssoengine.SEND_USER_ENTRY");
        for (String key : extras.keySet())
        {
          // Unlike step two, Role and SCI are also left out of the request.
          if(key.equals("ChallengeQuestionText") || key.equals("Role") || key.equals("SCI"))
          {
            continue;
          }
          else
          {
            sendOperationIntent.putExtra(key, extras.getString(key));
          }
        }
        sendOperationIntent.putExtra("InvokeSMS", "True");
      
        startOperationWithCallback(sendOperationIntent, callback);
      }
      catch(Exception ex)
      {
        // If building or sending the request throws, the wait dialog is closed and the screen
        // stays open.
        dialogHelper.dismissDialog();
      }
      
    }
  }

  
  
  
  /**
   * Handles the 'Next' button to collect the challenge question answer
   * and continue to the password update screen.
   * @param v
   */
  
  public void onNext(View v)
  {
    clearSensitiveExtras();
    int dialogId = -1;
    
    // Get the values from the UI.
    answer = answerField.getText().toString();
    // Marks the answer path for onPrepareDialog.
    skipping = false;
    
    // An empty answer, or one containing the literal text &amp;, is rejected with dialog 106.
    if((answer == null || answer.length() == 0) )
    {
      dialogId = 106;
    }
    
    else if (answer.matches(".*\\&amp;.*"))
    {
      dialogId = 106;
    }
    
    // If we did not flag anything invalid above, then it's ok to go.
    if (dialogId != -1)
    {
      showDialog(dialogId);
    }
    else
    {
      Intent invokeIntent = new Intent(getApplicationContext(), PasswordUpdateActivity.class);
      
      // PasswordUpdateActivity receives the whole bundle with the answer added; this screen sends
      // nothing to the engine on this path.
      extras.putString("ChallengeQuestionAnswer", answer);
      invokeIntent.putExtra("ep",extras);
      
      startActivityForResult(invokeIntent, 1);
    }
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    // Dialog 1 shown while not skipping uses the generic message; all others use the base handling.
    MessageDialog messageDialog = (MessageDialog)dialog;
    // Dialog 1 after the answer path uses the catalog's -1 entry with no operation ID. After the
    // engine path, it goes through BaseActivity with the current operation ID.
    if (id == 1 && !skipping)
    {
      HashMap stringOptions = MessageCatalog.getMessage(this, -1, "");
      messageDialog.setTitle((CharSequence) stringOptions.get("mt"));
      messageDialog.setButtons((String) stringOptions.get("mb1"), (String) stringOptions.get("mb2"));
      messageDialog.setMessage((String) stringOptions.get("mb"), (String) stringOptions.get("mt"));
    } 
    else 
    {
      super.onPrepareDialog(id, dialog);      
    }
  }
  
}
