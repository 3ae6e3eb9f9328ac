/*
 * A static screen that shows the learn-more layout and closes when onBack is tapped. It keeps the
 * Home and Finish menu and the dialog handling of BaseActivity.
 */
package com.zaltavo.verizon.ssoclient.library.activities;

import android.os.Bundle;
import android.view.View;

import unnamed.LayoutIds;

/**
 * Activity that shows the learn more screen.
 */
public class LearnMoreActivity extends BaseActivity 
{

  /**
   * Button callback that closes the screen.
   * @param v
   */
  public void onBack(View v)
  {
    finish();
  }
  
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.learnMoreLayout);
    
  }
  
}
