/*
 * Holds one customer row, mapped by ORMLite to the Customer table and managed through
 * CustomerDBManager; getDTOFromSoap builds a fresh instance from a ksoap2 SoapObject sent by the
 * backend. The parser fills the identifying fields, the four order and inventory flags and the
 * locker flag, and stamps importedTimestamp with the device clock. The download and upload
 * timestamps and the last-retrieved counters are left at 0 for other code to set. Identity rests
 * on customerId alone: equals and hashCode both use only it, so a bare Customer holding just an id
 * matches the full stored row.
 */
package abs.ga.dao;

import abs.ga.db.CustomerDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

/**
 * Represents a customer: an object that holds the required info necessary to
 * get the products of a customer.
 */
@DatabaseTable(daoClass = CustomerDBManager.class, tableName = "Customer")
public class Customer implements Serializable {

	/**
	 * Column names are kept as constants so queries can refer to them; fields without a columnName
	 * use ORMLite's default column name, taken from the field name.
	 */
	public static final String COLUMN_NAME_CUSTOMER_ID = "customerId";
	public static final String COLUMN_NAME_CUSTOMERNUMBER = "customerNumber";

	/**
	 * customerId is the primary key and is not generated, so the server's value must be set before
	 * the row is created, and a second row with the same id cannot be inserted.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG, columnName = COLUMN_NAME_CUSTOMER_ID, id = true)
	private long customerId;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG, columnName = COLUMN_NAME_CUSTOMERNUMBER)
	private long customerNumber;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String customerName;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String customerAddressString;

	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean inventoryYN;

	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean orderLinenYN;

	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean orderGarmentsYN;

	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean orderSalesItemsYN;

	/**
	 * Time of the generation of the backend server scan transactions.
	 */
	@DatabaseField(dataType = DataType.LONG)
	private long timestampLastDownload;

	/**
	 * Time of the Device's last upload of the customer's scan transactions.
	 */
	@DatabaseField(dataType = DataType.LONG)
	private long timestampLastUpload;

	/**
	 * Time when the customer is imported to the device.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long importedTimestamp;

	private long webUserID;
	
	/**
	 * The three last-retrieved counts are plain ints that default to 0, and getDTOFromSoap leaves
	 * them untouched.
	 */
	@DatabaseField(dataType = DataType.INTEGER)
	private int lastRetrievedNoOfProducts;
	
	@DatabaseField(dataType = DataType.INTEGER)
	private int lastRetrievedNoIDCodes;
	
	@DatabaseField(dataType = DataType.INTEGER)
	private int lastRetrievedNoOfLockers;
	
	@DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN)
	private boolean lockerFeedScanYN;

	public Customer() {
	}

	/**
	 * Builds a customer that carries only its key, which is enough for equals, hashCode and
	 * foreign-key references; every other field keeps its default of null, false or 0.
	 */
	public Customer(long customerId) {
		this.customerId = customerId;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerAddressString() {
		return customerAddressString;
	}

	public void setCustomerAddressString(String customerAddressString) {
		this.customerAddressString = customerAddressString;
	}

	public boolean isInventoryYN() {
		return inventoryYN;
	}

	public void setInventoryYN(boolean inventoryYN) {
		this.inventoryYN = inventoryYN;
	}

	public boolean isOrderLinenYN() {
		return orderLinenYN;
	}

	public void setOrderLinenYN(boolean orderLinenYN) {
		this.orderLinenYN = orderLinenYN;
	}

	public boolean isOrderGarmentsYN() {
		return orderGarmentsYN;
	}

	public void setOrderGarmentsYN(boolean orderGarmentsYN) {
		this.orderGarmentsYN = orderGarmentsYN;
	}

	public boolean isOrderSalesItemsYN() {
		return orderSalesItemsYN;
	}

	public void setOrderSalesItemsYN(boolean orderSalesItemsYN) {
		this.orderSalesItemsYN = orderSalesItemsYN;
	}

	public long getTimestampLastDownload() {
		return timestampLastDownload;
	}

	public void setTimestampLastDownload(long timestampLastDownload) {
		this.timestampLastDownload = timestampLastDownload;
	}

	public long getTimestampLastUpload() {
		return timestampLastUpload;
	}

	public void setTimestampLastUpload(long timestampLastUpload) {
		this.timestampLastUpload = timestampLastUpload;
	}

	public long getImportedTimestamp() {
		return importedTimestamp;
	}

	public void setImportedTimestamp(long importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}
	
	public int getLastRetrievedNoOfProducts() {
		return lastRetrievedNoOfProducts;
	}

	public void setLastRetrievedNoOfProducts(int lastRetrievedNoOfProducts) {
		this.lastRetrievedNoOfProducts = lastRetrievedNoOfProducts;
	}

	public int getLastRetrievedNoIDCodes() {
		return lastRetrievedNoIDCodes;
	}

	public void setLastRetrievedNoIDCodes(int lastRetrievedNoIDCodes) {
		this.lastRetrievedNoIDCodes = lastRetrievedNoIDCodes;
	}

	public int getLastRetrievedNoOfLockers() {
		return lastRetrievedNoOfLockers;
	}

	public void setLastRetrievedNoOfLockers(int lastRetrievedNoOfLockers) {
		this.lastRetrievedNoOfLockers = lastRetrievedNoOfLockers;
	}

	public boolean isLockerFeedScanYN() {
		return lockerFeedScanYN;
	}

	public void setLockerFeedScanYN(boolean lockerFeedScanYN) {
		this.lockerFeedScanYN = lockerFeedScanYN;
	}

	/**
	 * Each attribute is read by name through the Utils helpers and passed to its setter, for
	 * example CU into customerId and CNO into customerNumber; any exception they raise propagates,
	 * so no partly built customer is returned.
	 */
	public static Customer getDTOFromSoap(SoapObject soapCustomer)
			throws Exception {
		Customer customer = new Customer();

		customer.setCustomerId(Utils.safelyParseLongAttr(soapCustomer, "CU"));
		customer.setCustomerName(Utils.safelyParseStringAttr(soapCustomer, "CN"));
		customer.setCustomerNumber(Utils.safelyParseLongAttr(soapCustomer, "CNO"));
		customer.setCustomerAddressString(Utils.safelyParseStringAttr(
				soapCustomer, "CA"));
		customer.setInventoryYN(Utils.safelyParseBooleanAttr(soapCustomer,
				"IN"));
		customer.setOrderLinenYN(Utils.safelyParseBooleanAttr(soapCustomer,
				"O1"));
		customer.setOrderGarmentsYN(Utils.safelyParseBooleanAttr(soapCustomer,
				"O2"));
		customer.setOrderSalesItemsYN(Utils.safelyParseBooleanAttr(soapCustomer,
				"O3"));
		customer.setLockerFeedScanYN(Utils.safelyParseBooleanAttr(soapCustomer,
				"LF"));
		// importedTimestamp takes the device clock in milliseconds at parse time, not a server
		// time, so it records when this device received the data.
		customer.setImportedTimestamp(System.currentTimeMillis());

		return customer;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The 64-bit id is folded to an int by XOR of its high and low halves: id 5 gives 5 ^ 0 =
		// 5 and a hash of 31*1+5 = 36, while id 4294967297 gives 4294967296, which truncates to 0
		// for a hash of 31.
		result = prime * result
				+ (int) (customerId ^ (customerId >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain Customer, even with the same id.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Customer other = (Customer) obj;
		// Only the key is compared, matching hashCode, so two instances that differ in name or
		// flags are still equal in sets and maps.
		if (customerId != other.customerId)
			return false;
		return true;
	}
}
