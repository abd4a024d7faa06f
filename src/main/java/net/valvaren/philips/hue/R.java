package net.valvaren.philips.hue;

public final class R {
	public static final class layout {
        public static final int main = 0x7f03003a;
    }
	
	public static final class string {

        public static final int app_name = 0x7F040000;
        public static final int bridge_response_is_null_text = 0x7F040001;

    }
}
