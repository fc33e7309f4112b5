package abs.ga.reading.rfid;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler on the main thread bound to an activity. The activity is held weakly, so a pending
 * message does not keep a finished screen alive; messages arriving after it is gone are dropped.
 */
public abstract class ReadingHandler<A> extends Handler {

	private final WeakReference<A> activityReference;

	public ReadingHandler(A activity) {
		super(Looper.getMainLooper());
		this.activityReference = new WeakReference<A>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		A activity = activityReference.get();
		if (activity != null) {
			handleMessage(msg, activity);
		}
	}

	public abstract void handleMessage(Message msg, A activity);
}
