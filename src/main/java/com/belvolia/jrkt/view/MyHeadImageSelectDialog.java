/*
 * Wraps a YDialog showing the head image selection layout, with a confirm button and camera and
 * gallery rows. The chained setters bind each MyClickListener to this dialog and attach it, so a
 * tap closes the dialog before the handler runs. The camera and gallery rows have no handler until
 * one is set.
 */
package com.belvolia.jrkt.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belvolia.jrkt.R;

public class MyHeadImageSelectDialog {

    private YDialog dialog;
    private Button sureBtn;
    private LinearLayout cameralayout;
    private LinearLayout gallerylayout;

    public MyHeadImageSelectDialog ( Activity act ) {
        dialog = new YDialog(act);
        View layout = LayoutInflater.from(act).inflate(R.layout.select_headimage_dlg, null);
        dialog.setContentView(layout);
        sureBtn = (Button) dialog.findViewById(R.id.dlg_sure);
        cameralayout = (LinearLayout) dialog.findViewById(R.id.camera_layout);
        gallerylayout = (LinearLayout) dialog.findViewById(R.id.gallery_layout);
        // This default handler only closes the dialog, so the confirm button works even if
        // setOnSureEvent is never called.
        sureBtn.setOnClickListener(new MyClickListener(dialog) {

            @Override
            public void onDlgClick ( View v ) {

            }
        });
    }

    /**
     * Binding the listener to this dialog lets its click dismiss it; the default confirm handler
     * is replaced.
     */
    public MyHeadImageSelectDialog setOnSureEvent ( MyClickListener listener ) {
        listener.setDialog(dialog);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public MyHeadImageSelectDialog setOnCameraEvent ( MyClickListener listener ) {
        listener.setDialog(dialog);
        cameralayout.setOnClickListener(listener);
        return this;
    }

    public MyHeadImageSelectDialog setOnGalleryEvent ( MyClickListener listener ) {
        listener.setDialog(dialog);
        gallerylayout.setOnClickListener(listener);
        return this;
    }

    /**
     * Same as the other setOnSureEvent, but it also replaces the button label with the given text.
     */
    public MyHeadImageSelectDialog setOnSureEvent ( String sureString, MyClickListener listener ) {
        listener.setDialog(dialog);
        sureBtn.setText(sureString);
        sureBtn.setOnClickListener(listener);
        return this;
    }

    public void show () {
        dialog.show();
    }

    public MyHeadImageSelectDialog setCancelable ( boolean isCancelable ) {
        dialog.setCancelable(isCancelable);
        return this;
    }

    public MyHeadImageSelectDialog setCanceledOnTouchOutside ( boolean isCancelable ) {
        dialog.setCanceledOnTouchOutside(isCancelable);
        return this;
    }

}
