package billing;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. It answers unpaid:
 * setup succeeds, every item reports "not owned", and a purchase request ends unpaid (cancelled)
 * and changes nothing.
 *
 * Only a test's own call to {@link #setOwnedForTest(String, boolean)} marks an item as owned; no
 * app code calls it.
 */
public final class StoreStandIn {

    /** Receives the result of {@link #startSetup(SetupListener)}. */
    public interface SetupListener {
        void onSetupFinished(boolean success);
    }

    private static final Set<String> sOwnedForTest = Collections.synchronizedSet(new HashSet<String>());

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * For tests only: marks an item as owned or not owned, for every instance.
     */
    public static void setOwnedForTest(String sku, boolean owned) {
        if (owned) {
            sOwnedForTest.add(sku);
        } else {
            sOwnedForTest.remove(sku);
        }
    }

    /**
     * Sets the store up. The listener is told on the main looper, never from within this call,
     * that setup succeeded.
     */
    public void startSetup(final SetupListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(true);
            }
        });
    }

    /**
     * Whether the item is owned: false unless a test marked it owned.
     */
    public boolean isOwned(String sku) {
        return sOwnedForTest.contains(sku);
    }

    /**
     * Requests a purchase. It ends unpaid (cancelled) and changes nothing.
     *
     * @return whether the item was paid for: always false.
     */
    public boolean purchase(String sku) {
        return false;
    }
}
