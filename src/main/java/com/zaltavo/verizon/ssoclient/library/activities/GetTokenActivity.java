/*
 * Result screen for the token operation, opened by OnClientReceiver when the engine returns a
 * ReturnCode. onCreate parses the code and shows a dialog for any value other than 1. Any dialog
 * button, or onOk, closes the screen.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import unnamed.ButtonTarget;

public class GetTokenActivity extends BaseActivity 
{
  @Override
  public final void onButtonClick(Dialog dialog, ButtonTarget targetButton) 
  {
    super.onButtonClick(dialog, targetButton);
    if (dialog.isShowing()) 
    {
      // Dismiss the dialog and finish with an OK result.
      dialog.dismiss();
    }
    finishWithOk();
  }
  
  @Override()
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getIntent().hasExtra("ReturnCode"))
    {
      int errorCode = Integer.parseInt(getIntent().getExtras().getString("ReturnCode"));
      if (errorCode != 1)
      {
        // The operation ID makes MessageCatalog pick getToken-specific text for the code.
        setOperationId("getToken");
        showDialog(errorCode);
      }
    }
  }
  
  public void onOk(View v)
  {
    finish();
  }
    
}
