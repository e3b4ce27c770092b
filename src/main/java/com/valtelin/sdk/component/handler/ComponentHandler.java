/*
 * Declares no members of its own, so handlers carry only IServices' contract.
 */
package com.valtelin.sdk.component.handler;

import com.valtelin.sdk.router.template.IServices;

public interface ComponentHandler extends IServices {
}
