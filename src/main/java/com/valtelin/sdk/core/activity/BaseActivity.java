/*
 * Gives every SDK screen the game's chosen orientation as soon as it is created. onCreate reads
 * the value held by the UserInformation singleton and maps it through setScreenOrientation to an
 * ActivityInfo constant.
 */
package com.valtelin.sdk.core.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.valtelin.sdk.core.model.UserInformation;

/**
 * Base of the SDK's own screens: each one opens in the orientation the game set through
 * setScreenOrientation, unless the screen overrides setScreenOrientation.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the value must already be stored in UserInformation before
        // an SDK screen starts. A subclass that overrides setScreenOrientation receives this call
        // as well.
        setScreenOrientation(UserInformation.getInstance().getScreenOrientation());
    }

    /**
     * The game's orientation values: -1 (nothing set) leaves the orientation unchanged, 0 is
     * unspecified, 2 is sensor portrait, 3 is full sensor, and any other value is sensor landscape.
     */
    protected void setScreenOrientation(int orientation) {
        // Example: 1 has no case of its own and falls to default, which gives sensor landscape. -1
        // skips setRequestedOrientation, so whatever orientation was already in effect stays.
        switch (orientation) {
            case -1:
                break;
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 3:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
        }
    }
}
