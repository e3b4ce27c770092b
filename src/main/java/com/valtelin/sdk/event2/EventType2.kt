/*
 * Holds event type names as string constants, each constant's value equal to its own name.
 */
package com.valtelin.sdk.event2

class EventType2 {
    companion object {
        const val LOGIN = "LOGIN"
        const val LOGOUT = "LOGOUT"
        const val SWITCH_ACCOUNT = "SWITCH_ACCOUNT"
        const val UPLOAD_FIREBASE_TOKEN = "UPLOAD_FIREBASE_TOKEN"
        const val ENTER_SERVER = "ENTER_SERVER"
    }
}
