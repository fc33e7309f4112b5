/*
 * Extends ORMLite's BaseDaoImpl so that its common operations never throw. Each override calls the
 * library method, logs any exception under the entity class name, and returns a failure value
 * instead: -1 for counts and row results, null for queries, or a CreateOrUpdateStatus with both
 * flags false. The batch helpers run a loop over these overridden methods inside callBatchTasks.
 * As a result, a record that fails is logged and skipped rather than ending the whole batch.
 */
package abs.ga.dao;

import abs.ga.GaLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GaBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID>{

	private static final int OPERATION_DELETE_ALL_FAILED = 3;
	private static final int OPERATION_OK = 1;
	/**
	 * Row-count results from the library are never negative, so -1 lets callers tell a caught
	 * failure from zero affected rows.
	 */
	private static final int OPERATION_FAILED = -1;
	
	protected GaBaseDaoImpl(ConnectionSource connectionSource,
			Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	protected GaBaseDaoImpl(Class<T> dataClass) throws SQLException {
		super(dataClass);
	}
	
	@Override
	public int create(T data) {
		
		try{
			return super.create(data);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during create ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during create ", ex);
		}
		return OPERATION_FAILED;
	}
	
	@Override
	public int delete(T data) {
		try{
			return super.delete(data);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during delete ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during delete ", ex);
		}
		return OPERATION_FAILED;
	}
	
	@Override
	public int update(T data) {
		try{
			return super.update(data);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during update ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during update ", ex);
		}
		return OPERATION_FAILED;
	}
	
	@Override
	public CreateOrUpdateStatus createOrUpdate(T data){
		try{
			return super.createOrUpdate(data);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during createOrUpdate ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during createOrUpdate ", ex);
		}
		// Both flags false and zero changed rows signal that neither an insert nor an update
		// happened.
		return new CreateOrUpdateStatus(false, false, 0);
	}
	
	@Override
	public List<T> queryForAll(){
		try{
			return super.queryForAll();
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during queryForAll ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during queryForAll ", ex);
		}
		// Null, rather than an empty list, marks a failed query; an empty table still returns the
		// library's empty list.
		return null;
	}
	
	public void deleteAllRecords(){
		try {
            // Removes every row of the entity's table; failure is only logged, so callers get no
            // sign of whether rows remain.
            TableUtils.clearTable(connectionSource, dataClass);
        } catch (SQLException ex) {
        	GaLog.e(this.dataClass.getName(), "SQL Exception during deleteAllRecords", ex);
        } catch (Exception ex) {
        	GaLog.e(this.dataClass.getName(), "Exception during deleteAllRecords", ex);
        }
	}
	
	public void createOrUpdateListOfRecordsInBatch(final List<T> list){
		
		try{
			// callBatchTasks lets ORMLite run all the writes as one batch. Only an exception
			// escaping the batch itself reaches the catch blocks here, because per-record errors
			// are absorbed inside the loop.
			callBatchTasks(new Callable<Object>() {
				@Override
			    public Object call() {
					return createOrUpdateListOfRecordsOnCall(list);
				}
			});
		}catch(SQLException ex) {
    		GaLog.e(this.dataClass.getName(), "SQL Exception during createOrUpdateListOfRecordsInBatch", ex);
    	}catch (Exception ex) {
    		GaLog.e(this.dataClass.getName(), "Exception during createOrUpdateListOfRecordsInBatch", ex);
        } 
	}
	
	private Object createOrUpdateListOfRecordsOnCall(List<T> list){
			for (T r : list) {
				// Calls the overridden createOrUpdate, which catches its own exceptions, so the
				// loop always continues to the next record.
				createOrUpdate(r);
			}
		return null;
	}
	public void createListOfRecordsInBatch(final List<T> list){
		
		try{
			callBatchTasks(new Callable<Object>() {
				@Override
			    public Object call() {
					return createListOfRecordsOnCall(list);
				}
			});
		}catch(SQLException ex) {
    		GaLog.e(this.dataClass.getName(), "SQL Exception during createOrUpdateListOfRecordsInBatch", ex);
    	}catch (Exception ex) {
    		GaLog.e(this.dataClass.getName(), "Exception during createOrUpdateListOfRecordsInBatch", ex);
        } 
	}
	
	private Object createListOfRecordsOnCall(List<T> list){
			for (T r : list) {
				// Uses the overridden create, so a duplicate or invalid record returns -1 and the
				// remaining records are still inserted.
				create(r);
			}
		return null;
	}
	
	public void updateListOfRecordsInBatch(final List<T> list){
		
		try{
			callBatchTasks(new Callable<Object>() {
				@Override
			    public Object call() {
					return updateListOfRecordsOnCall(list);
				}
			});
		}catch(SQLException ex) {
    		GaLog.e(this.dataClass.getName(), "SQL Exception during updateListOfRecordsInBatch", ex);
    	}catch (Exception ex) {
    		GaLog.e(this.dataClass.getName(), "Exception during updateListOfRecordsInBatch", ex);
        } 
	}
	
	private Object updateListOfRecordsOnCall(List<T> list){
			for (T r : list) {
				// Same per-record pattern as the insert loop; a record whose update fails is
				// logged and skipped.
				update(r);
			}
		return null;
	}
	
	@Override
	public T queryForId(ID id){
		try{
			// Null covers both "no row with this id" and a caught error, and callers cannot tell
			// them apart.
			return super.queryForId(id);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during updateListOfRecords", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during updateListOfRecords", ex);
		}
		return null;
	}
	
	@Override
	public void setObjectCache(boolean enabled){
		try{
			super.setObjectCache(enabled);
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during setObjectCache ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during setObjectCache ", ex);
		}
	}
	
	@Override
	public long countOf(){
		try{
			return super.countOf();
		}catch(SQLException ex) {
			GaLog.e(this.dataClass.getName(), "SQL Exception during countOf ", ex);
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Exception during countOf ", ex);
		}
		// A count cannot be negative, so OPERATION_FAILED marks failure.
		return OPERATION_FAILED;
	}
	/**
	 * Reads the first column of the first row as a double. For example, a single row {"12.5"}
	 * gives 12.5. A null results object, a null first cell or a null row list all give 0. An empty
	 * row list makes get(0) throw, and a non-numeric cell makes Double.valueOf throw; both are
	 * caught and logged, and the method returns 0.
	 */
	public double getDoubleValueFromGenericRawResults(GenericRawResults<String[]> genericRawResults){
		
		if(genericRawResults == null)
			return 0;
		
		double result = 0;
		try{
			List<String[]> nbrRows = genericRawResults.getResults();
            String[] firstRow = null;
            if(nbrRows!=null)
            firstRow = nbrRows.get(0);
            
            if(firstRow!=null&&firstRow[0] != null){
            	result = Double.valueOf(firstRow[0]);
            }
		}catch(Exception ex) {
			GaLog.e(this.dataClass.getName(), "Error in getDoubleValueFromGenericRawResults ", ex);
		}
		return result;
	}
	
}
