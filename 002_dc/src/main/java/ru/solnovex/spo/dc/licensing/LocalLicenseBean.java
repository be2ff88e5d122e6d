/*
 * Reads the license key file from the working directory, checks it against this machine's network
 * addresses and its expiry, and caches the result as a LicenseInfo for ten minutes. getLicenseInfo
 * runs the checks in a fixed order: file presence, cache age, address match, expiry, then the
 * remote status kept by LicenseStatusHolder. setLicense decodes an uploaded key and writes it to a
 * temporary file. It fully tests that file, including a call to LicenseServerBean, before it
 * overwrites the active file and forces a reload. The cached info, the remoteChecked flag and the
 * last accepted key are instance fields shared across calls.
 */
package ru.solnovex.spo.dc.licensing;

import static ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus.LKS_EXPIRED;
import static ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus.LKS_READ_ERROR;
import static ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus.LKS_REMOTE_ERROR;
import static ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus.LKS_VALID;
import static ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus.LKS_WRONG_MAC;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import lombok.RequiredArgsConstructor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.licensing.exceptions.LicenseException;
import ru.solnovex.spo.dc.licensing.exceptions.LicenseStatusException;
import ru.solnovex.spo.dc.licensing.primitives.Key;
import ru.solnovex.spo.dc.licensing.primitives.LicenseInfo;
import ru.solnovex.spo.dc.licensing.primitives.LicenseKeyStatus;

@Component
@RequiredArgsConstructor
public class LocalLicenseBean {

    private static final Logger log = LoggerFactory.getLogger(LocalLicenseBean.class);

    /**
     * 600000 ms is ten minutes, so a cached LicenseInfo younger than this is returned without
     * rereading the file.
     */
    private static final long RELOAD_MILLIS = 600000L;
    /**
     * Both file names are relative, so they resolve against the process working directory.
     */
    private static final String LICENSE_FILENAME = "license.key";
    private static final String TMP_FILE = "tmp.license.key";

    private final LicensingUtils licensingUtils;
    private final LicenseServerBean licenseServerBean;
    private final LicenseStatusHolder licenseStatusHolder;

    /**
     * Null until the first load and again after reloadLicense; its activated timestamp gives the
     * cache age.
     */
    private LicenseInfo licenseInfo = null;
    /**
     * Never reset once true, so later reloads skip the status holder lookup for the life of the
     * bean.
     */
    private boolean remoteChecked = false;
    /**
     * Assigned only while remoteChecked is still false, so after a confirmed valid status it keeps
     * the key from that time.
     */
    private Key localLicenseKey = null;

    public LicenseInfo getLicenseInfo() {
        // An absent file yields a fresh invalid info and leaves the cached field unchanged.
        if (licenseFileIsAbsent()) {
            return new LicenseInfo();
        }
        if (checkIfItJustLoaded()) {
            return licenseInfo;
        }

        File f = new File(LICENSE_FILENAME);
        try {
            Key key = new Key(f.getAbsolutePath());
            // Each check stores an info and returns true on failure, so a wrong address or an
            // expired key returns a stored info whose valid flag is false.
            if (checkMac(key) || checkForExpired(key)) {
                return licenseInfo;
            }
            // The key passed both local checks, so it is cached as valid before the remote status
            // is consulted.
            setInfoWithGoodMac(key);
            if (remoteChecked || checkIfItWasRemoteChecked(key)) {
                return licenseInfo;
            }
        } catch (Exception e) {
            log.error("LICENSE: unable to read key file: {}", f.getAbsolutePath(), e);
        }
        // Reached when the remote status rejects the key or reading throws, so the cache is
        // replaced by an empty invalid info.
        return setEmptyInfo();
    }

    /**
     * Goes through the cache, so the answer may be up to ten minutes old.
     */
    public boolean isLicenseValid() {
        return getLicenseInfo().isValid();
    }

    public void reloadLicense() {
        // Clearing the field defeats the ten-minute cache, so the next call rereads the file.
        licenseInfo = null;
        getLicenseInfo();
    }

    public Key getLocalLicenseKey() {
        return localLicenseKey;
    }

    public void setLicense(String content) {
        log.info("LICENSE: uploading new license...");
        // Calling isBlank on a null content throws NullPointerException before any file is
        // written.
        checkForEmpty(content);
        // The MIME decoder accepts Base64 text that contains line breaks.
        byte[] keyBytes = Base64.getMimeDecoder().decode(content);
        // validate the new key in a temporary file before replacing the active one
        writeKeyToFile(TMP_FILE, keyBytes);
        // Throws LicenseStatusException on any failing status, which aborts the upload before
        // license.key is overwritten.
        validateTempStatus();
        writeKeyToFile(LICENSE_FILENAME, keyBytes);
        reloadLicense();
    }

    /**
     * Runs the same checks as getLicenseInfo, but expiry comes before the address test and the
     * remote call blocks. It leaves the cache fields untouched. A failure in the remote call maps
     * to LKS_REMOTE_ERROR, and any other failure while reading maps to LKS_READ_ERROR.
     */
    private LicenseKeyStatus testLicense(String filename) {
        try {
            Key key = new Key(filename);
            if (key.isExpired()) {
                return LKS_EXPIRED;
            }
            if (!licensingUtils.getAllMacs().contains(key.getOwnerAddress())) {
                return LKS_WRONG_MAC;
            }
            try {
                return licenseServerBean.isKeyValid(key) ? LKS_VALID : LKS_REMOTE_ERROR;
            } catch (Exception e) {
                log.error("LICENSE: license remote check failed: {}", filename, e);
                return LKS_REMOTE_ERROR;
            }
        } catch (Exception e) {
            log.error("LICENSE: unable to read TEST key file: {}", filename, e);
            return LKS_READ_ERROR;
        }
    }

    private boolean licenseFileIsAbsent() {
        return !Files.exists(Paths.get(LICENSE_FILENAME));
    }

    private boolean checkIfItJustLoaded() {
        return null != licenseInfo
                && isItInReloadRange(licenseInfo);
    }

    /**
     * With activation at time T, T+599999 is still in range and T+600000 is not.
     */
    private boolean isItInReloadRange(LicenseInfo licenseInfo) {
        long now = System.currentTimeMillis();
        long activated = licenseInfo.getActivated().getTime();
        return now - activated < RELOAD_MILLIS;
    }

    private boolean checkForExpired(Key key) {
        if (key.isExpired()) {
            setInfoWithGoodMac(key);
            return true;
        }
        return false;
    }

    /**
     * Returns true when the key's owner address is absent from the local address list, after
     * caching an info with wrongMac set.
     */
    private boolean checkMac(Key key) {
        if (!licensingUtils.getAllMacs().contains(key.getOwnerAddress())) {
            setInfoWithWrongMac(key);
            return true;
        }
        return false;
    }

    // a not-yet-checked status is still accepted; only a confirmed valid status is remembered
    private boolean checkIfItWasRemoteChecked(Key key) {
        // The key is recorded before the holder is consulted, so getLocalLicenseKey returns it
        // even when the status is LS_INVALID.
        localLicenseKey = key;
        switch (licenseStatusHolder.getLicenseStatus()) {
            case LS_VALID:
                remoteChecked = true;
                return true;
            case LS_NOT_CHECKED:
                return true;
            default:
                return false;
        }
    }

    private void setInfoWithGoodMac(Key key) {
        licenseInfo = new LicenseInfo(key, false);
    }

    private void setInfoWithWrongMac(Key key) {
        licenseInfo = new LicenseInfo(key, true);
    }

    private LicenseInfo setEmptyInfo() {
        licenseInfo = new LicenseInfo();
        return licenseInfo;
    }

    /**
     * A write failure is logged and rethrown as LicenseException, which ends setLicense.
     */
    private void writeKeyToFile(String filename, byte[] keyBytes) {
        try (var fos = new FileOutputStream(filename)) {
            fos.write(keyBytes);
        } catch (Exception e) {
            log.error("LICENSE: error writing key to file: {}", filename, e);
            throw new LicenseException(e.toString());
        }
    }

    private void validateTempStatus() {
        LicenseKeyStatus status = testLicense(TMP_FILE);
        // LKS_VALID matches no case, so the method returns normally and setLicense continues.
        switch (status) {
            case LKS_EXPIRED:
            case LKS_WRONG_MAC:
            case LKS_READ_ERROR:
            case LKS_REMOTE_ERROR:
                log.error("LICENSE: error status: {}", status);
                throw new LicenseStatusException(status);
        }
    }

    private void checkForEmpty(String content) {
        // Empty and whitespace-only content is rejected, reported with the LKS_WRONG_MAC status.
        if (content.isBlank()) {
            throw new LicenseStatusException(LKS_WRONG_MAC);
        }
    }

}
