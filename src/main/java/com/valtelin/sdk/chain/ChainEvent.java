/*
 * Wraps a fixed PrivacyStepConfig in an event whose only mutable part is the public status field.
 * Status starts at 10000, so a new event reads as open until a handler changes it. The config's
 * trigger position and callback are final, set once in its constructor.
 */
package com.valtelin.sdk.chain;

/**
 * The event a ChainHandler chain passes along: its status (10000 open, 10001 accepted, 10002
 * refused) and the request that started it.
 */
public class ChainEvent {

    public int status = 10000;

    private final PrivacyStepConfig request;

    public ChainEvent(PrivacyStepConfig request) {
        this.request = request;
    }

    public PrivacyStepConfig getRequest() {
        return request;
    }

    /**
     * A privacy step request: where it was triggered and who hears the chain's outcome.
     */
    public static class PrivacyStepConfig {
        private final int triggerPosition;
        private final ChainCallback callback;

        public PrivacyStepConfig(int triggerPosition, ChainCallback callback) {
            this.triggerPosition = triggerPosition;
            this.callback = callback;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }

        public ChainCallback getCallback() {
            return callback;
        }
    }
}
