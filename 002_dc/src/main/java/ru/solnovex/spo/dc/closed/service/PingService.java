package ru.solnovex.spo.dc.closed.service;

import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.dc.closed.api.v1.dto.PingDto;
import ru.solnovex.spo.dc.closed.api.v1.dto.PingPeriodDto;
import ru.solnovex.spo.dc.config.ParamsConfig;
import ru.solnovex.spo.dc.crm.model.Settings;
import ru.solnovex.spo.dc.crm.service.SettingsControlServiceImpl;
import ru.solnovex.spo.dc.enums.ConnectionStatus;
import ru.solnovex.spo.dc.enums.DeviceStatus;
import ru.solnovex.spo.dc.enums.DeviceType;
import ru.solnovex.spo.dc.licensing.LicensingUtils;
import ru.solnovex.spo.dc.licensing.LocalLicenseBean;
import ru.solnovex.spo.dc.system.StatusHolder;
import ru.solnovex.spo.dc.version.VersionHandler;

@Service
public class PingService {

    private static final Logger log = LoggerFactory.getLogger( PingService.class );
    private final StatusHolder                   statusHolder;
    private final ParamsConfig                   paramsConfig;
    private final VersionHandler                 versionHandler;
    private final LicensingUtils                 licensingUtils;
    private final LocalLicenseBean               localLicenseBean;
    private final DataCenterRequestSender        dataCenterRequestSender;
    private final SettingsControlServiceImpl     settingsControlService;
    private final AtomicLong                     pingDelay = new AtomicLong( 60000L );

    /**
     * Do ping request, to DC and handle his response.
     */
    public void doPing() {
        final Settings settings = settingsControlService.getSettings();

        final ResponseEntity<PingPeriodDto> pingDcResponse =
                pingDataCenter( settings.getDcInstanceName(), settings.getDcIp(), settings.getDcPort() );

        handlePingResponse( pingDcResponse );
    }

    public ResponseEntity<PingPeriodDto> pingDataCenter( final String dcInstanceName, final String dcIp, final String dcPort ) {
        final PingDto pingDto = makePingDto( dcInstanceName );

        final String host = makeDcUrl( dcIp, dcPort );

        return dataCenterRequestSender.sendRequest( pingDto, host );
    }

    /**
     * Handle ping response from DC.
     * <p>
     * Updates the connection status from the HttpStatus of the response and prints info log.
     * <p>
     * if ping response body contains period of ping requests - set it into {@link PingService#pingDelay}
     *
     * @param responseEntity response from DC
     */
    private void handlePingResponse( final ResponseEntity<PingPeriodDto> responseEntity ) {
        final HttpStatus httpStatus = responseEntity.getStatusCode();
        statusHolder.setConnectionStatus( ConnectionStatus.getByHttpStatus( httpStatus ) );

        final PingPeriodDto pingResponseDto = responseEntity.getBody();
        if( !Objects.isNull( pingResponseDto ) && !Objects.isNull( pingResponseDto.getPingPeriod() ) ) {
            pingDelay.set( pingResponseDto.getPingPeriod() );
            log.info( "Ping period changed to {}ms", pingDelay.get() );
        }

        log.info( "DC response: {}", httpStatus );
    }

    /**
     * Make dto object, with all necessary information about DATA Center
     *
     * @param dcInstanceName name of DATA Center
     * @return dto object
     */
    private PingDto makePingDto( final String dcInstanceName ) {
        String mac;

        if( localLicenseBean.getLocalLicenseKey() != null &&
            localLicenseBean.getLocalLicenseKey().getOwnerAddress() != null &&
            !localLicenseBean.getLocalLicenseKey().getOwnerAddress().isBlank() ) {
            mac = localLicenseBean.getLocalLicenseKey().getOwnerAddress();
        } else {
            mac = licensingUtils.getAllMacs().stream().toList().get( 0 );
        }
        return new PingDto()
                .setMac( mac )
                .setName( dcInstanceName )
                .setTimezone( TimeZone.getDefault().getID() )
                .setType( DeviceType.dc.name() )
                .setVersion( versionHandler.getVersion() )
                .setPort( paramsConfig.getPort() )
                .setLicenseValid( localLicenseBean.isLicenseValid() )
                .setPingStatus( getPingStatus() );
    }

    /**
     * Get information about status of ping process
     *
     * @return ONLINE if DC enabled in settings,
     * DISABLE_DC_CONNECTION - if DC disabled in settings
     */
    private DeviceStatus getPingStatus() {
        if( !settingsControlService.getSettings().isDcEnabled() ) {
            return DeviceStatus.DISABLE_DC_CONNECTION;
        }
        return DeviceStatus.ONLINE;
    }

    /**
     * Make URL to DC, so we know, where to send ping request.
     * <p>
     * Make URL in format {@code http://<dcIp>:<dcPort>/spo-dc/closed/api/v1/ping}
     *
     * @param dcIp   ip address of DC
     * @param dcPort DC port
     * @return URL to DC for ping request
     */
    private String makeDcUrl( final String dcIp, final String dcPort ) {

        return new StringBuilder( "http://" ).append( dcIp ).append( ":" ).append( dcPort ).append( "/spo-dc/closed/api/v1/" )
                .append( "ping" )
                .toString();
    }

    public PingService( final StatusHolder statusHolder, final ParamsConfig paramsConfig,
                        final VersionHandler versionHandler, final LicensingUtils licensingUtils, final LocalLicenseBean localLicenseBean,
                        final DataCenterRequestSender dataCenterRequestSender,
                        final SettingsControlServiceImpl settingsControlService ) {
        this.statusHolder = statusHolder;
        this.paramsConfig = paramsConfig;
        this.versionHandler = versionHandler;
        this.licensingUtils = licensingUtils;
        this.localLicenseBean = localLicenseBean;
        this.dataCenterRequestSender = dataCenterRequestSender;
        this.settingsControlService = settingsControlService;
    }

    public AtomicLong getPingDelay() {
        return pingDelay;
    }
}
