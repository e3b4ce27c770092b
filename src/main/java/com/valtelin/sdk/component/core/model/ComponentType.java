/*
 * Fixed set of three component kinds; order follows the declaration.
 */
package com.valtelin.sdk.component.core.model;

public enum ComponentType {

    AUTH,

    SOCIAL,

    PURCHASE;
}
