package me.dm7.barcodescanner.zxing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public final static class color {
        public final static int viewfinder_border = 0x7f0c005a;
        public final static int viewfinder_laser = 0x7f0c005b;
        public final static int viewfinder_mask = 0x7f0c005c;
    }
    public final static class id {
        public final static int camera_preview = 0x7f0d00ce;
        public final static int view_finder_view = 0x7f0d00cf;
    }
    public final static class integer {
        public final static int viewfinder_border_length = 0x7f0a0000;
        public final static int viewfinder_border_width = 0x7f0a0001;
    }
    public final static class layout {
        public final static int merge_camera_preview_view_finder = 0x7f04004a;
    }
}
