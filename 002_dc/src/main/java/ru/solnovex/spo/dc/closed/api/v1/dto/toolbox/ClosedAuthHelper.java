/*
 * Builds the auth response DTO and the remote session from login results, and fetches a cached
 * remote session for a device and login. Expiry and token are copied from AuthInfo into the DTO
 * and then from the DTO into a RemoteSession together with the device MAC.
 */
package ru.solnovex.spo.dc.closed.api.v1.dto.toolbox;

import java.util.List;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.auth.AuthInfo;
import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedAuthResponseDto;

@Component
public class ClosedAuthHelper {

	private final RemoteSessionCache remoteSessionCache;
	
	public ClosedAuthResponseDto createAuthResponseDto(AuthInfo authInfo) {
		return new ClosedAuthResponseDto(authInfo.getExpires(), authInfo.getToken());
	}
	
	public RemoteSession createRemoteSession(ClosedAuthResponseDto autResponseDto, String mac) {
		return new RemoteSession()
				.setExpires(autResponseDto.getExpires())
				.setToken(autResponseDto.getToken())
				.setMac(mac);
	}
	
	public RemoteSession getRemoteSession(String deviceInfo, String remoteLogin, List<String> devicesMac) {
		// The cache key joins device info and login with a slash, so "kiosk" and "op1" give
		// "kiosk/op1".
		String key = deviceInfo + "/" + remoteLogin;
		// Only the first MAC of the list is used, so an empty list makes get(0) throw.
		return remoteSessionCache.getUserRemoteSession(key, devicesMac.get(0));
	}
	
	public ClosedAuthHelper(final RemoteSessionCache remoteSessionCache) {
		this.remoteSessionCache = remoteSessionCache;
	}
}
