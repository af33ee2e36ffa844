/*
 * Shows a title-less yes/no dialog from a custom layout and, on yes, runs an action picked by a
 * tag given at construction and matched ignoring case. The tags "logout", "exit" and "Payment"
 * cast the context to ProfileActivity, and "viewprofile" casts it to ViewProfileActivity, so the
 * caller's context must be that activity. "pending" and unknown tags only dismiss. The setters
 * write straight into the layout's text views, which the constructor looks up, so they work only
 * after construction.
 */
package com.SolreZo.Global;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.SolreZo.ProfileActivity;
import com.SolreZo.R;
import com.SolreZo.ViewProfileActivity;

public class CustomYesNoDialog extends Dialog implements
        android.view.View.OnClickListener {

    Button yesButton, noButton;
    TextView mTitle = null, mMessage = null;
    String from = "";
    View v = null;
    Context context = null;

    Context mContext;

    /**
     * Yes/No confirmation dialog with a custom layout; the action run on
     * "yes" is chosen by <code>From</code>.
     *
     * @param context The context to use.
     */
    public CustomYesNoDialog(Context context, String From) {
        super(context);

        mContext = context;

        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //Here we are just setting the layout.
        setContentView(R.layout.customyesno_dialog);
        // Clearing the decor background lets the layout's own shape show without the default
        // dialog frame behind it.
        v = getWindow().getDecorView();
        v.setBackgroundResource(android.R.color.transparent);

        from = From;

        CustomYesNoDialog.this.context = context;

        mTitle = (TextView) findViewById(R.id.dialogTitle);
        mMessage = (TextView) findViewById(R.id.dialogMessage);
        yesButton = (Button) findViewById(R.id.YesButton);
        yesButton.setOnClickListener(this);
        noButton = (Button) findViewById(R.id.NoButton);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons dismiss before acting, so the dialog is gone even if the chosen action
        // throws.
        if (view == noButton) {
            CustomYesNoDialog.this.dismiss();
        }
        if (view == yesButton) {
            CustomYesNoDialog.this.dismiss();
            if (from.equalsIgnoreCase("logout")) {
                ProfileActivity act = (ProfileActivity) context;
                act.logoutCustomer();
            } else if (!(from.equalsIgnoreCase("pending"))) {
                if (from.equalsIgnoreCase("exit")) {
                    ProfileActivity act = (ProfileActivity) context;

                    // Cancels and clears ProfileActivity's static timer before exiting; the null
                    // check covers a timer never started or already cleared.
                    if (ProfileActivity.myTimer != null) {
                        ProfileActivity.myTimer.cancel();
                        ProfileActivity.myTimer = null;
                    }

                    System.exit(0);
                    act.finish();
                } else if (from.equalsIgnoreCase("viewprofile")) {
                    ViewProfileActivity act = (ViewProfileActivity) context;
                    act.cancelRequest();
                } else if (from.equalsIgnoreCase("Payment")) {
                    ProfileActivity act = (ProfileActivity) context;
                    act.Payment();
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Resolves the id through mContext and mirrors the text into the custom title view, since
        // the window title feature is turned off.
        CharSequence title = mContext.getResources().getString(titleId);
        mTitle.setText(title);
    }

    public void setMessage(CharSequence message) {

        mMessage.setText(message);
        // Scrolling movement lets a message longer than the view be scrolled by touch.
        mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setMessage(int messageId) {
        mMessage.setText(mContext.getResources().getString(messageId));
        mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    }
}
