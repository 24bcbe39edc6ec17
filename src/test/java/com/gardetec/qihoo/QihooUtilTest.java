/*
 * Calls QihooUtil's login, account switch, payment and quit entry points and plays the SDK
 * screen's answer through Matrix.reply. Each request must start ContainerActivity with the
 * expected function code and a true orientation flag. Each answer must reach the recorded engine
 * as the matching native call on a thread named GLThread, or not at all for answers the code
 * ignores. Quit is checked instead for its effects on the activity and the process.
 */
package com.gardetec.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.gardetec.GameActivity;
import com.gardetec.engine.Engine;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QihooUtilTest {

	private GameActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Drops calls made while the activity was built, so each test sees only its own.
		Engine.reset("");
	}

	/**
	 * Takes the next activity the game activity started; the 0 and false defaults make a missing
	 * function_code or screen_orientation extra fail.
	 */
	private Intent openedScreen(int functionCode) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(functionCode, intent.getIntExtra("function_code", 0));
		assertTrue(intent.getBooleanExtra("screen_orientation", false));
		return intent;
	}

	/**
	 * Each answer starts from a cleared record, so the first call logged is its own. The thread
	 * check fails if the callback calls the engine on the test thread instead of passing the
	 * result to the GL thread.
	 */
	private void assertReplies(String name, List<?> expected, String... replies) throws Exception {
		for (String reply : replies) {
			Engine.reset("");
			Matrix.reply(reply);
			Engine.Call call = Engine.await(1).get(0);
			assertEquals(name, call.name);
			assertEquals(expected, call.args);
			assertTrue(call.thread, call.thread.startsWith("GLThread"));
		}
	}

	@Test
	public void loginReplyReachesEngine() throws Exception {
		assertTrue(QihooUtil.qihoo_login());
		openedScreen(257);
		// A zero errno with data.access_token must give (0, "t1").
		assertReplies("loginFinished", Arrays.asList(0, "t1"), "{\"errno\":0,\"data\":{\"access_token\":\"t1\"}}");

		// A nonzero errno, a data object without access_token and text that is not JSON must each
		// give (-1, "") instead of throwing.
		String[] failures = { "{\"errno\":-1}", "{\"errno\":0,\"data\":{}}", "not json" };
		for (String failure : failures) {
			// Matrix.reply uses up the waiting callback, so every answer needs a fresh request.
			QihooUtil.qihoo_login();
			assertReplies("loginFinished", Arrays.asList(-1, ""), failure);
		}
	}

	@Test
	public void switchAccountReplyReachesEngine() throws Exception {
		assertTrue(QihooUtil.qihoo_switchlogin());
		openedScreen(258);
		assertReplies("loginFinished", Arrays.asList(0, "t2"), "{\"errno\":0,\"data\":{\"access_token\":\"t2\"}}");
	}

	@Test
	public void payReplyReachesEngine() throws Exception {
		assertTrue(QihooUtil.qihoo_pay("token", "q1", "600", "10", "Gems", "p9", "http://localhost/notify",
				"player", "u1", "extra"));
		Intent intent = openedScreen(1025);
		// The sixth argument must fill both product_id and app_order_id, the third must fill the
		// amount, and the second and ninth must fill the two user ids, so the argument order is
		// checked here.
		assertEquals("p9", intent.getStringExtra("product_id"));
		assertEquals("p9", intent.getStringExtra("app_order_id"));
		assertEquals("600", intent.getStringExtra("amount"));
		assertEquals("q1", intent.getStringExtra("qihoo_user_id"));
		assertEquals("u1", intent.getStringExtra("app_user_id"));
		assertEquals("雄霸天地", intent.getStringExtra("app_name"));
		// A zero error_code passes error_msg along with it.
		assertReplies("payStateChange", Arrays.asList(0, "ok"), "{\"error_code\":0,\"error_msg\":\"ok\"}");

		Engine.reset("");
		// A nonzero error_code, a missing error_code and an empty answer must not reach the
		// engine. The 200 ms sleep gives a late GL-thread call time to be recorded, since await(0)
		// returns at once.
		String[] ignored = { "{\"error_code\":1}", "{\"error_msg\":\"no code\"}", "" };
		for (String reply : ignored) {
			QihooUtil.qihoo_pay("token", "q1", "600", "10", "Gems", "p9", "", "player", "u1", "");
			Matrix.reply(reply);
		}
		Thread.sleep(200);
		assertTrue(Engine.await(0).isEmpty());
	}

	@Test
	public void quitKeepsGameOnZeroAndEndsItOtherwise() {
		QihooUtil.qihoo_quit();
		openedScreen(2050);
		Matrix.reply("{\"which\":0}");
		// An answer of which 0 must leave the game running and still registered with Matrix.
		assertFalse(activity.isFinishing());
		assertEquals(activity, Matrix.getActivity());

		SecurityManager old = System.getSecurityManager();
		// System.exit would end the whole test run, so this manager turns it into a
		// SecurityException carrying the status. It allows every other permission, including
		// setting the old manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			QihooUtil.qihoo_quit();
			Matrix.reply("{\"which\":1}");
			// Reaching this line means which 1 did not call System.exit.
			fail("no exit");
		} catch (SecurityException expected) {
			assertEquals("exit 0", expected.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
		// Robolectric records the package passed to killBackgroundProcesses. Since the throwing
		// exit stops the quit handler, that call, finish and the Matrix release must all happen
		// before System.exit.
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals(activity.getPackageName(), shadowOf(manager).getBackgroundPackage());
		assertTrue(activity.isFinishing());
		assertNull(Matrix.getActivity());
	}
}
