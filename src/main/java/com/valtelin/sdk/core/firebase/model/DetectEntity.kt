/*
 * Serializable model of one detection record, all string fields, where Gson maps hasNativeGuide to
 * and from the JSON key has_native_guide.
 */
package com.valtelin.sdk.core.firebase.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class DetectEntity(
    var type: String,
    var name: String,
    var result: String,
    var content: String,
    @SerializedName("has_native_guide") var hasNativeGuide: String): Serializable {

    /**
     * Wraps each field value in single quotes, for example type='x', and lists fields in
     * constructor order.
     */
    override fun toString(): String {
        return "DetectEntity{" +
                "type='" + type + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", result='" + result + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", hasNativeGuide='" + hasNativeGuide + '\''.toString() +
                '}'.toString()

    }
}
