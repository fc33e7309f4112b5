/*
 * Holds one orderable product variant of a customer, combining the ids, codes and descriptions of
 * product, size and finishing method, and is mapped by ORMLite to the CustomerProduct table
 * through CustomerProductDBManager. getDTOFromSoap builds an instance from a backend SoapObject
 * and links it to its Customer through a stub that holds only the customer id. Beside the stored
 * columns sit several unannotated fields (id code lists, scan transactions, quantity and counting
 * flags) that ORMLite never reads or writes. They live only in memory and are filled by callers
 * while working with the product.
 */
package abs.ga.dao;

import abs.ga.db.CustomerProductDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Represents a customer's product: All variations of product that can be
 * ordered for a customer.
 */
@DatabaseTable(daoClass = CustomerProductDBManager.class, tableName = "CustomerProduct")
public class CustomerProduct implements Serializable {

	/**
	 * Column name of the foreign key to Customer, exposed so queries can filter products by
	 * customer id.
	 */
	public static final String COLUMN_NAME_CUSTOMER = "customer_id";

	/**
	 * customerProductId is the primary key taken from the server; it is not generated, so it must
	 * be set before the row is created.
	 */
	@DatabaseField(canBeNull = false, id = true, dataType = DataType.LONG)
	private long customerProductId;

	/**
	 * Only the customer id is stored in this column. foreignAutoRefresh makes ORMLite run an extra
	 * query to load the full Customer row whenever a product is read, and the column definition
	 * declares a cascade delete from Customer.
	 */
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_CUSTOMER, foreign = true, foreignAutoRefresh = true, columnDefinition = "long references Customer(customerId) on delete cascade")
	private Customer customer;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long productId;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long sizeId;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long finishingMethodId;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String productCode;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String sizeCode;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String finMethodCode;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String productDescription;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String sizeDescription;

	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String finMethodDescription;

	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long typeOfMerchandise;

	/**
	 * The size sequence number is used to sort an order display in the sequence
	 * (for customers involving a specified order for garment sizes)
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long sizeSequenceNr;

	/**
	 * If "Y", display unique ID Code numbers. These are returned with each
	 * product record (multiple records) Else, display total inventory count for
	 * this product (single record) Ignored for records that have an
	 * onSiteInventory = "N"
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String isUniquelyCodedYN;

	/**
	 * Time when the products are imported from the backend server to the
	 * device.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.LONG)
	private long importedTimestamp;

	// N on-site inventory Data is not relevant to the front end
	// Y on-site inventory Data is relevant to the front end
	@DatabaseField(canBeNull = false, dataType = DataType.STRING)
	private String onSiteInventory;
	
	private List<String> idCodes;
	
	private List<String> idCodesForThisDelivery;
	
	private List<ScanTransaction> scanTransactions;
	
	private long quantity;
	
	private boolean counted;
	
	private boolean scanned;
	
	private boolean added;
	
	private int toDo;
	
	private boolean currentlyCounted;
	
	private boolean currentlyScanned;
	
	public long getCustomerProductId() {
		return customerProductId;
	}

	public void setCustomerProductId(long customerProductId) {
		this.customerProductId = customerProductId;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeId() {
		return sizeId;
	}

	public void setSizeId(long sizeId) {
		this.sizeId = sizeId;
	}

	public long getFinishingMethodId() {
		return finishingMethodId;
	}

	public void setFinishingMethodId(long finishingMethodId) {
		this.finishingMethodId = finishingMethodId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinMethodCode() {
		return finMethodCode;
	}

	public void setFinMethodCode(String finMethodCode) {
		this.finMethodCode = finMethodCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getFinMethodDescription() {
		return finMethodDescription;
	}

	public void setFinMethodDescription(String finMethodDescription) {
		this.finMethodDescription = finMethodDescription;
	}

	public long getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(long typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public long getSizeSequenceNr() {
		return sizeSequenceNr;
	}

	public void setSizeSequenceNr(long sizeSequenceNr) {
		this.sizeSequenceNr = sizeSequenceNr;
	}

	/**
	 * Returns the raw stored String rather than a boolean; callers compare it against the Y and N
	 * values that the field comment describes.
	 */
	public String isUniquelyCodedYN() {
		return isUniquelyCodedYN;
	}

	public void setUniquelyCodedYN(String isUniquelyCodedYN) {
		this.isUniquelyCodedYN = isUniquelyCodedYN;
	}

	public long getImportedTimestamp() {
		return importedTimestamp;
	}

	public void setImportedTimestamp(long importedTimestamp) {
		this.importedTimestamp = importedTimestamp;
	}

	/**
	 * Also a String, not a boolean; per the field comment, Y marks on-site inventory data that the
	 * front end uses.
	 */
	public String isOnSiteInventory() {
		return onSiteInventory;
	}

	public void setOnSiteInventory(String onSiteInventory) {
		this.onSiteInventory = onSiteInventory;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public boolean isCounted() {
		return counted;
	}

	public void setCounted(boolean counted) {
		this.counted = counted;
	}

	public boolean isScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public boolean isAdded() {
		return added;
	}

	public void setAdded(boolean added) {
		this.added = added;
	}

	public boolean isCurrentlyCounted() {
		return currentlyCounted;
	}

	public void setCurrentlyCounted(boolean currentlyCounted) {
		this.currentlyCounted = currentlyCounted;
	}

	public boolean isCurrentlyScanned() {
		return currentlyScanned;
	}

	public void setCurrentlyScanned(boolean currentlyScanned) {
		this.currentlyScanned = currentlyScanned;
	}

	/**
	 * The list reference itself is returned and stored, not a copy, so changes made through it are
	 * seen by every holder of this product.
	 */
	public List<String> getIdCodes() {
		return idCodes;
	}

	public void setIdCodes(List<String> idCodes) {
		this.idCodes = idCodes;
	}

	public int getToDo() {
		return toDo;
	}

	public void setToDo(int toDo) {
		this.toDo = toDo;
	}

	public List<ScanTransaction> getScanTransactions() {
		return scanTransactions;
	}

	public void setScanTransactions(List<ScanTransaction> scanTransactions) {
		this.scanTransactions = scanTransactions;
	}

	/**
	 * Reads each attribute by name through the Utils helpers, for example CP into
	 * customerProductId and PI, SI and FI into the three ids; any exception they raise propagates,
	 * and no product is returned.
	 */
	public static CustomerProduct getDTOFromSoap(SoapObject soapObject)
			throws Exception {
		CustomerProduct product = new CustomerProduct();
		product.setCustomerProductId(Utils.safelyParseLongAttr(soapObject, "CP"));
		// The stub Customer carries only the id from CU, with every other field at its default;
		// that is enough for ORMLite to write the customer_id column, and Customer.equals treats
		// it as equal to the stored customer with that id.
		Customer customer = new Customer();
		customer.setCustomerId(Utils.safelyParseLongAttr(soapObject, "CU"));
		product.setCustomer(customer);
		// importedTimestamp uses the device clock in milliseconds at parse time.
		product.setImportedTimestamp(System.currentTimeMillis());
		product.setProductId(Utils.safelyParseLongAttr(soapObject, "PI"));
		product.setSizeId(Utils.safelyParseLongAttr(soapObject, "SI"));
		product.setFinishingMethodId(Utils.safelyParseLongAttr(soapObject, "FI"));
		product.setProductCode(Utils.safelyParseStringAttr(soapObject, "PC"));
		product.setSizeCode(Utils.safelyParseStringAttr(soapObject, "SC"));
		product.setFinMethodCode(Utils.safelyParseStringAttr(soapObject, "FC"));
		product.setProductDescription(Utils.safelyParseStringAttr(soapObject, "PD"));
		product.setSizeDescription(Utils.safelyParseStringAttr(soapObject, "SD"));
		product.setFinMethodDescription(Utils.safelyParseStringAttr(soapObject, "FD"));
		product.setTypeOfMerchandise(Utils.safelyParseLongAttr(soapObject, "TO"));
		product.setSizeSequenceNr(Utils.safelyParseLongAttr(soapObject, "SS"));
		product.setUniquelyCodedYN(Utils.safelyParseStringAttr(soapObject, "UC"));
		// None of the in-memory fields is filled here: id codes and scan transactions stay null
		// and quantity stays 0 until callers set them.
		product.setOnSiteInventory(Utils.safelyParseStringAttr(soapObject, "OI"));
		return product;
	}

	/**
	 * idCodesForThisDelivery is a separate list from idCodes; neither setter reads or updates the
	 * other list.
	 */
	public List<String> getIdCodesForThisDelivery() {
		return idCodesForThisDelivery;
	}

	public void setIdCodesForThisDelivery(List<String> idCodesForThisDelivery) {
		this.idCodesForThisDelivery = idCodesForThisDelivery;
	}
}
