/*
 * A mutable value class that crosses activity boundaries as a Parcelable. writeToParcel writes the
 * eleven fields in a fixed order, and the private Parcel constructor reads them back in that same
 * order, so the two must change together. The defaults describe a square JPEG crop with the output
 * size left at 0. For example, portableBuild(16f, 9f, 1280, 720) fills only the ratio and size,
 * and keeps uri as Uri.EMPTY and outputFormat as "JPEG".
 */
package com.zenravik.piccropper.model

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Parameters of one crop: the source image, an optional output, the aspect ratio and the output
 * size, plus the extras of the system crop intent. Passed to the crop screen inside a Bundle.
 */
class CropParams(
    var uri: Uri = Uri.EMPTY,
    var extraOutputUri: Uri? = null,
    var aspectX: Float = 1f,
    var aspectY: Float = 1f,
    var outputX: Int = 0,
    var outputY: Int = 0,
    var outputFormat: String = Bitmap.CompressFormat.JPEG.toString(),
    var scale: Boolean = true,
    var crop: String = "true",
    var returnData: Boolean = false,
    var noFaceDetection: Boolean = true
) : Parcelable {

    /**
     * Null reads fall back to the same defaults as the primary constructor; for example, a null
     * uri becomes Uri.EMPTY.
     */
    private constructor(parcel: Parcel) : this(
        uri = parcel.readParcelable(Uri::class.java.classLoader) ?: Uri.EMPTY,
        extraOutputUri = parcel.readParcelable(Uri::class.java.classLoader),
        aspectX = parcel.readFloat(),
        aspectY = parcel.readFloat(),
        outputX = parcel.readInt(),
        outputY = parcel.readInt(),
        outputFormat = parcel.readString() ?: Bitmap.CompressFormat.JPEG.toString(),
        scale = parcel.readInt() != 0,
        crop = parcel.readString() ?: "true",
        returnData = parcel.readInt() != 0,
        noFaceDetection = parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(uri, flags)
        parcel.writeParcelable(extraOutputUri, flags)
        parcel.writeFloat(aspectX)
        parcel.writeFloat(aspectY)
        parcel.writeInt(outputX)
        parcel.writeInt(outputY)
        parcel.writeString(outputFormat)
        // Booleans travel as the ints 1 or 0, and any non-zero int reads back as true.
        parcel.writeInt(if (scale) 1 else 0)
        parcel.writeString(crop)
        parcel.writeInt(if (returnData) 1 else 0)
        parcel.writeInt(if (noFaceDetection) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Leaves out scale, crop, returnData and noFaceDetection.
     */
    override fun toString(): String =
        "CropParams(uri=$uri, extraOutputUri=$extraOutputUri, aspect=$aspectX:$aspectY, output=${outputX}x$outputY, outputFormat=$outputFormat)"

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CropParams> = object : Parcelable.Creator<CropParams> {
            override fun createFromParcel(parcel: Parcel): CropParams = CropParams(parcel)
            override fun newArray(size: Int): Array<CropParams?> = arrayOfNulls(size)
        }

        /**
         * Crop with the given aspect ratio into an output of outputX by outputY pixels.
         */
        fun portableBuild(aspectX: Float, aspectY: Float, outputX: Int, outputY: Int): CropParams =
            CropParams(aspectX = aspectX, aspectY = aspectY, outputX = outputX, outputY = outputY)
    }
}
