package net.valvaren.lib.android.log;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class layout {
        public static final int main=0x7f03003a;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
