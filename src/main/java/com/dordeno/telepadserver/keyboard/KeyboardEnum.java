package com.dordeno.telepadserver.keyboard;

import com.dordeno.telepadserver.utils.Os;

/**
 * the keyboard layouts, one value per layout and system
 */
public enum KeyboardEnum {

    US_WINDOWS(0, Os.WINDOWS, "US", "US (QWERTY)"),
    US_MAC(1, Os.MAC, "US", "US (QWERTY)"),
    US_UNIX(2, Os.UNIX, "US", "US (QWERTY)");

    public final int uid;
    public final int os;
    public final String area;
    public final String name;

    KeyboardEnum(int uid, int os, String area, String name) {
        this.uid = uid;
        this.os = os;
        this.area = area;
        this.name = name;
    }
}
