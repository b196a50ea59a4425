package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) WeChat login result activity: WeChat starts it
 * with the result in the intent; this one logs what the intent brought and finishes.
 */
public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Log.i("WXCallback", getClass().getSimpleName() + " got " + (extras == null ? "{}" : extras.toString()));
        finish();
    }
}
