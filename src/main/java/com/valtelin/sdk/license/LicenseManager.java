package com.valtelin.sdk.license;

import android.content.Context;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valtelin.sdk.core.model.SDKInformation;

public class LicenseManager {

    private LicenseChecker checker;

    public LicenseManager(Context context, byte[] SALT, String licenseKey){

        String clientKeyHash = SDKInformation.getInstance().getClientKeyHash();
        String packageName = SDKInformation.getInstance().getPackageName();
        ServerManagedPolicy policy = new ServerManagedPolicy(context,
                new AESObfuscator(SALT,
                        packageName, clientKeyHash));
        checker = new LicenseChecker(context, policy, licenseKey);
    }

    public void checkAccess(final LicenseResultCallback callback) {
        // A null callback returns at once and no license check is started.
        if(null==callback){
            return;
        }
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                callback.allow(reason);
            }

            @Override
            public void dontAllow(int reason) {
                callback.dontAllow(reason);
            }

            @Override
            public void applicationError(int errorCode) {
                callback.applicationError(errorCode);
            }
        });
    }
}
