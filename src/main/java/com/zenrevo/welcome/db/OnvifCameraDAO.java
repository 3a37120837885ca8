/*
 * Stores and reads ONVIF camera devices, their NVR camera lists, stream profiles and photos
 * through the DAO session held by the DBManager singleton. A device is found by its UUID. Camera
 * lists and profiles point back to the device through its row id (devId), and profiles also carry
 * the id of their camera list. The add methods either merge into the device row that has the same
 * UUID or insert a new row and then attach its children using the new id. Deletes remove a device
 * and then its child rows by devId, and the favourite lookups filter stored rows by UUIDs and
 * sub-addresses taken from FavoriteManager.
 */
package com.zenrevo.welcome.db;

import com.zenrevo.welcome.cctv.onvif.CameraDevice;
import com.zenrevo.welcome.cctv.onvif.CameraList;
import com.zenrevo.welcome.cctv.onvif.CameraPhoto;
import com.zenrevo.welcome.cctv.onvif.CameraProfile;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OnvifCameraDAO {
    /**
     * Log tag, used only by addCameraListAndProfiles.
     */
    private static final String TAG = OnvifCameraDAO.class.getSimpleName();

    public OnvifCameraDAO() {
    }

    public void update(CameraDevice cameraDevice) {
        DBManager.getInstance().getDaoSession().getCameraDeviceDao().update(cameraDevice);
    }

    public void updateCameraList(CameraList nvrCamera) {
        DBManager.getInstance().getDaoSession().getCameraListDao().update(nvrCamera);
    }

    /**
     * Runs one bulk DELETE on all profiles with this devId without detaching profile objects
     * already loaded into the session cache, so those objects can still be handed back from memory
     * afterwards.
     */
    private void deleteProfileByDevId(Long devId) {
        DBManager.getInstance().getDaoSession().getCameraProfileDao().queryBuilder()
                .where(CameraProfileDao.Properties.DevId.eq(devId))
                .buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    public void deleteCameraListByDevId(Long devId) {
        DBManager.getInstance().getDaoSession().getCameraListDao().queryBuilder()
                .where(CameraListDao.Properties.DevId.eq(devId))
                .buildDelete()
                .forCurrentThread().executeDeleteWithoutDetachingEntities();
    }

    /**
     * forCurrentThread gives a query instance bound to the calling thread, so this can be called
     * from any thread that uses the session.
     */
    private List<CameraProfile> getProfiles(Long devId) {
        List<CameraProfile> list = DBManager.getInstance().getDaoSession().getCameraProfileDao().queryBuilder()
                .where(CameraProfileDao.Properties.DevId.eq(devId))
                .build()
                .forCurrentThread().list();
        return list;
    }

    /**
     * unique() returns null when no row has this UUID and throws when more than one does, so
     * callers treat null as "not stored yet".
     */
    public CameraDevice getCameraByUUID(String uuid) {


        CameraDevice device = DBManager.getInstance().getDaoSession().getCameraDeviceDao().queryBuilder()
                .where(CameraDeviceDao.Properties.DevUuid.eq(uuid))
                .build()
                .unique();

        return device;

    }

    public List<CameraDevice> getCameraDevices() {
        List<CameraDevice> cameraDevices = DBManager.getInstance().getDaoSession().getCameraDeviceDao().loadAll();
        return cameraDevices;
    }


    /**
     * Within one session transaction, updates only those incoming devices whose UUID matches a
     * stored paired device. Id, credentials and the pair flag are copied from the stored row, so a
     * rescan keeps them. Incoming devices with no paired match are neither updated nor inserted.
     * Example: with input A and B and only A stored as paired, just A's row is rewritten.
     */
    public void update(List<CameraDevice> devicesEntities) {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<CameraDevice> cameraDevicesOldList = getPairedDeviceList();
                List<CameraDevice> cameraDevicesNewList = new ArrayList<>();
                for (CameraDevice device : devicesEntities) {
                    for (CameraDevice cameraDevice : cameraDevicesOldList) {
                        if (device.getDevUuid().equals(cameraDevice.getDevUuid())) {
                            device.setId(cameraDevice.getId());
                            device.setUserName(cameraDevice.getUserName());
                            device.setPassword(cameraDevice.getPassword());
                            device.setIsPair(cameraDevice.getIsPair());
                            cameraDevicesNewList.add(device);
                            // The inner loop stops at the first stored match, so each incoming
                            // device is added to the update list at most once.
                            break;
                        }
                    }

                }
                DBManager.getInstance().getDaoSession().getCameraDeviceDao().updateInTx(cameraDevicesNewList);
                return null;
            }
        });

    }

    /**
     * Returns true when a new device row is inserted and false when an existing one is merged. The
     * class-wide lock stops two callers from both seeing no row for the same UUID and inserting it
     * twice.
     */
    public boolean addCameraAndProfiles(CameraDevice cameraDevice) {
        synchronized (OnvifCameraDAO.class) {
        CameraDevice dbCameraDevice = getCameraByUUID(cameraDevice.getDevUuid());
        if (dbCameraDevice != null) {
            // This block takes the same monitor again. Java monitors are re-entrant, so the thread
            // that already holds the lock does not block here.
            synchronized (OnvifCameraDAO.class) {
                // The stored id must be set before update(), because the update targets a row by
                // primary key.
                cameraDevice.setId(dbCameraDevice.getId());
                DBManager.getInstance().getDaoSession().getCameraDeviceDao().update(cameraDevice);
                List<CameraProfile> dbProfiles = getProfiles(cameraDevice.getId());

                // Only stored profiles whose token matches an incoming profile get the new URI and
                // rate. Incoming profiles with new tokens are not inserted, and stored profiles
                // without a match are left unchanged.
                for (CameraProfile dbProfile : dbProfiles) {
                    for (CameraProfile deviceProfile : cameraDevice.getProfiles()) {
                        if (dbProfile.getToken().equals(deviceProfile.getToken())) {
                            dbProfile.setUri(deviceProfile.getUri());
                            dbProfile.setRate(deviceProfile.getRate());
                        }
                    }
                }
                DBManager.getInstance().getDaoSession().getCameraProfileDao().updateInTx(dbProfiles);
                return false;
            }
        } else {
            // insert returns the new row id. It has to exist before the profiles are written,
            // because each profile stores it as devId.
            Long _id = DBManager.getInstance().getDaoSession().getCameraDeviceDao().insert(cameraDevice);
            synchronized (OnvifCameraDAO.class) {
                for (CameraProfile deviceProfile : cameraDevice.getProfiles()) {
                    deviceProfile.setDevId(_id);
                }
            }

            DBManager.getInstance().getDaoSession().getCameraProfileDao().insertInTx(cameraDevice.getProfiles());
            return true;
        }
        }
    }

    /**
     * Replaces all camera lists and profiles of the device with the same UUID, or inserts the
     * device with its children. This method runs without the class lock or a transaction. Returns
     * false for an existing device and true for a new one.
     */
    public boolean addCameraListAndProfiles(CameraDevice cameraDevice) {
        Logger.log(TAG, "addCameraListAndProfiles");
        CameraDevice dbCameraDevice = getCameraByUUID(cameraDevice.getDevUuid());
        if (dbCameraDevice != null) {
            // Old children are cleared first so lists or profiles the device no longer reports do
            // not linger.
            deleteCameraChild(dbCameraDevice);
            List<CameraList> nvrCameraList = cameraDevice.getCameraLists();
            for (int cameraI = 0; cameraI < nvrCameraList.size(); cameraI++) {
                CameraList nvrCamera = nvrCameraList.get(cameraI);
                nvrCamera.setDevId(dbCameraDevice.getId());
                Logger.log(TAG, "for " + nvrCamera);
                // The returned row id of the camera list becomes the cameraId of each of its
                // profiles, so the profiles can only be written after the list.
                long nvrCameraid = DBManager.getInstance().getDaoSession().getCameraListDao().insertOrReplace(nvrCamera);
                Logger.log(TAG, "insertOrReplace nvrCamera " + nvrCamera + " return " + nvrCameraid);
                List<CameraProfile> cameraProfiles = nvrCamera.getProfiles();
                for (CameraProfile cameraProfile : cameraProfiles) {
                    cameraProfile.setDevId(dbCameraDevice.getId());
                    cameraProfile.setCameraId(nvrCameraid);
                    Logger.log(TAG, "for " + cameraProfile);
                }
                DBManager.getInstance().getDaoSession().getCameraProfileDao().insertInTx(cameraProfiles);
                Logger.log(TAG, "insertInTx " + cameraProfiles);
            }
            // The stored object is written back, not the incoming one, so changed device fields
            // from the argument do not reach this row.
            DBManager.getInstance().getDaoSession().getCameraDeviceDao().update(dbCameraDevice);
            return false;
        } else {
            Logger.log(TAG, "cameraDevice == null");
            // The row id returned here is set as devId on every camera list and profile below.
            long devid = DBManager.getInstance().getDaoSession().getCameraDeviceDao().insertOrReplace(cameraDevice);
            Logger.log(TAG, "insertOrReplace cd " + cameraDevice + " return " + devid);
            List<CameraList> nvrCameraList = cameraDevice.getCameraLists();
            for (int nerCam = 0; nerCam < nvrCameraList.size(); nerCam++) {
                CameraList nvrCamera = nvrCameraList.get(nerCam);
                nvrCamera.setDevId(devid);
                Logger.log(TAG, "for " + nvrCamera);
                long nvrCameid = DBManager.getInstance().getDaoSession().getCameraListDao().insertOrReplace(nvrCamera);
                Logger.log(TAG, "insertOrReplace nvrCamera " + nvrCamera + " return " + nvrCameid);
                List<CameraProfile> cameraProfiles = nvrCamera.getProfiles();
                for (int carPro = 0; carPro < cameraProfiles.size(); carPro++) {
                    Logger.log(TAG, "cameraProfiles " + cameraProfiles.get(carPro).getWidth() + "*" + cameraProfiles.get(carPro).getHeight());
                    CameraProfile cameraProfile = cameraProfiles.get(carPro);
                    cameraProfile.setDevId(devid);
                    cameraProfile.setCameraId(nvrCameid);
                    Logger.log(TAG, "for " + cameraProfile);
                }
                DBManager.getInstance().getDaoSession().getCameraProfileDao().insertInTx(cameraProfiles);
                Logger.log(TAG, "insertInTx " + cameraProfiles);
            }
            // Writes the device row again after all of its children are stored.
            DBManager.getInstance().getDaoSession().getCameraDeviceDao().insertOrReplace(cameraDevice);
            Logger.log(TAG, "insertOrReplace " + cameraDevice);
            return true;
        }
    }

    /**
     * Deletes the stored row found by UUID, not the argument itself, so the argument needs only
     * its UUID. The device and its children are removed in one transaction. Returns false when no
     * device has that UUID.
     */
    public boolean deleteCamera(CameraDevice camera) {
        final CameraDevice deleteCameraDevice = getCameraByUUID(camera.getDevUuid());
        if (deleteCameraDevice != null) {
            DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    DBManager.getInstance().getDaoSession().getCameraDeviceDao().delete(deleteCameraDevice);
                    deleteCameraChild(deleteCameraDevice);
                    return true;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Removes camera lists and then profiles by the device's row id. The camera passed in must be
     * one that was already loaded or stored, so that it has an id.
     */
    public void deleteCameraChild(CameraDevice camera) {
        deleteCameraListByDevId(camera.getId());
        deleteProfileByDevId(camera.getId());
    }

    /**
     * Clears the device, profile and camera-list tables inside one transaction, so the three are
     * emptied together.
     */
    public void deleteAll() {
        DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                DBManager.getInstance().getDaoSession().getCameraDeviceDao().deleteAll();
                DBManager.getInstance().getDaoSession().getCameraProfileDao().deleteAll();
                DBManager.getInstance().getDaoSession().getCameraListDao().deleteAll();
                return null;
            }
        });

    }


    /**
     * Lists only devices whose pair flag is true. The update(List) merge matches against this
     * list.
     */
    public List<CameraDevice> getPairedDeviceList() {
        List<CameraDevice> list = DBManager.getInstance().getDaoSession().getCameraDeviceDao().queryBuilder()
                .where(CameraDeviceDao.Properties.IsPair.eq(true))
                .build()
                .forCurrentThread().list();
        return list;
    }

    /**
     * For a known UUID only the pair flag is copied onto the stored row, so other fields of the
     * argument are ignored. An unknown device is inserted whole.
     */
    public void savePairedDevice(CameraDevice pairedDevice) {
        CameraDevice cameraDevice = getCameraByUUID(pairedDevice.getDevUuid());
        if (cameraDevice != null) {
            cameraDevice.setPair(pairedDevice.isPair());
            update(cameraDevice);
        } else {
            DBManager.getInstance().getDaoSession().getCameraDeviceDao().insert(pairedDevice);
        }
    }

    public List<CameraList> getCameraLists() {
        List<CameraList> nvrCameraList = DBManager.getInstance().getDaoSession().getCameraListDao().loadAll();
        return nvrCameraList;
    }

    /**
     * Builds a raw WHERE clause on the table alias T from the property's column name, and binds
     * the UUID as the single ? parameter.
     */
    public List<CameraList> getCameraList(String DevUuid) {
        List<CameraList> nvrCameraList = DBManager.getInstance().getDaoSession().getCameraListDao().
                queryRaw("WHERE T." + CameraListDao.Properties.DevUuid.columnName + "=?", DevUuid);
        return nvrCameraList;
    }

    /**
     * Loads by primary key and returns null when no row has that id.
     */
    public CameraList getCameraListById(Long id) {
        CameraList cameraList = DBManager.getInstance().getDaoSession().getCameraListDao().load(id);
        return cameraList;
    }


    /**
     * Inserts only the device row when no device has this UUID, with no children. Returns false
     * and writes nothing when one already exists.
     */
    public boolean addCamera(CameraDevice camera) {
        CameraDevice existCamera = getCameraByUUID(camera.getDevUuid());
        if (existCamera != null) {
            return false;
        } else {
            DBManager.getInstance().getDaoSession().getCameraDeviceDao().insert(camera);
            return true;
        }
    }

    /**
     * resetPhotos drops the camera list's cached photo list, so the next read loads it again from
     * the table and includes the photo just inserted.
     */
    public void addPhotos(CameraList nvrCamera, CameraPhoto photo) {
        DBManager.getInstance().getDaoSession().getCameraPhotoDao().insertInTx(photo);
        nvrCamera.resetPhotos();
        DBManager.getInstance().getDaoSession().getCameraListDao().update(nvrCamera);
    }

    /**
     * Takes the UUIDs of favourites of device type and fetches the stored devices whose UUID is in
     * that set with one IN query.
     */
    public List<CameraDevice> getFavouriteCameraDevice() {
        List<String> uuids = FavoriteManager.getDevUUIDs(
                FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_DEVICE));
        List<CameraDevice> lists = DBManager.getInstance().getDaoSession().getCameraDeviceDao()
                .queryBuilder()
                .where(CameraDeviceDao.Properties.DevUuid.in(uuids))
                .build()
                .forCurrentThread()
                .list();
        return lists;
    }


    /**
     * A null UUID yields an empty list without touching the database.
     */
    public List<CameraList> getFavouriteCameraLists(String devUuid) {
        if (devUuid == null) {
            return new ArrayList<>();
        }
        List<String> nvrCameraId = FavoriteManager.getSubAddrs(
                FavoriteManager.getInstance().listByDevUUID(devUuid));
        List<CameraList> allCameras = DBManager.getInstance().getDaoSession().getCameraListDao()
                .queryBuilder().where(CameraListDao.Properties.DevUuid.eq(devUuid)).build()
                .forCurrentThread().list();
        List<CameraList> favoriteCameras = new ArrayList<>();

        // Keeps the cameras whose token (or its default) is one of the favourite sub-addresses, in
        // query order. Example: sub-addresses ["t1"] and cameras with tokens t1 and t2 return only
        // the t1 camera.
        for (CameraList nvrCamera : allCameras) {
            if (nvrCameraId.contains(nvrCamera.getTokenOrDefault())) {
                favoriteCameras.add(nvrCamera);
            }
        }

        return favoriteCameras;
    }
}
