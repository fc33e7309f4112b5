/*
 * Maps one recorded scan to the ScanTransaction table through ScanTransactionDBManager. A row ties
 * a scanned id code to a customer, a transaction type and a scan time, with an export status and
 * an optional locker and delivery value. The public column-name constants let query code refer to
 * the mapped columns by name.
 */
package abs.ga.dao;

import abs.ga.db.ScanTransactionDBManager;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass=ScanTransactionDBManager.class, tableName="ScanTransaction")
public class ScanTransaction {
	
	/**
	 * Stored in transactionType; only these two type values are defined in this class.
	 */
	public final static short SCAN_TRANSACTION_INVENTORY = 1;
	public static final short SCAN_TRANSACTION_LOCKER_FEED = 6;
	
	public static final String COLUMN_NAME_IDCODE = "idCode";
	/**
	 * customerProductId has no explicit columnName, so ORMLite names the column after the field,
	 * which matches this constant.
	 */
	public static final String COLUMN_NAME_CUSTOMERPRODUCT = "customerProductId";
	public static final String COLUMN_NAME_TRANSACTION_TYPE = "transactionType";
	public static final String COLUMN_NAME_CUSTOMER = "customer_id";
	public static final String COLUMN_NAME_DELIVERY = "delivery";
	public static final String COLUMN_NAME_LOCKERID = "lockerID";
	public static final String COLUMN_NAME_CONSUMPTIONPOINT = "consumptionpoint_id";
	
	/**
	 * A new ScanTransaction starts with exportStatus 0, which is STATUS_NEW, because that is the
	 * default for an int field.
	 */
	public final static int STATUS_NEW = 0;
	public final static int STATUS_EXPORTED = 1;
	
	/**
	 * The database assigns the id when it is left at 0; allowGeneratedIdInsert lets a row created
	 * with a non-zero id keep that id.
	 */
	@DatabaseField(generatedId=true, dataType=DataType.LONG, allowGeneratedIdInsert=true,canBeNull=false)
	private long id;
	@DatabaseField(columnName=COLUMN_NAME_IDCODE, dataType=DataType.STRING, canBeNull=false)
	private String idCode;
	/**
	 * Primitive long, so a scan saved without a product id stores 0 rather than NULL; the same
	 * holds for lockerID.
	 */
	@DatabaseField(dataType=DataType.LONG)
	private long customerProductId;
	@DatabaseField(columnName=COLUMN_NAME_TRANSACTION_TYPE, dataType=DataType.SHORT, canBeNull=false)
	private short transactionType;
	@DatabaseField(dataType=DataType.LONG, canBeNull=false)
	private long scanTimestamp;
	/**
	 * Stored as customer_id with cascade delete, so deleting a customer also removes its scan
	 * rows; the customer is reloaded whenever a scan is queried.
	 */
	@DatabaseField(canBeNull=false, columnName=COLUMN_NAME_CUSTOMER,
			columnDefinition="long references Customer(customerId) on delete cascade", foreign=true, foreignAutoRefresh=true)
	private Customer customer;
	@DatabaseField(dataType=DataType.INTEGER, canBeNull=false)
	private int exportStatus;
	@DatabaseField(columnName=COLUMN_NAME_LOCKERID, dataType=DataType.LONG)
	private long lockerID;
	@DatabaseField(dataType=DataType.STRING, columnName=COLUMN_NAME_DELIVERY)
	private String delivery;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getIdCode() {
		return idCode;
	}
	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public long getCustomerProductId() {
		return customerProductId;
	}
	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}
	public short getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(short transactionType) {
		this.transactionType = transactionType;
	}
	public long getScanTimestamp() {
		return scanTimestamp;
	}
	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
	public int getExportStatus() {
		return exportStatus;
	}
	public void setExportStatus(int exportStatus) {
		this.exportStatus = exportStatus;
	}
	public long getLockerID() {
		return lockerID;
	}
	public void setLockerID(long lockerID) {
		this.lockerID = lockerID;
	}
	
	public String getDelivery() {
		return delivery;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}
}
