/*
 * ORMLite entity for one log row, stored in table LogDb through LogDbManager. The class has only
 * setters, so this code only fills rows for writing. The database generates the id when a row is
 * created, and the timestamp column may not be null.
 */
package abs.ga.dao;

import abs.ga.db.LogDbManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One log entry written by GaLog. Message and details may be null, e.g. for an exception
 * without a message.
 */
@DatabaseTable(daoClass = LogDbManager.class, tableName = "LogDb")
public class LogDb {

	@DatabaseField(generatedId = true, dataType = DataType.LONG, canBeNull = false)
	private long id;

	@DatabaseField(dataType = DataType.STRING)
	private String tag;

	@DatabaseField(dataType = DataType.STRING)
	private String message;

	@DatabaseField(dataType = DataType.STRING)
	private String details;

	@DatabaseField(dataType = DataType.LONG, canBeNull = false)
	private long timestamp;

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
