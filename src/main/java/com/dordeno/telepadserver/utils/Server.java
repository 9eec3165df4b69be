package com.dordeno.telepadserver.utils;

import com.dordeno.telepadserver.Main;
import com.dordeno.telepadserver.keyboard.Keyboard;
import com.dordeno.telepadserver.keyboard.KeyboardEnum;
import com.dordeno.telepadserver.keyboard.KeyboardFactory;

import java.awt.AWTException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

/**
 * a server that waits for phones one after another and types what they send
 */
public abstract class Server implements Runnable {

    private List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /** set by close(), so that the ending it causes tells nothing */
    protected volatile boolean closed = false;

    public void addServerListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * end the listening and a connected phone
     */
    public abstract void close() throws IOException;

    /**
     * start listening; throws where the server can't start
     */
    protected abstract void listen() throws IOException;

    /**
     * wait for the next phone and return what it sends
     */
    protected abstract InputStream accept() throws IOException;

    public void run() {
        try {
            listen();
        } catch (IOException e) {
            stop(e);
            return;
        }
        listeners.forEach(ConnectionListener::started);
        while (!closed) {
            InputStream in;
            try {
                in = accept();
            } catch (IOException e) {
                stop(e);
                return;
            }
            listeners.forEach(ConnectionListener::established);
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Keyboard keyboard = keyboard();
                for (int c = reader.read(); c != -1; c = reader.read()) {
                    keyboard.type((char) c);
                }
            } catch (IOException | AWTException e) {
                System.out.println(e.getMessage());
            }
            if (!closed) {
                listeners.forEach(ConnectionListener::disconnected);
            }
        }
    }

    private void stop(Exception e) {
        if (!closed) {
            System.out.println(e.getMessage());
            listeners.forEach(ConnectionListener::disconnected);
        }
    }

    /**
     * the keyboard saved in the dashboard, else the first one of this system
     */
    private static Keyboard keyboard() throws AWTException {
        int uid = Preferences.userNodeForPackage(Main.class).getInt("keyboard", -1);
        KeyboardEnum chosen = null;
        for (KeyboardEnum k : KeyboardEnum.values()) {
            if (k.os == Os.CURRENT_OS() && (chosen == null || k.uid == uid)) {
                chosen = k;
            }
        }
        return new KeyboardFactory().create(chosen);
    }
}
