/*
 * Shared base for the SSO screens. It sends operations to the engine through BroadcastSender and
 * keeps the current operation ID, which selects message text. It also builds message dialogs from
 * MessageCatalog entries. Two static fields are shared by every screen: targetActivity, set by
 * OnClientReceiver as the Home destination, and navigatingHome, which stops the finish chain after
 * a Home jump. Numbered dialogs flow through onCreateDialog, onPrepareDialog and onButtonClick,
 * while showMessage uses a DialogFragment that reports its button to onDialogDismissed.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zaltavo.verizon.ssoclient.ui.dialogs.DialogButtonCodes;

import java.util.HashMap;

import unnamed.BroadcastSender;
import unnamed.BundleCallback;
import unnamed.ButtonTarget;
import unnamed.DelayedCallbackThread;
import unnamed.DialogCallback;
import unnamed.MenuIds;
import unnamed.MessageCatalog;
import unnamed.MessageDialog;
import unnamed.ViewIds;

/**
 * BaseActivity is the base class for the SSO UI activities.  It implements the menu options
 * and common operations action and provides a single place to implement communication between
 * the activity and the SSO engine.
 */
public class BaseActivity extends Activity implements DialogCallback
{

  /**
   * Static and shared by all screens. When it is null, the Home menu item only finishes the
   * current screen.
   */
  private static Class targetActivity = null;
  /**
   * Raised when Home is chosen, and cleared by the first onActivityResult that arrives on a screen
   * of the target class.
   */
  private static boolean navigatingHome = false;
  
  /**
   * Operation ID of the last operation started, passed to MessageCatalog to pick
   * operation-specific text. A value of getACL also changes which dialog IDs onCreateDialog
   * accepts.
   */
  private String operationId = "";

  /**
   * Called to set the target or "home" activity.
   * @param targetClass
   */
  public static void setTargetActivity(Class targetClass)
  {
    targetActivity = targetClass;
  }
  
  /**
   * Called when a dialog is cancelled.  Nothing is done here.
   */
  @Override
  public void onCancel()
  {
  }
  
  /**
   * Called when one of the dialog buttons is clicked.  The dialog type determines what is to be 
   * done for each button.
   * @param dialog
   * @param targetButton
   */
  @Override
  public void onButtonClick(Dialog dialog, ButtonTarget targetButton) 
  {
    // The cast assumes every dialog reaching this callback is a MessageDialog, which holds for
    // dialogs built by onCreateDialog. IDs not listed leave the dialog open here so subclasses can
    // handle them.
    switch (((MessageDialog)dialog).dialogType)
    {
      
      // Dismiss series - No action
      case 103 :
      case 104 :
      case 105 :
      case 106 :
      case 107 :
      case 108 :
      case 109 :
      case 110 :
      case 111 :
      case 112 :
      case 113 :
      case 114 :
      case 200 :
      case 201 :
        dialog.dismiss();
        break;
        
      // Button2 finishes the activity with an OK result.
      case 1000 :
      case 1001 :
        dialog.dismiss();
        // For 1000 and 1001, only Button2 ends the screen; other buttons just close the dialog.
        if(targetButton == ButtonTarget.BUTTON2)
        {
          finishWithOk();
        }
        break;
      
    }
        
  }
  
  /**
   * Start an operation on the SSO engine.  The intent is just sent, and no callback is expected.
   * @param operationIntent
   */
  public final void startOperation(Intent operationIntent)
  {
    // The operation ID is recorded before sending, so dialogs for the reply use this operation's
    // catalog text.
    operationId = operationIntent.getStringExtra("OperationID");
    BroadcastSender.sendWithCallback(getApplicationContext(), operationIntent, null);
  }
  
  /**
   * Start an operation on the SSO engine.  The intent is sent along with a callback to
   * execute.
   * @param operationIntent
   * @param resultCallback
   */
  public final void startOperationWithCallback(Intent operationIntent, BundleCallback resultCallback)
  {
    operationId = operationIntent.getStringExtra("OperationID");
    // The callback is handed to BroadcastSender. OnClientReceiver takes a pending callback from
    // BroadcastSender.callback and fires it once, with ReturnCode already turned into an integer
    // string.
    BroadcastSender.sendWithCallback(getApplicationContext(), operationIntent, resultCallback);
  }
  
  /**
   * Set an associated operation ID.
   * @param operationId
   */
  public final void setOperationId(final String operationId)
  {
    this.operationId = operationId;
  }
  
  /**
   * Handle things when an activity needs to finish with an OK result.  Set the result code
   * and finish the activity.
   */
  public final void finishWithOk()
  {
    // RESULT_OK lets a parent that started this screen with request code 1 finish in turn, so one
    // OK result closes the whole chain of screens.
    setResult(Activity.RESULT_OK);
    finish();
  }
  
  /**
   * Handle the return from launched children activities.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
    super.onActivityResult(requestCode, resultCode, data);
    
    // If a home target is set and an activity has the same class name, then skip the first
    // home invocation.
    if (navigatingHome && targetActivity != null && targetActivity == getClass())
    {
      navigatingHome = false;
    }
    
    // If the result code is OK from the child, then just finish this activity and pass the success code.
    else if (resultCode == RESULT_OK && requestCode == 1)
    {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Called when creating a dialog to show with the first dialog argument.
   */
  @Override
  protected Dialog onCreateDialog(int id) 
  {
    // Create a message dialog for the passed in message ID.  This will be initialized in onPrepareDialog.
    Dialog createdDialog = null;
    
    // IDs -160 and -170 get a message dialog only while the operation is getACL. For any other
    // operation they show a short toast, start a DelayedCallbackThread with a 2000 ms delay, and
    // return null, so no dialog appears.
    if (operationId.equals("getACL") || 
        (id != -160 && 
         id != -170))
    {
      createdDialog = new MessageDialog(this, this, id);
      createdDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // the views exist once created, before onPrepareDialog fills them in
      createdDialog.create();
    }
    else
    {
      Toast.makeText(getApplicationContext(), "Security Exception", Toast.LENGTH_SHORT).show();
      DelayedCallbackThread exitMessageThread = new DelayedCallbackThread(this, 2000L);
      exitMessageThread.start();
    }
    
    return createdDialog;
  }
  
  /**
   * Called when creating the options menu.  This only needs to be created once.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(MenuIds.optionsMenu, menu);
    return true;
  }
  
  /**
   * Called when one of the menu items is selected.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = true;
    
    // Home menu item - Launch the currently set home activity
    if (item.getItemId() == ViewIds.menuHome)
    {
      // Home does nothing when this screen is already the target. Otherwise navigatingHome is
      // raised before finishing, so onActivityResult can stop the chain of closing screens at a
      // target-class screen. A new target screen is then started if one is set.
      if (targetActivity == null || targetActivity != getClass())
      {
        navigatingHome = true;
        finishWithOk();
        if (targetActivity != null)
        {
          Intent invokeIntent = new Intent(this, targetActivity);
          invokeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(invokeIntent);
        }
      }
    }
    
    // Finish menu item - Implemented by all SSO activities
    else if (item.getItemId() == ViewIds.menuFinish)
    {
      // Finish uses the same OK result, so the screens above it close one after another.
      finishWithOk();
    }
    
    // Any other menu item must be handled by the parent
    else
    {
      handled = super.onOptionsItemSelected(item);
    }
    
    return handled;

  }
  
  /**
   * Prepares a dialog that is about to be shown.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    MessageDialog messageDialog = (MessageDialog)dialog;
    
    // Get the message parts and set the ui dialogs.
    HashMap messages = MessageCatalog.getMessage(this, id, operationId);
    // The catalog map is read by key: mb1 and mb2 are the button labels, mb and mt feed
    // setMessage, and msc controls the code label.
    messageDialog.setButtons((String) messages.get("mb1"), (String) messages.get("mb2"));
    messageDialog.setMessage((String) messages.get("mb"), (String) messages.get("mt"));
    
    // If the show support code is enabled, then show a label with this error's message ID.
    if (Boolean.valueOf((String) messages.get("msc")))
    {
      // Boolean.valueOf gives false for a missing value or any text other than "true", so the
      // label appears only when msc is "true". Its text shows the dialog type, for example "Error
      // Code -4".
      messageDialog.titleView.setVisibility(View.VISIBLE);
      messageDialog.titleView.setText("Error Code " + messageDialog.dialogType);
    }
    
  }
  
  /**
   * Called when a dialog shown by showMessage is closed, with the DialogButtonCodes button that
   * closed it.  Nothing is done here.
   */
  public void onDialogDismissed(DialogFragment dialog, int button)
  {
  }

  /**
   * The ErrorMessage extra of the intent that started this activity.
   */
  public final String getResultMessage()
  {
    // Null when there is no starting intent or it has no ErrorMessage extra.
    return getIntent() == null ? null : getIntent().getStringExtra("ErrorMessage");
  }

  /**
   * Shows the catalog's message for the code, with the given message as its detail.
   */
  public final void showMessage(int code, String message)
  {
    Bundle args = new Bundle();
    args.putInt("code", code);
    args.putString("message", message);
    MessageFragment fragment = new MessageFragment();
    fragment.setArguments(args);
    // The tag includes the code; for example, code -4 gives tag "message-4".
    fragment.show(getFragmentManager(), "message" + code);
  }

  /**
   * The dialog of showMessage: the catalog's title, text and buttons for its code.
   */
  public static class MessageFragment extends DialogFragment implements DialogInterface.OnClickListener
  {
    /**
     * Starts as CANCEL, so a dialog closed without pressing a button reports CANCEL.
     */
    private int button = DialogButtonCodes.Button.CANCEL;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
      BaseActivity activity = (BaseActivity) getActivity();
      // The host must be a BaseActivity; its operationId selects operation-specific text for the
      // code.
      HashMap messages = MessageCatalog.getMessage(activity, getArguments().getInt("code"), activity.operationId);
      String detail = getArguments().getString("message");
      String text = (String) messages.get("mb");
      AlertDialog.Builder builder = new AlertDialog.Builder(activity)
          .setTitle((String) messages.get("mt"))
          .setMessage(detail == null || detail.length() == 0 ? text : text + "\n" + detail);
      // Each button is added only when the catalog supplies its label, so a dialog can have zero,
      // one or two buttons.
      if (messages.get("mb1") != null)
        builder.setPositiveButton((String) messages.get("mb1"), this);
      if (messages.get("mb2") != null)
        builder.setNegativeButton((String) messages.get("mb2"), this);
      return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      // Any button other than the positive one, including the negative one, is reported as CANCEL.
      button = which == DialogInterface.BUTTON_POSITIVE ? DialogButtonCodes.Button.OK : DialogButtonCodes.Button.CANCEL;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
      super.onDismiss(dialog);
      // The result is reported from onDismiss, so it arrives however the dialog closed. When the
      // fragment is no longer attached, getActivity is null and nothing is reported.
      if (getActivity() != null)
        ((BaseActivity) getActivity()).onDialogDismissed(this, button);
    }
  }

}
