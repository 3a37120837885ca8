/*
 * Holds one favourite entry: a device UUID, a sub-address and a type code, where the constants
 * define device as 0, group as 1 and scene as 3. Equality and hashing use only the UUID and
 * sub-address, so the type code never separates two entries.
 */
package com.zenrevo.welcome.favorite;

import android.util.Log;

public class FavoriteBean {
    private final String TAG = FavoriteBean.class.toString();
    //用device的uuid和subaddress来识别唯一的一个device
    public static final Integer TYPE_GROUP = 1;
    public static final Integer TYPE_SCENE = 3;
    public static final Integer TYPE_DEVICE = 0;
    public String devUUID;
    public String subAddr;
    public Integer devType;

    public FavoriteBean(String devUUID, Integer devType, String subAddr) {
        this.devUUID = devUUID;
        this.devType = devType;
        this.subAddr = subAddr;
    }

    public String getDevUUID() {
        return this.devUUID;
    }

    public void setDevType(Integer devType) {
        this.devType = devType;
    }

    public void setDevUUID(String devUUID) {
        this.devUUID = devUUID;
    }

    @Override
    public boolean equals(Object obj) {
        FavoriteBean fobj = (FavoriteBean) obj;
        // A null UUID or sub-address on either side makes the beans unequal, even when both sides
        // hold the same nulls. The four values are logged before returning false.
        if ((devUUID == null) || (fobj.devUUID == null) || (null == subAddr)
                || (null == fobj.subAddr)) {
            Log.i(TAG, "this.DevUUID = " + devUUID + " this.SubAddr = "
                    + subAddr + " obj.mDevUUID = " + fobj.devUUID
                    + " obj.mSubAddr = " + fobj.subAddr);
            return false;
        }
        return this.devUUID.equals(fobj.devUUID)
                && this.subAddr.equals(fobj.subAddr);
    }

    @Override
    public int hashCode() {
        // Mixes the same two fields that equals compares, with null counted as 0. Beans that are
        // equal therefore share a hash, and a bean with both fields null hashes to 0.
        return 31 * (devUUID == null ? 0 : devUUID.hashCode()) + (subAddr == null ? 0 : subAddr.hashCode());
    }

    /**
     * Leaves every field null, so such a bean equals nothing until its UUID and sub-address are
     * set.
     */
    public FavoriteBean() {
    }

    public Integer getDevType() {
        return this.devType;
    }

    public String getSubAddr() {
        return this.subAddr;
    }

    public void setSubAddr(String subAddr) {
        this.subAddr = subAddr;
    }
}
