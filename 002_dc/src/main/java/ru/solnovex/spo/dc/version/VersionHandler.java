/*
 * Spring component that holds the running application version and adds a "v." prefix for display;
 * devMode is fixed at true.
 */
package ru.solnovex.spo.dc.version;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.DatacenterApplication;

@Component
public class VersionHandler {

    private static final Logger log = LoggerFactory.getLogger(VersionHandler.class);
    private String rawVersion = "2.0.18";
    private final boolean devMode = true;

    public String getVersion(){
        return "v." + rawVersion;
    }

    /**
     * Runs once after construction. A null manifest value keeps the built-in default, so the
     * logged version is always one or the other.
     */
    @PostConstruct
    public void init(){
        final String versionFromManifest = DatacenterApplication.class.getPackage().getImplementationVersion();
        if(versionFromManifest != null){
            rawVersion = versionFromManifest;
        }
        log.info("Starting Datacenter {}", getVersion());
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public boolean isDevMode() {
        return devMode;
    }
}
