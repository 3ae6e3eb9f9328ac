/*
 * Dialog that shows a message, an optional detail text with an icon, and up to two buttons,
 * reporting back presses and button taps to a DialogCallback. Views are bound in onCreate, so
 * setButtons and setMessage work only once the dialog has been created. When both buttons are
 * hidden the dialog closes itself: onStart starts a thread running run, which waits one second,
 * dismisses the dialog and calls finishWithOk on the owning activity.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavo.verizon.ssoclient.library.activities.BaseActivity;

public final class MessageDialog extends Dialog implements View.OnClickListener, Runnable {
  private BaseActivity activity;
  private DialogCallback listener;
  public int dialogType = -1;
  private Button button1;
  private Button button2;
  private TextView messageView;
  private TextView detailView;
  public TextView titleView;
  private ImageView iconView;

  public MessageDialog(BaseActivity activity, DialogCallback listener, int dialogType) {
    super(activity);
    this.activity = activity;
    this.listener = listener;
    this.dialogType = dialogType;
  }

  public final void setButtons(String text1, String text2) {
    this.button1.setVisibility(View.VISIBLE);
    this.button2.setVisibility(View.VISIBLE);
    // Both buttons are made visible first, so a button hidden earlier reappears when it gets text
    // again; a null or empty label hides its button.
    if ((text1 == null) || ("".equals(text1)))
      this.button1.setVisibility(View.GONE);
    else {
      this.button1.setText(text1);
    }

    if ((text2 == null) || ("".equals(text2)))
      this.button2.setVisibility(View.GONE);
    else
      this.button2.setText(text2);
  }

  public final void setMessage(String message, String detailMessage) {
    this.messageView.setText(message);
    // Only ever shows the detail view and icon; a later call without detail leaves them as they
    // were.
    if ((detailMessage != null) && (!"".equals(detailMessage))) {
      this.detailView.setText(detailMessage);
      this.detailView.setVisibility(View.VISIBLE);
      this.iconView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public final void onBackPressed()
  {
    // The back press goes to the listener instead of the default cancel; with no listener nothing
    // happens.
    if (this.listener != null)
      this.listener.onCancel();
  }

  @Override
  public final void onClick(View view)
  {
    if ((this.listener != null) && (view != null))
    {
      if (view.getId() == ViewIds.button1) {
        this.listener.onButtonClick(this, ButtonTarget.BUTTON1);
      }
      else if (view.getId() == ViewIds.button2)
        this.listener.onButtonClick(this, ButtonTarget.BUTTON2);
    }
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(LayoutIds.messageDialog);
    this.button1 = ((Button)findViewById(ViewIds.button1));
    this.button2 = ((Button)findViewById(ViewIds.button2));
    this.button1.setOnClickListener(this);
    this.button2.setOnClickListener(this);
    this.messageView = ((TextView)findViewById(ViewIds.MESSAGE));
    this.detailView = ((TextView)findViewById(ViewIds.detailMessage));
    this.titleView = ((TextView)findViewById(ViewIds.title));
    this.iconView = ((ImageView)findViewById(ViewIds.icon));
    // The title starts hidden; callers reach it through the public titleView.
    this.titleView.setVisibility(View.GONE);
  }

  // Without buttons the dialog closes itself after a short delay.
  @Override
  protected final void onStart() {
    // 8 is View.GONE, the value setButtons uses to hide a button.
    if ((this.button1.getVisibility() == 8) && (this.button2.getVisibility() == 8))
      new Thread(this).start();
  }

  @Override
  public final void run()
  {
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException e) {
    }
    dismiss();
    this.activity.finishWithOk();
  }
}
