package com.dordeno.telepadserver.ui;

import com.dordeno.telepadserver.Main;
import com.dordeno.telepadserver.bluetooth.BluetoothServer;
import com.dordeno.telepadserver.keyboard.Keyboard;
import com.dordeno.telepadserver.keyboard.KeyboardEnum;
import com.dordeno.telepadserver.keyboard.KeyboardFactory;
import com.dordeno.telepadserver.utils.ConnectionListener;
import com.dordeno.telepadserver.utils.Http;
import com.dordeno.telepadserver.utils.Os;
import com.dordeno.telepadserver.utils.Server;
import com.dordeno.telepadserver.wifi.WifiServer;
import com.dordeno.telepadserver.wifi.WifiUDPServer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * the dashboard to manage app settings and tray icon
 */
public class Dashboard extends JFrame implements ConnectionListener {

    private static String VERSION = "1.0.7";

    private static int OPTION_WIFI = 0;
    private static int OPTION_BLUETOOTH = 1;

    private static String PREF_KEYBOARD = "keyboard";
    private static String PREF_NETWORK = "network";
    private static String PREF_AUTORUN = "autorun";

    private static String i18nFileName = "com.dordeno.telepadserver.ui.dashboard";
    private static ResourceBundle i18nRes;

    private static String imagesPath = "/com/dordeno/telepadserver/images/";

    private Preferences prefs;

    private int prefKeyboard;
    private int prefNetwork;
    private boolean prefAutorun;

    private boolean openedVisible = false;

    private Server server;
    private WifiUDPServer udpServer;

    private JPanel container = new JPanel();

    private GridBagConstraints gbc = new GridBagConstraints();

    private JComboBox inputKeyboard;
    private JRadioButton inputBluetooth;
    private JRadioButton inputWifi;
    private JCheckBox inputAutorun;
    private JButton buttonSubmit;

    private JLabel labelStatus;

    /**
     * class constructor
     */
    public Dashboard(String[] args) {
        // Strings come from the bundle for the default locale. A missing key throws
        // MissingResourceException.
        i18nRes = ResourceBundle.getBundle(i18nFileName, Locale.getDefault());

        prefs = Preferences.userNodeForPackage(Main.class);

        getArgs(args);

        loadPreferences();

        if (SystemTray.isSupported()) {
            createSystemTray();
        }

        ImageIcon icon = new ImageIcon(this.getClass().getResource(imagesPath + "ic_launcher.png"));

        setTitle((String) i18nRes.getObject("telepad") + " v" + VERSION);
        setSize(400, 210);
        // Closing only hides the frame and the servers keep running; the tray menu's exit item
        // calls System.exit.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setLocationRelativeTo(null);
        setIconImage(icon.getImage());

        // The status label must exist before any server starts, because the server threads report
        // back through started(), established() and disconnected(), which set its text.
        labelStatus = new JLabel("");
        if (!prefAutorun) {
            labelStatus.setText((String) i18nRes.getObject("status_disconnected"));
        } else {
            // With autorun on, a stored Bluetooth choice on macOS matches neither branch, so no
            // server starts. A first run (-1) starts Wi-Fi, since autorun defaults to true.
            if (prefNetwork == OPTION_BLUETOOTH && !Os.IS_MAC()) {
                startBtConnection();
            } else if (prefNetwork == OPTION_WIFI || prefNetwork == -1) {
                startWifiConnection();
            }
        }

        inputKeyboard = new JComboBox();
        addKeyboardItems();

        String ip = getIp();
        String ipInfo = (String) i18nRes.getObject("wifi_ip_not_found");
        if (ip != null) {
            // The address is looked up again here rather than reusing ip.
            ipInfo = (String) i18nRes.getObject("wifi_ip") + getIp();
        }

        inputBluetooth = new JRadioButton("Bluetooth");
        inputWifi = new JRadioButton(ipInfo);
        if (prefNetwork == OPTION_BLUETOOTH) {
            inputBluetooth.setSelected(true);
        } else {
            inputWifi.setSelected(true);
        }

        inputAutorun = new JCheckBox((String) i18nRes.getObject("autorun"));
        if (prefAutorun) {
            inputAutorun.setSelected(true);
        }

        buttonSubmit = new JButton((String) i18nRes.getObject("start"));

        // Listeners are attached only after the combo, radios and checkbox are filled and
        // preselected. Earlier, those initial selections would call savePreferences, which reads
        // inputBluetooth and inputAutorun before they exist.
        inputKeyboard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savePreferences();
            }
        });

        inputBluetooth.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savePreferences();
            }
        });

        inputWifi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                savePreferences();
            }
        });

        inputAutorun.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                savePreferences();
            }
        });

        buttonSubmit.addActionListener(submitListener);

        JPanel cell00 = new JPanel();
        cell00.add(new JLabel((String) i18nRes.getObject("keyboard")));

        JPanel cell01 = new JPanel();
        cell01.add(inputKeyboard);

        JPanel cell10 = new JPanel();
        cell10.add(new JLabel((String) i18nRes.getObject("connectivity")));

        JPanel cell11 = new JPanel();
        ButtonGroup group = new ButtonGroup();
        // On macOS the Bluetooth button is neither grouped nor shown, leaving Wi-Fi as the only
        // visible choice.
        if (!Os.IS_MAC()) {
            group.add(inputBluetooth);
        }
        group.add(inputWifi);
        if (!Os.IS_MAC()) {
            cell11.add(inputBluetooth);
        }
        cell11.add(inputWifi);

        JPanel cell20 = new JPanel();
        cell20.add(inputAutorun);

        JPanel grid = new JPanel();
        grid.setPreferredSize(new Dimension(400, 100));
        grid.setLayout(new GridBagLayout());
        gbc.insets = new Insets(3, 3, 3, 3);
        gbc.gridheight = 1;

        // One GridBagConstraints object is reused: each add copies its current values, so it is
        // changed between adds.
        setLabelCellConstraints(0);
        grid.add(cell00, gbc);
        setInputCellConstraints(0);
        grid.add(cell01, gbc);

        setLabelCellConstraints(1);
        grid.add(cell10, gbc);
        setInputCellConstraints(1);
        grid.add(cell11, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        // Overrides the width set above so the autorun cell spans the rest of its row. The height
        // REMAINDER below makes it the last row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.gridheight = GridBagConstraints.REMAINDER;
        grid.add(cell20, gbc);

        container.setLayout(new BorderLayout(0, 0));
        container.add(grid, BorderLayout.CENTER);

        JPanel footer = new JPanel();
        footer.setLayout(new BoxLayout(footer, BoxLayout.PAGE_AXIS));
        footer.setAlignmentX(Component.RIGHT_ALIGNMENT);
        footer.setBorder(new EmptyBorder(0, 0, 0, 0));

        JPanel l1 = new JPanel();
        l1.setLayout(new BoxLayout(l1, BoxLayout.LINE_AXIS));
        l1.setBorder(new EmptyBorder(0, 10, 10, 10));
        l1.add(buttonSubmit);

        JPanel l2 = new JPanel();
        l2.setBorder(new EmptyBorder(5, 5, 0, 0));
        l2.setLayout(new BoxLayout(l2, BoxLayout.LINE_AXIS));
        l2.add(Box.createHorizontalGlue());
        l2.add(labelStatus);
        l2.setBackground(new Color(229, 229, 229));

        footer.add(l1);
        footer.add(l2);

        container.add(footer, BorderLayout.SOUTH);

        setContentPane(container);

        // Both values are -1 only when nothing was ever saved, i.e. on first launch. The
        // savePreferences call below writes them, so the dialog shows once.
        if (prefKeyboard == -1 && prefNetwork == -1) {
            startInstallDialog();
        } else if (SystemTray.isSupported() && !openedVisible) {
            setVisible(false);
        } else {
            setVisible(true);
        }

        // to create files if necessary
        savePreferences();
    }

    /**
     * read command line args
     */
    private void getArgs(String[] args) {
        String firstArg = "";
        try {
            firstArg = args[0];
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("ArrayIndexOutOfBoundsException caught");
            return;
        } finally {
            // This runs even after the early return, so with no arguments firstArg stays "" and
            // the window starts hidden; only a first argument of exactly "visible" opens it.
            openedVisible = firstArg.equals("visible");
        }
    }

    /**
     * create tray icon
     */
    private void createSystemTray() {
        SystemTray sysTray = SystemTray.getSystemTray();

        Image image;
        // Unix trays get the 24x24 icon, other systems the 16x16 one.
        if (Os.IS_UNIX()) {
            image = Toolkit.getDefaultToolkit().getImage(this.getClass()
                .getResource(imagesPath + "ic_launcher_24_24.png"));
        } else {
            image = Toolkit.getDefaultToolkit().getImage(this.getClass()
                    .getResource(imagesPath + "ic_launcher_16_16.png"));
        }

        PopupMenu menu = new PopupMenu();

        MenuItem itemOpen = new MenuItem((String) i18nRes.getObject("option_open"));
        itemOpen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(true);
                setExtendedState(JFrame.NORMAL);
            }
        });
        menu.add(itemOpen);

        MenuItem itemFaq = new MenuItem((String) i18nRes.getObject("option_faq"));
        itemFaq.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Http.openWebpage(new URL((String) i18nRes.getObject("url_faq")));
                } catch (MalformedURLException ex) {}
            }
        });
        menu.add(itemFaq);

        MenuItem itemAndroid = new MenuItem((String) i18nRes.getObject("option_android"));
        itemAndroid.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Http.openWebpage(new URL((String) i18nRes.getObject("url_android")));
                } catch (MalformedURLException ex) {}
            }
        });
        menu.add(itemAndroid);

        MenuItem itemExit = new MenuItem((String) i18nRes.getObject("option_exit"));
        itemExit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.exit(0);
            }
        });
        menu.add(itemExit);

        TrayIcon trayIcon = new TrayIcon(image, (String) i18nRes.getObject("telepad"), menu);

        try {
            sysTray.add(trayIcon);
        } catch (AWTException e) {
            System.out.println(e.getMessage());
        }
    }

    /**
     * add compatible keyboard items to combo-box
     */
    private void addKeyboardItems() {
        KeyboardFactory factory = new KeyboardFactory();

        for (KeyboardEnum k : KeyboardEnum.values()) {
            // Only keyboards declared for the running OS are offered.
            if (k.os == Os.CURRENT_OS()) {
                try {
                    Keyboard keyboard = factory.create(k);
                    inputKeyboard.addItem(keyboard);

                    // Select the keyboard whose uid was saved. On first run (-1), select one whose
                    // area equals the JVM's user.country. When several match, the last one added
                    // stays selected.
                    if (prefKeyboard == keyboard.getUid() || (prefKeyboard == -1 && keyboard.getArea() != null && keyboard.getArea().equals(System.getProperty("user.country")))) {
                        inputKeyboard.setSelectedItem(keyboard);
                    }
                } catch (AWTException e) {}
            }
        }

        if (inputKeyboard.getSelectedIndex() == -1) {
            inputKeyboard.setSelectedIndex(0);
        }
    }

    /**
     * helper function to set grid constraints for labels
     */
    private void setLabelCellConstraints(int y) {
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.LINE_START;
    }

    /**
     * helper function to set grid constraints for inputs
     */
    private void setInputCellConstraints(int y) {
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.weightx = 2.0;
        gbc.anchor = GridBagConstraints.LINE_START;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
    }

    /**
     * read preferences file and set defaults if needed
     */
    private void loadPreferences() {
        prefKeyboard = prefs.getInt(PREF_KEYBOARD, -1);
        prefNetwork = prefs.getInt(PREF_NETWORK, -1);
        // Autorun defaults to true, so a fresh install starts a server at launch.
        prefAutorun = prefs.getBoolean(PREF_AUTORUN, true);
    }

    /**
     * write preferences file
     */
    private void savePreferences() {
        // The stored keyboard is identified by its uid, which addKeyboardItems compares against on
        // the next launch.
        Keyboard k = (Keyboard) inputKeyboard.getSelectedItem();

        prefs.putInt(PREF_KEYBOARD, k.getUid());

        // Wi-Fi is stored whenever Bluetooth is not selected, including on macOS, where the
        // Bluetooth button is never shown.
        int network = OPTION_WIFI;
        if (inputBluetooth.isSelected()) {
            network = OPTION_BLUETOOTH;
        }
        prefs.putInt(PREF_NETWORK, network);

        prefs.putBoolean(PREF_AUTORUN, inputAutorun.isSelected());
    }

    /**
     * action on submit button click
     */
    private ActionListener submitListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Save first so the chosen settings persist even if starting the server fails.
            savePreferences();

            // Close running servers before starting new ones so two servers never run side by side
            // after a restart or a switch between Wi-Fi and Bluetooth.
            try {
                if (udpServer != null) {
                    udpServer.close();
                }
                if (server != null) {
                    server.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (inputBluetooth.isSelected()) {
                startBtConnection();
            } else {
                startWifiConnection();
            }
        }
    };

    /**
     * start the bluetooth server
     */
    private void startBtConnection() {
        // The server runs on its own thread so the Swing event thread is not blocked. Its events
        // arrive on that thread.
        server = new BluetoothServer();
        server.addServerListener(this);
        Thread thread = new Thread(server);
        thread.start();
    }

    private void startInstallDialog() {
        Object[] options = {
            (String) i18nRes.getObject("ignore"),
            (String) i18nRes.getObject("install_android")
        };
        int choice = JOptionPane.showOptionDialog(
            this,
            (String) i18nRes.getObject("install_instructions"),
            (String) i18nRes.getObject("telepad"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.INFORMATION_MESSAGE,
           null,
           options,
           options[1]
        );
        // Index 1 is the "install_android" entry. "ignore" or closing the dialog (-1) shows the
        // dashboard. After opening the page, the window stays hidden.
        if (choice == 1) {
            try {
                Http.openWebpage(new URL((String) i18nRes.getObject("url_android")));
            } catch (MalformedURLException e) {}
        } else {
            setVisible(true);
        }
    }

    /**
     * start the WIFI server
     */
    private void startWifiConnection() {
        // The UDP server runs on its own thread next to the main server. Only the main server
        // reports status to this dashboard.
        udpServer = new WifiUDPServer();
        Thread threadDiscovery = new Thread(udpServer);
        threadDiscovery.start();
        server = new WifiServer();
        server.addServerListener(this);
        Thread thread = new Thread(server);
        thread.start();
    }

    /**
     * get the IPv4 address of the current computer
     * @return ip address in human readable format
     */
    private static String getIp() {
        String ipAddress = null;
        Enumeration<NetworkInterface> net = null;
        try {
            net = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            // A failure to list interfaces is rethrown unchecked and aborts the constructor.
            throw new RuntimeException(e);
        }

        // The break only leaves the inner loop, so a later interface overwrites an earlier match
        // and the last interface with a usable IPv4 address wins. Returns null when none is found.
        while (net.hasMoreElements()) {
            NetworkInterface element = net.nextElement();
            Enumeration<InetAddress> addresses = element.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress ip = addresses.nextElement();
                if (ip instanceof Inet4Address) {
                    if (!ip.getHostName().equals("localhost")) {
                        ipAddress = ip.getHostAddress();
                        // first match of this interface, go on with the next one
                        break;
                    }
                }
            }
        }

        return ipAddress;
    }

    /**
     * catch started event
     */
    public void started() {
        // Listener events come from server threads, so label updates are handed to the Swing event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                System.out.println("start");
                labelStatus.setText((String) i18nRes.getObject("status_started"));
            }
        });
    }

    /**
     * catch established event
     */
    public void established() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                System.out.println("established");
                labelStatus.setText((String) i18nRes.getObject("status_established"));
            }
        });
    }

    /**
     * catch disconnected event
     */
    public void disconnected() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                System.out.println("disconnected");
                labelStatus.setText((String) i18nRes.getObject("status_disconnected"));
            }
        });
    }
}
