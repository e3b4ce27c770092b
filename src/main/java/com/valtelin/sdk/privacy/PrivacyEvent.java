/*
 * Carries one privacy request through the handler chain. It has a mutable state that starts
 * pending and that handlers set to accepted or refused, plus params holding a trigger code and the
 * callback for the outcome.
 */
package com.valtelin.sdk.privacy;

public class PrivacyEvent {
    public static final int STATE_PENDING = 10000;
    public static final int STATE_ACCEPTED = 10001;
    public static final int STATE_REFUSED = 10002;

    /**
     * Public so handlers write it directly; PrivacyHandler resets it to pending before passing the
     * event to each next handler.
     */
    public int state = STATE_PENDING;
    private PrivacyParams params;

    public PrivacyEvent(PrivacyParams params) {
        this.params = params;
    }

    public PrivacyParams getParams() {
        return params;
    }

    public void setParams(PrivacyParams params) {
        this.params = params;
    }

    public static class PrivacyParams {
        public static final int TRIGGER_ON_LAUNCH = 1;
        public static final int TRIGGER_ON_RESUME = 2;
        public static final int TRIGGER_ON_ACTION = 3;

        private int triggerPosition;
        /**
         * The callback may be null, in which case notifyCallback reports nothing.
         */
        private PrivacyCallback callback;

        public PrivacyParams(int trigger, PrivacyCallback cb) {
            this.triggerPosition = trigger;
            this.callback = cb;
        }
        public PrivacyCallback getCallback() {
            return callback;
        }
        public int getTriggerPosition() {
            return triggerPosition;
        }
    }
}
