/*
 * A Dialog with a transparent window background, so the content layout's own background shows;
 * setView just calls setContentView.
 */
package com.belvolia.jrkt.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class YDialog extends Dialog {

    public YDialog ( Activity context ) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setView ( View view ) {
        setContentView(view);
    }
}
