/*
 * Picks a handset family once and fixes a set of key codes for it. detectPlatform first checks the
 * microedition.platform system property and then probes for vendor-specific classes, returning a
 * tag. The constructor compares that tag in chained branches to set each final key field. mapKey
 * later rewrites incoming key codes using the tag together with starKey and hashKey, so it relies
 * on the values the constructor set. An unrecognized device gets "NA", which takes the same codes
 * as the final else branches.
 */
package unnamed;

public final class DeviceProfile {
    /**
     * Holds the tag from detectPlatform, one of "nokia", "SE", "samsung", "motorola", "siemens",
     * "LG" or "NA". mapKey compares against it.
     */
    public final String platform;
    /** Abstract keycode for menu's leftSoftKey. */
    public final int leftSoftKey;

    /** Abstract keycode for menu's rightSoftKey. */
    public final int rightSoftKey;

    /** Abstract keycode for menu's upKey. */
    public final int upKey;

    /** Abstract keycode for menu's downKey. */
    public final int downKey;

    /** Abstract keycode for menu's clearKey. */
    public final int clearKey;

    /** Abstract keycode for menu's backKey. */
    public final int backKey;

    /** Abstract keycode for menu's menuKey. */
    public final int menuKey;

    /** Abstract keycode for menu's selectKey. */
    public final int selectKey;

    /** Abstract keycode for menu's hashKey. */
    public final int hashKey;

    /** Abstract keycode for menu's starKey. */
    public final int starKey;

    public DeviceProfile() {
        platform = detectPlatform();
        // Every branch except siemens gives -1, so only a Siemens tag changes the left soft key,
        // to -59.
        if (platform.equals("motorola"))
            leftSoftKey = -1;
        else if (platform.equals("nokia"))
            leftSoftKey = -1;
        else if (platform.equals("samsung"))
            leftSoftKey = -1;
        else if (platform.equals("siemens"))
            leftSoftKey = -59;
        else if (platform.equals("SE"))
            leftSoftKey = -1;
        else if (platform.equals("LG"))
            leftSoftKey = -1;
        else
            leftSoftKey = -1;
        // Motorola gets -6 and Siemens -60. Every other tag, including "NA", gets -2.
        if (platform.equals("motorola"))
            rightSoftKey = -6;
        else if (platform.equals("nokia"))
            rightSoftKey = -2;
        else if (platform.equals("samsung"))
            rightSoftKey = -2;
        else if (platform.equals("siemens"))
            rightSoftKey = -60;
        else if (platform.equals("SE"))
            rightSoftKey = -2;
        else if (platform.equals("LG"))
            rightSoftKey = -2;
        else
            rightSoftKey = -2;
        if (platform.equals("motorola"))
            upKey = -2;
        else if (platform.equals("nokia"))
            upKey = -3;
        else if (platform.equals("samsung"))
            upKey = -3;
        else if (platform.equals("siemens"))
            upKey = -61;
        else if (platform.equals("SE"))
            upKey = -3;
        else if (platform.equals("LG"))
            upKey = -3;
        else
            upKey = -3;
        if (platform.equals("motorola"))
            downKey = -5;
        else if (platform.equals("nokia"))
            downKey = -4;
        else if (platform.equals("samsung"))
            downKey = -4;
        else if (platform.equals("siemens"))
            downKey = -62;
        else if (platform.equals("SE"))
            downKey = -4;
        else if (platform.equals("LG"))
            downKey = -4;
        else
            downKey = -4;
        if (platform.equals("motorola"))
            clearKey = -20;
        else if (platform.equals("nokia"))
            clearKey = -5;
        else if (platform.equals("samsung"))
            clearKey = -5;
        else if (platform.equals("siemens"))
            clearKey = -26;
        else if (platform.equals("SE"))
            clearKey = -5;
        else if (platform.equals("LG"))
            clearKey = -5;
        else
            clearKey = -5;
        // The trailing 0 is never reached, because detectPlatform returns only the six vendor tags
        // or "NA", and "NA" is matched explicitly with -6.
        backKey = platform.equals("motorola") ? -21 :
                    platform.equals("nokia") ? -6 :
                    platform.equals("samsung") ? -6 :
                    platform.equals("siemens") ? -1 :
                    platform.equals("SE") ? -6 :
                    platform.equals("LG") ? -6 :
                    platform.equals("NA") ? -6 : 0;
        menuKey = platform.equals("motorola") ? -22 :
                    platform.equals("nokia") ? -7 :
                    platform.equals("samsung") ? -7 :
                    platform.equals("siemens") ? -4 :
                    platform.equals("SE") ? -7 :
                    platform.equals("LG") ? -7 :
                    platform.equals("NA") ? -7 : 0;
        // Only LG differs here, with -16. All other tags get -8.
        if (platform.equals("motorola"))
            selectKey = -8;
        else if (platform.equals("nokia"))
            selectKey = -8;
        else if (platform.equals("samsung"))
            selectKey = -8;
        else if (platform.equals("siemens"))
            selectKey = -8;
        else if (platform.equals("SE"))
            selectKey = -8;
        else if (platform.equals("LG"))
            selectKey = -16;
        else
            selectKey = -8;
        // Every branch yields 35, just as every starKey branch below yields 42, so these two
        // fields are the same on every platform.
        if (platform.equals("motorola"))
            hashKey = 35;
        else if (platform.equals("nokia"))
            hashKey = 35;
        else if (platform.equals("samsung"))
            hashKey = 35;
        else if (platform.equals("siemens"))
            hashKey = 35;
        else if (platform.equals("SE"))
            hashKey = 35;
        else if (platform.equals("LG"))
            hashKey = 35;
        else
            hashKey = 35;
        if (platform.equals("motorola"))
            starKey = 42;
        else if (platform.equals("nokia"))
            starKey = 42;
        else if (platform.equals("samsung"))
            starKey = 42;
        else if (platform.equals("siemens"))
            starKey = 42;
        else if (platform.equals("SE"))
            starKey = 42;
        else if (platform.equals("LG"))
            starKey = 42;
        else
            starKey = 42;
    }

    /**
     * Detects current phone model. This method is executed only once in the
     * constructor.
     */
    private static String detectPlatform() {

        // try to recognize several models through the platform property
        try {
            // If the property is absent, getProperty returns null and indexOf throws a
            // NullPointerException. The catch swallows it, so detection moves on to the class
            // probes.
            String phoneModel = System.getProperty("microedition.platform");
            if (phoneModel.indexOf("Nokia") != -1)
                return "nokia";
            if (phoneModel.indexOf("SonyEricsson") != -1)
                return "SE";
        } catch (Throwable ignored) {
        }
        
        // Samsung support
        try {
            // Class.forName succeeds only when the class can be loaded on the device. A
            // ClassNotFoundException or any other Throwable moves detection on to the next probe,
            // and the first probe that loads decides the tag.
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable ignored) {
        }
 
        // Motorola support
        try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
        } catch (Throwable ignored) {
        }
        // Motorola is recognized by any of four classes, tried in turn. A later one is tried only
        // if every earlier one failed to load.
        try {
            Class.forName("com.motorola.graphics.j3d.Effect3D");
            return "motorola";
        } catch (Throwable ignored) {
        }
        try {
            Class.forName("com.motorola.multimedia.Lighting");
            return "motorola";
        } catch (Throwable ignored) {
        }
        try {
            Class.forName("com.motorola.multimedia.FunLight");
            return "motorola";
        } catch (Throwable ignored) {
        }
        
        // Siemens support
        try {
            Class.forName("com.siemens.mp.io.File");
            return "siemens";
        } catch (Throwable ignored) {
        }

        // LG support
        try {
        	// LG is likewise recognized by any of four classes, tried in order.
        	Class.forName("mmpp.media.MediaPlayer");
        	return "LG";
        } catch (Throwable ignored) {
        }
        try {
        	Class.forName("mmpp.phone.Phone");
        	return "LG";
        } catch (Throwable ignored) {
        }
        try {
        	Class.forName("mmpp.lang.MathFP");
        	return "LG";
        } catch (Throwable ignored) {
        }
        try {
        	Class.forName("mmpp.media.BackLight");
        	return "LG";
        } catch (Throwable ignored) {
        }
        // Reached only when the property matched neither name and no class probe succeeded.
        return "NA";
    }

    /**
     * Maps abstract key codes to particular phone keys.
     * @param keyCode abstract key code that should be mapped
     * @return mapped key code
     */
    public final int mapKey(final int keyCode) {
        // Ten codes map the same way on every platform. For example, mapKey(105) returns 56 and
        // mapKey(112) returns 48.
        switch (keyCode) {
        case 105:
            return 56;
        case 111:
            return 57;
        case 112:
            return 48;
        case 113:
            return 49;
        case 119:
            return 50;
        case 101:
            return 51;
        case 114:
            return 52;
        case 116:
            return 53;
        case 121:
            return 54;
        case 117:
            return 55;
        case 97:
            // On Nokia, mapKey(97) returns starKey, which is 42. On any other tag the break falls
            // through and 97 is returned unchanged.
            if (platform.equals("nokia"))
                return starKey;
            break;
        case 107:
            if (platform.equals("motorola"))
                return starKey;
            break;
        // 100 becomes hashKey on every platform.
        case 100:
            return hashKey;
        // 106 becomes starKey only for Samsung and Motorola.
        case 106:
            if (platform.equals("samsung") || platform.equals("motorola"))
                return starKey;
            break;
        default:
            break;
        }
        // Any code not matched above, or matched only for another platform, comes back unchanged.
        return keyCode;
    }

}
