package com.evvilia.wifisignal;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name=0x7f0b001f;
        private string() {}
    }
}
