/*
 * Carries the display options for a WebView screen and passes them between components as a
 * Parcelable. They cover closing on back, transparency, toolbar, close button, progress indicators
 * and animations. Setters fill it in and getters read it back. writeToParcel and the Parcel
 * constructor rebuild an equal copy field by field.
 */
package com.valtelin.sdk.core.webveiew.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WebviewOptions implements Parcelable {

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<WebviewOptions> CREATOR = new Parcelable.Creator<WebviewOptions>() {
        @Override
        public WebviewOptions createFromParcel(Parcel source) {
            return new WebviewOptions(source);
        }

        @Override
        public WebviewOptions[] newArray(int size) {
            return new WebviewOptions[size];
        }
    };
    /**
     * True by default, set in the constructor; every other flag starts false.
     */
    private boolean backToFinish;
    private boolean transparent;
    private boolean hideToolbar;
    private boolean hideCloseButton;
    private boolean hideProgressBar;
    private boolean showProgressDialog;
    /**
     * Plain resource ids, copied as given; 0 unless set.
     */
    private int enterAnimId;
    private int exitAnimId;
    private boolean showDotLoadingView;
    /** -1 means not set: the content view then uses its own default size and margin. */
    private int innerCloseButtonSize = -1;
    private int innerCloseButtonMargin = -1;

    /**
     * Only backToFinish differs from the Java defaults. The Parcel constructor does not call this
     * one and takes every value from the parcel.
     */
    public WebviewOptions() {
        backToFinish = true;
    }

    public int getEnterAnimId() {
        return enterAnimId;
    }

    public int getExitAnimId() {
        return exitAnimId;
    }

    /**
     * The look of a transparent page laid over the game: see-through, no toolbar, the inner close
     * button shown, and the dot loading view while it loads.
     */
    public void setTransparentWebViewOption() {
        // Leaves backToFinish, the progress flags and the animations as they were. Later setters
        // still override these four; calling setHideToolbar(false) afterwards brings the toolbar
        // back.
        this.transparent = true;
        this.hideToolbar = true;
        this.hideCloseButton = false;
        this.showDotLoadingView = true;
    }

    public boolean isShowDotLoadingView() {
        return showDotLoadingView;
    }

    public void setShowDotLoadingView(boolean showDotLoadingView) {
        this.showDotLoadingView = showDotLoadingView;
    }

    public int getInnerCloseButtonSize() {
        return innerCloseButtonSize;
    }

    public int getInnerCloseButtonMargin() {
        return innerCloseButtonMargin;
    }

    /**
     * Sets both values at once; there is no setter for just one of them.
     */
    public void setInnerCloseButtonParams(int size, int margin) {
        this.innerCloseButtonSize = size;
        this.innerCloseButtonMargin = margin;
    }

    public boolean isBackToFinish() {
        return backToFinish;
    }

    public boolean isHideCloseButton() {
        return hideCloseButton;
    }

    public boolean isHideProgressBar() {
        return hideProgressBar;
    }

    public boolean isHideToolbar() {
        return hideToolbar;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    public boolean isTransparent() {
        return transparent;
    }

    public void setBackToFinish(boolean backToFinish) {
        this.backToFinish = backToFinish;
    }

    public void setEnterAnimId(int enterAnimId) {
        this.enterAnimId = enterAnimId;
    }

    public void setExitAnimId(int exitAnimId) {
        this.exitAnimId = exitAnimId;
    }

    public void setHideCloseButton(boolean hideCloseButton) {
        this.hideCloseButton = hideCloseButton;
    }

    public void setHideProgressBar(boolean hideProgressBar) {
        this.hideProgressBar = hideProgressBar;
    }

    public void setHideToolbar(boolean hideToolbar) {
        this.hideToolbar = hideToolbar;
    }

    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    @Override
    public String toString() {
        return "WebviewOptions{" +
                "backToFinish=" + backToFinish +
                ", transparent=" + transparent +
                ", hideToolbar=" + hideToolbar +
                ", hideCloseButton=" + hideCloseButton +
                ", exitAnimId=" + exitAnimId +
                ", hideProgressBar=" + hideProgressBar +
                ", showProgressDialog=" + showProgressDialog +
                ", showDotLoadingView=" + showDotLoadingView +
                ", innerCloseButtonSize=" + innerCloseButtonSize +
                ", innerCloseButtonMargin=" + innerCloseButtonMargin +
                '}';
    }

    @Override
    public int describeContents() {
        // 0, because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each (1 or 0) and ints as ints. This order is the wire
        // format, and the Parcel constructor must read in exactly the same order; for example,
        // showDotLoadingView is written after the two animation ids, so it is read back after them
        // too.
        dest.writeByte(this.backToFinish ? (byte) 1 : (byte) 0);
        dest.writeByte(this.transparent ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideToolbar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideCloseButton ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideProgressBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showProgressDialog ? (byte) 1 : (byte) 0);
        dest.writeInt(this.enterAnimId);
        dest.writeInt(this.exitAnimId);
        dest.writeByte(this.showDotLoadingView ? (byte) 1 : (byte) 0);
        dest.writeInt(this.innerCloseButtonSize);
        dest.writeInt(this.innerCloseButtonMargin);
    }

    protected WebviewOptions(Parcel in) {
        // Mirrors writeToParcel step for step, and any nonzero byte reads as true. A field added
        // to one method must go at the same position in the other, or every later field is read
        // from the wrong bytes.
        this.backToFinish = in.readByte() != 0;
        this.transparent = in.readByte() != 0;
        this.hideToolbar = in.readByte() != 0;
        this.hideCloseButton = in.readByte() != 0;
        this.hideProgressBar = in.readByte() != 0;
        this.showProgressDialog = in.readByte() != 0;
        this.enterAnimId = in.readInt();
        this.exitAnimId = in.readInt();
        this.showDotLoadingView = in.readByte() != 0;
        this.innerCloseButtonSize = in.readInt();
        this.innerCloseButtonMargin = in.readInt();
    }
}
