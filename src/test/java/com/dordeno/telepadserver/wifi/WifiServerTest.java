package com.dordeno.telepadserver.wifi;

import static com.dordeno.telepadserver.Ui.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordeno.telepadserver.ui.Dashboard;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WifiServerTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    private static Dashboard startWifi() throws Exception {
        saved(0, false);
        Dashboard d = start("visible");
        click(d, TEXT.getString("start"));
        waitStatus(d, "status_started");
        return d;
    }

    @Test
    void typesWhatPhonesSendOneAfterAnother() throws Exception {
        Dashboard d = startWifi();
        JTextArea area = focusedArea();
        try (Socket phone = new Socket("localhost", WifiServer.PORT)) {
            phone.getOutputStream().write("Hello\n".getBytes(StandardCharsets.UTF_8));
            waitStatus(d, "status_established");
            waitFor(() -> area.getText().equals("Hello\n"));
        }
        waitStatus(d, "status_disconnected");
        try (Socket phone = new Socket("localhost", WifiServer.PORT)) {
            phone.getOutputStream().write("Hi".getBytes(StandardCharsets.UTF_8));
        }
        waitFor(() -> area.getText().equals("Hello\nHi"));
    }

    @Test
    void restartServesOnTheSamePortAndAnswersDiscovery() throws Exception {
        Dashboard d = startWifi();
        click(d, TEXT.getString("start"));
        try (DatagramSocket phone = new DatagramSocket()) {
            phone.setSoTimeout(5000);
            phone.send(new DatagramPacket(new byte[] {1}, 1, InetAddress.getLoopbackAddress(), WifiServer.PORT));
            DatagramPacket answer = new DatagramPacket(new byte[256], 256);
            phone.receive(answer);
            assertEquals(InetAddress.getLocalHost().getHostName(),
                new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
        }
        try (Socket phone = new Socket("localhost", WifiServer.PORT)) {
            waitStatus(d, "status_established");
        }
    }

    @Test
    void takenPortTellsDisconnected() throws Exception {
        saved(0, true);
        try (ServerSocket taken = new ServerSocket(WifiServer.PORT)) {
            waitStatus(start("visible"), "status_disconnected");
        }
    }
}
