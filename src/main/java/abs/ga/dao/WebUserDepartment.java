/*
 * Records that a web user may access one department of one customer, stored as a WebUserDepartment
 * row. getDTOFromSoap reads the department and customer ids from a SOAP element and stamps the
 * import time. The caller then attaches the owning WebUser before saving.
 */
package abs.ga.dao;

import abs.ga.db.WebUserDepartmentDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "WebUserDepartment", daoClass = WebUserDepartmentDBManager.class)
public class WebUserDepartment implements Serializable {

	public static final String COLUMN_NAME_WEBUSER = "webuser_id";
	public static final String COLUMN_NAME_CUSTOMER = "customer_id";

	/**
	 * Generated by the database on insert, so a new instance holds 0 until it is saved.
	 */
	@DatabaseField(dataType = DataType.LONG, generatedId = true, allowGeneratedIdInsert = true, canBeNull = false)
	private long id;

	/**
	 * Required and declared to cascade when the WebUser row is deleted. getDTOFromSoap does not
	 * set it.
	 */
	@DatabaseField(columnName = COLUMN_NAME_WEBUSER, foreign = true, foreignAutoRefresh = true, canBeNull = false, columnDefinition = "long references WebUser(webUserId) on delete cascade")
	private WebUser webUser;

	/**
	 * A bare id rather than a foreign object, so loading this row loads no Customer with it.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CUSTOMER, dataType = DataType.LONG, canBeNull = false)
	private long customerId;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long importedTimestamp;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long departmentId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public WebUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WebUser webUser) {
		this.webUser = webUser;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getImportedTimestamp() {
		return importedTimestamp;
	}

	public void setImportedTimestamp(long importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(long departmentId) {
		this.departmentId = departmentId;
	}

	public static WebUserDepartment getDTOFromSoap(SoapObject departmentSoap) throws Exception {
		WebUserDepartment wud = new WebUserDepartment();
		wud.setDepartmentId(Utils.safelyParseLongAttr(departmentSoap, "DI"));
		wud.setCustomerId(Utils.safelyParseLongAttr(departmentSoap, "CU"));
		// Milliseconds since the epoch, taken when the SOAP element is read rather than when the
		// row is saved.
		wud.setImportedTimestamp(System.currentTimeMillis());
		return wud;
	}
}
