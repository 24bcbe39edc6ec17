/*
 * Stand-in for the game's native engine library (not rebuilt), for tests under Robolectric: shadows,
 * listed in src/test/resources/robolectric.properties, answer the native methods of our classes. The
 * engine's text buffer works for real; every native call is recorded with its arguments and the
 * name of the thread it ran on.
 */
package com.gardetec.engine;

import com.gardetec.AppContext;
import com.gardetec.EventParams;
import com.gardetec.purchase.Inventory;
import com.gardetec.purchase.Products;
import com.gardetec.purchase.Purchase;
import com.gardetec.purchase.PurchaseHandler;
import com.gardetec.qihoo.QihooUtil;
import com.gardetec.render.Render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class Engine {

	/** A native call: its name, its arguments and the thread it ran on. */
	public static class Call {
		public final String name;
		public final List<Object> args;
		public final String thread = Thread.currentThread().getName();

		Call(String name, Object... args) {
			this.name = name;
			this.args = Arrays.asList(args);
		}
	}

	public static final List<Call> calls = new ArrayList<>();
	public static StringBuilder text = new StringBuilder();

	static synchronized void record(String name, Object... args) {
		calls.add(new Call(name, args));
	}

	public static synchronized void reset(String contentText) {
		calls.clear();
		text = new StringBuilder(contentText);
	}

	/** The calls so far, waiting up to five seconds for at least count of them. */
	public static List<Call> await(int count) throws InterruptedException {
		for (int i = 0; i < 100 && size() < count; i++) {
			Thread.sleep(50);
		}
		synchronized (Engine.class) {
			return new ArrayList<>(calls);
		}
	}

	private static synchronized int size() {
		return calls.size();
	}

	@Implements(Render.class)
	public static class ShadowRender {
		@Implementation
		protected static void nativeInit() {
			record("init");
		}

		@Implementation
		protected static void nativeResize(int width, int height) {
			record("resize", width, height);
		}

		@Implementation
		protected static void nativeRender() {
			record("render");
		}

		@Implementation
		protected static String nativeGetContentText() {
			synchronized (Engine.class) {
				return text.toString();
			}
		}

		@Implementation
		protected static void nativeInsertText(String inserted) {
			synchronized (Engine.class) {
				text.append(inserted);
				record("insert", inserted);
			}
		}

		@Implementation
		protected static void nativeReplaceText(String replaced) {
			synchronized (Engine.class) {
				text = new StringBuilder(replaced);
				record("replace", replaced);
			}
		}

		@Implementation
		protected static void nativeDeleteText(int pos, int len) {
			synchronized (Engine.class) {
				text.delete(pos, pos + len);
				record("delete", pos, len);
			}
		}

		@Implementation
		protected static void nativeInputBoardWillClose() {
			record("inputBoardWillClose");
		}
	}

	@Implements(AppContext.class)
	public static class ShadowAppContext {
		@Implementation
		protected static void pushEvent(EventParams params) {
			record("pushEvent", params);
		}
	}

	@Implements(QihooUtil.class)
	public static class ShadowQihooUtil {
		@Implementation
		protected static void nativeLoginFinished(int err, String authorizationCode) {
			record("loginFinished", err, authorizationCode);
		}

		@Implementation
		protected static void nativePayStateChange(int err, String msg) {
			record("payStateChange", err, msg);
		}
	}

	@Implements(PurchaseHandler.class)
	public static class ShadowPurchaseHandler {
		@Implementation
		protected static void nativeInitialFinished(int response, String message) {
			record("initialFinished", response, message);
		}

		@Implementation
		protected static void nativeProductFinished(int response, String message, Products products) {
			record("productFinished", response, message, products);
		}

		@Implementation
		protected static void nativePaymentFinished(int response, String message, Purchase purchase) {
			record("paymentFinished", response, message, purchase);
		}

		@Implementation
		protected static void nativeInventoryFinished(int response, String message, Inventory inventory) {
			record("inventoryFinished", response, message, inventory);
		}

		@Implementation
		protected static void nativeConsumeFinished(int response, String message, String productId,
				String orderId, String token) {
			record("consumeFinished", response, message, productId, orderId, token);
		}
	}
}
