/*
 * Prepares requests sent to a remote side on behalf of a user. Each public method reads a
 * parameter string from utils.getParams(), looks up the active user by login, and builds a request
 * DTO that carries that string as deviceInfo together with the user's login and info. The DTO is
 * paired with a RemoteSession from remoteSessionCache, keyed by the same parameter string joined
 * with the user's login. Only the first entry of devicesMac is used, and callers receive both
 * parts of the pair.
 */
package ru.solnovex.spo.dc.web.api.v1.dto.toolbox;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.auth.RemoteSession;
import ru.solnovex.spo.dc.cache.RemoteSessionCache;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDeviceSettingsUpdateDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedDevicesAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedGroupsAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedLicenseContentDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.ClosedUpdateDeviceUserDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteGroupAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDeviceAccessDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteRequestDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteSetLicenseDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUpdateSettingsDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.request.RemoteUserUpdateDto;
import ru.solnovex.spo.dc.crm.model.User;
import ru.solnovex.spo.dc.crm.service.UsersControlService;
import ru.solnovex.spo.dc.toolbox.Utils;
import ru.solnovex.spo.dc.users.Roles;
import ru.solnovex.spo.dc.web.api.v1.dto.request.RemoteConnectRequestDto;

@Component
public class ProxyUserHelper {
    private final Utils utils;
    private final RemoteSessionCache remoteSessionCache;
    private final UsersControlService usersControlService;

    /**
     * Builds a device-access request: id, path and devices are copied from devicesAccessDto, and
     * remoteLogin is the login argument rather than the stored user's login. An empty devicesMac
     * throws IndexOutOfBoundsException at get(0).
     */
    public Pair<RemoteSession, RemoteRequestDeviceAccessDto> createRemoteRequestUserDevices(
	    ClosedDevicesAccessDto devicesAccessDto, String login, List<String> devicesMac)
	    throws UnknownHostException, SocketException {
	// Read once and reused for both deviceInfo and the session key, so the request and the session
	// it is paired with carry the same value.
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteRequestDeviceAccessDto remoteDeviceAccessDto = new RemoteRequestDeviceAccessDto()
		.setId(devicesAccessDto.getId()).setPath(devicesAccessDto.getPath())
		.setDevices(devicesAccessDto.getDevices()).setDeviceInfo(info).setRemoteUserInfo(user.getInfo())
		.setRemoteLogin(login);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteDeviceAccessDto);
    }

    /**
     * Same flow as createRemoteRequestUserDevices, with groups copied in place of devices;
     * remoteLogin again takes the login argument.
     */
    public Pair<RemoteSession, RemoteGroupAccessDto> createRemoteRequestUserGroups(
	    ClosedGroupsAccessDto groupsAccessDto, String login, List<String> devicesMac)
	    throws UnknownHostException, SocketException {
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteGroupAccessDto remoteGroupAccessDto = new RemoteGroupAccessDto().setId(groupsAccessDto.getId())
		.setPath(groupsAccessDto.getPath()).setGroups(groupsAccessDto.getGroups()).setDeviceInfo(info)
		.setRemoteUserInfo(user.getInfo()).setRemoteLogin(login);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteGroupAccessDto);
    }

    /**
     * Connect request: the DTO gets the caller's path and id plus the user's role, and the session
     * comes from the same info/login key.
     */
    public Pair<RemoteSession, RemoteRequestDto> createRemoteParams(RemoteConnectRequestDto connectRequestDto,
	    String login, List<String> devicesMac) throws UnknownHostException, SocketException {
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteRequestDto remoteRequestDto = createRemoteRequestDto(connectRequestDto, user, info);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteRequestDto);
    }

    /**
     * License upload: the license content and path are forwarded as given, with the user's role
     * attached.
     */
    public Pair<RemoteSession, RemoteSetLicenseDto> createRemoteSetLicense(
	    ClosedLicenseContentDto closedLicenseContentDto, String login, List<String> devicesMac)
	    throws UnknownHostException, SocketException {
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteSetLicenseDto remoteSetLicenseDto = createRemoteSetLicenseDto(closedLicenseContentDto, user, info);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteSetLicenseDto);
    }

    /**
     * User update: the whole closedUpdateDeviceUserDto is attached as update params, not copied
     * field by field.
     */
    public Pair<RemoteSession, RemoteUserUpdateDto> createRemoteUpdateParams(
	    ClosedUpdateDeviceUserDto closedUpdateDeviceUserDto, String login, List<String> devicesMac)
	    throws UnknownHostException, SocketException {
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteUserUpdateDto remoteUserUpdateDto = createRemoteUserUpdateDto(closedUpdateDeviceUserDto, user, info);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteUserUpdateDto);
    }

    /**
     * The UnknownHostException and SocketException declared here are not caught, so they reach the
     * caller, as in the other builders.
     */
    public Pair<RemoteSession, RemoteUpdateSettingsDto> createRemoteUpdateSettings(
	    ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto, String login, List<String> devicesMac)
	    throws UnknownHostException, SocketException {
	String info = utils.getParams();
	User user = usersControlService.findActiveUserByLogin(login);
	RemoteUpdateSettingsDto remoteUpdateSettingsDto = createRemoteSettingsUpdateDto(deviceSettingsUpdateDto,
		user, info);
	return Pair.of(getRemoteSession(info, user, devicesMac.get(0)), remoteUpdateSettingsDto);
    }

    private RemoteSession getRemoteSession(String info, User user, String mac) {
	// The cache key is info + "/" + login, so info "p1" and login "op1" give "p1/op1" and the same
	// parameters and user always give one key; mac is passed alongside it.
	return remoteSessionCache.getUserRemoteSession(info + "/" + user.getLogin(), mac);
    }

    private RemoteRequestDto createRemoteRequestDto(RemoteConnectRequestDto connectRequestDto, User user,
	    String info) {
	// The role is Roles.findRole(user.getRoleId()).name() in lower case, so a name() of "ADMIN" is
	// sent as "admin".
	return new RemoteRequestDto().setPath(connectRequestDto.getPath()).setDeviceInfo(info)
		.setRole(Roles.findRole(user.getRoleId()).name().toLowerCase()).setRemoteLogin(user.getLogin())
		.setId(connectRequestDto.getId()).setRemoteUserInfo(user.getInfo());
    }

    private RemoteSetLicenseDto createRemoteSetLicenseDto(ClosedLicenseContentDto closedLicenseContentDto,
	    User user, String info) {
	// This builder takes the role text from getName() instead of name(), then lowers its case.
	return new RemoteSetLicenseDto().setPath(closedLicenseContentDto.getPath()).setDeviceInfo(info)
		.setRole(Roles.findRole(user.getRoleId()).getName().toLowerCase()).setRemoteLogin(user.getLogin())
		.setRemoteUserInfo(user.getInfo()).setContent(closedLicenseContentDto.getContent());
    }

    private RemoteUserUpdateDto createRemoteUserUpdateDto(
	    ClosedUpdateDeviceUserDto closedUpdateDeviceUserDto, User user, String info) {
	// Role and login come from the stored user, so the login sent is the one on record rather than
	// the caller's argument.
	return new RemoteUserUpdateDto().setUpdateParams(closedUpdateDeviceUserDto).setDeviceInfo(info)
		.setRemoteLogin(user.getLogin()).setRole(Roles.findRole(user.getRoleId()).name().toLowerCase())
		.setRemoteUserInfo(user.getInfo());
    }

    private RemoteUpdateSettingsDto createRemoteSettingsUpdateDto(
	    ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto, User user, String info) {
	// No role is set here; only the settings object, deviceInfo and the user's login and info go
	// out.
	return new RemoteUpdateSettingsDto().setDeviceSettingsUpdateDto(deviceSettingsUpdateDto)
		.setDeviceInfo(info).setRemoteLogin(user.getLogin()).setRemoteUserInfo(user.getInfo());
    }

    public ProxyUserHelper(final Utils utils, final RemoteSessionCache remoteSessionCache,
	    final UsersControlService usersControlService) {
	this.utils = utils;
	this.remoteSessionCache = remoteSessionCache;
	this.usersControlService = usersControlService;
    }
}
