/*
 * Exposes the server.port property as text through a generated getter.
 */
package ru.solnovex.spo.config;

import lombok.Getter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Getter
@Component
public class HttpPortConfig {
    @Value("${server.port}")
    private String port;
}
