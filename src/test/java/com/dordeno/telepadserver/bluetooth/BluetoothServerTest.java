package com.dordeno.telepadserver.bluetooth;

import static com.dordeno.telepadserver.Ui.*;

import com.dordeno.telepadserver.ui.Dashboard;
import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// the emulator, once used, stays this JVM's Bluetooth: the no-stack test goes first
@TestMethodOrder(MethodOrderer.MethodName.class)
class BluetoothServerTest {

    @AfterEach
    void close() throws Exception {
        closeAll();
    }

    @Test
    void typesWhatAnEmulatedPhoneSends() throws Exception {
        // this thread's emulated device is the one the server uses; the phone is another device of the same emulator
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        saved(1, false);
        Dashboard d = start("visible");
        click(d, TEXT.getString("start"));
        waitStatus(d, "status_started");
        JTextArea area = focusedArea();

        AtomicReference<StreamConnection> phone = new AtomicReference<>();
        AtomicReference<OutputStream> out = new AtomicReference<>();
        EmulatorTestsHelper.runNewEmulatorStack(() -> {
            try {
                String url = LocalDevice.getLocalDevice().getDiscoveryAgent()
                    .selectService(new UUID(0x1101), ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
                phone.set((StreamConnection) Connector.open(url));
                out.set(phone.get().openOutputStream());
                out.get().write("Hi\n".getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).join();
        waitStatus(d, "status_established");
        waitFor(() -> area.getText().equals("Hi\n"));
        out.get().close();
        phone.get().close();
        waitStatus(d, "status_disconnected");
        EmulatorTestsHelper.stopInProcessServer();
    }

    @Test
    void noStackTellsDisconnected() throws Exception {
        saved(1, true);
        waitStatus(start("visible"), "status_disconnected");
    }
}
