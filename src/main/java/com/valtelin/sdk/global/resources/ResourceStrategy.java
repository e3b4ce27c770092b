/*
 * Base for resource strategies exposed as router services, where init does nothing and the service
 * name is fixed.
 */
package com.valtelin.sdk.global.resources;

import android.content.Context;

import com.valtelin.sdk.router.template.IServices;

/**
 * 资源策略
 */
public abstract class ResourceStrategy implements IServices {

    @Override
    public void init(Context context) {
        // no-op
    }

    @Override
    public String getName() {
        return "ResourceStrategy";
    }
}
