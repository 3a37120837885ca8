/*
 * Carries a project name and its upload limits between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and with
 * matching types, because a Parcel stores no field names. The count fields are strings, while
 * maxmemsize is an int. CREATOR is what the framework calls to rebuild an instance from a Parcel.
 */
package com.zenrevo.welcome.building.uploadbean;

import android.os.Parcel;
import android.os.Parcelable;

public class RequestUploadBuildingStructureBean implements Parcelable {

    public String projectname;// project name
    public String buildingcount;// max building count
    public String maxfloorcount;// max floor count
    public String maxroomcount;// max rooms count per floor
    public String maxdevicecount;// max devices count per room
    public int maxmemsize;// max allowed memory size

    @Override
    public int describeContents() {
        // Returns 0 because only strings and an int are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.projectname);
        dest.writeString(this.buildingcount);
        dest.writeString(this.maxfloorcount);
        dest.writeString(this.maxroomcount);
        dest.writeString(this.maxdevicecount);
        dest.writeInt(this.maxmemsize);
    }

    public RequestUploadBuildingStructureBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same position in both methods, or every later value is read wrongly.
     */
    protected RequestUploadBuildingStructureBean(Parcel in) {
        this.projectname = in.readString();
        this.buildingcount = in.readString();
        this.maxfloorcount = in.readString();
        this.maxroomcount = in.readString();
        this.maxdevicecount = in.readString();
        this.maxmemsize = in.readInt();
    }

    public static final Creator<RequestUploadBuildingStructureBean> CREATOR = new Creator<RequestUploadBuildingStructureBean>() {
        @Override
        public RequestUploadBuildingStructureBean createFromParcel(Parcel source) {
            return new RequestUploadBuildingStructureBean(source);
        }

        @Override
        public RequestUploadBuildingStructureBean[] newArray(int size) {
            return new RequestUploadBuildingStructureBean[size];
        }
    };
}
