package com.valtelin.sdk.fingerprint;

import java.util.Map;

/**
 * A type-safe representation of a device or network signal.
 *
 * <p>Each signal contains a [name] (used as a unique identifier)
 * and a [value] (the actual signal data).
 *
 * <p>Subclasses should override [toString] to provide a readable
 * or canonical string representation for hashing or debugging.
 *
 * @param <T> The type of the signal value.
 * @property name The unique name/key of the signal.
 * @property value The actual value of the signal.
 */
public abstract class Signal<T> {
    /**
     * Name and value are fixed at construction and never checked, so a null value reaches toMap
     * and toString unchanged; subclasses must handle it there.
     */
    private final String name;
    private final T value;

    public Signal(String name, T value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final T getValue() {
        return value;
    }

    /**
     * Converts the signal to a plain map representation.
     */
    public abstract Map<String, Object> toMap();
}
