package com.dordeno.telepadserver.keyboard;

import java.awt.AWTException;

/**
 * creates the keyboard of a layout
 */
public class KeyboardFactory {

    public Keyboard create(KeyboardEnum k) throws AWTException {
        return new Keyboard(k);
    }
}
