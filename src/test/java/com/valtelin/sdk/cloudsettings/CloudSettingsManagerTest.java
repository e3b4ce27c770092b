/*
 * Drives CloudSettingsManager.CloudSettingsCallback with hand-built server responses. A properly
 * signed one reaches the receiver registered for "userMode", is saved for loadSettings and is also
 * stored under LAASGLOBAL_USER_MODE. Altered, wrongly keyed, failed and errored responses then
 * change nothing. Settings persist across calls, so the final assertions still see the first
 * accepted values.
 */
package com.valtelin.sdk.cloudsettings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtelin.sdk.settings.SettingsFactory;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Cloud settings from the server are applied only when their data is signed with the game's key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CloudSettingsManagerTest {

    private static final String SECRET = "s3c";

    /**
     * Gives lowercase hex of the UTF-8 MD5 digest. %032x left-pads with zeros, so a digest whose
     * first byte is 0x0a gives "0a…" instead of dropping to 31 characters.
     */
    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /**
     * The data object travels as a JSON string under "data", with its signature in "_sign" beside
     * the fields it covers; "result" 1 marks a successful answer.
     */
    private static JSONObject response(String userMode, String sign) throws Exception {
        JSONObject data = new JSONObject()
            .put("userMode", userMode)
            .put("thirdLoginList", "google,facebook")
            .put("_sign", sign);
        return new JSONObject().put("result", 1).put("data", data.toString());
    }

    @Test
    public void signedSettingsAreDispatchedAndCachedOthersAreDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        SettingsFactory.INSTANCE.registerReceiver("userMode", (com.valtelin.sdk.callback2.DataCallback<String>) received::add);
        CloudSettingsManager.CloudSettingsCallback callback =
            new CloudSettingsManager.CloudSettingsCallback(context, SECRET);

        // The signed text is the other data fields as key=value, in the order thirdLoginList then
        // userMode, joined with "&" and followed by the key.
        String sign = md5("thirdLoginList=google,facebook&userMode=2&" + SECRET);
        callback.callbackSuccess(response("2", sign));

        // The receiver gets only the userMode value, once.
        assertEquals(List.of("2"), received);
        assertEquals("2", SettingsFactory.INSTANCE.loadSettings(context).getUserMode());
        // The comma-separated login list is stored as a list of names.
        assertEquals(List.of("google", "facebook"), SettingsFactory.INSTANCE.loadSettings(context).getThirdLoginList());
        assertEquals("2", SettingsFactory.INSTANCE.getString(context, "LAASGLOBAL_USER_MODE", ""));

        // changed after signing, signed with another key, or a failed result: nothing changes
        callback.callbackSuccess(response("3", sign));
        // Above, userMode was changed to "3" under the signature made for "2"; here the signature
        // matches "3" but was made with a different key than this callback holds. Both are
        // rejected.
        new CloudSettingsManager.CloudSettingsCallback(context, "other").callbackSuccess(
            response("3", md5("thirdLoginList=google,facebook&userMode=3&" + SECRET)));
        // The signature is valid for this callback, but result 0 keeps the settings from being
        // applied.
        callback.callbackSuccess(response("3", md5("thirdLoginList=google,facebook&userMode=3&" + SECRET)).put("result", 0));
        // An error callback leaves stored settings untouched.
        callback.callbackError("offline");

        assertEquals(List.of("2"), received);
        assertEquals("2", SettingsFactory.INSTANCE.loadSettings(context).getUserMode());
    }
}
