/*
 * Compares each new content of the watched field with the last content it saw and tells the view
 * the difference as an append, a cut from the end or a whole replacement. Done, or an enter key
 * press, becomes the view's keyboard-closing call. setOriginText must run before the first change,
 * since a null origin makes startsWith throw NullPointerException.
 */
package com.gardetec.render;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Turns the field's changes into the view's insert, delete and replace calls. */
public class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {

	private final Viewer mainView;
	private String mOriginText;

	public TextInputWraper(Viewer view) {
		mainView = view;
	}

	public void setOriginText(String text) {
		mOriginText = text;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (text.equals(mOriginText)) {
			return;
		}
		// Origin "12" and text "123" send insertText("3").
		if (text.startsWith(mOriginText)) {
			mainView.insertText(text.substring(mOriginText.length()));
		} else if (mOriginText.startsWith(text)) {
			// Origin "123" and text "1" send deleteText(1, 2), the kept length then the removed
			// count; an edit anywhere else, such as "12" to "13", falls to replaceText.
			mainView.deleteText(text.length(), mOriginText.length() - text.length());
		} else {
			mainView.replaceText(text);
		}
		// Later changes are measured against this, the text the view was last told of.
		mOriginText = text;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// event may be null for an editor action, so the key checks come only after the null test.
		if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
				&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
			mainView.inputboard_will_close();
		}
		// false lets the field hide the keyboard on done as usual.
		return false;
	}
}
