/*
 * Lists value kinds: the eight Java primitive types, then String, Serializable, Parcelable and a
 * general object.
 */
package com.valtelin.sdk.router.annotation.model;

public enum TypeKind {
    // Base type
    BOOLEAN,
    BYTE,
    SHORT,
    INT,
    LONG,
    CHAR,
    FLOAT,
    DOUBLE,

    // Other type
    STRING,
    SERIALIZABLE,
    PARCELABLE,
    OBJECT,
}
