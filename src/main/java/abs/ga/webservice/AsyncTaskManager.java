/*
 * Sets the progress dialog's message when the task has a dialog, registers the completion
 * listener, then starts the task with the given parameters.
 */
package abs.ga.webservice;

import android.app.ProgressDialog;

public final class AsyncTaskManager {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T, P> void executeTask(final AbstractProgressableAsyncTask<P, T> task, final P params,
			final String description, final OnAsyncTaskCompleteListener<T> listener) {

		final ProgressDialog progressDialog = task.getProgressDialog();
		if (progressDialog != null) {
			progressDialog.setMessage(description);
		}
		task.setOnTaskCompletionListener(listener);
		task.execute(params);
	}
	
}
