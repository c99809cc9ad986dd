/*
 * Stand-in for Espressif's ESPTouch SmartConfig library, which is only on a registry these machines can't
 * reach. The library codes the SSID and password into broadcast packets for an ESP board; this stand-in sends
 * them in one UDP datagram ("ssid\npassword") to the ESP board stand-in (stubs/server.py) on this machine, at
 * the port that the setting esptouch.port gives (7001), and returns the board's answer, or none after a timeout.
 */
package com.espressif.iot.esptouch;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

public class EsptouchTask {
    private static final int TIMEOUT_MILLISEC = 5000;
    private final String mSsid;
    private final String mPassword;

    /**
     * This stub ignores apBssid and context, unlike the library, which uses both to send the
     * credentials.
     */
    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        mSsid = apSsid;
        mPassword = apPassword;
    }

    public IEsptouchResult executeForResult() {
        String answer = null;
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(TIMEOUT_MILLISEC);
            byte[] data = (mSsid + "\n" + mPassword).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("localhost"), Integer.getInteger("esptouch.port", 7001)));
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final String bssid = answer;
        return new IEsptouchResult() {
            public boolean isSuc() {
                return bssid != null;
            }

            public String getBssid() {
                return bssid;
            }
        };
    }
}
