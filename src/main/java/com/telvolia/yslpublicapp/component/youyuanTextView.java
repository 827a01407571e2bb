/*
 * A TextView subclass that adds no behavior and only passes its constructor arguments to TextView.
 */
package com.telvolia.yslpublicapp.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class youyuanTextView extends TextView {
	public youyuanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
