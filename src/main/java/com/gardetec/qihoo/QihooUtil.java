/*
 * Connects the game's native code to the game center SDK's Matrix entry points. The public static
 * methods build Intents aimed at ContainerActivity, each tagged with a function code and display
 * options, and hand them to Matrix along with one of three static callbacks. Login and account
 * switch share one callback, which reduces the SDK's JSON reply to a status and a token; payment
 * and quit each have their own callback. Results are passed to Viewer.mainView, which queues the
 * native methods declared at the end onto the render thread. Every call reads
 * Global.getCurrentActivity(), and qihoo_destroy is also reached from the quit path.
 */
package com.gardetec.qihoo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.gardetec.Global;
import com.gardetec.render.Viewer;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONException;
import org.json.JSONObject;

public class QihooUtil {

	/**
	 * Shared by qihoo_login and qihoo_switchlogin. It reports -1 with an empty string when the
	 * reply is a cancel or carries no token, and otherwise 0 with the token. For example,
	 * {"errno":0,"data":{"access_token":"abc"}} gives (0, "abc"), while a reply with no errno
	 * field counts as a cancel.
	 */
	private static IDispatcherCallback _loginFinishedListener = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			if(isCancelLogin(data))
			{
				Log.e("360", "_loginFinishedListener   1");
				Viewer.mainView.qihoo_loginfinished(-1, "");
			}
			else
			{
				String accessToken = parseAccessTokenFromLoginResult(data);
				if(TextUtils.isEmpty(accessToken))
				{
					Log.e("360", "_loginFinishedListener   2");
					Viewer.mainView.qihoo_loginfinished(-1, "");
				}
				else
				{
					Log.e("360", "_loginFinishedListener   token received");
					Viewer.mainView.qihoo_loginfinished(0, accessToken);
				}
			}
		}
	};
	
	/**
	 * Forwards error_code and error_msg from the payment reply unchanged. If either key is missing
	 * or the text is not JSON, getInt or getString throws, the exception is printed and the game
	 * gets no callback at all.
	 */
	private static IDispatcherCallback _payStateListener = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			
			if(data != null && data != "")
			{
				try {
					JSONObject jsondata = new JSONObject(data);
					
					int err = jsondata.getInt("error_code");
					String msg = jsondata.getString("error_msg");
					
					Viewer.mainView.qihoo_paystatechange(err, msg);
					
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
	};	

	private static IDispatcherCallback _quitStateListener = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			
			if(data != null && data != "")
			{
				try {
					JSONObject jo = new JSONObject(data);
					int which = jo.optInt("which", -1);
					// Only which == 0 keeps the app running; any other value, including the -1
					// default for a missing key, shuts it down.
					switch (which) {
					case 0:
						break;
					default:
						{
							// Teardown runs in this order: kill the background processes of this
							// package, finish the activity, release the SDK, then end the VM with
							// System.exit, so nothing after that call runs.
							ActivityManager activityManager = (ActivityManager)Global.getCurrentActivity().getSystemService(Context.ACTIVITY_SERVICE);
							String  packname= Global.getCurrentActivity().getPackageName();

							activityManager.killBackgroundProcesses(packname);
							
							Global.getCurrentActivity().finish();
							
							QihooUtil.qihoo_destroy();
							System.exit(0);
						}
						break;
					}

				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	
	public static void qihoo_init()
	{
		Matrix.init(Global.getCurrentActivity());
	}
	
	public static void qihoo_destroy()
	{
		Matrix.destroy(Global.getCurrentActivity());
	}
	
	public static boolean qihoo_login() {
		
		Intent mIntent = getLoginIntent(true);
		Matrix.execute(Global.getCurrentActivity(), mIntent, _loginFinishedListener);
		
		return true;
	}
	
	public static boolean qihoo_switchlogin() {
		
		Intent intent = getSwitchAccountIntent(true);
        Matrix.invokeActivity(Global.getCurrentActivity(), intent, _loginFinishedListener);
		
		return true;
	}
	
	/**
	 * Packs the parameters as string extras, with only the orientation as a boolean, into one
	 * Bundle. The result arrives later through _payStateListener, so the true return only means
	 * the request was launched.
	 */
	public static boolean qihoo_pay(String accessToken, String qihooid, String amount, String rate, String productname, String productid, String notifiuri, String qihooname, String userid, String extradata) {
		Bundle exdata = new Bundle();
		
        exdata.putBoolean("screen_orientation", true);//是否横屏，true代表横屏，false代表竖屏
        exdata.putString("qihoo_user_id", qihooid);	  //360账号ID
        exdata.putString("amount", amount);           //充值金额
        exdata.putString("rate", rate);       //兑换比例
        exdata.putString("product_name", productname);//商品名称
        exdata.putString("product_id", productid);    //商品ID
        exdata.putString("notify_uri", notifiuri);	  //支付结果通知地址
        exdata.putString("app_name", "雄霸天地");	  //应用名称
        exdata.putString("app_user_name", qihooname);  //应用用户名
        exdata.putString("app_user_id", userid);       //应用用户ID
        exdata.putString("app_ext_1", extradata);	  //应用扩展信息1
		exdata.putString("app_order_id", productid);   //应用订单号
		
		//launch the coin rechange interface
		exdata.putInt("function_code", 1025);
        Intent i = new Intent(Global.getCurrentActivity(), ContainerActivity.class);
        i.putExtras(exdata);
        Matrix.invokeActivity(Global.getCurrentActivity(), i, _payStateListener);
		
		return true;
	}
	
	public static void qihoo_quit() {

		Intent mIntent = getQuitIntent(true);
		
		Matrix.invokeActivity(Global.getCurrentActivity(), mIntent, _quitStateListener);
		
	}
	
	/**
	 * Expects {"data":{"access_token":...}}. Any exception, from a missing data object, a missing
	 * key or unparsable input, yields null, which the login listener reports as a failure.
	 */
	private static String parseAccessTokenFromLoginResult(String loginRes) {
		String accessToken = null;
		try {
			Log.e("360", "login back");
			JSONObject jo = new JSONObject(loginRes);
			JSONObject joData = jo.getJSONObject("data");
			accessToken = joData.getString("access_token");
			
		} catch (Exception e) {
			e.printStackTrace();
			accessToken = null;
		}

		return accessToken;
	}
	
	/**
	 * A reply counts as cancelled when errno is absent or equals -1. Text that fails to parse
	 * returns false, so the token parse decides, and that parse then fails as well.
	 */
	private static boolean isCancelLogin(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int errno = jo.optInt("errno", -1);
			if (-1 == errno) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * The login and switch-account intents differ in function code and in whether the welcome
	 * screen is hidden. Only login sets the auto-login options and response_type.
	 */
	private static Intent getLoginIntent(boolean isLandScape) {
		Intent mIntent = new Intent(Global.getCurrentActivity(), ContainerActivity.class);
		mIntent.putExtra("screen_orientation", isLandScape);
		mIntent.putExtra("function_code", 257);
		mIntent.putExtra("login_show_close_icon", true);
	    mIntent.putExtra("show_autologin_switch", true);
	    mIntent.putExtra("hide_wellcom", false);
	    mIntent.putExtra("show_dlg_on_failed_autologin", true);
	    mIntent.putExtra("response_type", "code");
		return mIntent;
	}

	private static Intent getSwitchAccountIntent(boolean isLandScape) {
		Intent mIntent = new Intent(Global.getCurrentActivity(), ContainerActivity.class);
		mIntent.putExtra("screen_orientation", isLandScape);
		mIntent.putExtra("function_code", 258);
		mIntent.putExtra("login_show_close_icon", true);
		mIntent.putExtra("hide_wellcom", true);
		return mIntent;
	}
	
	/**
	 * Asks for the quit dialog; the user's choice comes back through _quitStateListener as the
	 * "which" field.
	 */
	private static Intent getQuitIntent(boolean isLandScape) {
		Bundle exdata = new Bundle();
        exdata.putBoolean("screen_orientation", isLandScape);
        exdata.putInt("function_code", 2050);      //退出
        Intent i = new Intent(Global.getCurrentActivity(), ContainerActivity.class);
        i.putExtras(exdata);
		return i;
	}
	
	/**
	 * Implemented in native code. Viewer calls these on the GL thread via queueEvent, not on the
	 * thread where the SDK callbacks arrive.
	 */
	public static native void nativeLoginFinished(int err, String authorizationCode);
	public static native void nativePayStateChange(int err, String msg);
}
