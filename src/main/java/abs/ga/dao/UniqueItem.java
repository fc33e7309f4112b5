/*
 * Maps one row of the UniqueItem table through ORMLite. Each row links an item's byte-array code
 * to a customer, a customer product id and, optionally, a locker. getDTOFromSoap builds an unsaved
 * instance from a SOAP element, which a caller completes and then stores through
 * UniqueItemDBManager.
 */
package abs.ga.dao;

import abs.ga.db.UniqueItemDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(tableName = "UniqueItem", daoClass = UniqueItemDBManager.class)
public class UniqueItem implements Serializable {

	public static final String COLUMN_NAME_CUSTOMER_PRODUCT_ID = "customerProductId";
	public static final String COLUMN_NAME_CUSTOMER = "customer_id";
	public static final String COLUMN_NAME_LOCKER = "locker_id";
	
	@DatabaseField(generatedId = true, dataType = DataType.LONG, allowGeneratedIdInsert = true, canBeNull = false)
	private long id;
	
	@DatabaseField(dataType = DataType.BYTE_ARRAY, canBeNull = false)
	private byte[] idCode;
	
	/**
	 * Declared non-null and set to cascade on customer deletion. getDTOFromSoap leaves it null, so
	 * a caller must set it before the row is inserted.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CUSTOMER, foreign = true, foreignAutoRefresh = true, canBeNull = false, columnDefinition = "long references Customer(customerId) on delete cascade")
    private Customer customer;
	 
	/**
	 * Held as a plain id rather than a foreign object. CustomerProductDBManager joins on this
	 * column to find the products stored in a locker.
	 */
	@DatabaseField(columnName = COLUMN_NAME_CUSTOMER_PRODUCT_ID, dataType = DataType.LONG, canBeNull = false)
	private long customerProductId;
	
	@DatabaseField(columnName = COLUMN_NAME_LOCKER, foreign = true, foreignAutoRefresh = true, columnDefinition = "long references Locker(lockerId) on delete cascade")
	private Locker locker;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public byte[] getIdCode() {
		return idCode;
	}

	public void setIdCode(byte[] idCode) {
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

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}
	
	public static UniqueItem getDTOFromSoap(SoapObject sObj) throws Exception{
		UniqueItem ui = new UniqueItem();
		// The code is the attribute text turned into bytes with the platform default charset, so
		// the same charset is needed to read it back as the same text.
		ui.setIdCode(Utils.safelyParseStringAttr(sObj, "ID").getBytes());
		ui.setCustomerProductId(Utils.safelyParseLongAttr(sObj, "CP"));
		// The locker is set only when the element carries an LI attribute; otherwise the field
		// stays null, which this nullable column allows.
		if(sObj.hasAttribute("LI")){
			ui.setLocker(new Locker(Utils.safelyParseLongAttr(sObj, "LI")));
		}
		return ui;
	}
}
