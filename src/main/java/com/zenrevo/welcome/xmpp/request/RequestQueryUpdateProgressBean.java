/*
 * Carries a firmware-upgrade progress query as a Parcelable so it can pass between Android
 * components. It holds a wipap string, a type flag (TYPE_LOCAL 0 or TYPE_REMOTE 1) and a list of
 * DataBean entries, each naming a device serial number and a software id. writeToParcel and the
 * Parcel constructor must keep the same field order (wipap, then type, then data), or the reading
 * side picks up the wrong values.
 */
package com.zenrevo.welcome.xmpp.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 升级的业务
 */
public class RequestQueryUpdateProgressBean implements Parcelable {
    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_REMOTE = 1;
    private String wipap;
    /**
     * Meant to hold TYPE_LOCAL or TYPE_REMOTE, but setType stores any int without checking it.
     */
    private int type;//联网后的种类（网关本地操作值为 0，远程操作值为 1）

    /**
     * data : [{"serialNumber":"AC-D001-000001","softwareId":1},{"serialNumber":"AC-D001-000001","softwareId":1}]
     */

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public int getType() {
        return type;
    }

    public String getWipap() {
        return wipap;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWipap(String wipap) {
        this.wipap = wipap;
    }

    public static final Creator<RequestQueryUpdateProgressBean> CREATOR = new Creator<RequestQueryUpdateProgressBean>() {
        @Override
        public RequestQueryUpdateProgressBean createFromParcel(Parcel in) {
            return new RequestQueryUpdateProgressBean(in);
        }

        @Override
        public RequestQueryUpdateProgressBean[] newArray(int size) {
            return new RequestQueryUpdateProgressBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.wipap);
        dest.writeInt(this.type);
        // writeList stores each DataBean through its Serializable form, because DataBean is not
        // itself Parcelable.
        dest.writeList(this.data);
    }

    public RequestQueryUpdateProgressBean() {
    }

    protected RequestQueryUpdateProgressBean(Parcel in) {
        this.wipap = in.readString();
        this.type = in.readInt();
        // A fresh list is created first because readList appends into an existing list, so after
        // unparceling data is always a list, empty when nothing was stored.
        this.data = new ArrayList<DataBean>();
        // DataBean's class loader is passed so that the Serializable entries can be resolved when
        // they are read back.
        in.readList(this.data, DataBean.class.getClassLoader());
    }

    /**
     * One device entry in the query, Serializable so it can travel inside the parceled list.
     */
    public static class DataBean implements Serializable {
        /**
         * serialNumber : AC-D001-000001
         * softwareId : 1
         */

        private String serialNumber;
        private int softwareId;

        public String getSerialNumber() {
            return serialNumber;
        }

        public int getSoftwareId() {
            return softwareId;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setSoftwareId(int softwareId) {
            this.softwareId = softwareId;
        }
    }
}
