package com.dordeno.telepadserver.keyboard;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * types characters on this computer with a US (QWERTY) layout
 */
public class Keyboard {

    // punctuation and digits, unshifted and shifted, on the keys of the same index
    private static final String PLAIN = "`1234567890-=[]\\;',./";
    private static final String SHIFTED = "~!@#$%^&*()_+{}|:\"<>?";
    private static final int[] KEYS = {
        KeyEvent.VK_BACK_QUOTE, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4, KeyEvent.VK_5,
        KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9, KeyEvent.VK_0, KeyEvent.VK_MINUS,
        KeyEvent.VK_EQUALS, KeyEvent.VK_OPEN_BRACKET, KeyEvent.VK_CLOSE_BRACKET, KeyEvent.VK_BACK_SLASH,
        KeyEvent.VK_SEMICOLON, KeyEvent.VK_QUOTE, KeyEvent.VK_COMMA, KeyEvent.VK_PERIOD, KeyEvent.VK_SLASH
    };

    private KeyboardEnum layout;
    private Robot robot;

    public Keyboard(KeyboardEnum layout) throws AWTException {
        this.layout = layout;
        robot = new Robot();
    }

    public int getUid() {
        return layout.uid;
    }

    public String getArea() {
        return layout.area;
    }

    @Override
    public String toString() {
        return layout.name;
    }

    /**
     * type one character; one the layout lacks is skipped
     */
    public void type(char c) {
        int key;
        boolean shift = false;
        if (c >= 'a' && c <= 'z') {
            key = KeyEvent.VK_A + c - 'a';
        } else if (c >= 'A' && c <= 'Z') {
            key = c;
            shift = true;
        } else if (c == ' ' || c == '\n' || c == '\b') {
            key = c; // VK_SPACE, VK_ENTER and VK_BACK_SPACE
        } else if (PLAIN.indexOf(c) >= 0) {
            key = KEYS[PLAIN.indexOf(c)];
        } else if (SHIFTED.indexOf(c) >= 0) {
            key = KEYS[SHIFTED.indexOf(c)];
            shift = true;
        } else {
            return;
        }
        if (shift) {
            robot.keyPress(KeyEvent.VK_SHIFT);
        }
        robot.keyPress(key);
        robot.keyRelease(key);
        if (shift) {
            robot.keyRelease(KeyEvent.VK_SHIFT);
        }
    }
}
