/*
 * Lightweight IDevice and ICamera item whose only data is a name and a view-type number. Every
 * other interface getter returns a constant (null, 0 or false), and the matching setters keep
 * nothing. As a Parcelable, writeToParcel stores name then viewTpye, and the Parcel constructor
 * reads them back in that order.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.config.IDevice;

public class CCTVIsPair implements IDevice, ICamera, Parcelable {

    /**
     * Public, so callers may set it directly as well as through setName.
     */
    public String name;
    public int viewTpye;

    @Override
    public String getDevUuid() {
        return null;
    }

    @Override
    public void setDevUuid(String uuid) {

    }

    @Override
    public void setId(Long id) {

    }

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    @Override
    public void setGetwayName(String getwayName) {

    }

    @Override
    public String getGetwayName() {
        return null;
    }

    @Override
    public void setType(String type) {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public int getViewTpye() {
        return viewTpye;
    }

    public void setViewTpye(int viewTpye) {
        this.viewTpye = viewTpye;
    }

    @Override
    public Boolean isAuthorized() {
        return null;
    }

    @Override
    public Boolean Secondunlock() {
        return null;
    }

    @Override
    public int getImageResId() {
        return 0;
    }

    /**
     * Reports type 0 no matter what setType is given, just as getItemType reports 0.
     */
    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setType(int type) {

    }

    @Override
    public String getAddress() {
        return null;
    }

    @Override
    public void setAddress(String address) {

    }

    /**
     * Always reports offline, independent of any setOnline call.
     */
    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void setOnline(boolean online) {

    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public void setUserName(String userName) {

    }

    @Override
    public String getUserPassword() {
        return null;
    }

    @Override
    public void setUserPassword(String userPassword) {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.viewTpye);
    }

    /**
     * The only constructor reads from a Parcel, so code outside this package and its subclasses
     * obtains instances through CREATOR.createFromParcel.
     */
    protected CCTVIsPair(Parcel in) {
        this.name = in.readString();
        this.viewTpye = in.readInt();
    }

    public static final Creator<CCTVIsPair> CREATOR = new Creator<CCTVIsPair>() {
        @Override
        public CCTVIsPair createFromParcel(Parcel source) {
            return new CCTVIsPair(source);
        }

        @Override
        public CCTVIsPair[] newArray(int size) {
            return new CCTVIsPair[size];
        }
    };
}
