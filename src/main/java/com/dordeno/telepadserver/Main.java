package com.dordeno.telepadserver;

import com.dordeno.telepadserver.ui.Dashboard;

/**
 * starts the program
 */
public class Main {

    public static void main(String[] args) {
        new Dashboard(args);
    }
}
