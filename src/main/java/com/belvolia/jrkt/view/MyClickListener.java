/*
 * Base click handler for YDialog controls: each click first dismisses the attached dialog and then
 * passes the view to onDlgClick.
 */
package com.belvolia.jrkt.view;

import android.view.View;

public abstract class MyClickListener implements View.OnClickListener {

    private YDialog dialog;

    public MyClickListener ( YDialog dialog ) {
        this.dialog = dialog;
    }

    public MyClickListener () {
    }

    public void setDialog ( YDialog dialog ) {
        this.dialog = dialog;
    }

    /**
     * A dialog must be set through the constructor or setDialog before any click arrives.
     */
    @Override
    public void onClick ( View v ) {
        dialog.dismiss();
        onDlgClick(v);
    }

    public abstract void onDlgClick ( View v );
}
