/*
 * Holds two raw SQL strings that join customer products to scan transactions and count scans per
 * group. Callers bind the "?" placeholders positionally, in the order they appear.
 */
package abs.ga.db.query;

public interface PreparedQueries {
	/**
	 * Binds customer id, then transaction type; groups by product, so the fourth column counts
	 * matching scan rows across all customer products of that product.
	 */
	public final static String GET_PRODUCTS_SCANNED_FOR_CUSTOMER = "SELECT CP.PRODUCTID, CP.CUSTOMERPRODUCTID ,CP.PRODUCTDESCRIPTION, COUNT(CP.CUSTOMERPRODUCTID) "
			+ " FROM CUSTOMERPRODUCT CP, SCANTRANSACTION SC " + " WHERE CP.CUSTOMERPRODUCTID = SC.CUSTOMERPRODUCTID "
			+ " AND CP.CUSTOMER_ID = ? " + " AND SC.TRANSACTIONTYPE = ? "
			+ " GROUP BY CP.PRODUCTID ";

	/**
	 * Binds product id, customer id, then transaction type; grouping by customer product id gives
	 * one count row per size entry of the chosen product.
	 */
	public final static String GET_PRODUCTS_SIZES_SCANNED_FOR_CUSTOMER = "SELECT CP.PRODUCTID, CP.CUSTOMERPRODUCTID, CP.SIZEDESCRIPTION, COUNT(CP.CUSTOMERPRODUCTID)"
			+ " FROM CUSTOMERPRODUCT CP, SCANTRANSACTION SC" + " WHERE CP.CUSTOMERPRODUCTID = SC.CUSTOMERPRODUCTID"
			+ " AND CP.PRODUCTID = ?" + " AND CP.CUSTOMER_ID = ?" + " AND SC.TRANSACTIONTYPE = ? "
			+ " GROUP BY CP.CUSTOMERPRODUCTID";
}
