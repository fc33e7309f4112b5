/*
 * Looks up and deletes lockers, always scoped to one customer id. getLocker finds the locker with
 * a given tracking id for that customer, and deleteLockersForCustomer removes all of that
 * customer's lockers in one DELETE.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.dao.GaBaseDaoImpl;
import abs.ga.dao.Locker;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class LockerDBManager extends GaBaseDaoImpl<Locker, Long> {
	private static final String TAG = LockerDBManager.class.getName();

	public LockerDBManager(Class<Locker> dataClass) throws SQLException {
		super(dataClass);
	}
	public LockerDBManager(ConnectionSource connectionSource, Class<Locker> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Returns the first match, or null when nothing matches or the query throws; the error is
	 * logged with an empty message.
	 */
	public Locker getLocker(String lockerTrackingId, long customerId) {
		Locker locker;
		try {
			locker = queryBuilder().where().eq(Locker.COLUMN_LOCKER_TRACKING, lockerTrackingId).and().eq(Locker.COLUMN_NAME_CUSTOMER, customerId).queryForFirst();
		} catch (SQLException e) {
			GaLog.e(TAG, "", e);
			locker = null;
		}
		return locker;
	}
	
	/**
	 * delete all lockers of the given customer
	 * 
	 * @throws SQLException
	 */
	public void deleteLockersForCustomer(long customerId) throws SQLException {
		
		// Unlike getLocker, this method catches nothing, so a SQLException from the DELETE reaches
		// the caller.
		DeleteBuilder<Locker, Long> deleteBld = deleteBuilder();
		deleteBld.where().eq(Locker.COLUMN_NAME_CUSTOMER, customerId);
		deleteBld.delete();

	}
	
}
