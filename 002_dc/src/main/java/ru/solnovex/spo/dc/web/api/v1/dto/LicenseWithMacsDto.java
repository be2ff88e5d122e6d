/*
 * Pairs a license descriptor with the set of MAC addresses the system sees, so a client can
 * compare the license's bound MAC against them.
 */
package ru.solnovex.spo.dc.web.api.v1.dto;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Schema(description = "Дескриптор лицензии с MAC-адресами")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LicenseWithMacsDto {
	
	@Schema(description = "Информация о лицензии")
	private LicenseInfoDto license;
	
	@Schema(description = "Список видимых системой MAC-адресов")
	private Set<String> macs;

}
