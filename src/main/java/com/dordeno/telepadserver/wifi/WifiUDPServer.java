package com.dordeno.telepadserver.wifi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * answers each datagram with the host name, so the phone can find this computer
 */
public class WifiUDPServer implements Runnable {

    private DatagramSocket socket;

    public void run() {
        try {
            socket = new DatagramSocket(WifiServer.PORT);
            byte[] name = InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8);
            byte[] buffer = new byte[256];
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                socket.send(new DatagramPacket(name, name.length, request.getSocketAddress()));
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
