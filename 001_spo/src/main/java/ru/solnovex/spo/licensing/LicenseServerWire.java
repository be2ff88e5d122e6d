/*
 * Runs a single license check against one host and port, over plain TCP or SSL, optionally through
 * the proxy from ProxyDesc. isKeyValid opens the socket and then runs the exchange in a fixed
 * order. It sends the key's owner address (code 0x10) and expects a reply with code 0, whose
 * payload the key signs. It sends that signature (code 0x20) and expects a second code-0 reply,
 * which it decodes into expiry, owner name and activation time. The license is accepted only if it
 * has not expired and the owner name matches the key. The sockets and streams are closed by
 * try-with-resources on every path.
 */
package ru.solnovex.spo.licensing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.solnovex.spo.exceptions.LicenseProtocolException;
import ru.solnovex.spo.licensing.primitives.Key;
import ru.solnovex.spo.licensing.primitives.LicensePacket;
import ru.solnovex.spo.licensing.primitives.LicensePacketContent;
import ru.solnovex.spo.primitives.ProxyDesc;

/**
 * basic work with license
 * SSL support
 */
public class LicenseServerWire {

    private static final Logger log = LoggerFactory.getLogger(LicenseServerWire.class);

    /**
     * Код успешного ответа
     */
    private static final byte LPC_ROOT_OK = 0x00;  // 0
    /**
     * HOST LICENSE SERVER
     */
    private final String url;
    /**
     * TCP PORT LICENSE SERVER
     */
    private final int port;

    private final boolean ssl;

    private final ProxyDesc proxyDesc;

    /**
     * trust manager accepting any certificate
     */
    private final TrustManager[] trustAllCerts = new TrustManager[]{
            new X509TrustManager() {
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }

                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {

                }
            }
    };

    /**
     * Timeouts are 10 s for connect and 10 s for each blocking read. IOExceptions are logged and
     * rethrown, and signature-algorithm failures are wrapped in IOException. A
     * LicenseProtocolException is unchecked, since it is thrown from methods that do not declare
     * it, so it passes straight through to LicenseServerBean.
     */
    boolean isKeyValid(Key key) throws IOException, KeyManagementException, InvalidKeyException {
        logConnection();

        try (Socket socket = getSocket()) {
            try {
                socket.connect(new InetSocketAddress(url, port), 10000);
            } catch (Error e) {
                handleSocketConnectError(e);
            }

            socket.setSoTimeout(10000);

            // Without SSL, sslSocket is the same object as socket, so it is closed twice, which
            // Socket.close allows. With SSL, autoClose=true in upgradeSocketToSsl makes closing
            // the SSL socket close the underlying one as well.
            try (Socket sslSocket = upgradeSocketToSsl(socket);
                 DataOutputStream out = getOutputStream(sslSocket);
                 DataInputStream in = getInputStream(sslSocket)) {
                makeHandshake(sslSocket);
                sendMacPacket(out, key);
                LicensePacket answer = readMacPacketAnswer(in);
                sendSignPacket(out, key, answer);
                LicensePacketContent content = readLicenseData(in);
                return validateContent(content, key);

            } catch (IOException e) {
                log.warn("Error while communicating remote license server", e);
                throw e;
            } catch (NoSuchAlgorithmException | NoSuchProviderException | SignatureException e) {
                throw new IOException("Internal error while checking license", e);
            }
        }
    }

    /**
     * The boolean result is ignored by both callers, so a failed write is only logged. The
     * exchange then goes on to the next read, which usually ends in a timeout or a null packet.
     */
    private boolean send(LicensePacket packet, DataOutputStream out) {
        try {
            out.write(LicensePacketFactory.compileToByteArray(packet));
            return true;
        } catch (Exception e) {
            log.error("", e);
        }

        return false;
    }

    /**
     * Returns null when ssl is false; upgradeSocketToSsl calls this only when ssl is true.
     */
    private SSLSocketFactory getSSLFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLSocketFactory factory = null;
        if (ssl) {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            factory = sc.getSocketFactory();
        }
        return factory;
    }

    private void logConnection() {
        log.info("LICENSE: (REMOTE): trying {}:{}...", url, port);
    }

    /**
     * A null Proxy from ProxyDesc means a direct connection.
     */
    private Socket getSocket() {
        Proxy proxy = getProxy();
        return null == proxy ?
                new Socket()
                :
                new Socket(proxy);
    }

    private Proxy getProxy() {
        // proxyDesc is dereferenced unconditionally, so the constructor must receive a non-null
        // ProxyDesc even when no proxy is used.
        Proxy proxy = proxyDesc.toProxy();
        if (null != proxy) {
            log.info("LICENSE: (REMOTE): using proxy: {}", proxyDesc);
        }
        return proxy;
    }

    /**
     * пробрасывает IOException, обернутую в InvocationTargetException, иначе исходную ошибку
     */
    private void handleSocketConnectError(Error e) throws IOException {
        if (e.getCause() instanceof InvocationTargetException) {
            InvocationTargetException tempInvocationTargetException = (InvocationTargetException) e.getCause();
            if (tempInvocationTargetException.getTargetException() instanceof IOException) {
                throw (IOException) tempInvocationTargetException.getTargetException();
            }
        }
        throw e;
    }

    /**
     * The SSL socket is layered over the already-connected plain socket, so the connect and its
     * timeout, made through any proxy, come first.
     */
    private Socket upgradeSocketToSsl(Socket socket) throws KeyManagementException, IOException, NoSuchAlgorithmException {
        return ssl ?
                getSSLFactory().createSocket(socket, url, port, true)
                :
                socket;
    }

    private void makeHandshake(Socket socket) throws IOException {
        if (ssl) {
            ((SSLSocket) socket).startHandshake();
        }
    }

    private DataOutputStream getOutputStream(Socket socket) throws IOException {
        return new DataOutputStream(socket.getOutputStream());
    }

    private DataInputStream getInputStream(Socket socket) throws IOException {
        return new DataInputStream(socket.getInputStream());
    }

    private void sendMacPacket(DataOutputStream out, Key key) {
        String addr = key.getOwnerAddress();
        LicensePacket macPacket = LicensePacketFactory.makeRootRequestKeyPacket(addr);
        log.info("LICENSE: (REMOTE): sending mac packet: {}...", addr);
        send(macPacket, out);
    }

    /**
     * A missing reply or a code other than 0x00 aborts the exchange with LicenseProtocolException,
     * and the reply's payload becomes the data the key must sign.
     */
    private LicensePacket readMacPacketAnswer(DataInputStream in) {
        log.info("LICENSE: (REMOTE): reading mac answer...");
        LicensePacket lp = LicensePacketFactory.readPacket(in);
        if (null == lp) {
            throw new LicenseProtocolException("LicenseServerWire: no mac answer received");
        }
        byte code = lp.getCode();
        log.info("LICENSE: (REMOTE): mac answer code={}", code);
        if (code != LPC_ROOT_OK) {
            log.error("LICENSE: (REMOTE): ERROR: unexpected mac answer code={}", code);
            throw new LicenseProtocolException("Unexpected mac answer code=" + code);
        }
        return lp;
    }

    private void sendSignPacket(DataOutputStream out, Key key, LicensePacket lp) throws NoSuchAlgorithmException, NoSuchProviderException, SignatureException, InvalidKeyException {
        log.info("LICENSE: (REMOTE): signing data...");
        try {
            // The key signs exactly the payload the server returned to the MAC packet. An
            // InvalidKeyException is logged and rethrown, and LicenseServerBean reports it as an
            // invalid key.
            byte[] sign = key.signPacket(lp.getData());
            LicensePacket signPacket = LicensePacketFactory.makeRootSendSignPacket(sign);
            log.info("LICENSE: (REMOTE): sending sign packet...");
            send(signPacket, out);
        } catch (InvalidKeyException e) {
            log.error("LICENSE: (REMOTE): Signing FAILED", e);
            throw e;
        }
    }

    private LicensePacketContent readLicenseData(DataInputStream in) throws UnsupportedEncodingException {
        log.info("LICENSE: (REMOTE): reading sign answer...");
        LicensePacket answer = LicensePacketFactory.readPacket(in);
        if (null == answer) {
            throw new LicenseProtocolException("LicenseServerWire: no sign answer received");
        }
        byte code = answer.getCode();
        log.info("LICENSE: (REMOTE): sign answer code={}", code);
        if (code != LPC_ROOT_OK) {
            log.error("LICENSE: (REMOTE): ERROR: unexpected sign answer code={}", code);
            throw new LicenseProtocolException("Wrong packet code: " + code);
        }
        // The reply must have code 0x00; its payload is decoded by parseContent, and a malformed
        // payload throws from there.
        return LicensePacketFactory.parseContent(answer.getData());
    }

    private boolean validateContent(LicensePacketContent content, Key key) {
        log.info("LICENSE: (REMOTE): content={}", content);

        if (null != content) {
            Date expired = content.getExpireAt();
            String ownerName = content.getOwnerName();

            // A non-positive expiry time disables the check, so a seconds field of 0 (Date(0))
            // passes. A field of 1 gives Date(1000), which lies in the past, so the license is
            // rejected as expired.
            if (expired.getTime() > 0 && expired.before(new Date())) {
                log.error("LICENSE: (REMOTE): license is expired at {}", expired);
                return false;
            }

            // The owner name in the key must equal the server's name exactly, compared with a
            // case-sensitive String.equals.
            if (!key.getOwnerName().equals(ownerName)) {
                log.error("LICENSE: (REMOTE): wrong owner name {}", ownerName);
                return false;
            }

            return true;
        }

        return false;
    }

    public LicenseServerWire(final String url, final int port, final boolean ssl, final ProxyDesc proxyDesc) {
        this.url = url;
        this.port = port;
        this.ssl = ssl;
        this.proxyDesc = proxyDesc;
    }
}
