/*
 * Exercises the viewer that GameActivity builds against the recording engine. Touches must arrive
 * as pushEvent calls with numbered slots, and renderer callbacks as init, resize and render.
 * Keyboard edits must arrive as insert, delete, replace and close calls on the GL thread, with the
 * engine text following the field. Billing results must arrive as their native calls, also on the
 * GL thread.
 */
package com.gardetec.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.gardetec.EventParams;
import com.gardetec.GameActivity;
import com.gardetec.engine.Engine;
import com.gardetec.purchase.IabResult;
import com.gardetec.purchase.Inventory;
import com.gardetec.purchase.Products;
import com.gardetec.purchase.Purchase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	private GameActivity activity;
	private Viewer view;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Viewer.mainView is the viewer this activity built; reset drops calls made during setup.
		view = Viewer.mainView;
		Engine.reset("");
	}

	/**
	 * Builds a MotionEvent from x, y pairs, giving pointer ids 0, 1 and so on in order: (10, 20,
	 * 30, 40) puts pointer 0 at 10,20 and pointer 1 at 30,40.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// After the coordinates come meta state and button state 0, x and y precision 1, then
		// device id, edge flags, source and flags 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Int slots 0 to 2 must hold 4, the phase and the pointer count; float slots from 3 on must
	 * equal the given values with zero tolerance.
	 */
	private static void assertEvent(Engine.Call call, int phase, int count, float... floats) {
		EventParams params = (EventParams) call.args.get(0);
		assertArrayEquals(new int[] { 4, phase, count }, Arrays.copyOf(params.ints, 3));
		assertArrayEquals(floats, Arrays.copyOfRange(params.floats, 3, 3 + floats.length), 0f);
	}

	@Test
	public void touchesReachEngineInSlots() throws Exception {
		// The pointer index sits in the action's upper bits, so this marks pointer 1 as the one
		// going down or up.
		int secondPointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | secondPointer, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | secondPointer, 11, 21, 32, 42));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));

		List<Engine.Call> calls = Engine.await(5);
		assertEquals(5, calls.size());
		// Each reported pointer fills four floats: its new point, then its previous one, with
		// zeros on a down. Downs give phase 1 and report only the new pointer; the move gives
		// phase 2 with both pointers; each up gives phase 3 with only the lifted pointer, so the
		// last up pairs 12,22 with 11,21.
		assertEvent(calls.get(0), 1, 1, 10, 20, 0, 0);
		assertEvent(calls.get(1), 1, 1, 30, 40, 0, 0);
		assertEvent(calls.get(2), 2, 2, 11, 21, 10, 20, 31, 41, 30, 40);
		assertEvent(calls.get(3), 3, 1, 32, 42, 31, 41);
		assertEvent(calls.get(4), 3, 1, 12, 22, 11, 21);
	}

	@Test
	public void framesReachEngine() throws Exception {
		// Reading the private mRenderer by reflection and calling its callbacks with null GL
		// objects on the test thread checks only the forwarding; resize must pass width then
		// height.
		Field field = Viewer.class.getDeclaredField("mRenderer");
		field.setAccessible(true);
		Render render = (Render) field.get(view);
		render.onSurfaceCreated(null, null);
		render.onSurfaceChanged(null, 800, 480);
		render.onDrawFrame(null);

		List<Engine.Call> calls = Engine.await(3);
		assertEquals("init", calls.get(0).name);
		assertEquals("resize", calls.get(1).name);
		assertEquals(Arrays.asList(800, 480), calls.get(1).args);
		assertEquals("render", calls.get(2).name);
	}

	/**
	 * Waits for one call and checks its name, its GLThread thread and the engine text. It then
	 * resets the record to that text so the next edit starts from it.
	 */
	private void assertOnGlThread(String name, String text) throws Exception {
		Engine.Call call = Engine.await(1).get(0);
		assertEquals(name, call.name);
		assertTrue(call.thread, call.thread.startsWith("GLThread"));
		assertEquals(text, Engine.text.toString());
		Engine.reset(text);
	}

	@Test
	public void keyboardEditsReachEngine() throws Exception {
		TextEditer field = (TextEditer) view.getTextField();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The engine holds "12" before opening, and the field must show it afterwards.
		Engine.reset("12");
		// By the checks below, 600 puts the field's bottom at y 600 through a top margin of 600
		// minus its height, and 1 selects number input; textKeyboardTakesLetters pairs 0 with
		// text.
		Viewer.setInputOption(600, 1);
		Viewer.openIMEKeyboard();
		// Idling the main looper runs any work posted there before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
		assertEquals(600 - field.getHeight(), params.topMargin);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		assertEquals("12", field.getText().toString());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// "12" plus "3" gives insert "3". Cutting indices 1 to 3 of "123" keeps "1", a delete of 2
		// at 1. "45" shares no prefix with "1", so it is a replace.
		field.append("3");
		assertOnGlThread("insert", "123");
		field.getText().delete(1, 3);
		assertOnGlThread("delete", "1");
		field.setText("45");
		assertOnGlThread("replace", "45");
		// The done action and a back key press seen before the input method must each give one
		// inputBoardWillClose.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertOnGlThread("inputBoardWillClose", "45");
		field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertOnGlThread("inputBoardWillClose", "45");

		// Closing must empty the field without any engine call, so the engine keeps "45"; clearing
		// must not reach it as a delete. The sleep gives a stray GL-thread call time to be
		// recorded.
		Viewer.closeIMEKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("", field.getText().toString());
		Thread.sleep(200);
		assertTrue(Engine.await(0).isEmpty());
		assertEquals("45", Engine.text.toString());
	}

	@Test
	public void textKeyboardTakesLetters() {
		TextEditer field = (TextEditer) view.getTextField();
		Engine.reset("ab");
		Viewer.setInputOption(600, 0);
		Viewer.openIMEKeyboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
		assertEquals("ab", field.getText().toString());
	}

	@Test
	public void billingResultsReachEngineOnGlThread() throws Exception {
		// Each result has its own code and message, so the argument lists of the five calls show
		// that each result reached the engine, in order, with its data. purchase_init_finished
		// takes the code and message directly; the others take an IabResult.
		Products products = new Products(Collections.singletonMap("gem", "0.99"));
		Purchase purchase = new Purchase("gem", "order1", "token1");
		Inventory inventory = new Inventory(Collections.singletonList(purchase));
		view.purchase_init_finished(0, "init");
		view.purchase_product_finished(new IabResult(1, "products"), products);
		view.purchase_payment_finished(new IabResult(2, "paid"), purchase);
		view.purchase_inventory_finished(new IabResult(3, "owned"), inventory);
		view.purchase_consume_finished(new IabResult(4, "consumed"), "gem", "order1", "token1");

		List<Engine.Call> calls = Engine.await(5);
		assertEquals(Arrays.asList(0, "init"), calls.get(0).args);
		assertEquals(Arrays.asList(1, "products", products), calls.get(1).args);
		assertEquals(Arrays.asList(2, "paid", purchase), calls.get(2).args);
		assertEquals(Arrays.asList(3, "owned", inventory), calls.get(3).args);
		assertEquals(Arrays.asList(4, "consumed", "gem", "order1", "token1"), calls.get(4).args);
		// Every call must have run on the GL thread, whatever thread the purchase_ method was
		// called from.
		for (Engine.Call call : calls) {
			assertTrue(call.thread, call.thread.startsWith("GLThread"));
		}
	}
}
