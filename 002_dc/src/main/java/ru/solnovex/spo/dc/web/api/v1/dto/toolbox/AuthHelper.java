package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.auth.AuthInfo;
import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedAuthResponseDto;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.toolbox.Utils;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.AuthenticationResponseDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteAuthRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteLogoutRequestDto;

@Component
public class AuthHelper {
    private final Utils utils;

    /**
     * Создает dto для ответа клиенту на авторизацию.
     * 
     * @param authInfo данные сессии.
     * @return dto.
     */
    public AuthenticationResponseDto createAuthResponseDto(AuthInfo authInfo) {
	User user = authInfo.getUser();
	return new AuthenticationResponseDto(authInfo.getUser().getId(), user.makeFullUserName(), authInfo.getToken(),
		getRole(user));
    }

    /**
     * Создает dto для запроса авторизации пользователя на удаленном устройстве.
     * 
     * @param user данные локального пользователя.
     * @param remoteUser техническая учетная запись на удаленном устройстве.
     * @param requestDto параметры подключения.
     * @return dto.
     * @throws UnknownHostException
     * @throws SocketException
     */
    public RemoteAuthRequestDto makeUserAuthInfo(User user, User remoteUser,
	    RemoteConnectRequestDto requestDto) throws UnknownHostException, SocketException {

	return new RemoteAuthRequestDto().setDeviceInfo(utils.getParams()).setLogin(remoteUser.getLogin())
		.setPassword(remoteUser.getPassword()).setPath(requestDto.getPath()).setRole(getRole(user))
		.setRemoteLogin(user.getLogin()).setUserInfo(user.getInfo());
    }

    /**
     * Создает dto для запроса финиширования сессии на удаленном устройстве.
     * 
     * @param user данные локального пользователя.
     * @param requestDto параметры подключения.
     * @param ipAddress ip адрес устройства.
     * @return dto.
     * @throws UnknownHostException
     * @throws SocketException
     */
    public RemoteLogoutRequestDto makeLogoutInfo(User user, RemoteConnectRequestDto requestDto, String ipAddress)
	    throws UnknownHostException, SocketException {

	// инфо устройства в данном контексте - ip адрес устройства.
	return new RemoteLogoutRequestDto(ipAddress, user.getInfo(), requestDto.getPath(),
		getRole(user), user.getLogin());
    }

    /**
     * Создает сессию удаленного пользователя.
     * 
     * @param autResponseDto dto для ответа клиенту на авторизацию.
     * @param mac mac адрес пользователя.
     * @return сессия.
     */
    public RemoteSession createRemoteSession(ClosedAuthResponseDto autResponseDto, String mac) {
	return new RemoteSession().setExpires(autResponseDto.getExpires()).setToken(autResponseDto.getToken())
		.setMac(mac);
    }

    private String getRole(User user) {
	return Roles.findRole(user.getRoleId()).name().toLowerCase();
    }

    public AuthHelper(final Utils utils) {
	this.utils = utils;
    }
}
