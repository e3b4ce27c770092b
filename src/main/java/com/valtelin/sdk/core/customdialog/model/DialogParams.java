/*
 * Groups the four parts of a custom dialog. Each setter returns this, so a dialog can be built in
 * one chained expression such as new
 * DialogParams().setTitleParams(t).setContentParams(c).setConfirmBtnParams(ok).
 */
package com.valtelin.sdk.core.customdialog.model;

/**
 * A custom dialog's parts: title, content and the confirm and cancel buttons. Built in code or
 * read from the server's dialog config.
 */
public class DialogParams {

    private TitleParams titleParams;
    private ContentParams contentParams;
    private BtnParams confirmBtnParams;
    /**
     * Any part left unset stays null. In the example above the cancel button is null, so code that
     * draws the dialog must cope with a missing part.
     */
    private BtnParams cancelBtnParams;

    public TitleParams getTitleParams() {
        return titleParams;
    }

    public DialogParams setTitleParams(TitleParams titleParams) {
        this.titleParams = titleParams;
        return this;
    }

    public ContentParams getContentParams() {
        return contentParams;
    }

    public DialogParams setContentParams(ContentParams contentParams) {
        this.contentParams = contentParams;
        return this;
    }

    public BtnParams getConfirmBtnParams() {
        return confirmBtnParams;
    }

    /**
     * Confirm and cancel share the BtnParams type, so either button can carry any action and link;
     * which button is which comes only from the field it is stored in.
     */
    public DialogParams setConfirmBtnParams(BtnParams confirmBtnParams) {
        this.confirmBtnParams = confirmBtnParams;
        return this;
    }

    public BtnParams getCancelBtnParams() {
        return cancelBtnParams;
    }

    public DialogParams setCancelBtnParams(BtnParams cancelBtnParams) {
        this.cancelBtnParams = cancelBtnParams;
        return this;
    }
}
