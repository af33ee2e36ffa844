/*
 * Shows the text of the launching Intent's "msg" extra in a dialog-style layout with its title
 * hidden, and closes when Ok is pressed. Opening it also clears NotifyApp's pending notification
 * text.
 */
package com.SolreZo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PopupActivity extends Activity {

	private TextView txtTitle, txtMessage;
	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customdialog_layout);

		NotifyApp.setPendingNotificationsText("");
		txtMessage = (TextView) findViewById(R.id.dialogMessage);
		txtTitle = (TextView) findViewById(R.id.dialogTitle);
		txtTitle.setVisibility(View.GONE);
		btnOk = (Button) findViewById(R.id.OkButton);
		final Intent intent = getIntent();
		// Without extras the message view keeps its layout text.
		if (intent.getExtras() != null) {
			txtMessage.setText(intent.getStringExtra("msg"));
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
