/*
 * Maps one locker to the Locker table through LockerDBManager, and builds it from a SOAP element
 * received with the response data. The primary key is the server's locker id rather than a
 * generated one. The customer is stored only as a foreign key, which is refreshed automatically
 * whenever a locker is read from the database.
 */
package abs.ga.dao;

import abs.ga.db.LockerDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass=LockerDBManager.class, tableName="Locker")
public class Locker implements Serializable{

	public static final String COLUMN_NAME_CUSTOMER = "customerId";
	public static final String COLUMN_LOCKER_TRACKING = "lockerTrackingId";

	/**
	 * id=true without generatedId means the caller supplies the key, so a locker that never gets
	 * an id is stored under the -1 default.
	 */
	@DatabaseField(id=true, canBeNull=false, dataType=DataType.LONG)
	private long lockerId;
	/**
	 * Stored in the customerId column. The column definition makes the database delete lockers
	 * with their customer, and foreignAutoRefresh loads the full Customer row each time a locker
	 * is queried.
	 */
	@DatabaseField(canBeNull=false, columnName=COLUMN_NAME_CUSTOMER,
			columnDefinition="long references Customer(customerId) on delete cascade", foreign=true, foreignAutoRefresh=true)
	private Customer customer;
	@DatabaseField(canBeNull=false, dataType=DataType.STRING, width=24)
	private String lockerTrackingId;
	@DatabaseField(canBeNull=false, dataType=DataType.STRING, width=15)
	private String bankLocker;
	@DatabaseField(canBeNull=false, dataType=DataType.STRING, width=40)
	private String wearerName;
	@DatabaseField(canBeNull = false, dataType=DataType.BOOLEAN)
	private boolean active;

	/**
	 * ORMLite needs a no-argument constructor to build rows; -1 marks a locker whose id is not yet
	 * set.
	 */
	public Locker(){
		this(-1);
	}
	
	public Locker(long lockerId){
		super();
		this.lockerId = lockerId;
	}
	
	public long getLockerId() {
		return lockerId;
	}
	public void setLockerId(long lockerId) {
		this.lockerId = lockerId;
	}
	public Customer getCustomer() {
		return customer;
	}
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	public String getLockerTrackingId() {
		return lockerTrackingId;
	}
	public void setLockerTrackingId(String lockerTrackingId) {
		this.lockerTrackingId = lockerTrackingId;
	}
	public String getBankLocker() {
		return bankLocker;
	}
	public void setBankLocker(String bankLocker) {
		this.bankLocker = bankLocker;
	}
	public String getWearerName() {
		return wearerName;
	}
	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}

	public static Locker getDTOFromSoap(SoapObject soapObject) throws Exception
	{
		Locker locker = new Locker();
		locker.setLockerId(Utils.safelyParseLongAttr(soapObject, "LI"));
		// The Customer carries only its id; that is enough for the foreign key when the locker is
		// saved.
		locker.setCustomer(new Customer(Utils.safelyParseLongAttr(soapObject, "CU")));
		locker.setLockerTrackingId(Utils.safelyParseStringAttr(soapObject, "LT"));
		locker.setBankLocker(Utils.safelyParseStringAttr(soapObject, "LO"));
		locker.setWearerName(Utils.safelyParseStringAttr(soapObject, "WN"));
		locker.setActive(Utils.safelyParseBooleanAttr(soapObject, "AT"));
		return locker;
	}
	
	
}
