package me.dm7.barcodescanner.zbar;

public final class R
{
    public static final class styleable
    {
        public static final int[] BarcodeScannerView;
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
        
        static {
            BarcodeScannerView = new int[] { 2130968648, 2130968649, 2130968650, 2130968651, 2130968749, 2130968806, 2130968854, 2130968855, 2130968893, 2130968966, 2130968985, 2130969000 };
        }
    }
    
    public static final class integer
    {
        public static final int viewfinder_border_length = 2131427365;
        public static final int viewfinder_border_width = 2131427366;
    }
    
    public static final class color
    {
        public static final int viewfinder_border = 2131099920;
        public static final int viewfinder_laser = 2131099921;
        public static final int viewfinder_mask = 2131099922;
    }
    
    public static final class attr
    {
        public static final int borderAlpha = 2130968648;
        public static final int borderColor = 2130968649;
        public static final int borderLength = 2130968650;
        public static final int borderWidth = 2130968651;
        public static final int cornerRadius = 2130968749;
        public static final int finderOffset = 2130968806;
        public static final int laserColor = 2130968854;
        public static final int laserEnabled = 2130968855;
        public static final int maskColor = 2130968893;
        public static final int roundedCorner = 2130968966;
        public static final int shouldScaleToFill = 2130968985;
        public static final int squaredFinder = 2130969000;
    }
}
