/*
 * Inspects an inbound Activity intent, saves its data URI as the deep link URL, and records in
 * UserInformation which kind of deep link it was as a numeric flag.
 */
package com.lanrato.riversdk.core.controler;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInformation;

public class IntentRequest {
    /**
     * handle inbound deep link
     * @param context
     * @param intent
     *
     * DEEPLINK_FLAG:
     *  1:fb deeplink
     *  2:google deeplink
     *  3:line deeplink
     */
    public static void handleInboundIntent(Activity context, Intent intent) {
        // Computed before the null check on intent; a non-null value means the intent carried
        // app-link data, which maps to flag 1.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);

        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                UserInformation.getInstance().setDeepLinkURL(context.getApplicationContext(),data.toString());
            }
        }

        // The checks run in a fixed order: app link, then a data URI containing google, then one
        // containing line. The first match wins, and with no match the stored flag is left
        // unchanged.
        if (targetUrl != null) {
            UserInformation.getInstance().setDeeplinkFlag(context.getApplicationContext(),1);
        } else if(isGoogleDeepLink(intent)){
            UserInformation.getInstance().setDeeplinkFlag(context.getApplicationContext(),2);
        } else if (isLineDeepLink(intent)){
            UserInformation.getInstance().setDeeplinkFlag(context.getApplicationContext(),3);
        }
    }
    /**
     * A plain substring test on the whole URI string, so google anywhere in the host, path or
     * query counts.
     */
    private static boolean isGoogleDeepLink(Intent intent){
        Uri data = intent.getData();
        boolean result = false;
        if(data == null){
            result = false;
        } else{
            String deepLink = data.toString();
            if(deepLink.contains("google")){
                result =  true;
            }
        }
        return result;
    }

    private static boolean isLineDeepLink(Intent intent){
        Uri data = intent.getData();
        boolean result = false;
        if(data == null){
            result = false;
        } else{
            String deepLink = data.toString();
            if(deepLink.contains("line")){
                result =  true;
            }
        }
        return result;
    }
}
