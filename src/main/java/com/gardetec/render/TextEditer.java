package com.gardetec.render;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

/** The field that the soft keyboard types into. */
public class TextEditer extends EditText {

	private Viewer mainView;

	public TextEditer(Context context) {
		super(context);
	}

	public void setMainView(Viewer view) {
		mainView = view;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The back key closes the keyboard; the engine hears of it before the input method does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mainView.inputboard_will_close();
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
