package com.dordeno.telepadserver.utils;

/**
 * events of a server's connection with the phone
 */
public interface ConnectionListener {

    void started();

    void established();

    void disconnected();
}
