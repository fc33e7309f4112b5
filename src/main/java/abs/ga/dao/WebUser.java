/*
 * Holds one web user's profile, permissions and settings as a row of the WebUser table, keyed by
 * webUserId, with plain getters and setters. The annotated fields are persisted through
 * WebUserDBManager. The department, customer and UHF tag filter lists have no column annotation,
 * so ORMLite neither stores nor reloads them, and they exist only on the in-memory object.
 * WebUserDepartment rows point back to this table by webUserId and are declared to cascade when
 * the user is deleted.
 */
package abs.ga.dao;

import abs.ga.db.WebUserDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "WebUser", daoClass = WebUserDBManager.class)
public class WebUser implements Serializable {

	public static final String COLUMN_NAME_WEBUSERID = "webUserId";
	public static final String COLUMN_NAME_WEBUSER_USERNAME = "username";

	/**
	 * Primary key supplied by the caller rather than generated, so each user must be given a
	 * distinct id before saving.
	 */
	@DatabaseField(columnName = WebUser.COLUMN_NAME_WEBUSERID, id = true, dataType = DataType.LONG, canBeNull = false)
	private long webUserId;// id

	@DatabaseField(columnName = WebUser.COLUMN_NAME_WEBUSER_USERNAME, dataType = DataType.STRING, canBeNull = false)
	private String username;// username

	/**
	 * Declared NOT NULL like the other canBeNull=false strings here, so leaving it null makes the
	 * insert fail at the database.
	 */
	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String linenAssistantVersion;// linenAssistantVersion

	@DatabaseField(dataType = DataType.STRING)
	private String absSoluteVersion;// absSoluteVersion

	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String plantCode;// plantCode

	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String laundryCode;

	/**
	 * Stored as a raw long with no conversion in this class; whatever unit the caller writes is
	 * what is read back.
	 */
	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long lastLogonTimestamp;// lastLogon

	/**
	 * One of three separate permission flags, all required columns; as a primitive, an unset flag
	 * is saved as false rather than null.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false)
	private boolean accessNonGarments;// accessNonGarments

	@DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false)
	private boolean accessGarments;// accessGarments

	@DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false)
	private boolean accessSalesItems;// accessSalesItems

	@DatabaseField(dataType = DataType.STRING)
	private String custServicePhone;// custServicePhone

	@DatabaseField(dataType = DataType.STRING)
	private String custServiceEmail;// custServiceEmail

	@DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false)
	private boolean allowRememberCredentials;// allowRememberCredentials

	@DatabaseField(dataType = DataType.STRING, canBeNull = false)
	private String pdaSettingsPassword;// pdaSettingsPassword

	/**
	 * Kept as a nullable string, so any numeric use has to handle null and parse the text itself.
	 */
	@DatabaseField(dataType = DataType.STRING)
	private String idCodeLength;

	/**
	 * The column allows null, but the primitive field means an instance that is never given a
	 * value holds false.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	private boolean tempAssignPoolGarments;

	/**
	 * Not a column, so it is null after loading from the database until a caller fills it through
	 * the setter.
	 */
	private List<WebUserDepartment> departments;

	private List<Customer> customers;

	private List<UHFTagFilter> uhfTagFilters;

	public long getWebUserId() {
		return webUserId;
	}

	public void setWebUserId(long webUserId) {
		this.webUserId = webUserId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLinenAssistantVersion() {
		return linenAssistantVersion;
	}

	public void setLinenAssistantVersion(String linenAssistantVersion) {
		this.linenAssistantVersion = linenAssistantVersion;
	}

	public String getAbsSoluteVersion() {
		return absSoluteVersion;
	}

	public void setAbsSoluteVersion(String absSoluteVersion) {
		this.absSoluteVersion = absSoluteVersion;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getLaundryCode() {
		return laundryCode;
	}

	public void setLaundryCode(String laundryCode) {
		this.laundryCode = laundryCode;
	}

	public long getLastLogonTimestamp() {
		return lastLogonTimestamp;
	}

	public void setLastLogonTimestamp(long lastLogonTimestamp) {
		this.lastLogonTimestamp = lastLogonTimestamp;
	}

	public boolean isAccessNonGarments() {
		return accessNonGarments;
	}

	public void setAccessNonGarments(boolean accessNonGarments) {
		this.accessNonGarments = accessNonGarments;
	}

	public boolean isAccessGarments() {
		return accessGarments;
	}

	public void setAccessGarments(boolean accessGarments) {
		this.accessGarments = accessGarments;
	}

	public boolean isAccessSalesItems() {
		return accessSalesItems;
	}

	public void setAccessSalesItems(boolean accessSalesItems) {
		this.accessSalesItems = accessSalesItems;
	}

	public String getCustServicePhone() {
		return custServicePhone;
	}

	public void setCustServicePhone(String custServicePhone) {
		this.custServicePhone = custServicePhone;
	}

	public String getCustServiceEmail() {
		return custServiceEmail;
	}

	public void setCustServiceEmail(String custServiceEmail) {
		this.custServiceEmail = custServiceEmail;
	}

	public boolean isAllowRememberCredentials() {
		return allowRememberCredentials;
	}

	public void setAllowRememberCredentials(boolean allowRememberCredentials) {
		this.allowRememberCredentials = allowRememberCredentials;
	}

	public String getPdaSettingsPassword() {
		return pdaSettingsPassword;
	}

	public void setPdaSettingsPassword(String pdaSettingsPassword) {
		this.pdaSettingsPassword = pdaSettingsPassword;
	}

	public String getIdCodeLength() {
		return idCodeLength;
	}

	public void setIdCodeLength(String idCodeLength) {
		this.idCodeLength = idCodeLength;
	}

	/**
	 * Returns the stored list reference itself, so changes made through it are seen by this object
	 * and by any other holder of the same list.
	 */
	public List<Customer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<Customer> customers) {
		this.customers = customers;
	}

	public List<WebUserDepartment> getDepartments() {
		return departments;
	}

	public void setDepartments(List<WebUserDepartment> departments) {
		this.departments = departments;
	}

	public List<UHFTagFilter> getUhfTagFilters() {
		return uhfTagFilters;
	}

	public void setUhfTagFilters(List<UHFTagFilter> uhfTagFilters) {
		this.uhfTagFilters = uhfTagFilters;
	}

	public boolean isTempAssignPoolGarments() {
		return tempAssignPoolGarments;
	}

	public void setTempAssignPoolGarments(boolean tempAssignPoolGarments) {
		this.tempAssignPoolGarments = tempAssignPoolGarments;
	}
}
