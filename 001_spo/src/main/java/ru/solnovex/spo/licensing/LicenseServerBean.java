/*
 * Spring component that decides whether a license key is valid by asking remote license servers,
 * unless VersionHandler reports demo mode, in which case the key always counts as valid. Without
 * demo mode, the endpoints are tried in list order, each through a fresh LicenseServerWire that
 * uses the proxy currently set in Config. The first positive answer ends the search with LS_VALID.
 * A negative answer records LS_INVALID but goes on to the next endpoint, and a thrown exception
 * leaves the recorded status unchanged. If every endpoint throws, the result stays LS_NOT_CHECKED.
 */
package ru.solnovex.spo.licensing;

import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.exceptions.LicenseProtocolException;
import ru.solnovex.spo.licensing.primitives.Key;
import ru.solnovex.spo.licensing.primitives.LicenseEndpoint;
import ru.solnovex.spo.licensing.primitives.RemoteLicenseStatus;
import ru.solnovex.spo.primitives.ProxyDesc;
import ru.solnovex.spo.version.VersionHandler;

@Component
public class LicenseServerBean {

    private static final Logger log = LoggerFactory.getLogger(LicenseServerBean.class);

    private final Config config;

    private final VersionHandler versionHandler;

    private static final String SRV1 = "srv1.license.example";

    private static final String SRV2 = "srv2.license.example";

    /**
     * Twelve endpoints on two hosts: first the three plain ports 2120–2122, then the three SSL
     * ports 3120–3122, alternating hosts on each port. The loop walks them in exactly this order.
     */
    private static final List<LicenseEndpoint> ENDPOINTS = Arrays.asList(
            new LicenseEndpoint(SRV1, 2120, false),
            new LicenseEndpoint(SRV2, 2120, false),
            new LicenseEndpoint(SRV1, 2121, false),
            new LicenseEndpoint(SRV2, 2121, false),
            new LicenseEndpoint(SRV1, 2122, false),
            new LicenseEndpoint(SRV2, 2122, false),
            new LicenseEndpoint(SRV1, 3120, true),
            new LicenseEndpoint(SRV2, 3120, true),
            new LicenseEndpoint(SRV1, 3121, true),
            new LicenseEndpoint(SRV2, 3121, true),
            new LicenseEndpoint(SRV1, 3122, true),
            new LicenseEndpoint(SRV2, 3122, true)
    );

    /**
     * проверяет валидность ключа лицензии,
     * в демо-режиме всегда возвращает true
     *
     * @see #checkLicenseKey(Key)
     */
    boolean isKeyValid(Key key) {
        if (versionHandler.isDemoMode()) {
            return true;
        }
        // LS_INVALID and LS_NOT_CHECKED both become false here, so a caller cannot tell a rejected
        // key from servers that could not be reached; checkLicenseKey keeps that difference.
        return validateKeyNoDemoMod(key);
    }

    /**
     * Проверка валидности ключа лицензии,
     * возвращает RemoteLicenseStatus
     */
    public RemoteLicenseStatus checkLicenseKey(Key key) {
        if (versionHandler.isDemoMode()) {
            return RemoteLicenseStatus.LS_VALID;
        }
        return checkLicenseNoDemoMod(key);
    }

    /**
     * проверка валидности лицензии только когда demo = false
     *
     * @see #checkLicenseNoDemoMod
     */
    private boolean validateKeyNoDemoMod(Key key) {
        return checkLicenseNoDemoMod(key).equals(RemoteLicenseStatus.LS_VALID);
    }

    /**
     * Проверка валидности лицензии когда demo = false
     * возвращает RemoteLicenseStatus
     */
    private RemoteLicenseStatus checkLicenseNoDemoMod(Key key) {
        // Example: endpoint 1 throws UnknownHostException, endpoint 2 answers false, and endpoints
        // 3–12 throw. The status goes NOT_CHECKED → INVALID and stays there, so LS_INVALID is
        // returned.
        RemoteLicenseStatus currentStatus = RemoteLicenseStatus.LS_NOT_CHECKED;
        logBegin();

        for (LicenseEndpoint endpoint : ENDPOINTS) {
            logEndpoing(endpoint);
            try {
                // The catches below handle only Exception subclasses, so an Error that
                // LicenseServerWire rethrows leaves this loop and the method.
                if (createWire(endpoint).isKeyValid(key)) {
                    logSuccess();
                    return RemoteLicenseStatus.LS_VALID;
                } else {
                    logFailed();
                    currentStatus = RemoteLicenseStatus.LS_INVALID;
                }
            } catch (InvalidKeyException e) {
                log.warn("LICENSE: invalid key");
            } catch (UnknownHostException e) {
                log.warn("LICENSE: can't find license server address");
            } catch (KeyManagementException e) {
                log.warn("LICENSE: skip due to SSL error");
            } catch (LicenseProtocolException e) {
                log.error("LICENSE: {}", e.toString());
            } catch (Exception e) {
                log.error("LICENSE: error checking license ", e);
            }
            // The 100 ms pause comes after every unsuccessful endpoint, including the last one.
            // Each wire can also wait up to 10 s to connect and 10 s per read, so a full pass can
            // take minutes.
            sleepForMillis(100);
        }
        logNotChecked(currentStatus);
        return currentStatus;
    }

    /**
     * пауза
     *
     * @param time - время паузы в милисекундах
     */
    private void sleepForMillis(long time) {
        try {
            // If the thread is interrupted, the exception is only logged. Thread.sleep clears the
            // interrupt flag when it throws, so the loop carries on to the next endpoint.
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            log.error("", ex);
        }
    }

    /**
     * создает соединение с сервером лицензий для одного endpoint из {@link LicenseServerBean#ENDPOINTS ENDPOINTS}
     */
    private LicenseServerWire createWire(LicenseEndpoint endpoint) {
        return new LicenseServerWire(
                endpoint.getHost(),
                endpoint.getPort(),
                endpoint.isSsl(),
                getProxy()
        );
    }

    /**
     * @return прокси из конфигурации
     */
    private ProxyDesc getProxy() {
        return config.getProxyDesc();
    }

    private void logBegin() {
        log.info("LICENSE: (REMOTE): Checking via remote server...");
    }

    private void logEndpoing(LicenseEndpoint endpoint) {
        log.info("LICENSE: (REMOTE): Trying {}...", endpoint);
    }

    private void logSuccess() {
        log.info("LICENSE: (REMOTE): license check status: SUCCESS");
    }

    private void logFailed() {
        log.warn("LICENSE: (REMOTE): license check status: FAILED");
    }

    /**
     * ошибка с проверкой лицензии
     *
     * @param remoteLicenseStatus итоговый статус проверки
     */
    private void logNotChecked(RemoteLicenseStatus remoteLicenseStatus) {
        // Only the case where no server gave any answer is logged as an error; a plain rejection
        // has already been logged by logFailed.
        if (remoteLicenseStatus.equals(RemoteLicenseStatus.LS_NOT_CHECKED)) {
            log.error("LICENSE: (REMOTE): license check status: NOT CHECKED");
        }
    }

    public LicenseServerBean(final Config config, final VersionHandler versionHandler) {
        this.config = config;
        this.versionHandler = versionHandler;
    }

}
