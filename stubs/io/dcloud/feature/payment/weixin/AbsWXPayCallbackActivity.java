package io.dcloud.feature.payment.weixin;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * Stand-in for the uni-app runtime's (DCloud SDK) WeChat payment result activity: it logs what
 * the intent brought and finishes, and never reports a payment as made.
 */
public class AbsWXPayCallbackActivity extends AbsWXCallbackActivity {
}
