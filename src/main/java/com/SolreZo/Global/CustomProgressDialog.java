package com.SolreZo.Global;

import android.app.ProgressDialog;
import android.content.Context;

import com.SolreZo.R;

public class CustomProgressDialog extends ProgressDialog {

	    /**
	     * The constructor for the <code>CustomProgressDialog</code> calls
	     * the super constructor, which takes two parameters.  Since we are
	     * overriding the default look of the <code>ProgressDialog</code>, we
	     * need to apply a custom style.
	     *
	     * @param context The context to be applied.
	     */
	    public CustomProgressDialog(Context context) {
	        super(context, R.style.NewDialog);
	    }

}
