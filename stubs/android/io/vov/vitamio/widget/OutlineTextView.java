/*
 * Vitamio OutlineTextView: a plain stand-in written for this app. A TextView; its text is drawn
 * plainly, with no outline.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
	public OutlineTextView(Context context) {
		super(context);
	}

	public OutlineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OutlineTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
