/*
 * Payment adapter for the host GRSDK framework: pay logs and hands the parameters to the XIAOMISDK
 * singleton, and isSupportMethod answers true for any method name.
 */
package com.gr.sdk;

import android.app.Activity;
import android.util.Log;

import com.solsavio.game.sdk.GRPay;
import com.solsavio.game.sdk.GRPayParams;
import com.gr.sdk.control.XIAOMISDK;

public class SDKPay implements GRPay {

    public SDKPay(Activity context) {

    }

    @Override
    public boolean isSupportMethod(String method) {

        return true;
    }

    @Override
    public void pay(GRPayParams params) {

        Log.i("solsavio","tool pay");
        XIAOMISDK.getInstance().paySDK(params);

    }
}
