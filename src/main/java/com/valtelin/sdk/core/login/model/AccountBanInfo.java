/*
 * Holds the date, reason and account of a banned login as three strings and carries them across
 * Android component boundaries as a Parcelable. writeToParcel and the parcel constructor must keep
 * the same field order, because a Parcel is read back in the order it was written.
 */
package com.valtelin.sdk.core.login.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountBanInfo implements Parcelable {
    private String date;
    private String reason;
    private String loginAccount;

    public AccountBanInfo(String date, String reason, String account) {
        this.date = date;
        this.reason = reason;
        this.loginAccount = account;
    }

    /**
     * Returns the account passed as the third constructor argument.
     */
    public String getBanAccount() {
        return this.loginAccount;
    }

    public String getDate() {
        return this.date;
    }

    public String getReason() {
        return this.reason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.date);
        parcel.writeString(this.reason);
        parcel.writeString(this.loginAccount);
    }

    /**
     * The empty-string defaults are overwritten at once by readString, so a null written into the
     * parcel comes back as null rather than "".
     */
    protected AccountBanInfo(Parcel parcel) {
        this.date = "";
        this.reason = "";
        this.loginAccount = "";
        this.date = parcel.readString();
        this.reason = parcel.readString();
        this.loginAccount = parcel.readString();
    }

    public static final Creator<AccountBanInfo> CREATOR = new Creator<AccountBanInfo>() {
        @Override
        public AccountBanInfo createFromParcel(Parcel parcel) {
            return new AccountBanInfo(parcel);
        }

        @Override
        public AccountBanInfo[] newArray(int i) {
            return new AccountBanInfo[i];
        }
    };
}
