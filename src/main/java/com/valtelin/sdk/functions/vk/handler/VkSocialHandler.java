/*
 * Only passes the handler name and the VK app package to AppSocialHandler, which shares.
 */
package com.valtelin.sdk.functions.vk.handler;

import com.valtelin.sdk.core.social.AppSocialHandler;

/**
 * The /vk/social handler: shares through the VK app.
 */
public class VkSocialHandler extends AppSocialHandler {

    public VkSocialHandler() {
        super("VkSocial", "com.vkontakte.android");
    }
}
