/*
 * Takes a snapshot of ten user-facing settings from a Settings object in the constructor and
 * exposes them through getters, with chainable setters to adjust values afterwards. The
 * constructor is the only way to create an instance, so every object starts from a Settings
 * source. The copied values are immutable wrappers, so later changes to that Settings object do
 * not show up here. equals and hashCode compare all ten fields by value, null included, and
 * toString prints them in declaration order.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import ru.solnovex.spo.crm.model.Settings;

/**
 * Стартовые настройки системы
 */
@Schema(description = "Стартовые настройки системы")
public class InitialSettingsDto
{
	/**
	 * Boxed so that a null coming from Settings is stored as is rather than unboxed.
	 */
	@Schema(description = "Флаг привязки камеры к пользователю", example = "true")
	private Boolean attachCameraToUserMode;

	@Schema(description = "Флаг поддержки замков", example = "true")
	private Boolean locksEnabled;

	@Schema(description = "Флаг Видеофиксации событий", example = "true")
	private Boolean envControlEnabled;

	@Schema(description = "Флаг автоочистки хранилища", example = "true")
	private Boolean storageCleanupScheduleEnabled;

	/**
	 * No range check is made here; whatever Settings holds, null or out-of-range numbers included,
	 * is passed on unchanged. The Schema example only documents the API.
	 */
	@Schema(description = "Время очистки хранилища", example = "12")
	private Integer storageCleanupScheduleHour;

	@Schema(description = "Флаг включения заставки", example = "true")
	private Boolean screensaverEnabled;

	/**
	 * Like the hour above, copied without conversion or bounds check.
	 */
	@Schema(description = "Интервал включения заставки", example = "5")
	private Integer screensaverDuration;

	@Schema(description = "Флаг темной темы", example = "false")
	private Boolean darkThemeEnabled;

	@Schema(description = "Флаг включения автовыхода", example = "true")
	private Boolean autoLogoutEnabled;

	@Schema(description = "Интервал включения автовыхода", example = "10")
	private Integer autoLogoutTimeout;

	/**
	 * Reads each of the ten Settings getters once, in declaration order. A null settings argument
	 * throws NullPointerException at the first call, before any field is assigned. Without a
	 * no-argument constructor, an empty instance cannot be made here.
	 */
	public InitialSettingsDto(Settings settings)
	{
		this.attachCameraToUserMode = settings.getAttachCameraToUserMode();
		this.locksEnabled = settings.getLocksEnabled();
		this.envControlEnabled = settings.getEnvControlEnabled();
		this.storageCleanupScheduleEnabled = settings.getStorageCleanupScheduleEnabled();
		this.storageCleanupScheduleHour = settings.getStorageCleanupScheduleHour();
		this.screensaverEnabled = settings.getScreensaverEnabled();
		this.screensaverDuration = settings.getScreensaverDuration();
		this.darkThemeEnabled = settings.getDarkThemeEnabled();
		this.autoLogoutEnabled = settings.getAutoLogoutEnabled();
		this.autoLogoutTimeout = settings.getAutoLogoutTimeout();
	}

	public Boolean getAttachCameraToUserMode() {
		return attachCameraToUserMode;
	}

	public Boolean getLocksEnabled() {
		return locksEnabled;
	}

	public Boolean getEnvControlEnabled() {
		return envControlEnabled;
	}

	public Boolean getStorageCleanupScheduleEnabled() {
		return storageCleanupScheduleEnabled;
	}

	public Integer getStorageCleanupScheduleHour() {
		return storageCleanupScheduleHour;
	}

	public Boolean getScreensaverEnabled() {
		return screensaverEnabled;
	}

	public Integer getScreensaverDuration() {
		return screensaverDuration;
	}

	public Boolean getDarkThemeEnabled() {
		return darkThemeEnabled;
	}

	public Boolean getAutoLogoutEnabled() {
		return autoLogoutEnabled;
	}

	public Integer getAutoLogoutTimeout() {
		return autoLogoutTimeout;
	}

	/**
	 * Setters return this, so an instance built from Settings can be adjusted in one chain, for
	 * example new InitialSettingsDto(s).setDarkThemeEnabled(true). They change only this object,
	 * never the Settings it was built from.
	 */
	public InitialSettingsDto setAttachCameraToUserMode(final Boolean attachCameraToUserMode) {
		this.attachCameraToUserMode = attachCameraToUserMode;
		return this;
	}

	public InitialSettingsDto setLocksEnabled(final Boolean locksEnabled) {
		this.locksEnabled = locksEnabled;
		return this;
	}

	public InitialSettingsDto setEnvControlEnabled(final Boolean envControlEnabled) {
		this.envControlEnabled = envControlEnabled;
		return this;
	}

	public InitialSettingsDto setStorageCleanupScheduleEnabled(final Boolean storageCleanupScheduleEnabled) {
		this.storageCleanupScheduleEnabled = storageCleanupScheduleEnabled;
		return this;
	}

	public InitialSettingsDto setStorageCleanupScheduleHour(final Integer storageCleanupScheduleHour) {
		this.storageCleanupScheduleHour = storageCleanupScheduleHour;
		return this;
	}

	public InitialSettingsDto setScreensaverEnabled(final Boolean screensaverEnabled) {
		this.screensaverEnabled = screensaverEnabled;
		return this;
	}

	public InitialSettingsDto setScreensaverDuration(final Integer screensaverDuration) {
		this.screensaverDuration = screensaverDuration;
		return this;
	}

	public InitialSettingsDto setDarkThemeEnabled(final Boolean darkThemeEnabled) {
		this.darkThemeEnabled = darkThemeEnabled;
		return this;
	}

	public InitialSettingsDto setAutoLogoutEnabled(final Boolean autoLogoutEnabled) {
		this.autoLogoutEnabled = autoLogoutEnabled;
		return this;
	}

	public InitialSettingsDto setAutoLogoutTimeout(final Integer autoLogoutTimeout) {
		this.autoLogoutTimeout = autoLogoutTimeout;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		// Checks identity first, then type, then asks the other object's canEqual so a subclass
		// can refuse equality symmetrically. After that, all ten fields must match, with two nulls
		// equal and null never equal to a value.
		if (o == this) return true;
		if (!(o instanceof InitialSettingsDto)) return false;
		final InitialSettingsDto other = (InitialSettingsDto) o;
		if (!other.canEqual(this)) return false;
		final Object this$attachCameraToUserMode = this.getAttachCameraToUserMode();
		final Object other$attachCameraToUserMode = other.getAttachCameraToUserMode();
		if (this$attachCameraToUserMode == null ? other$attachCameraToUserMode != null : !this$attachCameraToUserMode.equals(other$attachCameraToUserMode)) return false;
		final Object this$locksEnabled = this.getLocksEnabled();
		final Object other$locksEnabled = other.getLocksEnabled();
		if (this$locksEnabled == null ? other$locksEnabled != null : !this$locksEnabled.equals(other$locksEnabled)) return false;
		final Object this$envControlEnabled = this.getEnvControlEnabled();
		final Object other$envControlEnabled = other.getEnvControlEnabled();
		if (this$envControlEnabled == null ? other$envControlEnabled != null : !this$envControlEnabled.equals(other$envControlEnabled)) return false;
		final Object this$storageCleanupScheduleEnabled = this.getStorageCleanupScheduleEnabled();
		final Object other$storageCleanupScheduleEnabled = other.getStorageCleanupScheduleEnabled();
		if (this$storageCleanupScheduleEnabled == null ? other$storageCleanupScheduleEnabled != null : !this$storageCleanupScheduleEnabled.equals(other$storageCleanupScheduleEnabled)) return false;
		final Object this$storageCleanupScheduleHour = this.getStorageCleanupScheduleHour();
		final Object other$storageCleanupScheduleHour = other.getStorageCleanupScheduleHour();
		// Integer.equals compares numeric value, so two hours of 12 held in different Integer
		// objects still match, where == would depend on the boxing cache.
		if (this$storageCleanupScheduleHour == null ? other$storageCleanupScheduleHour != null : !this$storageCleanupScheduleHour.equals(other$storageCleanupScheduleHour)) return false;
		final Object this$screensaverEnabled = this.getScreensaverEnabled();
		final Object other$screensaverEnabled = other.getScreensaverEnabled();
		if (this$screensaverEnabled == null ? other$screensaverEnabled != null : !this$screensaverEnabled.equals(other$screensaverEnabled)) return false;
		final Object this$screensaverDuration = this.getScreensaverDuration();
		final Object other$screensaverDuration = other.getScreensaverDuration();
		if (this$screensaverDuration == null ? other$screensaverDuration != null : !this$screensaverDuration.equals(other$screensaverDuration)) return false;
		final Object this$darkThemeEnabled = this.getDarkThemeEnabled();
		final Object other$darkThemeEnabled = other.getDarkThemeEnabled();
		if (this$darkThemeEnabled == null ? other$darkThemeEnabled != null : !this$darkThemeEnabled.equals(other$darkThemeEnabled)) return false;
		final Object this$autoLogoutEnabled = this.getAutoLogoutEnabled();
		final Object other$autoLogoutEnabled = other.getAutoLogoutEnabled();
		if (this$autoLogoutEnabled == null ? other$autoLogoutEnabled != null : !this$autoLogoutEnabled.equals(other$autoLogoutEnabled)) return false;
		final Object this$autoLogoutTimeout = this.getAutoLogoutTimeout();
		final Object other$autoLogoutTimeout = other.getAutoLogoutTimeout();
		if (this$autoLogoutTimeout == null ? other$autoLogoutTimeout != null : !this$autoLogoutTimeout.equals(other$autoLogoutTimeout)) return false;
		return true;
	}

	/**
	 * True for any InitialSettingsDto, subclasses included; a subclass with extra state would
	 * override it to keep equals symmetric.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof InitialSettingsDto;
	}

	@Override
	public int hashCode() {
		// Starts at 1 and, for each field in declaration order, multiplies by 59 and adds that
		// field's hash, or 43 for null. A Boolean adds 1231 for true and 1237 for false, and an
		// Integer adds its own value. For example, attachCameraToUserMode=true then
		// locksEnabled=null gives 1*59+1231 = 1290, then 1290*59+43 = 76153. Later steps overflow
		// int and wrap, which keeps equal objects on equal hashes.
		final int PRIME = 59;
		int result = 1;
		final Object $attachCameraToUserMode = this.getAttachCameraToUserMode();
		result = result * PRIME + ($attachCameraToUserMode == null ? 43 : $attachCameraToUserMode.hashCode());
		final Object $locksEnabled = this.getLocksEnabled();
		result = result * PRIME + ($locksEnabled == null ? 43 : $locksEnabled.hashCode());
		final Object $envControlEnabled = this.getEnvControlEnabled();
		result = result * PRIME + ($envControlEnabled == null ? 43 : $envControlEnabled.hashCode());
		final Object $storageCleanupScheduleEnabled = this.getStorageCleanupScheduleEnabled();
		result = result * PRIME + ($storageCleanupScheduleEnabled == null ? 43 : $storageCleanupScheduleEnabled.hashCode());
		final Object $storageCleanupScheduleHour = this.getStorageCleanupScheduleHour();
		// An hour of 12 adds exactly 12 here. Five more multiply steps follow, so two instances
		// that differ only by hour get hashes that differ by that difference times 59^5, modulo
		// 2^32.
		result = result * PRIME + ($storageCleanupScheduleHour == null ? 43 : $storageCleanupScheduleHour.hashCode());
		final Object $screensaverEnabled = this.getScreensaverEnabled();
		result = result * PRIME + ($screensaverEnabled == null ? 43 : $screensaverEnabled.hashCode());
		final Object $screensaverDuration = this.getScreensaverDuration();
		result = result * PRIME + ($screensaverDuration == null ? 43 : $screensaverDuration.hashCode());
		final Object $darkThemeEnabled = this.getDarkThemeEnabled();
		result = result * PRIME + ($darkThemeEnabled == null ? 43 : $darkThemeEnabled.hashCode());
		final Object $autoLogoutEnabled = this.getAutoLogoutEnabled();
		result = result * PRIME + ($autoLogoutEnabled == null ? 43 : $autoLogoutEnabled.hashCode());
		final Object $autoLogoutTimeout = this.getAutoLogoutTimeout();
		result = result * PRIME + ($autoLogoutTimeout == null ? 43 : $autoLogoutTimeout.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints all ten fields by name in declaration order, with null shown as the text null.
		return "InitialSettingsDto(attachCameraToUserMode=" + this.getAttachCameraToUserMode() + ", locksEnabled=" + this.getLocksEnabled() + ", envControlEnabled=" + this.getEnvControlEnabled() + ", storageCleanupScheduleEnabled=" + this.getStorageCleanupScheduleEnabled() + ", storageCleanupScheduleHour=" + this.getStorageCleanupScheduleHour() + ", screensaverEnabled=" + this.getScreensaverEnabled() + ", screensaverDuration=" + this.getScreensaverDuration() + ", darkThemeEnabled=" + this.getDarkThemeEnabled() + ", autoLogoutEnabled=" + this.getAutoLogoutEnabled() + ", autoLogoutTimeout=" + this.getAutoLogoutTimeout() + ")";
	}
}
