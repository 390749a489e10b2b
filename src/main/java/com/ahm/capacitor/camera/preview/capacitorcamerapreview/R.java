package com.ahm.capacitor.camera.preview.capacitorcamerapreview;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static int camera_container = 2131230835;
        public static int camera_loader = 2131230836;
        public static int camera_loader_spinner = 2131230837;
        public static int frame_camera_cont = 2131230939;
        public static int frame_container = 2131230940;
        public static int frame_view = 2131230941;
        public static int picture_view = 2131231104;
        public static int video_view = 2131231249;
    }

    public static final class layout {
        private layout() {
        }

        public static int camera_activity = 2131427361;
    }

    public static final class style {
        private style() {
        }

        public static int CameraPreviewTheme = 2131755308;
    }
}
