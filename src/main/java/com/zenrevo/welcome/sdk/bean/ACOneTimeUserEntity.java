/*
 * Holds one user record tied to a device serial number: favorite flag, user name, user code, and
 * from and to values, all kept as strings except the flag. There is a full constructor, an empty
 * one, and getters and setters, with no validation or conversion of any value.
 */
package com.zenrevo.welcome.sdk.bean;

public class ACOneTimeUserEntity {

    /**
     * device serial number
     */
    private String serialNumber;

    /**
     * is favorite
     */
    private Boolean isFavorite;

    /**
     * user name
     */
    private String userName;

    /**
     * user code
     */
    private String userCode;

    /**
     * from
     */
    private String userFrom;

    /**
     * to
     */
    private String userTo;

    /**
     * The argument order is name, from, to, then code, which differs from the field order; because
     * all four are strings, swapping any of them still compiles and silently stores the wrong
     * value.
     */
    public ACOneTimeUserEntity(String serialNumber, Boolean isFavorite, String userName, String userFrom, String userTo, String userCode) {
        this.serialNumber = serialNumber;
        this.isFavorite = isFavorite;
        this.userName = userName;
        this.userFrom = userFrom;
        this.userTo = userTo;
        this.userCode = userCode;
    }

    /**
     * isFavorite is a boxed Boolean and is null after the no-argument constructor, so check it
     * before unboxing.
     */
    public Boolean getIsFavorite() {
        return this.isFavorite;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getUserCode() {
        return this.userCode;
    }

    public String getUserFrom() {
        return this.userFrom;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getUserTo() {
        return this.userTo;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserFrom(String userFrom) {
        this.userFrom = userFrom;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserTo(String userTo) {
        this.userTo = userTo;
    }

    public ACOneTimeUserEntity() {
    }

}
