package com.dordeno.telepadserver.utils;

import java.awt.Desktop;
import java.net.URL;

/**
 * web helpers
 */
public class Http {

    /**
     * open the address in the desktop's browser
     */
    public static void openWebpage(URL url) {
        if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            System.out.println("no browser to open " + url);
            return;
        }
        try {
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
    }
}
