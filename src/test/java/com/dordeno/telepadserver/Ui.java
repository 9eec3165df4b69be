package com.dordeno.telepadserver;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordeno.telepadserver.ui.Dashboard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.BooleanSupplier;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * drives the program's windows in tests as a user would
 */
public class Ui {

    public static final ResourceBundle TEXT = ResourceBundle.getBundle("com.dordeno.telepadserver.ui.dashboard");

    /** the settings node the Dashboard and the servers use */
    public static Preferences prefs() {
        return Preferences.userNodeForPackage(Main.class);
    }

    /** saved settings, so the install dialog stays away */
    public static void saved(int network, boolean autorun) throws Exception {
        prefs().clear();
        prefs().putInt("network", network);
        prefs().putBoolean("autorun", autorun);
    }

    /** start the program as Main does and return its window */
    public static Dashboard start(String... args) {
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Main.main(args);
        return newDashboard(before);
    }

    public static Dashboard newDashboard(List<Frame> before) {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Dashboard && !before.contains(f)) {
                return (Dashboard) f;
            }
        }
        return null;
    }

    /** the first component whose text starts with this */
    public static <T extends Component> T find(Container in, Class<T> type, String text) {
        for (Component c : in.getComponents()) {
            String t = c instanceof AbstractButton ? ((AbstractButton) c).getText()
                : c instanceof JLabel ? ((JLabel) c).getText() : "";
            if (type.isInstance(c) && t != null && t.startsWith(text)) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void click(Container in, String text) throws Exception {
        AbstractButton button = find(in, AbstractButton.class, text);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void waitStatus(Dashboard d, String key) throws InterruptedException {
        waitFor(() -> find(d, JLabel.class, TEXT.getString(key)) != null);
    }

    /** a focused text area that receives what the keyboard types */
    public static JTextArea focusedArea() throws Exception {
        JTextArea area = new JTextArea();
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            frame.add(area);
            frame.setSize(300, 100);
            frame.setVisible(true);
            area.requestFocus();
        });
        waitFor(area::isFocusOwner);
        return area;
    }

    /** close the servers of every Dashboard and every window */
    public static void closeAll() throws Exception {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dashboard) {
                for (String name : new String[] {"server", "udpServer"}) {
                    Field field = Dashboard.class.getDeclaredField(name);
                    field.setAccessible(true);
                    Object server = field.get(w);
                    if (server != null) {
                        server.getClass().getMethod("close").invoke(server);
                        field.set(w, null);
                    }
                }
            }
            w.dispose();
        }
    }
}
