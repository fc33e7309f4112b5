package abs.ga.webservice;

/**
 * Told on the UI thread how an AbstractProgressableAsyncTask ended.
 */
public interface OnAsyncTaskCompleteListener<T> {

	public void onTaskCompleteSuccess(T result);

	public void onTaskFailed(Exception exception);
}
