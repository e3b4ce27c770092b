/*
 * Two modes that choose whether a picked image goes through cropping.
 */
package com.zenravik.piccropper.model

/**
 * STANDARD hands back the picked image as is; CROP crops it first.
 */
enum class PicType {
    STANDARD,
    CROP
}
