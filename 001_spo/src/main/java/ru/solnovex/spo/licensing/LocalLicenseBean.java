/*
 * Keeps the license state for this instance, read from license.key in the working directory.
 * getLicenseInfo checks in order: demo mode, whether the file exists, a ten-minute cache, then the
 * parsed key's owner address against local addresses, its expiry, and finally the remote status
 * holder. Each outcome is stored in the licenseInfo field. setLicense decodes an uploaded Base64
 * key and writes it to a temporary file. It then tests that file for expiry, address and
 * license-server validity, and only after that overwrites license.key and reloads.
 */
package ru.solnovex.spo.licensing;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.exceptions.LicenseException;
import ru.solnovex.spo.exceptions.LicenseStatusException;
import ru.solnovex.spo.licensing.primitives.Key;
import ru.solnovex.spo.licensing.primitives.LicenseInfo;
import ru.solnovex.spo.licensing.primitives.LicenseKeyStatus;
import ru.solnovex.spo.licensing.primitives.RemoteLicenseStatus;
import ru.solnovex.spo.toolbox.Utils;
import ru.solnovex.spo.version.VersionHandler;

@Component
public class LocalLicenseBean {

    private final static Logger log = LoggerFactory.getLogger(LocalLicenseBean.class);

    /**
     * 600 seconds, the age after which the cached info is rebuilt.
     */
    private static final long RELOAD_SEC = 60 * 10;
    private static final String LICENSE_FILENAME = "license.key";
    private static final String TMP_FILE = "tmp.license.key";

    private final VersionHandler versionHandler;

    private final LicenseServerBean licenseServerBean;

    private final LicenseStatusHolder licenseStatusHolder;

    /**
     * The last computed result. Its creation timestamp decides whether getLicenseInfo may reuse
     * it.
     */
    private LicenseInfo licenseInfo = null;

    /**
     * Once the remote status is LS_VALID, this stays true for the life of the bean, and later
     * checks no longer consult the status holder.
     */
    private boolean remoteChecked = false;

    /**
     * The last key that passed the address and expiry checks, set just before the remote status is
     * read.
     */
    private Key localLicenseKey = null;

    public LicenseInfo getLicenseInfo() {
        if (isDemo()) {
            return LicenseInfo.stub();
        }

        // A missing file returns fresh invalid info without storing it, so the cached field keeps
        // its previous value.
        if (licenseFileIsAbsent()) {
            return new LicenseInfo();
        }

        if (checkIfItJustLoaded()) {
            return this.licenseInfo;
        }

        File licenseFile = new File(LICENSE_FILENAME);
        try {
            Key key = new Key(licenseFile.getAbsolutePath());

            // Both helpers store invalid info before returning true, so the early return hands
            // back a wrong-address or expired result. The address is checked first; a key that
            // fails both checks gets wrongMac set, and expired is also taken from the key.
            if (checkMac(key) || checkForExpired(key)) {
                return this.licenseInfo;
            }

            // The info is stored as valid before the remote check. If that check rejects the key,
            // it is replaced by empty info below.
            setInfoWithGoodMac(key);
            // Passes when the remote status is LS_VALID or LS_NOT_CHECKED. Any other status falls
            // through to empty, invalid info.
            if (remoteChecked || checkIfItWasRemoteChecked(key)) {

                return this.licenseInfo;
            }

        } catch (Exception e) {
            // An unreadable or unparsable key file also ends in empty, invalid info.
            log.error("LICENSE: unable to read key file: {}", licenseFile.getAbsolutePath(), e);
        }


        return setEmptyInfo();
    }


    public boolean isLicenseValid() {
        if (isDemo()) {
            return true;
        }

        return getLicenseInfo().isValid();
    }

    private boolean licenseFileIsAbsent() {
        return !Files.exists(Paths.get(LICENSE_FILENAME));
    }



    /**
     * Clearing the field defeats the ten-minute cache, so the file is read again right away.
     */
    public void reloadLicense() {
        this.licenseInfo = null;
        getLicenseInfo();
    }

    private boolean isDemo() {
        return versionHandler.isDemoMode();
    }

    private boolean checkIfItJustLoaded() {
        // The info counts as fresh while Utils.secondsBetween between now and its timestamp is
        // under RELOAD_SEC.
        return null != licenseInfo && Utils.secondsBetween(new Date(), this.licenseInfo.getTs()) < RELOAD_SEC;
    }

    private boolean checkForExpired(Key key) {
        if (key.isExpired()) {
            setInfoWithGoodMac(key);
            return true;
        }

        return false;
    }

    private boolean checkMac(Key key) {
        if (!LicensingUtils.getAllMacs().contains(key.getOwnerAddress())) {
            setInfoWithWrongMac(key);
            return true;
        }


        return false;
    }

    private boolean checkIfItWasRemoteChecked(Key key) {
        this.localLicenseKey = key;
        RemoteLicenseStatus licenseStatus = licenseStatusHolder.getLicenseStatus();

        // LS_VALID also sets the sticky remoteChecked flag. LS_NOT_CHECKED passes this time only.
        switch (licenseStatus) {
            case LS_VALID -> {
                remoteChecked = true;
                return true;
            }
            case LS_NOT_CHECKED -> {
                return true;
            }
            default -> {
                return false;
            }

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


    public Key getLocalLicenseKey() {
        return localLicenseKey;
    }

    /**
     * The order matters: validation runs on the temporary copy, so a rejected key throws before
     * license.key is touched and the current license stays in place.
     */
    public void setLicense(String content) {
        log.info("LICENSE: uploading new license...");
        checkForEmpty(content);
        // The MIME decoder ignores line breaks and other characters outside the Base64 alphabet.
        byte[] keyBytes = Base64.getMimeDecoder().decode(content);
        writeKeyToFile(TMP_FILE, keyBytes);
        validateTempStatus();
        writeKeyToFile(LICENSE_FILENAME, keyBytes);
        reloadLicense();
    }

    private void writeKeyToFile(String filename, byte[] keyBytes) {
        try (FileOutputStream fos = new FileOutputStream(filename)) {
            fos.write(keyBytes);
        } catch (Exception e) {
            log.error("LICENSE: error writing key to file: {}", filename, e);
            // Rethrown as LicenseException, which aborts the rest of setLicense.
            throw new LicenseException(e.toString());
        }
    }

    private void validateTempStatus() {
        LicenseKeyStatus status = testLicense(TMP_FILE);
        switch (status) {
            // Only these statuses reject the key. LKS_VALID and any other value let the upload go
            // on.
            case LKS_EXPIRED, LKS_WRONG_MAC, LKS_READ_ERROR, LKS_REMOTE_ERROR -> {
                log.error("LICENSE: error status: {}", status);
                throw new LicenseStatusException(status);
            }
        }
    }

    private void checkForEmpty(String content) {
        if (content.isBlank()) {
            // Blank content is reported with the LKS_WRONG_MAC status.
            throw new LicenseStatusException(LicenseKeyStatus.LKS_WRONG_MAC);
        }
    }

    /**
     * Checks expiry before the address, the reverse of getLicenseInfo, and then asks the license
     * server. A failure from the server gives LKS_REMOTE_ERROR; any failure while reading the key
     * gives LKS_READ_ERROR. The temporary file name ends in ".key", so the private-key section is
     * parsed.
     */
    private LicenseKeyStatus testLicense(String filename) {

        try {
            Key key = new Key(filename);
            if (key.isExpired()) {
                return LicenseKeyStatus.LKS_EXPIRED;
            }

            if (!LicensingUtils.getAllMacs().contains(key.getOwnerAddress())) {
                return LicenseKeyStatus.LKS_WRONG_MAC;
            }

            try {
                return licenseServerBean.isKeyValid(key) ? LicenseKeyStatus.LKS_VALID : LicenseKeyStatus.LKS_REMOTE_ERROR;
            } catch (Exception e) {
                log.error("LICENSE: license remote check failed: {}", filename, e);
                return LicenseKeyStatus.LKS_REMOTE_ERROR;
            }
        } catch (Exception e) {
            log.error("LICENSE: unable to read TEST key file: {}", filename, e);
            return LicenseKeyStatus.LKS_READ_ERROR;
        }

    }


    public LocalLicenseBean(final VersionHandler versionHandler, final LicenseServerBean licenseServerBean, final LicenseStatusHolder licenseStatusHolder) {
        this.versionHandler = versionHandler;
        this.licenseServerBean = licenseServerBean;
        this.licenseStatusHolder = licenseStatusHolder;
    }
}
