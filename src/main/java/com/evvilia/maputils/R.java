package com.evvilia.maputils;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131427359;
    }

    public static final class layout {
        private layout() {}

        // aapt resource value: 2131230725
        public static final int layout = 2131230725;
    }

    public static final class id {
        private id() {}

        // aapt resource value: 2131099675
        public static final int mBack = 2131099675;

        // aapt resource value: 2131099676
        public static final int mLocation = 2131099676;

        // aapt resource value: 2131099677
        public static final int mMapView = 2131099677;

        // aapt resource value: 2131099678
        public static final int mOk = 2131099678;
    }

    public static final class drawable {
        private drawable() {}

        // aapt resource value: 2131034120
        public static final int location = 2131034120;

        // aapt resource value: 2131034122
        public static final int location_ok = 2131034122;

        // aapt resource value: 2131034121
        public static final int location_marker = 2131034121;

        // aapt resource value: 2131034123
        public static final int location_poi = 2131034123;

        // aapt resource value: 2131034119
        public static final int back = 2131034119;
    }
}
