package com.dordeno.telepadserver;

import static com.dordeno.telepadserver.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dordeno.telepadserver.keyboard.Keyboard;
import com.dordeno.telepadserver.ui.Dashboard;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DashboardTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void firstStartAsksToInstallThenSettingsAreSavedAndComeBack() throws Exception {
        prefs().clear();
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Thread main = new Thread(() -> Main.main(new String[0]));
        main.start();
        AtomicReference<AbstractButton> ignore = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                ignore.compareAndSet(null, w.isShowing() ? find(w, AbstractButton.class, TEXT.getString("ignore")) : null);
            }
            return ignore.get() != null;
        });
        SwingUtilities.invokeAndWait(ignore.get()::doClick);
        main.join();
        Dashboard first = newDashboard(before);
        assertTrue(first.isVisible());
        // autorun is on by default: WiFi starts by itself
        waitStatus(first, "status_started");

        click(first, "Bluetooth");
        assertEquals(1, prefs().getInt("network", -1));
        click(first, "WiFi");
        assertEquals(0, prefs().getInt("network", -1));
        click(first, "Bluetooth");
        click(first, TEXT.getString("autorun"));
        assertFalse(prefs().getBoolean("autorun", true));
        Keyboard keyboard = (Keyboard) find(first, JComboBox.class, "").getSelectedItem();
        assertEquals(keyboard.getUid(), prefs().getInt("keyboard", -1));
        closeAll();

        Dashboard next = start("visible");
        assertTrue(next.isVisible());
        assertTrue(find(next, JRadioButton.class, "Bluetooth").isSelected());
        assertFalse(find(next, JCheckBox.class, "").isSelected());
        waitStatus(next, "status_disconnected");
    }

    @Test
    void trayMenuOpensTheHiddenWindow() throws Exception {
        assertTrue(SystemTray.isSupported(), "run the tests with a tray (trayer)");
        saved(0, false);
        Dashboard d = start();
        assertFalse(d.isVisible());
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        MenuItem open = icons[icons.length - 1].getPopupMenu().getItem(0);
        assertEquals(TEXT.getString("option_open"), open.getLabel());
        open.getActionListeners()[0].actionPerformed(null);
        waitFor(d::isVisible);
    }
}
