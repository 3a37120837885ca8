/*
 * Holds one access-control record (an id, an image path, a door, a mode and an event date) and
 * exposes it through the IAccessControlItem getters. The constructor fills every field at once and
 * the setters change them later. getItemType works its value out from classId on each call, so
 * changing classId also changes the item type.
 */
package com.zenrevo.welcome.sdk.bean;

import com.zenrevo.welcome.config.IAccessControlItem;

public class GWACEntity implements IAccessControlItem {
    public int classId;
    //网络图片路径
    public String imgUrl;
    //门
    public String classDoor;
    //    模式
    public String modeClass;
    public String eventDate;

    public GWACEntity(int classId, String imgUrl, String classDoor, String modeClass, String eventDate) {
        this.classId = classId;
        this.imgUrl = imgUrl;
        this.classDoor = classDoor;
        this.modeClass = modeClass;
        this.eventDate = eventDate;
    }

    @Override
    public String getClassDoor() {
        return classDoor;
    }

    @Override
    public int getClassId() {
        return classId;
    }

    @Override
    public int getDeviceType() {
        // Every instance reports device type 0, whatever its fields hold.
        return 0;
    }

    @Override
    public String getEventDate() {
        return eventDate;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public int getItemType() {
        // classId 0 gives 4 and any other id, negatives included, gives 3. The result is computed
        // on each call and never stored.
        return classId == 0 ? 4 : 3;
    }

    @Override
    public String getModeClass() {
        return modeClass;
    }

    public void setClassDoor(String classDoor) {
        this.classDoor = classDoor;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setModeClass(String modeClass) {
        this.modeClass = modeClass;
    }
}
