/*
 * Holds immutable HTTP proxy settings and builds a java.net.Proxy when they are usable; toString
 * leaves out the password.
 */
package ru.solnovex.spo.primitives;

import java.net.InetSocketAddress;
import java.net.Proxy;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

/**
 * Настройки HTTP-прокси из Settings (proxy_*).
 */
@Getter
@AllArgsConstructor
@ToString(exclude = "password")
public class ProxyDesc {
    private final boolean enabled;
    private final String host;
    private final Integer port;
    private final String username;
    private final String password;

    /**
     * @return прокси или null, если прокси выключен
     */
    public Proxy toProxy() {
        // Returns null, meaning no proxy, when disabled or the host is null or blank. A null port
        // throws NullPointerException on unboxing, and a port outside 0–65535 throws
        // IllegalArgumentException.
        if (!enabled || null == host || host.isBlank()) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}
