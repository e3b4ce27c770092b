/*
 * A JUnit rule that hands each test its own plain Activity. before builds it and runs it through
 * setup, get returns it, and after pauses, stops and destroys it. get is only valid between before
 * and after.
 */
package com.valtelin.sdk;

import android.app.Activity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A fresh activity per test, destroyed after it so a process-wide object (the popup managers) does
 * not keep launching from it.
 */
public class FreshActivity extends ExternalResource {

    private ActivityController<Activity> controller;

    @Override
    protected void before() {
        controller = Robolectric.buildActivity(Activity.class).setup();
    }

    @Override
    protected void after() {
        // The steps follow the lifecycle order, so the activity is destroyed the same way the
        // system would destroy it.
        controller.pause().stop().destroy();
    }

    public Activity get() {
        return controller.get();
    }
}
