package abs.ga.dao;

import abs.ga.db.LastUserPropertiesDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One property of the last logged in user ("lastusername", "lastpassword", "rememberme",
 * "shouldloginonline"). The name is the id, so createOrUpdate replaces the stored value.
 */
@DatabaseTable(daoClass = LastUserPropertiesDBManager.class, tableName = "LastUserProperties")
public class LastUserProperties {

	@DatabaseField(id = true, dataType = DataType.STRING, canBeNull = false)
	private String propertyName;

	@DatabaseField(dataType = DataType.STRING)
	private String propertyValue;

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}
}
