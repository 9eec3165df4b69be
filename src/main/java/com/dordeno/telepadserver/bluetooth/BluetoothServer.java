package com.dordeno.telepadserver.bluetooth;

import com.dordeno.telepadserver.utils.Server;

import java.io.IOException;
import java.io.InputStream;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * RFCOMM server (serial port profile) for one phone at a time
 */
public class BluetoothServer extends Server {

    private static final UUID SERIAL_PORT = new UUID(0x1101);

    private StreamConnectionNotifier notifier;
    private StreamConnection connection;

    @Override
    protected void listen() throws IOException {
        LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
        notifier = (StreamConnectionNotifier) Connector.open("btspp://localhost:" + SERIAL_PORT + ";name=telepad");
    }

    @Override
    protected InputStream accept() throws IOException {
        if (connection != null) {
            connection.close();
        }
        connection = notifier.acceptAndOpen();
        return connection.openInputStream();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        if (notifier != null) {
            notifier.close();
        }
        if (connection != null) {
            connection.close();
        }
    }
}
