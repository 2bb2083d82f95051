/*
 * EditText subclass whose only change is in onCreateInputConnection, where it rewrites the editor
 * options the keyboard receives. The three constructors pass straight through to EditText.
 */
package com.pelvenor.papvacances.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Custom class to change the behaviour of the keyboard when goes to the next
 * line.
 * 
 */
public class DoneMultiLineEditText extends EditText {

	public DoneMultiLineEditText(Context context) {
		super(context);
	}

	public DoneMultiLineEditText(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DoneMultiLineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// super must run first: it fills outAttrs.imeOptions, which the steps below then edit.
		InputConnection conn = super.onCreateInputConnection(outAttrs);

		int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
		// The XOR removes exactly the action bits read above and leaves the flag bits intact,
		// before DONE is written back.
		if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
			// clear the existing action
			outAttrs.imeOptions ^= imeActions;
			// set the DONE action
			outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
		}
		// Clearing this flag lets the enter key carry the editor action instead of inserting a
		// line break.
		if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
			outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
		}

		return conn;
	}

}
