/*
 * Stores device settings in the DevicePreferences table through DevicePreferencesDBManager. These
 * cover server connection details (host, port, secure flag, optional custom web path), app and
 * database version strings, a device uuid, and UHF tag reader options such as reader type,
 * Bluetooth address, antenna power, sound and multi-read mode. Every column is optional, the
 * setters store values as given with no validation, and unlike Customer the class does not
 * implement Serializable.
 */
package abs.ga.dao;

import abs.ga.db.DevicePreferencesDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represents the various persisted device preferences.
 */
@DatabaseTable(daoClass = DevicePreferencesDBManager.class, tableName = "DevicePreferences")
public class DevicePreferences {
	/**
	 * The id is assigned by the database on insert (generatedId), so a new instance holds 0 here
	 * until ORMLite creates the row and writes the assigned id back.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG, generatedId = true)
	private long id;

	@DatabaseField(dataType = DataType.STRING)
	private String hostIP;

	/**
	 * Numeric and boolean settings are primitives, so an instance never given a value holds 0 or
	 * false; only the String settings can hold null.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int portNumber;

	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean secureConnection;

	/**
	 * customWebPath and customPath are stored independently; nothing here clears customPath when
	 * the flag is false, so readers decide whether to use it.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean customWebPath;

	@DatabaseField(dataType = DataType.STRING)
	private String customPath;

	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean debugMode;

	@DatabaseField(dataType = DataType.STRING)
	private String appVersion;

	@DatabaseField(dataType = DataType.STRING)
	private String dbVersion;

	@DatabaseField(dataType = DataType.STRING)
	private String uuid;
	
	@DatabaseField(dataType = DataType.INTEGER)
	private int uhfTagReaderType;
	
	@DatabaseField(dataType = DataType.STRING)
	private String blueToothDeviceAddress;
	
	/**
	 * antennaPower, like uhfTagReaderType, is a plain int with no range check in its setter.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int antennaPower;
	
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean soundNotification;
	
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean multiReadMode;

	public String getHostIP() {
		return hostIP;
	}

	public void setHostIP(String hostIP) {
		this.hostIP = hostIP;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public boolean isCustomWebPath() {
		return customWebPath;
	}

	public void setCustomWebPath(boolean customWebPath) {
		this.customWebPath = customWebPath;
	}

	public String getCustomPath() {
		return customPath;
	}

	public void setCustomPath(String customPath) {
		this.customPath = customPath;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getUhfTagReaderType() {
		return uhfTagReaderType;
	}

	public void setUhfTagReaderType(int uhfTagReaderType) {
		this.uhfTagReaderType = uhfTagReaderType;
	}

	public String getBlueToothDeviceAddress() {
		return blueToothDeviceAddress;
	}

	public void setBlueToothDeviceAddress(String blueToothDeviceAddress) {
		this.blueToothDeviceAddress = blueToothDeviceAddress;
	}

	public int getAntennaPower() {
		return antennaPower;
	}

	public void setAntennaPower(int antennaPower) {
		this.antennaPower = antennaPower;
	}

	public boolean isSoundNotification() {
		return soundNotification;
	}

	public void setSoundNotification(boolean soundNotification) {
		this.soundNotification = soundNotification;
	}

	public boolean isMultiReadMode() {
		return multiReadMode;
	}

	public void setMultiReadMode(boolean multiReadMode) {
		this.multiReadMode = multiReadMode;
	}

	public boolean isSecureConnection() {
		return secureConnection;
	}

	public void setSecureConnection(boolean secureConnection) {
		this.secureConnection = secureConnection;
	}
}
