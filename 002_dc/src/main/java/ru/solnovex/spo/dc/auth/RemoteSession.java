/*
 * Session on a remote device, identified by MAC address, with its token and expiry time.
 */
package ru.solnovex.spo.dc.auth;

import java.sql.Timestamp;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Сессия на удалённом устройстве
 */
@Data
@Accessors(chain = true)
public class RemoteSession {
    private String mac;
    private String token;
    private Timestamp expires;
}
