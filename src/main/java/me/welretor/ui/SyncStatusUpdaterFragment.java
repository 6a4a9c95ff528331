package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.welretor.cache.service.CResultReceiver;

/**
 * Hands the status a sync request reports through its receiver (running, error, finished) to a
 * callback. Added to a fragment manager through getInstance it is kept across configuration
 * changes, so a request outlives the screen that started it.
 */
public class SyncStatusUpdaterFragment extends Fragment implements CResultReceiver.Receiver {

    /**
     * The sender of results must use these codes. Any other code reaches no callback method.
     */
    private static final int STATUS_RUNNING = 1;
    private static final int STATUS_ERROR = 2;
    private static final int STATUS_FINISHED = 3;

    public interface OnFinishedCallback {
        void onRunning();

        void onSuccess(Bundle resultData);

        void onError(Bundle resultData);
    }

    private final CResultReceiver mReceiver;
    private OnFinishedCallback mCallback;

    public SyncStatusUpdaterFragment() {
        // new Handler() binds to the constructing thread's looper. Results are delivered on that
        // thread, so the constructor needs a looper thread.
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(this);
    }

    /**
     * The fragment under tag in the manager, added there first when missing.
     */
    public static SyncStatusUpdaterFragment getInstance(String tag, FragmentManager fragmentManager) {
        SyncStatusUpdaterFragment fragment = (SyncStatusUpdaterFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new SyncStatusUpdaterFragment();
            // The add is committed, not run now, so findFragmentByTag finds the fragment only
            // after the transaction executes.
            fragmentManager.beginTransaction().add(fragment, tag).commit();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the receiver held by a running request stays
        // valid. A new screen must call setCallback again.
        setRetainInstance(true);
    }

    public void setCallback(OnFinishedCallback callback) {
        // Passing null stops delivery.
        mCallback = callback;
    }

    /**
     * The receiver to hand to a sync request.
     */
    public CResultReceiver getReceiver() {
        return mReceiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // A result that arrives with no callback set is dropped, not kept for later.
        if (mCallback == null) {
            return;
        }
        switch (resultCode) {
            case STATUS_RUNNING:
                mCallback.onRunning();
                break;
            case STATUS_ERROR:
                mCallback.onError(resultData);
                break;
            case STATUS_FINISHED:
                mCallback.onSuccess(resultData);
                break;
        }
    }
}
