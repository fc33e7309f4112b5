package abs.ga.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that runs performTaskInBackground off the UI thread and then, on the UI thread, stops
 * its progress and tells the listener the result or the exception thrown. The progress dialog
 * exists only when the context is an Activity.
 *
 * @param <P> the request handed to performTaskInBackground
 * @param <T> the result handed to the listener
 */
public abstract class AbstractProgressableAsyncTask<P, T> extends AsyncTask<P, Void, T> {

	protected String wsMethodName;
	protected Context requesterContext;
	protected ProgressDialog progressDialog;

	private OnAsyncTaskCompleteListener<T> listener;
	private Exception exception;

	public AbstractProgressableAsyncTask(String wsMethodName, Context context) {
		this(context);
		this.wsMethodName = wsMethodName;
	}

	public AbstractProgressableAsyncTask(Context context) {
		this.requesterContext = context;
		if (context instanceof Activity) {
			progressDialog = new ProgressDialog(context);
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setOnTaskCompletionListener(OnAsyncTaskCompleteListener<T> listener) {
		this.listener = listener;
	}

	/**
	 * Sets the text of the progress dialog, if there is one. Call it on the UI thread.
	 */
	public void setMessage(String message) {
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}

	/**
	 * The request used when execute gets none (or null). Null unless a subclass overrides it.
	 */
	public P createRequest() {
		return null;
	}

	protected abstract T performTaskInBackground(P request) throws Exception;

	public abstract void onStartProgress();

	public abstract void onStopProgress();

	@Override
	protected void onPreExecute() {
		onStartProgress();
	}

	@Override
	protected T doInBackground(P... params) {
		try {
			P request = (params != null && params.length > 0 && params[0] != null) ? params[0] : createRequest();
			return performTaskInBackground(request);
		} catch (Exception e) {
			exception = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(T result) {
		onStopProgress();
		if (listener == null) {
			return;
		}
		if (exception != null) {
			listener.onTaskFailed(exception);
		} else {
			listener.onTaskCompleteSuccess(result);
		}
	}
}
