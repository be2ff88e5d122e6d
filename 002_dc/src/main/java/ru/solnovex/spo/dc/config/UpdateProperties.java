/*
 * Binds the upload.folder.linux property into an immutable object through constructor binding; if
 * the property is absent, the getter returns null.
 */
package ru.solnovex.spo.dc.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.ConstructorBinding;

@ConfigurationProperties(prefix = "upload.folder")
public class UpdateProperties {

    private final String linux;

    @ConstructorBinding
    public UpdateProperties(String linux) {
        this.linux = linux;
    }

    public String getLinux() {
        return linux;
    }
}
