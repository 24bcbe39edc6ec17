/*
 * Starts GameActivity through Robolectric and checks what onCreate wires together. The viewer
 * exposed as Viewer.mainView and its text field must share one layout that is the activity's
 * content view, and both Global and Matrix must hold this activity.
 */
package com.gardetec;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.gardetec.render.TextEditer;
import com.gardetec.render.Viewer;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void startJoinsViewFieldActivityAndSdk() {
		// setup() takes the activity through create, start and resume, so all of onCreate has run.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

		ViewGroup layout = (ViewGroup) Viewer.mainView.getParent();
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		assertTrue(Viewer.mainView.getTextField() instanceof TextEditer);
		assertSame(layout, Viewer.mainView.getTextField().getParent());
		assertSame(activity, Global.getCurrentActivity());
		assertSame(activity, Matrix.getActivity());
	}
}
