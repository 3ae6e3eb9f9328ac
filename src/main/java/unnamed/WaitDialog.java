/*
 * A dialog without a title bar, tied to an activity, that shows a message by inflating the wait
 * layout and adding it as content. Each call to showMessage inflates and adds a fresh view rather
 * than changing an existing one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public final class WaitDialog extends Dialog implements DialogInterface.OnClickListener {

    /**
     * Stored as the Activity so the inflater comes from the activity's own context.
     */
    private Activity context;
    private TextView textView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public WaitDialog(Activity context) {
        super(context);
        this.context = context;
        // Window features must be requested before any content is added, or Android throws; this
        // runs before showMessage adds views.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public void showMessage(String message) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are supplied when the view is added below.
        View v = li.inflate(LayoutIds.waitDialog, null);
        // The TextView is looked up in the freshly inflated view rather than in the dialog,
        // because that view is not attached yet.
        textView = (TextView) v.findViewById(ViewIds.MESSAGE);
        textView.setText(message);
        addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
