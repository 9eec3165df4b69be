package com.dordeno.telepadserver.utils;

/**
 * the operating system the program runs on
 */
public class Os {

    public static final int WINDOWS = 0;
    public static final int MAC = 1;
    public static final int UNIX = 2;

    private static String name = System.getProperty("os.name").toLowerCase();

    public static boolean IS_MAC() {
        return name.contains("mac");
    }

    public static boolean IS_UNIX() {
        return name.contains("nix") || name.contains("nux") || name.contains("aix");
    }

    public static int CURRENT_OS() {
        if (IS_MAC()) {
            return MAC;
        }
        return IS_UNIX() ? UNIX : WINDOWS;
    }
}
