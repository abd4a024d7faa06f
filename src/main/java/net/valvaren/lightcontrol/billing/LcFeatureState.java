package net.valvaren.lightcontrol.billing;

/**
 * State of one purchasable feature as billing reports it.
 */
public enum LcFeatureState {
    /** The store has not been set up yet, so nothing is known. */
    LC_FEATURE_STATE_INVALID,
    /** The store could not be set up. */
    LC_FEATURE_STATE_UNAVAILABLE,
    /** The store is set up and the feature is not owned. */
    LC_FEATURE_STATE_FOR_PURCHASE,
    /** The store is set up and reports the feature as owned. */
    LC_FEATURE_STATE_PURCHASED
}
