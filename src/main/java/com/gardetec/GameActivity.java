/*
 * Builds the game screen in one RelativeLayout: the GL viewer with a fresh Render, and above it
 * the keyboard's text field, which is linked to the viewer. It also records this activity in
 * Global and runs QihooUtil's setup. Pause and resume are passed on to the viewer.
 */
package com.gardetec;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gardetec.qihoo.QihooUtil;
import com.gardetec.render.Render;
import com.gardetec.render.TextEditer;
import com.gardetec.render.Viewer;

public class GameActivity extends Activity {

	private Viewer mViewer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.setCurrentActivity(this);

		RelativeLayout layout = new RelativeLayout(this);
		mViewer = new Viewer(this);
		mViewer.setRenderer(new Render());
		layout.addView(mViewer);

		TextEditer textField = new TextEditer(this);
		// The field spans the layout's width at its own height; added after the viewer, it is
		// drawn over it.
		layout.addView(textField, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mViewer.setTextField(textField);

		setContentView(layout);
		// GameActivityTest expects Matrix.getActivity() to return this activity once this call has
		// run.
		QihooUtil.qihoo_init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewer.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewer.onResume();
	}
}
