/*
 * Message box with no system title and a transparent window background; its title and message are
 * shown in text views of its own layout, and its Ok button dismisses it.
 */
package com.SolreZo.Global;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.SolreZo.R;

public class CustomizeDialog extends Dialog implements View.OnClickListener {

	Button okButton;
	TextView mTitle = null, mMessage = null;

	/**
	 * Message box with a custom layout; Ok closes it.
	 *
	 * @param context The context to use.
	 */
	public CustomizeDialog(Context context) {
		super(context);
		// Has to come before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_layout);
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
		okButton = (Button) findViewById(R.id.OkButton);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == okButton)
			dismiss();
	}

	/**
	 * Passes the title on to Dialog too, then shows it in the layout's own title view, since the
	 * system title bar is turned off.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitle.setText(title);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// Lets a message longer than its view scroll inside it.
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
}
