/*
 * Small helpers for deleting a file without throwing, and for finding this host's outbound IP
 * address and that interface's MAC, which getParams joins as "ip/MAC".
 */
package ru.solnovex.spo.dc.toolbox;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class Utils {

    private static final Logger log = LoggerFactory.getLogger(Utils.class);

    /**
     * A null or absent path does nothing, and an IOException is only logged, so callers never see
     * a deletion failure.
     */
    public void deleteFile(Path newPath){
        try{
            if(null != newPath && Files.exists(newPath)){
                Files.deleteIfExists(newPath);
            }
        }catch (IOException ex){
            log.error("Failed to delete file {}", newPath);
        }
    }


    public String getParams() throws UnknownHostException, SocketException {
        Pair<String, String> pair = getCurrentIpMac();
        return new StringJoiner("").add(pair.getLeft()).add("/").add(pair.getRight()).toString();
    }

    public Pair<String, String> getCurrentIpMac() throws UnknownHostException, SocketException {
        InetAddress ipAddress = getIp();
        NetworkInterface network = NetworkInterface.getByInetAddress(ipAddress);
        return Pair.of(ipAddress.getHostAddress(), formatMac(network.getHardwareAddress()));
    }

    /**
     * Connecting a datagram socket sends no packet; it only makes the OS pick the local address it
     * would route from toward that public address, which identifies the outbound interface.
     */
    private InetAddress getIp() throws UnknownHostException, SocketException {
        DatagramSocket datagramSocket = new DatagramSocket();
        datagramSocket.connect(InetAddress.getByName("8.8.8.8"), 12345);
        return datagramSocket.getLocalAddress();
    }

    /**
     * Each byte becomes two uppercase hex digits joined by dashes, and negative bytes print
     * unsigned, so {0x0A, (byte)0xFF} gives "0A-FF"; an empty array gives "".
     */
    public String formatMac(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }
}
