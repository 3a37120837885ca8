/*
 * Holds one camera channel that belongs to a device, with its own endpoints, credentials, chosen
 * stream settings and a devId link to the parent. Stream fields can be copied at once from a
 * CameraProfile through chooseProfile, and getTokenOrDefault supplies a fallback token when none
 * is set. Profiles load lazily through the attached DaoSession by matching the profile DevId
 * column against this channel's devId, and then stay cached. The object is Parcelable, with
 * identical read and write orders, and it reattaches a DaoSession from DBManager when rebuilt from
 * a parcel.
 */
package com.zenrevo.welcome.cctv.onvif;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrevo.welcome.cctv.api.ICamera;
import com.zenrevo.welcome.cctv.bean.IChannel;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.db.CameraListDao;
import com.zenrevo.welcome.db.CameraProfileDao;
import com.zenrevo.welcome.db.DBManager;
import com.zenrevo.welcome.db.DaoSession;

import java.util.List;

import org.greenrobot.greendao.DaoException;

public class CameraList implements Parcelable, IDevice, ICamera, IChannel {
    private Long id;
    private String devUuid;
    public String serviceURL;
    private String mediaURL;
    private boolean isOnline = false;
    public String username;
    public String password;
    private String token;
    public int width;
    public int height;
    public int rate;
    /**
     * Empty string by default, so a new instance has a non-null URI until chooseProfile or
     * setRtspUri changes it.
     */
    private String rtspUri = "";
    private String address;
	/**
	 * Shown in toString but set by no constructor and not written to the parcel, so an unparcelled
	 * copy has it null.
	 */
	private String groupName;
    private String name;
    private int type;
    /**
     * Key of the owning device; getProfiles filters on it, so it should be set before profiles are
     * first read.
     */
    private Long devId;
    private List<CameraProfile> profiles;
    private List<CameraPhoto> photos;
    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /**
     * Used for active entity operations.
     */
    private transient CameraListDao myDao;

    /**
     * Copies token, size, rate and URI from the profile; a null profile throws
     * NullPointerException.
     */
    public void chooseProfile(CameraProfile profile) {
        this.rate = profile.getRate();
        this.token = profile.getToken();
        this.width = profile.getWidth();
        this.height = profile.getHeight();
        this.rtspUri = profile.getUri();
    }

    /**
     * Falls back to "1" only when token is null; an empty token is returned unchanged.
     */
    public String getTokenOrDefault() {
        return token == null ? "1" : token;
    }

    public Long getDevId() {
        return devId;
    }

    public void setDevId(Long devId) {
        this.devId = devId;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public void setMediaURL(String mediaURL) {
        this.mediaURL = mediaURL;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * To-many relationship, resolved on first access.
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<CameraProfile> getProfiles() {
        // Builds the query here rather than through a generated helper: profiles whose DevId
        // equals this devId, with the query bound to the current thread. The result is stored only
        // if no other thread has set the field meanwhile.
        if (profiles == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CameraProfileDao targetDao = daoSession.getCameraProfileDao();
            List<CameraProfile> profilesNew = targetDao.queryBuilder().
                    where(CameraProfileDao.Properties.DevId.eq(devId))
                    .build()
                    .forCurrentThread()
                    .list();
            synchronized (this) {
                if (profiles == null) {
                    profiles = profilesNew;
                }
            }
        }
        return profiles;
    }

    public void setProfiles(List<CameraProfile> profiles) {
        this.profiles = profiles;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rtpPort) {
        this.rate = rtpPort;
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public boolean isOnline() {
        return isOnline;
    }

    @Override
    public void setOnline(boolean online) {
        isOnline = online;
    }

    @Override
    public String getAddress() {
        return address;
    }

    public String getRtspUri() {
        return rtspUri;
    }

    public void setRtspUri(String rtspUri) {
        this.rtspUri = rtspUri;
    }

    @Override
    public String getDevUuid() {
        return devUuid;
    }

    @Override
    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }
   /**
    * Returns an empty string, because this class stores no channel id.
    */
   @Override
    public String getChnID(){

       return "";
   }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public int getImageResId() {
        return 0;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setType(String type) {
        // Null or empty text leaves type unchanged; non-numeric text throws NumberFormatException
        // from Integer.parseInt.
        if (type != null && !type.isEmpty())
            this.type = Integer.parseInt(type);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Prints the cached lists as they stand and does not trigger the lazy profile query.
        return "CameraList{" +
                "id=" + id +
                ", devUuid='" + devUuid + '\'' +
                ", serviceURL='" + serviceURL + '\'' +
                ", mediaURL='" + mediaURL + '\'' +
                ", isOnline=" + isOnline +
                ", username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", rate=" + rate +
                ", rtspUri='" + rtspUri + '\'' +
                ", address='" + address + '\'' +
                ", groupName='" + groupName + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", devId=" + devId +
                ", profiles=" + profiles +
                ", photos=" + photos +
                ", daoSession=" + daoSession +
                ", myDao=" + myDao +
                '}';
    }

    /**
     * Attaches both the session that getProfiles uses and the list DAO; null detaches both.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCameraListDao() : null;
    }

    /**
     * Leaves isOnline false, address and groupName null, and type 0.
     */
    public CameraList(Long id, String devUuid, String serviceURL,
                      String mediaURL, String username, String password,
                      String token, int width, int height, int rate, String rtspUri, String name, Long devId) {
        this.id = id;
        this.devUuid = devUuid;
        this.serviceURL = serviceURL;
        this.mediaURL = mediaURL;
        this.username = username;
        this.password = password;
        this.token = token;
        this.width = width;
        this.height = height;
        this.rate = rate;
        this.rtspUri = rtspUri;
        this.name = name;
        this.devId = devId;
    }

    public CameraList() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the parcel constructor exactly; devId uses writeValue so a null
     * value survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(devUuid);
        dest.writeString(serviceURL);
        dest.writeString(mediaURL);
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeString(username);
        dest.writeString(password);
        dest.writeString(token);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(rate);
        dest.writeString(rtspUri);
        dest.writeString(address);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeValue(devId);
        dest.writeTypedList(profiles);
        dest.writeTypedList(photos);
    }

    /**
     * Reads in write order, then takes the DaoSession from DBManager so getProfiles can query;
     * myDao stays null.
     */
    protected CameraList(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        devUuid = in.readString();
        serviceURL = in.readString();
        mediaURL = in.readString();
        isOnline = in.readByte() != 0;
        username = in.readString();
        password = in.readString();
        token = in.readString();
        width = in.readInt();
        height = in.readInt();
        rate = in.readInt();
        rtspUri = in.readString();
        address = in.readString();
        name = in.readString();
        type = in.readInt();
        devId = (Long) in.readValue(Long.class.getClassLoader());
        profiles = in.createTypedArrayList(CameraProfile.CREATOR);
        photos = in.createTypedArrayList(CameraPhoto.CREATOR);
        daoSession = DBManager.getInstance().getDaoSession();
    }

    public static final Creator<CameraList> CREATOR = new Creator<CameraList>() {
        @Override
        public CameraList createFromParcel(Parcel in) {
            return new CameraList(in);
        }

        @Override
        public CameraList[] newArray(int size) {
            return new CameraList[size];
        }
    };

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Fixed status of 0, whatever isOnline holds.
     */
    @Override
    public int getStatus() {
        return 0;
    }

    /**
     * Sets the photo cache to null, which writeToParcel then writes as a null list.
     */
    public synchronized void resetPhotos() {
        photos = null;
    }

    @Override
    public Boolean isAuthorized(){
         return null;
    }
  @Override
    public void setUserName(String username){
        this.username = username;
    }
    @Override
    public void setUserPassword(String password){
        this.password = password;
    }

    @Override
    public String getUserName(){
        return username;
    }
    @Override
    public String getUserPassword(){
        return password;
    }
     @Override
    public Boolean getIsRelayincall() {
        return null;
    }

    @Override
    public String getGetwayName(){
        return null;
    }


    @Override
    public void setGetwayName(String name) {

    }

    /**
     * Returns null, unlike CameraDevice, which returns false.
     */
    @Override
    public Boolean Secondunlock() {
        return null;
    }
}
