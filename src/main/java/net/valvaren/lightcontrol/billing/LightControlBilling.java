package net.valvaren.lightcontrol.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import billing.StoreStandIn;

/**
 * In-app purchases of the app's features. It asks the store, here the unpaid StoreStandIn, which
 * item is owned. Every state is LC_FEATURE_STATE_INVALID until the store has been set up; after
 * that an item is LC_FEATURE_STATE_PURCHASED if the store reports it owned and
 * LC_FEATURE_STATE_FOR_PURCHASE otherwise.
 */
public class LightControlBilling {

    /** Item ids (SKUs) of the features. */
    public static final String SKU_MORE_THAN_5_BULBS = "more_than_5_bulbs";
    /**
     * getState and purchase pass these exact strings to the store, which looks the items up by
     * them.
     */
    public static final String SKU_EXTENDED_PRESETS = "extended_presets";
    public static final String SKU_WIDGETS = "widgets";
    public static final String SKU_ALARMS = "alarms";
    public static final String SKU_TASKS = "tasks";

    private final StoreStandIn mStore = new StoreStandIn();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnBillingStateUpdate> mListeners = new CopyOnWriteArrayList<OnBillingStateUpdate>();

    // Written on the main thread, read from any thread.
    private volatile boolean mSetupDone = false;
    private volatile boolean mSetupSuccess = false;

    /**
     * Starts setting the store up; listeners are told on the main thread when it is done.
     *
     * @param activity the activity a store's purchase flow would run from; not kept
     * @param context  not kept
     */
    public LightControlBilling(Activity activity, Context context) {
        // Setup ends on its own; until onSetupFinished runs, every state reads as
        // LC_FEATURE_STATE_INVALID and purchases are dropped.
        mStore.startSetup(new StoreStandIn.SetupListener() {
            @Override
            public void onSetupFinished(boolean success) {
                // mSetupSuccess is written before mSetupDone. getState reads them in the reverse
                // order, so a thread that sees done also sees the right success. Swapping these
                // would let getState report UNAVAILABLE for a moment.
                mSetupSuccess = success;
                mSetupDone = true;
                // The copy-on-write list iterates a snapshot, so a listener added during this loop
                // causes no ConcurrentModificationException.
                for (OnBillingStateUpdate listener : mListeners) {
                    listener.onBillingInitialized(success);
                }
            }
        });
    }

    /**
     * Adds a listener. A listener added after setup has finished is told of it too, on the main
     * thread.
     */
    public void addOnBillingStateUpdateListener(final OnBillingStateUpdate listener) {
        // A null or already registered listener is ignored, so no listener is told twice by this
        // loop.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mSetupDone) {
            // Posted rather than called here, so the listener always runs on the main thread and
            // only after this method has returned.
            final boolean success = mSetupSuccess;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBillingInitialized(success);
                }
            });
        }
    }

    public LcFeatureState getMoreThan5BulbsState() {
        return getState(SKU_MORE_THAN_5_BULBS);
    }

    public LcFeatureState getExtendedPresetsState() {
        return getState(SKU_EXTENDED_PRESETS);
    }

    public LcFeatureState getWidgetsState() {
        return getState(SKU_WIDGETS);
    }

    public LcFeatureState getAlarmsState() {
        return getState(SKU_ALARMS);
    }

    public LcFeatureState getTasksState() {
        return getState(SKU_TASKS);
    }

    public void purchaseMoreThan5Bulbs() {
        purchase(SKU_MORE_THAN_5_BULBS);
    }

    public void purchaseExtendedPresets() {
        purchase(SKU_EXTENDED_PRESETS);
    }

    public void purchaseWidgets() {
        purchase(SKU_WIDGETS);
    }

    public void purchaseAlarms() {
        purchase(SKU_ALARMS);
    }

    public void purchaseTasks() {
        purchase(SKU_TASKS);
    }

    private LcFeatureState getState(String sku) {
        if (!mSetupDone) {
            return LcFeatureState.LC_FEATURE_STATE_INVALID;
        }
        if (!mSetupSuccess) {
            return LcFeatureState.LC_FEATURE_STATE_UNAVAILABLE;
        }
        return mStore.isOwned(sku) ? LcFeatureState.LC_FEATURE_STATE_PURCHASED
                : LcFeatureState.LC_FEATURE_STATE_FOR_PURCHASE;
    }

    /**
     * A request made before the store is set up is dropped. The stand-in store ends every
     * purchase unpaid, so nothing changes either way: the states are read from the store.
     */
    private void purchase(String sku) {
        // A failed setup drops the request as well.
        if (mSetupDone && mSetupSuccess) {
            mStore.purchase(sku);
        }
    }
}
