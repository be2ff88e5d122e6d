/*
 * Pings the data center, records the outcome in StatusHolder and adopts a ping period the data
 * center suggests. doPing reads the instance name, IP and port from the stored settings and calls
 * pingDataCenter, which builds the DTO and URL and hands them to DataCenterRequestSender.
 * handlePingResponse then maps the HTTP status to a connection status and stores any returned
 * period in pingDelay, which is read through getPingDelay. pingDataCenter is public, so it can
 * also be called with values other than the stored ones.
 */
package ru.solnovex.spo.closed.services;

import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.closed.api.v1.dto.PingResponseDto;
import ru.solnovex.spo.config.Config;
import ru.solnovex.spo.config.HttpPortConfig;
import ru.solnovex.spo.enums.DataCenterConnectionStatus;
import ru.solnovex.spo.enums.DeviceStatus;
import ru.solnovex.spo.licensing.LicensingUtils;
import ru.solnovex.spo.licensing.LocalLicenseBean;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.version.VersionHandler;

@Service
public class PingService {
    private static final Logger log = LoggerFactory.getLogger(PingService.class);
    private final Config config;
    private final StatusHolder statusHolder;
    private final VersionHandler versionHandler;
    private final HttpPortConfig httpPortConfig;
    private final LocalLicenseBean localLicenseBean;
    private final DataCenterRequestSender dataCenterRequestSender;
    private static final String HTTP = "http://";
    private static final String TERMINAL = "terminal";

    private final static String PATH = "/spo-dc/closed/api/v1/ping";

    /**
     * Ping interval in milliseconds, starting at 60000 (one minute); an AtomicLong so an update
     * made after a ping is visible to other threads reading it.
     */
    private final AtomicLong pingDelay = new AtomicLong(60_000);

    public void doPing() {
        ResponseEntity<PingResponseDto> responseEntity = pingDataCenter(config.getSettings().getDcInstanceName(), config.getSettings().getDcIp(), config.getSettings().getDcPort());

        handlePingResponse(responseEntity);
    }

    public ResponseEntity<PingResponseDto> pingDataCenter(String dcInstanceName, String dcIp, String dcPort) {
        PingDto pingDto = makePingDto(dcInstanceName);
        String host = makeDcUrl(dcIp, dcPort);

        return dataCenterRequestSender.sendRequest(pingDto, host);
    }

    private void handlePingResponse(ResponseEntity<PingResponseDto> responseEntity) {
        HttpStatus httpStatus = responseEntity.getStatusCode();
        // The empty 500 the sender returns on transport failure is also mapped here, so an
        // unreachable data center still updates the connection status.
        statusHolder.setDataCenterConnectionStatus(DataCenterConnectionStatus.getByHttpStatus(httpStatus));

        PingResponseDto pingResponseDto = responseEntity.getBody();
        // The delay changes only when a body with a non-null period arrives; otherwise the
        // previous interval is kept.
        if (!Objects.isNull(pingResponseDto) && !Objects.isNull(pingResponseDto.getPingPeriod())) {
            pingDelay.set(pingResponseDto.getPingPeriod());
            log.info("Ping period changed to {}ms", pingDelay.get());
        }
        log.info("DC response: {}", httpStatus);
    }

    /**
     * The DTO carries the MAC address, instance name, the JVM default time zone ID, the fixed type
     * "terminal", version, local HTTP port, license validity and ping status.
     */
    private PingDto makePingDto(String dcInstanceName) {
        return new PingDto()
                .setMac(LicensingUtils.getMac())
                .setName(dcInstanceName)
                .setTimezone(TimeZone.getDefault().getID())
                .setType(TERMINAL)
                .setVersion(versionHandler.getVersion())
                .setPort(httpPortConfig.getPort())
                .setLicenseValid(localLicenseBean.isLicenseValid())
                .setPingStatus(getPingStatus());
    }

    /**
     * Reads the stored DC flag, not the arguments given to pingDataCenter, so a ping with trial
     * values still reports the saved state.
     */
    private DeviceStatus getPingStatus() {
        if (config.getSettings().getDcEnabled()){
            return DeviceStatus.ONLINE;
        }
        return DeviceStatus.DISABLE_DC_CONNECTION;
    }

    private String makeDcUrl(String dcIp, String dcPort) {
        return new StringBuilder(HTTP)
                .append(dcIp)
                .append(":")
                .append(dcPort)
                .append(PATH)
                .toString();
    }

    public PingService(final Config config, final StatusHolder statusHolder,
                       final VersionHandler versionHandler, final HttpPortConfig httpPortConfig,
                       final LocalLicenseBean localLicenseBean, final DataCenterRequestSender dataCenterRequestSender) {
        this.config = config;
        this.statusHolder = statusHolder;
        this.versionHandler = versionHandler;
        this.httpPortConfig = httpPortConfig;
        this.localLicenseBean = localLicenseBean;
        this.dataCenterRequestSender = dataCenterRequestSender;
    }

    /**
     * Returns the live AtomicLong itself, so callers see later period changes and can also change
     * the value.
     */
    public AtomicLong getPingDelay() {
        return pingDelay;
    }
}
