/*
 * Declares PhoneEntrance as a LoginManager2 subclass that adds nothing of its own.
 */
package com.valtelin.sdk.entrance;

public class PhoneEntrance extends LoginManager2 {
}
