/*
 * Owns the app's single SQLite database: a shared helper instance created on demand, schema
 * creation for twelve entity tables, a destructive upgrade, and one cached DAO per table. Callers
 * reach the helper through init or getInstance and then fetch a table manager from its getter.
 * Each getter builds its DAO on first use, turns object caching on and keeps the DAO in a field.
 * Any version change drops every table and recreates it empty, so stored data does not survive an
 * upgrade. clearAllTables empties the object caches first and then the rows of every table except
 * device preferences.
 */
package abs.ga.db;

import abs.ga.GaLog;
import abs.ga.GarmentAssistantApp;
import abs.ga.dao.Customer;
import abs.ga.dao.CustomerProduct;
import abs.ga.dao.DevicePreferences;
import abs.ga.dao.LastUserProperties;
import abs.ga.dao.Locker;
import abs.ga.dao.LogDb;
import abs.ga.dao.ScanTransaction;
import abs.ga.dao.UHFTagFilter;
import abs.ga.dao.UniqueItem;
import abs.ga.dao.WebUser;
import abs.ga.dao.WebUserCustomer;
import abs.ga.dao.WebUserDepartment;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Stored as the SQLite user version; opening a database file with a different version runs
	 * onUpgrade, which here wipes and recreates all tables rather than migrating them.
	 */
	public static final int DATABASE_VERSION = 4;

	// name of the database file
	private static final String DATABASE_NAME = "garmentAssistDB";
	
	/**
	 * log tag for this class
	 */
	private static final String TAG = DatabaseHelper.class.getName();
	
	/**
	 * Shared instance handed out by getInstance; null until init or getInstance first creates it,
	 * and null again after releaseHelper.
	 */
	private static DatabaseHelper helperInstance;

	/**
	 * Each DAO field stays null until its getter succeeds once; after a failed creation it is
	 * still null, so the next getter call tries again.
	 */
	private LogDbManager logDbDAO = null;
	private UniqueItemDBManager uniqueItemDbDAO = null;
	private WebUserDBManager webUserDbDAO = null;
	private WebUserCustomerDBManager webUserCustomerDbDAO = null;
	private WebUserDepartmentDBManager webUserDepartmentDbDAO = null;
	private CustomerDBManager customerDbDAO = null;
	private CustomerProductDBManager customerProductDbDAO = null;
	private ScanTransactionDBManager scanTransactionDbDAO = null;
	private DevicePreferencesDBManager devicePreferencesDbDAO = null;
	private LastUserPropertiesDBManager lastUserPropertiesDbDAO = null;
	private UHFTagFilterDBManager uhfTagFilterDbDAO = null;
	private LockerDBManager lockerDbDAO = null;

	public DatabaseHelper(Context context) {
		// Passes a null cursor factory, so the platform default cursor is used.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Creates the shared instance with the given context only when none exists yet; a later call
	 * with another context is ignored.
	 */
	public static void init(Context context) {
		if (helperInstance == null) {
			helperInstance = new DatabaseHelper(context);
		}
	}
	
	/**
	 * Falls back to the application context when init was not called first, so callers can use the
	 * helper without initialising it themselves.
	 */
	public static DatabaseHelper getInstance() {
		if (helperInstance == null) {
			helperInstance = new DatabaseHelper(GarmentAssistantApp.getContext());
		}
		return helperInstance;
	}
	
	/**
	 * Although it is an instance method, it acts on the shared instance, which may be a different
	 * object from this one. Afterwards getInstance builds a fresh helper whose DAO fields start
	 * out empty.
	 */
	public void releaseHelper() {
		if (helperInstance != null) {
			OpenHelperManager.releaseHelper();
			// The manager only holds helpers it made itself, so this one is closed here.
			helperInstance.close();
			helperInstance = null;
		}
	}

	/**
	 * Tables are created in this order. Any exception, including java.sql.SQLException from
	 * createTable, is rethrown, so opening the database fails and its creation is rolled back.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

		try {
			TableUtils.createTable(connectionSource, LogDb.class);
			TableUtils.createTable(connectionSource, Customer.class);
			TableUtils.createTable(connectionSource, WebUser.class);
			TableUtils.createTable(connectionSource, WebUserCustomer.class);
			TableUtils.createTable(connectionSource, WebUserDepartment.class);
			TableUtils.createTable(connectionSource, UniqueItem.class);
			TableUtils.createTable(connectionSource, CustomerProduct.class);
			TableUtils.createTable(connectionSource, ScanTransaction.class);
			TableUtils.createTable(connectionSource, DevicePreferences.class);
			TableUtils.createTable(connectionSource, LastUserProperties.class);
			TableUtils.createTable(connectionSource, UHFTagFilter.class);
			TableUtils.createTable(connectionSource, Locker.class);
		} catch (SQLException e) {
			GaLog.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		} catch (Exception e) {
			GaLog.e(TAG, "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Data is not migrated: dropTables removes all twelve tables, device preferences included, and
	 * onCreate builds them again empty. A java.sql.SQLException while dropping is only logged, and
	 * onCreate is then skipped. A failure inside onCreate still propagates as a RuntimeException.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
			int newversion) {
		if (oldVersion != newversion ) {			
			try {
				dropTables();
				onCreate(sqLiteDatabase,connectionSource);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during onUpgrade", e);				
			}
		}
	}
	
	@Override  
	public void onOpen(SQLiteDatabase db)   
	{  
		super.onOpen(db);  
		if (!db.isReadOnly()) {
			// Enable foreign key constraints  
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}  
	
	/**
	 * Every getter follows the same pattern. On the first call it asks DaoManager for the DAO of
	 * the entity class on this helper's connection source and turns on its object cache, so later
	 * reads of the same id return the same object. Any exception is logged and null is returned.
	 */
	public LogDbManager getLogDbManager() {
		// If the DAO has been created already, return it.
		if (logDbDAO == null) {		
			try {
				logDbDAO = DaoManager.createDao(getConnectionSource(), LogDb.class);
				// Turn ON object caching
				logDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getLogDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getLogDbManager", e);
			}
		}
		return logDbDAO;
	}

	/**
	 * Same lazy creation as getLogDbManager; it returns null while creation keeps failing.
	 */
	public UniqueItemDBManager getUniqueItemDbManager() {
		// If the DAO has been created already, return it.
		if (uniqueItemDbDAO == null) {		
			try {
				uniqueItemDbDAO = DaoManager.createDao(getConnectionSource(), UniqueItem.class);
				// Turn ON object caching
				uniqueItemDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getUniqueItemDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getUniqueItemDbManager", e);
			}
		}
		return uniqueItemDbDAO;
	}
	
	public CustomerDBManager getCustomerDbManager() {
		// If the DAO has been created already, return it.
		if (customerDbDAO == null) {		
			try {
				customerDbDAO = DaoManager.createDao(getConnectionSource(), Customer.class);
				// Turn ON object caching
				customerDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getCustomerDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getCustomerDbManager", e);
			}
		}
		return customerDbDAO;
	}
	
	public WebUserDBManager getWebUserDbManager() {
		// If the DAO has been created already, return it.
		if (webUserDbDAO == null) {		
			try {
				webUserDbDAO = DaoManager.createDao(getConnectionSource(), WebUser.class);
				// Turn ON object caching
				webUserDbDAO.setObjectCache(true);                
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getWebUserDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getWebUserDbManager", e);
			}
		}
		return webUserDbDAO;
	}
	
	public WebUserCustomerDBManager getWebUserCustomerDbManager() {
		// If the DAO has been created already, return it.
		if (webUserCustomerDbDAO == null) {		
			try {
				webUserCustomerDbDAO = DaoManager.createDao(getConnectionSource(), WebUserCustomer.class);
				// Turn ON object caching
				webUserCustomerDbDAO.setObjectCache(true);  
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getWebUserCustomerDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getWebUserCustomerDbManager", e);
			}
		}
		return webUserCustomerDbDAO;
	}
	
	public WebUserDepartmentDBManager getWebUserDepartmentDbManager() {
		// If the DAO has been created already, return it.
		if (webUserDepartmentDbDAO == null) {		
			try {
				webUserDepartmentDbDAO = DaoManager.createDao(getConnectionSource(), WebUserDepartment.class);
				// Turn ON object caching
				webUserDepartmentDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getWebUserDepartmentDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getWebUserDepartmentDbManager", e);
			}
		}
		return webUserDepartmentDbDAO;
	}
	
	/**
	 * Same lazy creation; the ScanTransactionDBManager built here runs the raw join queries
	 * against the CUSTOMERPRODUCT and SCANTRANSACTION tables.
	 */
	public ScanTransactionDBManager getScanTransactionDbManager() {
		// If the DAO has been created already, return it.
		if (scanTransactionDbDAO == null) {		
			try {
				scanTransactionDbDAO = DaoManager.createDao(getConnectionSource(), ScanTransaction.class);
				// Turn ON object caching
				scanTransactionDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getScanTransactionDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getScanTransactionDbManager", e);
			}
		}
		return scanTransactionDbDAO;
	}
	
	public CustomerProductDBManager getCustomerProductDbManager() {
		// If the DAO has been created already, return it.
		if (customerProductDbDAO == null) {		
			try {
				customerProductDbDAO = DaoManager.createDao(getConnectionSource(), CustomerProduct.class);
				// Turn ON object caching
				customerProductDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getCustomerProductDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getCustomerProductDbManager", e);
			}
		}
		return customerProductDbDAO;
	}
	
	/**
	 * Not reached by clearObjectCache, so this DAO is created only when a caller asks for device
	 * preferences.
	 */
	public DevicePreferencesDBManager getDevicePreferencesDbManager() {
		// If the DAO has been created already, return it.
		if (devicePreferencesDbDAO == null) {		
			try {
				devicePreferencesDbDAO = DaoManager.createDao(getConnectionSource(), DevicePreferences.class );
				// Turn ON object caching
				devicePreferencesDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getDevicePreferencesDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getDevicePreferencesDbManager", e);
			}
		}
		return devicePreferencesDbDAO;
	}
	
	public LastUserPropertiesDBManager getLastUserPropertiesDbManager() {
		// If the DAO has been created already, return it.
		if (lastUserPropertiesDbDAO == null) {		
			try {
				lastUserPropertiesDbDAO = DaoManager.createDao(getConnectionSource(), LastUserProperties.class );
				// Turn ON object caching
				lastUserPropertiesDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getLastUserPropertiesDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getLastUserPropertiesDbManager", e);
			}
		}
		return lastUserPropertiesDbDAO;
	}


	public UHFTagFilterDBManager getUHFTagFilterDbManager() {
		// If the DAO has been created already, return it.
		if (uhfTagFilterDbDAO == null) {
			try {
				uhfTagFilterDbDAO = DaoManager.createDao(getConnectionSource(), UHFTagFilter.class );
				// Turn ON object caching
				uhfTagFilterDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getUHFTagFilterDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getUHFTagFilterDbManager", e);
			}
		}
		return uhfTagFilterDbDAO;
	}

	public LockerDBManager getLockerDbManager() {
		// If the DAO has been created already, return it.
		if (lockerDbDAO == null) {
			try {
				lockerDbDAO = DaoManager.createDao(getConnectionSource(), Locker.class );
				// Turn ON object caching
				lockerDbDAO.setObjectCache(true);
			} catch (java.sql.SQLException e) {
				GaLog.e(TAG, "SQLexception during getLockerDbManager", e);
			} catch (Exception e) {
				GaLog.e(TAG, "exception during getLockerDbManager", e);
			}
		}
		return lockerDbDAO;
	}

	/**
	 * Clear the database tables and their object caches
	 * (device preferences are kept).
	 * 
	 * @throws java.sql.SQLException
	 */
	public void clearAllTables() throws java.sql.SQLException {
		// Caches are emptied before the rows are deleted, so cached objects for deleted rows are
		// not handed out later; this step also creates any DAO not built yet.
		clearObjectCache();
		clearTables();
	}
	
	/**
	 * DevicePreferences is the one table left out, so its rows survive. Each table is cleared by
	 * its own call, so a failure part way through leaves the tables listed earlier already empty.
	 */
	private void clearTables() throws java.sql.SQLException {
		TableUtils.clearTable(connectionSource, LogDb.class);
		TableUtils.clearTable(connectionSource, Customer.class);
		TableUtils.clearTable(connectionSource, WebUser.class);
		TableUtils.clearTable(connectionSource, WebUserCustomer.class);
		TableUtils.clearTable(connectionSource, WebUserDepartment.class);
		TableUtils.clearTable(connectionSource, UniqueItem.class);
		TableUtils.clearTable(connectionSource, CustomerProduct.class);
		TableUtils.clearTable(connectionSource, ScanTransaction.class);
		TableUtils.clearTable(connectionSource, LastUserProperties.class);
		TableUtils.clearTable(connectionSource, UHFTagFilter.class);
		TableUtils.clearTable(connectionSource, Locker.class);
	}

	/**
	 * The true flag makes a missing table be ignored instead of failing, so the drop also works on
	 * a partly created schema. Tables go in the same order as in onCreate.
	 */
	private void dropTables() throws java.sql.SQLException {
		TableUtils.dropTable(connectionSource, LogDb.class, true);
		TableUtils.dropTable(connectionSource, Customer.class, true);
		TableUtils.dropTable(connectionSource, WebUser.class, true);
		TableUtils.dropTable(connectionSource, WebUserCustomer.class, true);
		TableUtils.dropTable(connectionSource, WebUserDepartment.class, true);
		TableUtils.dropTable(connectionSource, UniqueItem.class, true);
		TableUtils.dropTable(connectionSource, CustomerProduct.class, true);
		TableUtils.dropTable(connectionSource, ScanTransaction.class, true);
		TableUtils.dropTable(connectionSource, DevicePreferences.class, true);
		TableUtils.dropTable(connectionSource, LastUserProperties.class, true);
		TableUtils.dropTable(connectionSource, UHFTagFilter.class, true);
		TableUtils.dropTable(connectionSource, Locker.class, true);
	}

	/**
	 * Uses the getters rather than the fields, so DAOs not yet created are built before their
	 * cache is cleared. DevicePreferences is left out to match clearTables.
	 */
	private void clearObjectCache() {
		getLogDbManager().clearObjectCache();
		getCustomerDbManager().clearObjectCache();
		getWebUserDbManager().clearObjectCache();
		getWebUserCustomerDbManager().clearObjectCache();
		getWebUserDepartmentDbManager().clearObjectCache();
		getUniqueItemDbManager().clearObjectCache();
		getCustomerProductDbManager().clearObjectCache();
		getScanTransactionDbManager().clearObjectCache();
		getLastUserPropertiesDbManager().clearObjectCache();
		getUHFTagFilterDbManager().clearObjectCache();
		getLockerDbManager().clearObjectCache();
	}

}
