/*
 * Carries the system's start-up state to API clients as a plain mutable bean: seven nullable
 * values filled by chained setters and read back by getters, with equals, hashCode and toString
 * built over all seven. Each setter returns the same instance, so a response can be built in one
 * expression such as new InitialDto().setVersion(v).setDemo(false). Nothing is validated or
 * defaulted, so any field never set stays null in the getters and in toString.
 */
package ru.solnovex.spo.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Параметры запуска и настроки СПО
 */
@Schema(description = "Стартовые параметры системы")
public class InitialDto
{
	@Schema(description = "Версия СПО", example = "v2.0")
	private String version;

	/**
	 * Boolean rather than boolean, like every flag here, so it can be null; equals and hashCode
	 * treat null as a value of its own, not as false.
	 */
	@Schema(description = "Флаг демонстрационного режима", example = "false")
	private Boolean demo;

	@Schema(description = "флаг включения контроллера ЭМ замков", example = "false")
	private Boolean locksEnabled;

	/**
	 * Compared with Long.equals, so two instances holding the same number match even when the Long
	 * objects are distinct.
	 */
	@Schema(description = "Время инициализации системы")
	private Long remainingWarmupSeconds;

	@Schema(description = "Флаг лицензии", example = "true")
	private Boolean licenseAccess;

	@Schema(description = "Флаг ошибки контроллера камер", example = "false")
	private Boolean failedState;

	@Schema(description = "Флаг операционной системы", example = "true")
	private Boolean win;

	public String getVersion() {
		return version;
	}

	public Boolean getDemo() {
		return demo;
	}

	public Boolean getLocksEnabled() {
		return locksEnabled;
	}

	public Long getRemainingWarmupSeconds() {
		return remainingWarmupSeconds;
	}

	public Boolean getLicenseAccess() {
		return licenseAccess;
	}

	public Boolean getFailedState() {
		return failedState;
	}

	public Boolean getWin() {
		return win;
	}

	/**
	 * Returns this instead of void so the setters can be chained; the object is changed in place,
	 * not copied.
	 */
	public InitialDto setVersion(final String version) {
		this.version = version;
		return this;
	}

	public InitialDto setDemo(final Boolean demo) {
		this.demo = demo;
		return this;
	}

	public InitialDto setLocksEnabled(final Boolean locksEnabled) {
		this.locksEnabled = locksEnabled;
		return this;
	}

	public InitialDto setRemainingWarmupSeconds(final Long remainingWarmupSeconds) {
		this.remainingWarmupSeconds = remainingWarmupSeconds;
		return this;
	}

	public InitialDto setLicenseAccess(final Boolean licenseAccess) {
		this.licenseAccess = licenseAccess;
		return this;
	}

	public InitialDto setFailedState(final Boolean failedState) {
		this.failedState = failedState;
		return this;
	}

	public InitialDto setWin(final Boolean win) {
		this.win = win;
		return this;
	}

	/**
	 * Checks identity, then type, then asks the other object's canEqual so a subclass can refuse
	 * equality in both directions. After that, each of the seven fields must match, in an order
	 * that differs from declaration but still covers each field once. Two nulls count as equal,
	 * and null never equals a value.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof InitialDto)) return false;
		final InitialDto other = (InitialDto) o;
		if (!other.canEqual(this)) return false;
		final Object this$demo = this.getDemo();
		final Object other$demo = other.getDemo();
		if (this$demo == null ? other$demo != null : !this$demo.equals(other$demo)) return false;
		final Object this$locksEnabled = this.getLocksEnabled();
		final Object other$locksEnabled = other.getLocksEnabled();
		if (this$locksEnabled == null ? other$locksEnabled != null : !this$locksEnabled.equals(other$locksEnabled)) return false;
		final Object this$remainingWarmupSeconds = this.getRemainingWarmupSeconds();
		final Object other$remainingWarmupSeconds = other.getRemainingWarmupSeconds();
		if (this$remainingWarmupSeconds == null ? other$remainingWarmupSeconds != null : !this$remainingWarmupSeconds.equals(other$remainingWarmupSeconds)) return false;
		final Object this$licenseAccess = this.getLicenseAccess();
		final Object other$licenseAccess = other.getLicenseAccess();
		if (this$licenseAccess == null ? other$licenseAccess != null : !this$licenseAccess.equals(other$licenseAccess)) return false;
		final Object this$failedState = this.getFailedState();
		final Object other$failedState = other.getFailedState();
		if (this$failedState == null ? other$failedState != null : !this$failedState.equals(other$failedState)) return false;
		final Object this$win = this.getWin();
		final Object other$win = other.getWin();
		if (this$win == null ? other$win != null : !this$win.equals(other$win)) return false;
		final Object this$version = this.getVersion();
		final Object other$version = other.getVersion();
		if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
		return true;
	}

	/**
	 * True for any InitialDto, subclasses included; a subclass that adds fields would override
	 * this so that equals stays symmetric.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof InitialDto;
	}

	@Override
	public int hashCode() {
		// Folds the same seven fields that equals compares: multiply by 59, then add the field's
		// hash, or 43 for null. With only demo set to true, the first step gives 1*59+1231 = 1290
		// and the next null field gives 1290*59+43 = 76153. Overflow wraps silently, and equal
		// objects still get equal hashes.
		final int PRIME = 59;
		int result = 1;
		final Object $demo = this.getDemo();
		result = result * PRIME + ($demo == null ? 43 : $demo.hashCode());
		final Object $locksEnabled = this.getLocksEnabled();
		result = result * PRIME + ($locksEnabled == null ? 43 : $locksEnabled.hashCode());
		final Object $remainingWarmupSeconds = this.getRemainingWarmupSeconds();
		result = result * PRIME + ($remainingWarmupSeconds == null ? 43 : $remainingWarmupSeconds.hashCode());
		final Object $licenseAccess = this.getLicenseAccess();
		result = result * PRIME + ($licenseAccess == null ? 43 : $licenseAccess.hashCode());
		final Object $failedState = this.getFailedState();
		result = result * PRIME + ($failedState == null ? 43 : $failedState.hashCode());
		final Object $win = this.getWin();
		result = result * PRIME + ($win == null ? 43 : $win.hashCode());
		final Object $version = this.getVersion();
		result = result * PRIME + ($version == null ? 43 : $version.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints fields in declaration order with null shown as the text null.
		return "InitialDto(version=" + this.getVersion() + ", demo=" + this.getDemo() + ", locksEnabled=" + this.getLocksEnabled() + ", remainingWarmupSeconds=" + this.getRemainingWarmupSeconds() + ", licenseAccess=" + this.getLicenseAccess() + ", failedState=" + this.getFailedState() + ", win=" + this.getWin() + ")";
	}
}
