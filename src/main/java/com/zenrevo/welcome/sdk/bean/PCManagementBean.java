/*
 * Holds a network device's description: identity strings, model details, a list of services with
 * their URLs and a presentation URL, with field names matching a UPnP device description. It also
 * holds a login flag. All of these are plain get/set properties. The outer bean and its nested
 * Service are both Parcelable, so they can be passed between Android components. In each class,
 * writeToParcel and the Parcel constructor must visit fields in the same order. The outer bean
 * writes its service list with writeList, and the Service items in it are restored through
 * Service's own CREATOR. Apart from parcelling, the bean does no processing of its own.
 */
package com.zenrevo.welcome.sdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PCManagementBean implements Parcelable {
    private String deviceType;
    private String friendlyName;
    private String manufacturer;
    private String manufacturerURL;
    private String modelDescription;
    private String modelName;
    private String modelMAC;
    private String modelNumber;
    private String modelURL;
    private String serialNumber;
    private String udn;
    private String upc;
    /**
     * Null after the no-argument constructor until setServiceList is called. After unparcelling it
     * is a new ArrayList filled by readList, so it is not null.
     */
    private List<Service> serviceList;
    private String presentationURL;
    /**
     * Sent through the parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isLogin;

    public String getDeviceType() {
        return deviceType;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getManufacturerURL() {
        return manufacturerURL;
    }

    public String getModelDescription() {
        return modelDescription;
    }

    public String getModelMAC() {
        return modelMAC;
    }

    public String getModelName() {
        return modelName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public String getModelURL() {
        return modelURL;
    }

    public String getPresentationURL() {
        return presentationURL;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this bean.
     */
    public List<Service> getServiceList() {
        return serviceList;
    }

    public String getUdn() {
        return udn;
    }

    public String getUpc() {
        return upc;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setManufacturerURL(String manufacturerURL) {
        this.manufacturerURL = manufacturerURL;
    }

    public void setModelDescription(String modelDescription) {
        this.modelDescription = modelDescription;
    }

    public void setModelMAC(String modelMAC) {
        this.modelMAC = modelMAC;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public void setModelURL(String modelURL) {
        this.modelURL = modelURL;
    }

    public void setPresentationURL(String presentationURL) {
        this.presentationURL = presentationURL;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setServiceList(List<Service> serviceList) {
        this.serviceList = serviceList;
    }

    public void setUdn(String udn) {
        this.udn = udn;
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is positional. The Parcel constructor reads the same twelve strings, then the
        // list, then the presentation URL and the login byte, so any new field must go to the same
        // place in both methods.
        dest.writeString(this.deviceType);
        dest.writeString(this.friendlyName);
        dest.writeString(this.manufacturer);
        dest.writeString(this.manufacturerURL);
        dest.writeString(this.modelDescription);
        dest.writeString(this.modelName);
        dest.writeString(this.modelMAC);
        dest.writeString(this.modelNumber);
        dest.writeString(this.modelURL);
        dest.writeString(this.serialNumber);
        dest.writeString(this.udn);
        dest.writeString(this.upc);
        // writeList writes each Service as a Parcelable value along with its class name. That is
        // what lets readList rebuild the entries later using Service's class loader.
        dest.writeList(this.serviceList);
        dest.writeString(this.presentationURL);
        dest.writeByte(this.isLogin ? (byte) 1 : (byte) 0);
    }

    public PCManagementBean() {
    }

    protected PCManagementBean(Parcel in) {
        this.deviceType = in.readString();
        this.friendlyName = in.readString();
        this.manufacturer = in.readString();
        this.manufacturerURL = in.readString();
        this.modelDescription = in.readString();
        this.modelName = in.readString();
        this.modelMAC = in.readString();
        this.modelNumber = in.readString();
        this.modelURL = in.readString();
        this.serialNumber = in.readString();
        this.udn = in.readString();
        this.upc = in.readString();
        // readList adds into a list that already exists, so an empty ArrayList has to be created
        // first. Service.class.getClassLoader() lets the parcel find the Service class and its
        // CREATOR.
        this.serviceList = new ArrayList<Service>();
        in.readList(this.serviceList, Service.class.getClassLoader());
        this.presentationURL = in.readString();
        // Any nonzero byte is read as true.
        this.isLogin = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild the bean, including its service list,
     * from a Parcel.
     */
    public static final Creator<PCManagementBean> CREATOR = new Creator<PCManagementBean>() {
        @Override
        public PCManagementBean createFromParcel(Parcel source) {
            return new PCManagementBean(source);
        }

        @Override
        public PCManagementBean[] newArray(int size) {
            return new PCManagementBean[size];
        }
    };

    /**
     * One service entry of the device: its type, its id and three URLs (control, event
     * subscription and service description). It is Parcelable on its own so that the outer list
     * can carry it through writeList and readList.
     */
    public static class Service implements Parcelable {
        private String serviceType;
        private String serviceId;
        private String controlURL;
        private String eventSubURL;
        private String scpdURL;

        public String getControlURL() {
            return controlURL;
        }

        public String getEventSubURL() {
            return eventSubURL;
        }

        public String getScpdURL() {
            return scpdURL;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getServiceType() {
            return serviceType;
        }

        public void setControlURL(String controlURL) {
            this.controlURL = controlURL;
        }

        public void setEventSubURL(String eventSubURL) {
            this.eventSubURL = eventSubURL;
        }

        public void setScpdURL(String scpdURL) {
            this.scpdURL = scpdURL;
        }

        public void setServiceId(String serviceId) {
            this.serviceId = serviceId;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public Service() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The same positional rule applies as in the outer bean: the Parcel constructor below
            // reads these five strings in this order.
            dest.writeString(this.serviceType);
            dest.writeString(this.serviceId);
            dest.writeString(this.controlURL);
            dest.writeString(this.eventSubURL);
            dest.writeString(this.scpdURL);
        }

        protected Service(Parcel in) {
            this.serviceType = in.readString();
            this.serviceId = in.readString();
            this.controlURL = in.readString();
            this.eventSubURL = in.readString();
            this.scpdURL = in.readString();
        }

        /**
         * Used by the parcel machinery when the outer bean's readList comes to a Service entry.
         */
        public static final Creator<Service> CREATOR = new Creator<Service>() {
            @Override
            public Service createFromParcel(Parcel source) {
                return new Service(source);
            }

            @Override
            public Service[] newArray(int size) {
                return new Service[size];
            }
        };
    }
}
