/*
 * Carries the Wi-Fi settings as JSON under the root name wifiConfig, with nested client and
 * access-point sections; null fields are omitted when written and unknown keys are skipped when
 * read. Lombok setters return this, so calls can be chained, and dropIncorrect returns the object
 * unchanged.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("wifiConfig")
@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class WifiConfig extends AbstractJson {
    private Boolean enable;
    private Integer mode;
    private String dns;
    private Boolean dhcp;
    private String staticIP;
    private String mask;
    private String gateway;
    private CliConfig cliConfig;
    private ApConfig apConfig;

    @Override
    public WifiConfig toDefaults() {
        enable = false;
        mode = 0;
        dns = "8.8.8.8";
        dhcp = true;
        // The static address, mask and gateway are filled even though dhcp is true, so all of them
        // are written out, since only null fields are dropped.
        staticIP = "10.20.30.100";
        mask = "255.255.255.0";
        gateway="10.20.30.100";
        cliConfig = new CliConfig().toDefaults();
        apConfig = new ApConfig().toDefaults();
        return this;
    }

    @Override
    public WifiConfig dropIncorrect() {
        return this;
    }
}
