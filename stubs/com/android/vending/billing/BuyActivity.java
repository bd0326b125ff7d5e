/*
 * Stand-in for the Play Store's buy screen, started through the PendingIntent that
 * InAppBillingService.getBuyIntent hands out. It shows nothing: it takes the store's answer for
 * the requested item (unpaid unless a test set the store to paid) and finishes at once with it as
 * RESULT_OK data, as the real screen does when it closes.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent answer = InAppBillingService.getInstance(this).answerBuy(
                request.getStringExtra(InAppBillingService.EXTRA_PACKAGE_NAME),
                request.getStringExtra(InAppBillingService.EXTRA_SKU),
                request.getStringExtra(InAppBillingService.EXTRA_TYPE),
                request.getStringExtra(InAppBillingService.EXTRA_PAYLOAD));
        setResult(RESULT_OK, answer);
        finish();
    }
}
