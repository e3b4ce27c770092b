/*
 * Checks that sqSDKSetLocalLanguage turns an integer code into a locale that becomes the JVM
 * default and the application resources' locale. The code is kept in UserInformation and saved
 * through LoginDao, and the language is named as a hyphenated tag. Locale.setDefault is
 * process-wide, so the default is captured per instance and restored after each test.
 */
package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.login.dao.LoginDao;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game picks the SDK's language by its code (sqSDKSetLocalLanguage): stored, applied, named. */
@RunWith(RobolectricTestRunner.class)
public class LocalLanguageTest {

    private final Locale before = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(before);
    }

    @Test
    public void chosenLanguageIsStoredAppliedAndNamed() {
        SDKApi api = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        api.sqSDKSetLocalLanguage(activity, 8);

        // Code 8 gives Locale.JAPAN, as these assertions show.
        assertEquals(Locale.JAPAN, Locale.getDefault());
        assertEquals(Locale.JAPAN, activity.getApplicationContext().getResources().getConfiguration().getLocales().get(0));
        assertEquals(8, UserInformation.getInstance().getAppLocale());
        // kept for the next start (attachBaseContext reads it back)
        assertEquals(8, new LoginDao().getAppLocale(UserInformation.getInstance().getContext()));
        assertEquals("ja-JP", UserInformation.getInstance().getAppLanguage());

        // another code replaces it
        api.sqSDKSetLocalLanguage(activity, 6);
        // Code 6 gives Locale.KOREA, and the second call overwrites the first in every place
        // checked.
        assertEquals(Locale.KOREA, Locale.getDefault());
        assertEquals("ko-KR", UserInformation.getInstance().getAppLanguage());
    }
}
