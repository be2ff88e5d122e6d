/*
 * Carries a settings update sent from a remote device: who connected (device addresses, user info,
 * login) and a nested ClosedDeviceSettingsUpdateDto with the settings themselves. Unlike the
 * path-based requests it extends nothing but Object and has no path, role or id. It can be filled
 * either through chained setters or through the four-argument constructor. Equality, hashing and
 * the text form cover all four fields, and the nested object's own equals, hashCode and toString
 * decide its share.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

@Schema(description = "Получение параметров системы")
public class RemoteUpdateSettingsDto {
    /**
     * Ip-адрес и mac-адрес удалённого устройства
     */
    @NotBlank
    @Schema(description = "Ip-адрес и mac-адрес устройства, которое инициировало подключение")
    private String deviceInfo;
    /**
     * Информация об удалённом пользователе
     */
    @Schema(description = "Информация о пользователе устройства, который инициировал подключение")
    private String remoteUserInfo;
    /**
     * логин удалённого пользователя
     */
    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String remoteLogin;
    /**
     * Настройки на удалённом устройстве
     */
    @Schema(description = "Настройки на удаленном устройстве")
    private ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto;

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getRemoteUserInfo() {
        return this.remoteUserInfo;
    }

    public String getRemoteLogin() {
        return this.remoteLogin;
    }

    /**
     * Returns the nested object itself, so changes made through the returned reference show up in
     * this request.
     */
    public ClosedDeviceSettingsUpdateDto getDeviceSettingsUpdateDto() {
        return this.deviceSettingsUpdateDto;
    }

    /**
     * Setters store values unchecked and return this for chaining, e.g. new
     * RemoteUpdateSettingsDto().setDeviceInfo(d).setRemoteLogin(l).
     */
    public RemoteUpdateSettingsDto setDeviceInfo(final String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public RemoteUpdateSettingsDto setRemoteUserInfo(final String remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
        return this;
    }

    public RemoteUpdateSettingsDto setRemoteLogin(final String remoteLogin) {
        this.remoteLogin = remoteLogin;
        return this;
    }

    public RemoteUpdateSettingsDto setDeviceSettingsUpdateDto(final ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto) {
        this.deviceSettingsUpdateDto = deviceSettingsUpdateDto;
        return this;
    }

    /**
     * Compares deviceInfo, remoteUserInfo, remoteLogin and then the nested settings object,
     * returning false at the first mismatch; two nulls count as equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof RemoteUpdateSettingsDto))
            return false;
        final RemoteUpdateSettingsDto other = (RemoteUpdateSettingsDto) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass restricts
        // canEqual to its own type.
        if (!other.canEqual(this))
            return false;
        final Object this$deviceInfo = this.getDeviceInfo();
        final Object other$deviceInfo = other.getDeviceInfo();
        if (this$deviceInfo == null ? other$deviceInfo != null : !this$deviceInfo.equals(other$deviceInfo))
            return false;
        final Object this$remoteUserInfo = this.getRemoteUserInfo();
        final Object other$remoteUserInfo = other.getRemoteUserInfo();
        if (this$remoteUserInfo == null ? other$remoteUserInfo != null
                : !this$remoteUserInfo.equals(other$remoteUserInfo))
            return false;
        final Object this$remoteLogin = this.getRemoteLogin();
        final Object other$remoteLogin = other.getRemoteLogin();
        if (this$remoteLogin == null ? other$remoteLogin != null : !this$remoteLogin.equals(other$remoteLogin))
            return false;
        final Object this$deviceSettingsUpdateDto = this.getDeviceSettingsUpdateDto();
        final Object other$deviceSettingsUpdateDto = other.getDeviceSettingsUpdateDto();
        // This comparison delegates to ClosedDeviceSettingsUpdateDto.equals, so the result depends
        // on how that class defines equality.
        if (this$deviceSettingsUpdateDto == null ? other$deviceSettingsUpdateDto != null
                : !this$deviceSettingsUpdateDto.equals(other$deviceSettingsUpdateDto))
            return false;
        return true;
    }

    /**
     * There is no superclass hook to override here; subclasses can override this to keep their
     * instances from equaling plain RemoteUpdateSettingsDto objects.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof RemoteUpdateSettingsDto;
    }

    /**
     * Folds the four fields in the same order as equals, as result * 59 plus the field hash, or 43
     * for null. With all four null the steps give 102, 6061, 357642 and finally 21100921, which
     * still fits in an int.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceInfo = this.getDeviceInfo();
        result = result * 59 + ($deviceInfo == null ? 43 : $deviceInfo.hashCode());
        final Object $remoteUserInfo = this.getRemoteUserInfo();
        result = result * 59 + ($remoteUserInfo == null ? 43 : $remoteUserInfo.hashCode());
        final Object $remoteLogin = this.getRemoteLogin();
        result = result * 59 + ($remoteLogin == null ? 43 : $remoteLogin.hashCode());
        final Object $deviceSettingsUpdateDto = this.getDeviceSettingsUpdateDto();
        result = result * 59 + ($deviceSettingsUpdateDto == null ? 43 : $deviceSettingsUpdateDto.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "RemoteUpdateSettingsDto(deviceInfo=" + this.getDeviceInfo() + ", remoteUserInfo="
                + this.getRemoteUserInfo() + ", remoteLogin=" + this.getRemoteLogin() + ", deviceSettingsUpdateDto="
                + this.getDeviceSettingsUpdateDto() + ")";
    }

    /**
     * Declaring the other constructor removes Java's implicit no-argument one, so this keeps it
     * available for tools that create the object empty and then call setters.
     */
    public RemoteUpdateSettingsDto() {
    }

    /**
     * Assigns all four fields in one call without checks, so a blank deviceInfo is caught only if
     * the object is validated later.
     */
    public RemoteUpdateSettingsDto(final String deviceInfo, final String remoteUserInfo, final String remoteLogin,
            final ClosedDeviceSettingsUpdateDto deviceSettingsUpdateDto) {
        this.deviceInfo = deviceInfo;
        this.remoteUserInfo = remoteUserInfo;
        this.remoteLogin = remoteLogin;
        this.deviceSettingsUpdateDto = deviceSettingsUpdateDto;
    }
}
