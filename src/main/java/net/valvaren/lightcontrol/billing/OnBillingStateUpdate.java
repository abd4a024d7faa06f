package net.valvaren.lightcontrol.billing;

/**
 * Listener of LightControlBilling.
 */
public interface OnBillingStateUpdate {
    /**
     * Called on the main thread once the store has been set up.
     *
     * @param success false if the store could not be set up; the feature states are then
     *                LC_FEATURE_STATE_UNAVAILABLE.
     */
    void onBillingInitialized(boolean success);
}
