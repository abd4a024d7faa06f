package net.valvaren.lightcontrol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
