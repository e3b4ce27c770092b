/*
 * Checks the condition-event rules stored by RemoteConfigManager: the preference key built from
 * the package name, a valid JSON string stored as given and parsed back, and two bad inputs that
 * leave both the stored text and the parsed rules unchanged.
 */
package com.valtelin.sdk.remoteconfig;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valtelin.sdk.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The condition-event rules fetched from remote config are kept under the app's key; a bad value keeps the last good one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RemoteConfigManagerTest {

    @Test
    public void validRulesAreStoredAndMalformedOnesIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        // Every dot is removed from the package name, so "a.b.c" would give "condition_abc".
        assertEquals("condition_" + context.getPackageName().replace(".", ""),
            RemoteConfigManager.buildConditionKey(context));

        String rules = "{\"isWork\":\"1\",\"single\":[{\"eventName\":\"login\",\"condition\":\"3\",\"reportName\":\"l3\"}]}";
        RemoteConfigManager manager = RemoteConfigManager.getInstance();
        manager.saveConditionEvent(context, rules);
        // The raw string is stored exactly as given, not re-serialized from the parsed rules.
        assertEquals(rules, PreferenceStore.getInstance().getConditionEvent(context));
        assertEquals("l3", manager.getConditionEvent(context).getSingleConditions().get(0).getReportName());

        // Both a truncated JSON value and an empty string are rejected; the assertions after them
        // find the earlier rules in place.
        manager.saveConditionEvent(context, "{\"single\":[{\"eventName\":");
        manager.saveConditionEvent(context, "");
        assertEquals(rules, PreferenceStore.getInstance().getConditionEvent(context));
        assertEquals("login", manager.getConditionEvent(context).getSingleConditions().get(0).getEventName());
    }
}
