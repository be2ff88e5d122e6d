package ru.solnovex.spo.enums;

import org.springframework.http.HttpStatus;

/**
 * Статусы подключения к Дата Центру.
 *
 */
public enum DataCenterConnectionStatus {
    CONNECTED(HttpStatus.OK),
    DISCONNECTED(HttpStatus.IM_USED),
    WAITING_FOR_CONNECT(HttpStatus.ACCEPTED),
    BLOCKED(HttpStatus.FORBIDDEN),
    WRONG_MAC(HttpStatus.PAYMENT_REQUIRED),
    WRONG_NAME(HttpStatus.CONFLICT),
    CONNECTION_ERROR(HttpStatus.INTERNAL_SERVER_ERROR),
    VALIDATION_ERROR(HttpStatus.BAD_REQUEST);

    private final HttpStatus httpStatus;

    /**
     * Возвращает статус подключения к Дата Центру по кода HTTP по ответу ДЦ.
     * @param httpStatus - код HTTP по ответу ДЦ.
     * @return статус подключения, либо {@link #CONNECTION_ERROR}, если код не найден.
     */
    public static DataCenterConnectionStatus getByHttpStatus (HttpStatus httpStatus) {
        for (DataCenterConnectionStatus dataCenterConnectionStatus : DataCenterConnectionStatus.values()) {
            if(dataCenterConnectionStatus.getHttpStatus().equals(httpStatus)) {
                return dataCenterConnectionStatus;
            }
        }
        return CONNECTION_ERROR;
    }

    /**
     * Конструктор статуса подключений к Дата Центру.
     *
     * @param httpStatus - код http ответа.
     */
    DataCenterConnectionStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
    }

    /**
     * Возвращает код HTTP.
     *
     * @return the {@link HttpStatus} кода HTTP.
     */
    public HttpStatus getHttpStatus() {
        return httpStatus;
    }
}
