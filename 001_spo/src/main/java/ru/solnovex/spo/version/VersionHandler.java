/*
 * Spring bean that holds the application version string and two fixed mode flags. After
 * construction it replaces the built-in default with the manifest's implementation version when
 * one is present, then logs the resulting version.
 */
package ru.solnovex.spo.version;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.SpoApplication;

@Component
public class VersionHandler {

    private static final Logger log = LoggerFactory.getLogger(VersionHandler.class);

    /**
     * Used when the manifest gives no version, in which case getVersion returns "v.2.0.91".
     */
    private String RAW_VERSION = "2.0.91";

    private final boolean devMode = true;
    private final boolean demoMode = false;

    public String getVersion() {
        return "v." + RAW_VERSION;
    }

    public String getRawVersion() {
        return RAW_VERSION;
    }

    @PostConstruct
    public void init() {
        String versionFromManifest = SpoApplication.class.getPackage().getImplementationVersion();
        if (versionFromManifest != null) {
            RAW_VERSION = versionFromManifest;
        }
        log.info("Starting SPO {}", getVersion());
    }

    public boolean isDevMode() {
        return devMode;
    }

    public boolean isDemoMode() {
        return demoMode;
    }
}
