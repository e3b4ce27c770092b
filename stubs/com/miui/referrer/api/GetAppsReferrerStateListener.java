// Stand-in for the listener type of the GetApps install-referrer library
// (com.miui.referrer:homereferrer), which no registry here serves: the AppsFlyer library links
// against it and looks for the library's client class before using it; that class stays absent,
// so the referrer is never read.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
