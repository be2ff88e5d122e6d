package ru.solnovex.spo.dc.proxy;

import java.net.InetSocketAddress;
import java.net.Proxy;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.ToString;

/**
 * Параметры HTTP(s) Proxy из настроек
 */
@Data
@AllArgsConstructor
public class ProxyDesc {
    private boolean enabled;
    private String host;
    private Integer port;
    private String username;
    @ToString.Exclude
    private String password;

    /**
     * @return HTTP proxy или null, если proxy выключен
     */
    public Proxy toProxy() {
        return enabled ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)) : null;
    }
}
