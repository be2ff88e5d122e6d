/*
 * Carries a remote request to install a license: the connecting device's addresses, user info,
 * login and role, the device path, and the license file content as one string. Values go in
 * through chained setters that return the same instance, and the Bean Validation rule on
 * deviceInfo applies only when a validator checks the object. It extends PathRequestDto and
 * overrides getPath and setPath with its own field, so the superclass accessors see the path
 * stored here. Equality, hashing and the text form all work on the six fields declared in this
 * class, read through the getters.
 */
package ru.solnovex.spo.closed.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;

/**
 * Удалённый запрос на установку лицензии
 */
@Schema(description = "Удалённый запрос на установку лицензии")
public class RemoteSetLicenseDto extends PathRequestDto {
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
     * Путь до устройства
     */
    @Schema(description = "Путь до устройства")
    private String path;

    /**
     * Роль пользователя
     */
    @Schema(description = "Роль пользователя, который инициировал подключение")
    private String role;

    /**
     * Логин удалённого пользователя
     */
    @Schema(description = "Логин пользователя, который инициировал подключение")
    private String remoteLogin;

    /**
     * Содержимое файла лицензии
     */
    @Schema(description = "Содержимое файла лицензии")
    private String content;

    public String getDeviceInfo() {
        return this.deviceInfo;
    }

    public String getRemoteUserInfo() {
        return this.remoteUserInfo;
    }

    /**
     * Overrides the superclass getter so code typed against PathRequestDto reads this class's own
     * path field.
     */
    @Override
    public String getPath() {
        return this.path;
    }

    public String getRole() {
        return this.role;
    }

    public String getRemoteLogin() {
        return this.remoteLogin;
    }

    /**
     * Returns the whole license file as one string; no decoding or size limit is applied here.
     */
    public String getContent() {
        return this.content;
    }

    /**
     * Each setter stores its argument unchecked and returns this, so a request can be built in one
     * expression, e.g. new RemoteSetLicenseDto().setPath(p).setContent(c).
     */
    public RemoteSetLicenseDto setDeviceInfo(final String deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public RemoteSetLicenseDto setRemoteUserInfo(final String remoteUserInfo) {
        this.remoteUserInfo = remoteUserInfo;
        return this;
    }

    /**
     * The covariant return lets chaining continue on RemoteSetLicenseDto while still overriding
     * the superclass setter.
     */
    @Override
    public RemoteSetLicenseDto setPath(final String path) {
        this.path = path;
        return this;
    }

    public RemoteSetLicenseDto setRole(final String role) {
        this.role = role;
        return this;
    }

    public RemoteSetLicenseDto setRemoteLogin(final String remoteLogin) {
        this.remoteLogin = remoteLogin;
        return this;
    }

    public RemoteSetLicenseDto setContent(final String content) {
        this.content = content;
        return this;
    }

    /**
     * Checks deviceInfo, remoteUserInfo, path, role, remoteLogin and then content, returning false
     * at the first mismatch; two nulls count as equal. super.equals is not called, so only the
     * fields declared here take part, and the content comparison runs over the full license text.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof RemoteSetLicenseDto))
            return false;
        final RemoteSetLicenseDto other = (RemoteSetLicenseDto) o;
        // Calling canEqual on the other object keeps the relation symmetric when a subclass
        // narrows canEqual to its own type.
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
        final Object this$path = this.getPath();
        final Object other$path = other.getPath();
        if (this$path == null ? other$path != null : !this$path.equals(other$path))
            return false;
        final Object this$role = this.getRole();
        final Object other$role = other.getRole();
        if (this$role == null ? other$role != null : !this$role.equals(other$role))
            return false;
        final Object this$remoteLogin = this.getRemoteLogin();
        final Object other$remoteLogin = other.getRemoteLogin();
        if (this$remoteLogin == null ? other$remoteLogin != null : !this$remoteLogin.equals(other$remoteLogin))
            return false;
        final Object this$content = this.getContent();
        final Object other$content = other.getContent();
        if (this$content == null ? other$content != null : !this$content.equals(other$content))
            return false;
        return true;
    }

    /**
     * Narrows the superclass hook so only RemoteSetLicenseDto and its subclasses can be equal to
     * an instance of this class.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof RemoteSetLicenseDto;
    }

    /**
     * Combines the six fields in the same order as equals, so equal objects share a hash. Each
     * step is result * 59 plus the field hash, or 43 for null: with deviceInfo and remoteUserInfo
     * null, the first two steps give 1*59+43 = 102 and 102*59+43 = 6061. Later steps can overflow
     * int and wrap, which Java allows silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $deviceInfo = this.getDeviceInfo();
        result = result * 59 + ($deviceInfo == null ? 43 : $deviceInfo.hashCode());
        final Object $remoteUserInfo = this.getRemoteUserInfo();
        result = result * 59 + ($remoteUserInfo == null ? 43 : $remoteUserInfo.hashCode());
        final Object $path = this.getPath();
        result = result * 59 + ($path == null ? 43 : $path.hashCode());
        final Object $role = this.getRole();
        result = result * 59 + ($role == null ? 43 : $role.hashCode());
        final Object $remoteLogin = this.getRemoteLogin();
        result = result * 59 + ($remoteLogin == null ? 43 : $remoteLogin.hashCode());
        final Object $content = this.getContent();
        result = result * 59 + ($content == null ? 43 : $content.hashCode());
        return result;
    }

    /**
     * The output includes the complete license content, so its length grows with the license file.
     */
    @Override
    public String toString() {
        return "RemoteSetLicenseDto(deviceInfo=" + this.getDeviceInfo() + ", remoteUserInfo=" + this.getRemoteUserInfo()
                + ", path=" + this.getPath() + ", role=" + this.getRole() + ", remoteLogin=" + this.getRemoteLogin()
                + ", content=" + this.getContent() + ")";
    }
}
