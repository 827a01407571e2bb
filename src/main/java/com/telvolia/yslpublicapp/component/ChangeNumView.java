/*
 * A compound counter view that inflates the change_num layout into itself and steps the number in
 * numTV with its minus and plus buttons. A button step writes the new value back to numTV and then
 * reports it to the optional NumChangeListener. setNum and getNum read and write the same text
 * without notifying the listener.
 */
package com.telvolia.yslpublicapp.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvolia.yslpublicapp.R;

public class ChangeNumView extends LinearLayout implements View.OnClickListener {

	private Context mContext;
	private ImageButton btnMinus;
	private ImageButton btnPlus;
	private TextView numTV;
	private NumChangeListener mNumChangeListener = null;

	public ChangeNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		View rootView = LayoutInflater.from(context).inflate(
				R.layout.change_num, null);
		this.addView(rootView, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		numTV = (TextView) findViewById(R.id.numTV);
		btnMinus = (ImageButton) findViewById(R.id.btnMinus);
		btnMinus.setOnClickListener(this);
		btnPlus = (ImageButton) findViewById(R.id.btnPlus);
		btnPlus.setOnClickListener(this);
	}

	public NumChangeListener getNumChangeListener() {
		return mNumChangeListener;
	}

	public void setNumChangeListener(NumChangeListener mNumChangeListener) {
		this.mNumChangeListener = mNumChangeListener;
	}

	@Override
	public void onClick(View v) {

		// Both branches parse numTV's text, so non-numeric text makes Integer.parseInt throw
		// NumberFormatException.
		switch (v.getId()) {
		case R.id.btnMinus:
			String numStr1 = numTV.getText().toString();
			if (TextUtils.isEmpty(numStr1)) {
				Toast.makeText(mContext, "数字为空", Toast.LENGTH_SHORT).show();
			} else {
				int num1 = Integer.parseInt(numStr1);
				// The floor is 1: text "1" only shows a toast, while "3" becomes "2" and the
				// listener receives 2.
				if (num1 <= 1)
					Toast.makeText(mContext, "数字到达最小值", Toast.LENGTH_SHORT)
							.show();
				else {
					num1 -= 1;
					numTV.setText(num1 + "");
					if (mNumChangeListener != null) {
						mNumChangeListener.onNumChange(num1);
					}
				}
			}
			break;
		case R.id.btnPlus:
			String numStr2 = numTV.getText().toString();
			if (TextUtils.isEmpty(numStr2)) {
				Toast.makeText(mContext, "数字为空", Toast.LENGTH_SHORT).show();
			} else {
				int num2 = Integer.parseInt(numStr2);
				num2 += 1;
				numTV.setText(num2 + "");
				if (mNumChangeListener != null) {
					mNumChangeListener.onNumChange(num2);
				}
			}
			break;
		default:
			break;
		}
	}

	public void setNum(int num) {
		// 0 is accepted here, even though the minus button never goes below 1; from 0, minus only
		// shows the minimum toast.
		if (num < 0)
			throw new NumberFormatException("Number should be greater than 0");
		numTV.setText(num + "");
	}

	public int getNum() {
		String numStr = numTV.getText().toString();
		if (TextUtils.isEmpty(numStr)) {
			// Empty text throws instead of returning a default.
			throw new NullPointerException("num is empty");
		}
		return Integer.parseInt(numStr);
	}

	/**
	 * Receives only the values set by the buttons, after numTV has been updated.
	 */
	public interface NumChangeListener {
		public void onNumChange(int newNum);
	}

}
