/*
 * Reads and writes access-control device rows and their sensor-to-actuator pairing rows through
 * the greenDAO session that DBManager holds. Simple lookups, inserts and deletes go through the
 * generated DAOs and query builders. The lists by device type run raw SQL and copy cursor columns
 * into new ACDeviceEntity objects by hand. Deletes keyed by a wipap serial number can clear the
 * device table, the pairing table or both, so callers choose which. The favorite-based queries
 * intersect FavoriteManager's lists with these raw SQL results in memory, and batch writes and the
 * lock-mode update run inside session transactions.
 */
package com.zenrevo.welcome.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.zenrevo.welcome.request.DeviceManager;
import com.zenrevo.welcome.config.IDevice;
import com.zenrevo.welcome.favorite.FavoriteBean;
import com.zenrevo.welcome.favorite.FavoriteManager;
import com.zenrevo.welcome.sdk.bean.ACDeviceEntity;
import com.zenrevo.welcome.sdk.bean.DeviceBean;
import com.zenrevo.welcome.sdk.bean.ParingsEntity;
import com.zenrevo.welcome.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Single shared instance reached through getInstance; it keeps no data of its own, so all state
 * lives in the database.
 */
public class ACDeviceDAO {
	
	/**
	 * Table name spliced into the raw SQL strings; the pairing table name is written out literally
	 * instead.
	 */
	public static final String TABLENAME = "AC_DEVICE_ENTITY";
	
	private static volatile ACDeviceDAO mInstance;
 	
	/**
	 * Double-checked locking: the unsynchronized null test skips the lock once the instance
	 * exists, and the volatile field makes a fully constructed instance visible to other threads.
	 */
	public static ACDeviceDAO getInstance(){
		if(mInstance == null){
			synchronized (ACDeviceDAO.class) {
				if (mInstance == null) {
					mInstance = new ACDeviceDAO();
				}
			}
		}
		return mInstance;
	}
	
	private ACDeviceDAO(){
		
	}
	
	/**
	 * insertOrReplace overwrites any row with the same primary key, so it serves both new and
	 * changed entities; updateLockMode writes through it.
	 */
	public void updateACDevice(ACDeviceEntity acDeviceEntity){
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().insertOrReplace(acDeviceEntity);
	}
	
	/**
	 * Clears both the device table and the pairing table.
	 */
	public void deleteAll(){
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().deleteAll();
		DBManager.getInstance().getDaoSession().getParingsEntityDao().deleteAll();
	}
	
	/**
	 * Removes only device rows whose wipap serial is in the list and leaves pairing rows, unlike
	 * deleteInWipapSerialNumberList. The delete runs as SQL, so entities already loaded into the
	 * session are not detached.
	 */
	public void deleteInWipapList(List<String> list){
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
		where(ACDeviceEntityDao.Properties.WipapSerialNumber.in(list)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * 删除所有cache和配对信息
	 * @param serialNumberlist serialNumberlist
	 */
	public void deleteInWipapSerialNumberList(final List<String> serialNumberlist){
		// Device rows go first, then pairings, as two separate statements with no shared
		// transaction.
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
				where(ACDeviceEntityDao.Properties.WipapSerialNumber.in(serialNumberlist)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		DBManager.getInstance().getDaoSession().getParingsEntityDao().queryBuilder().
				where(ParingsEntityDao.Properties.WipapSerialNumber.in(serialNumberlist)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Same two deletes as deleteInWipapSerialNumberList, for a single wipap serial.
	 */
	public static void deleteByWipapSerialno(final String wipap){
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
			where(ACDeviceEntityDao.Properties.WipapSerialNumber.eq(wipap)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
		DBManager.getInstance().getDaoSession().getParingsEntityDao().queryBuilder().
			where(ParingsEntityDao.Properties.WipapSerialNumber.eq(wipap)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * This method and onlyDeleteDeviceList each clear just one of the two tables that
	 * deleteByWipapSerialno clears.
	 */
	public static void onlyDeleteParingsList(String wipap){
		DBManager.getInstance().getDaoSession().getParingsEntityDao().queryBuilder().
			where(ParingsEntityDao.Properties.WipapSerialNumber.eq(wipap)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}

	public static void onlyDeleteDeviceList(String wipap){
		DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
			where(ACDeviceEntityDao.Properties.WipapSerialNumber.eq(wipap)).buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}
	
	public List<ACDeviceEntity> getAll(){
		return DBManager.getInstance().getDaoSession().getACDeviceEntityDao().loadAll();
	}

	/**
	 * Raw SQL returns rows with device_Type_Id 2, and each row is copied into a new entity column
	 * by column, so a field added to the table is not filled here unless a setter call is added.
	 */
	public List<ACDeviceEntity> getAllCylinderList(){
		ACDeviceEntity cylinderEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLENAME + " WHERE (device_Type_Id = 2)";
			Logger.log("sql",sql);
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, null);
			// moveToFirst is false on an empty result, which leaves the list empty rather than
			// null.
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					cylinderEntity = new ACDeviceEntity();
					cylinderEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					cylinderEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					cylinderEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					cylinderEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DisplayName.columnName)));
					cylinderEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					cylinderEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.UnlockChannel.columnName)));
					cylinderEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.OfficeMode.columnName)));
					cylinderEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.WipapSerialNumber.columnName)));
					cylinderEntity.setDeviceOnline(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DeviceOnline.columnName)));
					list.add(cylinderEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			// The finally block closes the cursor even when a column lookup throws.
			if(cursor!= null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * Same pattern for device_Type_Id 6; unlike the cylinder list, DeviceOnline is not copied into
	 * these entities.
	 */
	public List<ACDeviceEntity> getIPCList(){
		ACDeviceEntity ipcEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLENAME + " where device_Type_Id = 6";
			Logger.log("sql",sql);
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, null);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					ipcEntity = new ACDeviceEntity();
					ipcEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					ipcEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					ipcEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					ipcEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DisplayName.columnName)));
					ipcEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					ipcEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.UnlockChannel.columnName)));
					ipcEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.OfficeMode.columnName)));
					ipcEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.WipapSerialNumber.columnName)));
					list.add(ipcEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Same pattern for device_Type_Id 7, also without DeviceOnline.
	 */
	public List<ACDeviceEntity> getNVRList(){
		ACDeviceEntity nvrEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		try{
			String sql = "SELECT * FROM " + TABLENAME + " where device_Type_Id = 7";
			Logger.log("sql",sql);
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sql, null);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					nvrEntity = new ACDeviceEntity();
					nvrEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					nvrEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					nvrEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					nvrEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties
							                                                                       .DisplayName.columnName)));
					nvrEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					nvrEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties
							                                                                      .UnlockChannel
							                                                                      .columnName)));
					nvrEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties
							                                                                   .OfficeMode.columnName))
					);
					nvrEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao
							                                                                             .Properties
							                                                                             .WipapSerialNumber
							                                                                             .columnName)));
					list.add(nvrEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return list;
	}

	/**
	 * The outer query pairs each type-2 row with the pairing rows where it is the sensor. It keeps
	 * those whose actuator is an actuator paired to a type-6 device, as found by the inner query.
	 * The WHERE on b columns makes the left join act as an inner join, and GROUP BY folds a
	 * cylinder with several matching pairings into one row. Example: cylinder C1 paired to type-6
	 * devices I1 and I2 gives two joined rows and one result.
	 */
	public List<ACDeviceEntity> getCylinderBindWithIPCList(){
		ACDeviceEntity locketEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		StringBuilder sql = new StringBuilder("SELECT a.* FROM ")
			    .append(ACDeviceDAO.TABLENAME).append(" as a left join ").append("PARINGS_ENTITY")
				.append(" as b where (a.serial_Number = b.sensor and a.device_Type_Id = 2) ")
				.append("and b.actuator in (SELECT  b.actuator  FROM ")
				.append(ACDeviceDAO.TABLENAME).append(" as a left join ").append("PARINGS_ENTITY").append(" " +
						"as b where a.serial_Number = b.actuator and a.device_Type_Id = 6)").append(" GROUP BY a.serial_Number");
		String sqlString = sql.toString();
		Logger.log("sql",sqlString);
		try{
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sqlString, null);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					locketEntity = new ACDeviceEntity();
					locketEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					locketEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					locketEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					locketEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DisplayName.columnName)));
					locketEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					locketEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.UnlockChannel.columnName)));
					locketEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.OfficeMode.columnName)));
					locketEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.WipapSerialNumber.columnName)));
					locketEntity.setDeviceOnline(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao
							                                                                        .Properties.DeviceOnline.columnName)));
					list.add(locketEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!= null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Favorite scene sub-addresses are matched to device rows by serial, then narrowed to type-2
	 * rows bound to an IPC. Returns null, not an empty list, when there are no favorites, no
	 * matching rows or no bound cylinders at all; after the intersection the list can still be
	 * empty.
	 */
	public List<IDevice> getCylinderBindWithIPCInFavorite(){
		//查询Favorite的子设备,devUUIDS
		List<?> devUUIDs = FavoriteManager.getSubAddrs(FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_SCENE));
		Logger.log("FAV","Fav list:"+devUUIDs);
		if(devUUIDs.size() == 0) return null;
		//查询上述设备中的Cylinder设备
		List<ACDeviceEntity> cylinders = DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder()
				.where(ACDeviceEntityDao.Properties.SerialNumber.in(devUUIDs)).build().forCurrentThread().list();
		if(cylinders == null || cylinders.isEmpty()) return null;
		//查询绑定IPC的所有cylinder
		List<ACDeviceEntity> cylinders_ipc = getCylinderBindWithIPCList();
		if(cylinders_ipc == null || cylinders_ipc.isEmpty()) return null;
		//取交集，去除不绑定IPC的cylinder
		cylinders.retainAll(cylinders_ipc);
		// The copy into a List<IDevice> compiles only because ACDeviceEntity is an IDevice.
		return new ArrayList<IDevice>(cylinders);
	}

	/**
	 * Complement of the bound set: type-2 rows whose _id is not among cylinders that appear as a
	 * sensor in a pairing whose actuator is a type-6 device. Example: C1 paired with type-6 I1 is
	 * left out, while C2 with no pairing, or paired only with a type-7 actuator, is returned.
	 */
	public List<ACDeviceEntity> getCylinderWithoutIPCList(){
		ACDeviceEntity lockEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		String sqlWithoutIpc = "SELECT * FROM " + ACDeviceDAO.TABLENAME + " WHERE (_id not in (SELECT " +
				"a._id FROM " +
				ACDeviceDAO.TABLENAME + " as a left join " + "PARINGS_ENTITY"
				+ " as b where (a.serial_Number = b.sensor and a.device_Type_Id = 2) and a.serial_Number " +
				"in " +
				"(SELECT b.sensor FROM " + ACDeviceDAO.TABLENAME + " as a left join " + "PARINGS_ENTITY"
				+ " as b where a.serial_Number = " +
				"b.actuator and a.device_Type_Id = 6))) and device_Type_Id=2";
		Logger.log("sql",sqlWithoutIpc);
		try{
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sqlWithoutIpc, null);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					lockEntity = new ACDeviceEntity();
					lockEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					lockEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					lockEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					lockEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DisplayName.columnName)));
					lockEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					lockEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.UnlockChannel.columnName)));
					lockEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.OfficeMode.columnName)));
					lockEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.WipapSerialNumber.columnName)));
					lockEntity.setDeviceOnline(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao
							                                                                       .Properties.DeviceOnline.columnName)));
					list.add(lockEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!= null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Same steps and null returns as getCylinderBindWithIPCInFavorite, but intersected with the
	 * unbound list.
	 */
	public List<IDevice> getCylinderWithoutInFavorite(){
		//查询Favorite的子设备,devUUIDS
		List<?> devUUIDs = FavoriteManager.getSubAddrs(FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_SCENE));
		Logger.log("FAV","Fav list:"+devUUIDs);
		if(devUUIDs.size() == 0) return null;
		//查询上述设备中的Cylinder设备
		List<ACDeviceEntity> cylinders = DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder()
				.where(ACDeviceEntityDao.Properties.SerialNumber.in(devUUIDs)).build().forCurrentThread().list();
		if(cylinders == null || cylinders.isEmpty()) return null;
		//查询没有绑定IPC的所有cylinder
		List<ACDeviceEntity> cylinders_irrelevant = getCylinderWithoutIPCList();
		if(cylinders_irrelevant == null || cylinders_irrelevant.isEmpty()) return null;
		//取交集，去除绑定IPC的cylinder
		cylinders.retainAll(cylinders_irrelevant);
		return new ArrayList<IDevice>(cylinders);
	}

	/**
	 * Uses TYPE_DEVICE favorites and their device UUIDs; rows of any device type whose serial
	 * matches are returned, and null when there are no such favorites.
	 */
	public List<ACDeviceEntity> getFavoriteIPCList(){
		List<String> devUUIDs = FavoriteManager.getDevUUIDs(FavoriteManager.getInstance().listByDevType(FavoriteBean.TYPE_DEVICE));
		if(devUUIDs.size() == 0) return null;
		return DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder()
				.where(ACDeviceEntityDao.Properties.SerialNumber.in(devUUIDs)).build().forCurrentThread().list();
	}

	/**
	 * unique() gives null when no row matches and throws greenDAO's DaoException when more than
	 * one does.
	 */
	public ACDeviceEntity getDeviceEntityBySerialNo(String serialNo){
		return DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
			where(ACDeviceEntityDao.Properties.SerialNumber.eq(serialNo)).unique();
	}
	
	public List<ACDeviceEntity> getDeviceByWipApSerialNumber(String wipApSerialNo){
		return DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
				where(ACDeviceEntityDao.Properties.WipapSerialNumber.eq(wipApSerialNo)).build().forCurrentThread().list();
	}
	
	/**
	 * All rows are inserted or replaced in one transaction, and callInTxNoException rethrows a
	 * failure as an unchecked DaoException.
	 */
	public void addAll(final List<ACDeviceEntity> deviceList){
		DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				DBManager.getInstance().getDaoSession().getACDeviceEntityDao().insertOrReplaceInTx(deviceList);
				return null;
			}
		});
	}
	
	/**
	 * Same for pairing rows: pairings with the same key are overwritten, and others are left in
	 * place.
	 */
	public void addParings(final List<ParingsEntity> paringList){
		DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				DBManager.getInstance().getDaoSession().getParingsEntityDao().insertOrReplaceInTx(paringList);
				return null;
			}
		});
	}
	
	/**
	 * Collects the actuator of every pairing whose sensor matches, giving an empty list when there
	 * are none.
	 */
	public List<String> getActuatorBySensor(String sensorSerialno){
		List<ParingsEntity> list = DBManager.getInstance().getDaoSession().getParingsEntityDao().queryBuilder()
				.where(ParingsEntityDao.Properties.Sensor.eq(sensorSerialno)).list();
		List<String> serialList = new ArrayList<String>();
		if(list!=null){
			for(ParingsEntity entity:list){
				serialList.add(entity.getActuator());
			}
		}
		return serialList;
	}
	
	/**
	 * Two-step lookup: the device row by serial, then the wipap device through DeviceManager by
	 * the row's wipap serial. It returns an empty string when either step finds nothing.
	 */
	public String getWipApName(String deviceUuid){
		ACDeviceEntity deviceEntity = DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
				where(ACDeviceEntityDao.Properties.SerialNumber.eq(deviceUuid)).build().forCurrentThread().unique();
		if(deviceEntity != null){
			DeviceBean wipap = DeviceManager.getDeviceBySerialNo(deviceEntity.getWipapSerialNumber());
			if(wipap!=null)
				return wipap.getName();
		}
		return "";
	}
	
	/**
	 * Prefers the display name, falls back to the entity name when the display name is null or
	 * empty, and falls back to the given UUID when no row exists.
	 */
	public String getDisplayName(String deviceUuid){
		ACDeviceEntity deviceEntity = DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
				where(ACDeviceEntityDao.Properties.SerialNumber.eq(deviceUuid)).build().forCurrentThread().unique();
		if(deviceEntity != null){
			return TextUtils.isEmpty(deviceEntity.getDisplayName()) ? deviceEntity.getName() : deviceEntity.getDisplayName();
		}
		return deviceUuid;
	}
	
	/**
	 * Read, change and write happen in one transaction, so the new office mode is applied to the
	 * row as loaded; if no row has that serial, nothing is written.
	 */
	public void updateLockMode(final String lockSn,final int mode){
		DBManager.getInstance().getDaoSession().callInTxNoException(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				ACDeviceEntity entity = DBManager.getInstance().getDaoSession().getACDeviceEntityDao().queryBuilder().
						where(ACDeviceEntityDao.Properties.SerialNumber.eq(lockSn)).build().forCurrentThread().unique();
				if(entity!=null){
					entity.setOfficeMode(mode);
					updateACDevice(entity);
				}
				return null;
			}
		});
	}

	/**
	 * Looks up rows by a comma-separated serial string, binding each serial as a query argument
	 * behind its own placeholder, so quotes in serials need no SQL escaping. DeviceOnline is not
	 * copied into these entities.
	 */
	public List<ACDeviceEntity> getDeviceEntityByDevicegroupsSerial(String groupsSerial) {
		ACDeviceEntity deviceEntity = null;
		List<ACDeviceEntity> list = new ArrayList<ACDeviceEntity>();
		Cursor cursor = null;
		String[] serials = splitSerialList(groupsSerial);
		StringBuilder placeholders = new StringBuilder();
		// Example: three serials give "?,?,?"; an input with no serials gives no placeholders and
		// an empty IN list.
		for (int i = 0; i < serials.length; i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		StringBuilder sql = new StringBuilder("SELECT * FROM ")
				.append(ACDeviceDAO.TABLENAME).append(" WHERE  serial_number in ")
				.append(" (").append(placeholders).append(")");

		String sqlString = sql.toString();
		Logger.log("sql",sqlString);
		try{
			cursor = DBManager.getInstance().getDaoSession().getDatabase().rawQuery(sqlString, serials);
			if(cursor!=null&&cursor.moveToFirst()){
				do{
					deviceEntity = new ACDeviceEntity();
					deviceEntity.setSerialNumber(cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER")));
					deviceEntity.setDeviceTypeId(cursor.getInt(cursor.getColumnIndex("DEVICE_TYPE_ID")));
					deviceEntity.setAcDeviceGroupId(cursor.getInt(cursor.getColumnIndex("AC_DEVICE_GROUP_ID")));
					deviceEntity.setDisplayName(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.DisplayName.columnName)));
					deviceEntity.setId(cursor.getLong(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.Id.columnName)));
					deviceEntity.setUnlockChannel(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.UnlockChannel.columnName)));
					deviceEntity.setOfficeMode(cursor.getInt(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.OfficeMode.columnName)));
					deviceEntity.setWipapSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(ACDeviceEntityDao.Properties.WipapSerialNumber.columnName)));
					list.add(deviceEntity);
				}while(cursor.moveToNext());
			}
		}finally{
			if(cursor!= null){
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Splits on every comma, trims each part, drops empty parts, and removes one pair of matching
	 * outer quotes, turning a doubled inner quote into one. Example: the input 'O''Neil' , "B",
	 * gives [O'Neil, B]. Commas split even inside quotes, so 'a,b' becomes 'a and b' with their
	 * quotes kept, and a null input throws NullPointerException.
	 */
	private static String[] splitSerialList(String groupsSerial) {
		List<String> serials = new ArrayList<String>();
		for (String part : groupsSerial.split(",")) {
			String value = part.trim();
			if (value.isEmpty()) {
				continue;
			}
			// A lone quote character is kept as it is, since one character cannot be both the
			// opening and the closing quote.
			if (value.length() >= 2) {
				char quote = value.charAt(0);
				if ((quote == '\'' || quote == '"') && value.charAt(value.length() - 1) == quote) {
					value = value.substring(1, value.length() - 1)
							.replace("" + quote + quote, String.valueOf(quote));
				}
			}
			serials.add(value);
		}
		return serials.toArray(new String[0]);
	}
}
