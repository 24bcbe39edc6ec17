/* Stand-in for the 360 game SDK (not served by any registry; its service is not rebuilt). */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/** The activity that hosts the SDK's screens; the screens themselves are not rebuilt. */
public class ContainerActivity extends Activity {
}
