/*
 * Exposes server.port as an Integer through a getter; startup fails if the property cannot be
 * resolved.
 */
package ru.solnovex.spo.dc.config;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Getter
@Configuration
public class ParamsConfig {

    @Value("${server.port}")
    private Integer port;
}
