/*
 * Pairs each connection status with an HTTP status, and getByHttpStatus maps an HTTP status back
 * to its connection status.
 */
package ru.solnovex.spo.dc.enums;

import lombok.Getter;
import org.springframework.http.HttpStatus;

@Getter
public enum ConnectionStatus {

	CONNECTED(HttpStatus.OK),
	DISCONNECTED(HttpStatus.IM_USED),
	WAITING_FOR_CONNECT(HttpStatus.ACCEPTED),

	BLOCKED(HttpStatus.FORBIDDEN),
	WRONG_MAC(HttpStatus.PAYMENT_REQUIRED),
	WRONG_NAME(HttpStatus.CONFLICT),

	CONNECTION_ERROR(HttpStatus.INTERNAL_SERVER_ERROR),
	VALIDATION_ERROR(HttpStatus.BAD_REQUEST);

	/**
	 * Scans values() in declaration order; no two constants share an HTTP status, so at most one
	 * matches. Any unlisted status, such as 404, falls back to CONNECTION_ERROR, as does null,
	 * since equals(null) is false.
	 */
	public static ConnectionStatus getByHttpStatus(HttpStatus httpStatus) {
		for (ConnectionStatus connectionStatus : ConnectionStatus.values()) {
			if (connectionStatus.getHttpStatus().equals(httpStatus)) {
				return connectionStatus;
			}
		}
		return CONNECTION_ERROR;
	}

	private final HttpStatus httpStatus;

	ConnectionStatus(final HttpStatus httpStatus) {
		this.httpStatus = httpStatus;
	}

}
