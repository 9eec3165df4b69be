package com.dordeno.telepadserver.keyboard;

import static com.dordeno.telepadserver.Ui.*;

import com.dordeno.telepadserver.utils.Os;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class KeyboardTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void typesCapitalsPunctuationEnterAndBackspaceAndSkipsWhatTheLayoutLacks() throws Exception {
        JTextArea area = focusedArea();
        for (KeyboardEnum k : KeyboardEnum.values()) {
            if (k.os == Os.CURRENT_OS()) {
                Keyboard keyboard = new KeyboardFactory().create(k);
                for (char c : "Hello, World! 42?\n`~-_=+[{]}\\|;:'\"<>/é\bx".toCharArray()) {
                    keyboard.type(c);
                }
            }
        }
        waitFor(() -> area.getText().equals("Hello, World! 42?\n`~-_=+[{]}\\|;:'\"<>x"));
    }
}
