package com.dordeno.telepadserver.wifi;

import com.dordeno.telepadserver.utils.Server;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * TCP server for one phone at a time on the WiFi
 */
public class WifiServer extends Server {

    public static final int PORT = 8484;

    private ServerSocket serverSocket;
    private Socket socket;

    @Override
    protected void listen() throws IOException {
        serverSocket = new ServerSocket(PORT);
    }

    @Override
    protected InputStream accept() throws IOException {
        socket = serverSocket.accept();
        return socket.getInputStream();
    }

    @Override
    public void close() throws IOException {
        closed = true;
        if (serverSocket != null) {
            serverSocket.close();
        }
        if (socket != null) {
            socket.close();
        }
    }
}
