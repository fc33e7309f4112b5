/*
 * An ORMLite row type for the link table; callers fill it through the setters, and the DAO class
 * named in the annotation reads and writes it.
 */
package abs.ga.dao;

import abs.ga.db.WebUserCustomerDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a web user to one of its customers. Rows are deleted with their WebUser through the
 * cascading foreign key.
 */
@DatabaseTable(daoClass = WebUserCustomerDBManager.class, tableName = "WebUserCustomer")
public class WebUserCustomer {

	/**
	 * The database assigns this id on insert, so there is no setter and a new object holds 0 until
	 * created.
	 */
	@DatabaseField(dataType = DataType.LONG, generatedId = true, canBeNull = false)
	private long id;

	/**
	 * Only the WebUser's id is stored here; foreignAutoRefresh makes each query of a link also
	 * load the full WebUser.
	 */
	@DatabaseField(columnName = "webuser_id", foreign = true, foreignAutoRefresh = true, canBeNull = false, columnDefinition = "long references WebUser(webUserId) on delete cascade")
	private WebUser webUser;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long customerId;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long importedTimestamp;

	public void setWebUser(WebUser webUser) {
		this.webUser = webUser;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public void setImportedTimestamp(long importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}
}
