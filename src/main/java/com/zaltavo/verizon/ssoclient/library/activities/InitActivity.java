/*
 * Shows a wait dialog that cannot be cancelled while a static initReady flag is true, and closes
 * itself once the flag falls. OnClientReceiver raises the flag before opening this screen for
 * init. It lowers the flag when an error result arrives for init, getPIN, getToken or getACL.
 * onCreate shows the dialog and starts a background thread running run, which checks the flag once
 * per second. When the flag is false, finishInitialization lowers it again, dismisses the dialog
 * and finishes.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.os.Bundle;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.MessageCatalog;
import unnamed.ProgressDialogHelper;
import unnamed.WaitDialog;

/**
 * Class to hold and manage initialization logic.
 */
public class InitActivity extends BaseActivity implements Runnable 
{

  /**
   * volatile, so the polling thread sees writes made on other threads.
   */
  private static volatile boolean initReady = false;
  private static final ReentrantLock initLock = new ReentrantLock();

  private ProgressDialogHelper dialogHelper;
  
  /**
   * Set the flag that tells whether initialization is in progress.
   * @param initializationReady
   */
  static public void setInitReady(boolean initializationReady)
  {
    // Spin until it's clear to write.
    while (initLock.isLocked())
    {
      // A writer that finds the lock held sleeps and retries every second. Interruptions are
      // ignored and the wait continues.
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException ex)
      {
      
      }
    }
    
    // Lock, set flag, and unlock.
    initLock.lock();
    InitActivity.initReady = initializationReady;
    initLock.unlock();
  }
  
  /**
   * Does the clean up work and hides the dialog when we finish initialization.
   */
  private void finishInitialization()
  {
    // Also lowers the flag, so any other screen waiting on it is released as well.
    setInitReady(false);
    if (dialogHelper != null)
    {
      dialogHelper.dismissDialog();
    }
    finish();
  }
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    // If we are not initializing, then just finish.
    super.onCreate(savedInstanceState);
    // If the flag is already false, for example because an error broadcast arrived first, the
    // screen closes without showing anything.
    if (!initReady)
    {
      finishInitialization();
    }
    else
    {
      
      dialogHelper = new ProgressDialogHelper(this);
      
      try
      {
      
        // Show a non-cancelable wait dialog with the initializing message.
        HashMap stringOptions = MessageCatalog.getMessage(this, 3000, null);
        // The dialog is stored in the helper, so onDestroy and finishInitialization can dismiss it
        // later.
        ProgressDialogHelper helper = this.dialogHelper;
        helper.dialog = new WaitDialog(helper.activity);
        helper.dialog.showMessage((String) stringOptions.get("mb"));
        helper.dialog.setCancelable(false);
        helper.dialog.setCanceledOnTouchOutside(false);
        helper.dialog.show();
        
        // Spin up another thread that waits in one second steps until the initialization flag is cleared.
        new Thread(this).start();
      }
      catch (Exception ex)
      {
        // On failure, just dismiss the dialog.
        dialogHelper.dismissDialog();
      }
    }
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    if (dialogHelper != null)
    {
      dialogHelper.dismissDialog();
    }
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }

  /**
   * Waits until the initialization flag is cleared and then finishes the activity.
   */
  @Override
  public void run() 
  {

    if (!initReady)
    {
      finishInitialization();
    }
    else
    {
      // Polls once per second, so a lowered flag closes the screen at the next wake-up, within
      // about a second.
      do
      {
        try
        {
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
        }
      } while (initReady);
      finishInitialization();
    }
  }
  
}
