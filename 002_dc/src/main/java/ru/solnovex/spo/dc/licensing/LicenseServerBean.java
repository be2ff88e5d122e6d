/*
 * Checks a license key against a fixed list of remote license endpoints, trying each in turn
 * through a new LicenseServerWire built with the proxy description from ProxyMaker. The first
 * endpoint that accepts the key ends the search with LS_VALID. A refusal records LS_INVALID and
 * the search moves on. An exception is logged and leaves the status as it was, and every failed
 * attempt is followed by a 100 ms pause. isKeyValid reduces the result to a boolean.
 */
package ru.solnovex.spo.dc.licensing;

import static java.util.Arrays.asList;
import static ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus.LS_INVALID;
import static ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus.LS_NOT_CHECKED;
import static ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus.LS_VALID;

import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.licensing.exceptions.LicenseProtocolException;
import ru.solnovex.spo.dc.licensing.primitives.Key;
import ru.solnovex.spo.dc.licensing.primitives.LicenseEndpoint;
import ru.solnovex.spo.dc.licensing.primitives.RemoteLicenseStatus;
import ru.solnovex.spo.dc.proxy.ProxyMaker;

@Component
public class LicenseServerBean {
	private static final Logger log = LoggerFactory.getLogger(LicenseServerBean.class);

	private final ProxyMaker proxyMaker;
	
	private static final String SRV1 = "srv1.license.example";
	private static final String SRV2 = "srv2.license.example";
	private static final int FIRST_PORT = 2120;
	private static final int SECOND_PORT = 2121;
	private static final int THIRD_PORT = 2122;
	private static final int FIRST_PORT_SSL = 3120;
	private static final int SECOND_PORT_SSL = 3121;
	private static final int THIRD_PORT_SSL = 3122;

	/**
	 * The twelve endpoints are tried in this order, both hosts on each plain port first, then both
	 * hosts on each SSL port.
	 */
	private static final List<LicenseEndpoint> ENDPOINTS = asList(
			new LicenseEndpoint(SRV1, FIRST_PORT, false),
			new LicenseEndpoint(SRV2, FIRST_PORT, false),
			new LicenseEndpoint(SRV1, SECOND_PORT, false),
			new LicenseEndpoint(SRV2, SECOND_PORT, false),
			new LicenseEndpoint(SRV1, THIRD_PORT, false),
			new LicenseEndpoint(SRV2, THIRD_PORT, false),
			new LicenseEndpoint(SRV1, FIRST_PORT_SSL, true),
			new LicenseEndpoint(SRV2, FIRST_PORT_SSL, true),
			new LicenseEndpoint(SRV1, SECOND_PORT_SSL, true),
			new LicenseEndpoint(SRV2, SECOND_PORT_SSL, true),
			new LicenseEndpoint(SRV1, THIRD_PORT_SSL, true),
			new LicenseEndpoint(SRV2, THIRD_PORT_SSL, true)
			);

	
	boolean isKeyValid(Key key) {
		return validateKeyNoDemoMod(key);
	}

	public RemoteLicenseStatus checkLicense(Key key) {
		RemoteLicenseStatus currentStatus = LS_NOT_CHECKED;
		logBegin();

		// In the worst case all twelve endpoints fail, each followed by a 100 ms pause, adding 1.2
		// seconds of sleep to the network time.
		for (LicenseEndpoint endpoint : ENDPOINTS) {
			logEndpoing(endpoint);
			try {
				if (createWire(endpoint).isKeyValid(key)) {
					logSuccess();
					return LS_VALID;
				} else {
					logFailed();
					// Later exceptions never reset this, so the method returns LS_NOT_CHECKED only
					// when no endpoint answered. For example, one refusal followed by eleven
					// unreachable endpoints still yields LS_INVALID.
					currentStatus = LS_INVALID;
				}
			} catch (InvalidKeyException e) {
				log.warn("LICENSE: invalid key");
			} catch (UnknownHostException e) {
				log.warn("LICENSE: can't find license server address");
			} catch (KeyManagementException e) {
				log.warn("LICENSE: skip due to SSL error");
			} catch (LicenseProtocolException e) {
				log.error("LICENSE: {}", e.toString());
			} catch (Exception e) {
				log.error("LICENSE: error checking license ", e);
			}
			// The pause follows both a refusal and a caught exception, since a success has already
			// returned.
			sleepForMillis(100L);
		}
		logNotChecked(currentStatus);
		return currentStatus;
	}
	
	private boolean validateKeyNoDemoMod(Key key) {
		return checkLicense(key).equals(LS_VALID);
	}

	private void sleepForMillis(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException ex) {
			// An interruption is only logged and the loop carries on; Thread.sleep clears the
			// interrupt flag when it throws.
			log.error(ex.toString(), ex);
		}
	}

	private LicenseServerWire createWire(LicenseEndpoint endpoint) {
		// A fresh wire is built for each attempt, so each one uses the proxy description current
		// at that moment.
		return new LicenseServerWire(endpoint.host(), endpoint.port(), endpoint.ssl(), proxyMaker.getProxyDesc());
	}

	private void logBegin() {
		log.info("LICENSE: (REMOTE): Checking via remote server...");
	}

	private void logEndpoing(LicenseEndpoint endpoint) {
		log.info("LICENSE: (REMOTE): Trying {}...", endpoint);
	}

	private void logSuccess() {
		log.info("LICENSE: (REMOTE): license check status: SUCCESS");
	}

	private void logFailed() {
		log.warn("LICENSE: (REMOTE): license check status: FAILED");
	}

	private void logNotChecked(RemoteLicenseStatus remoteLicenseStatus) {
		// Only the case where no endpoint answered is logged here, because a refusal was already
		// logged as a warning.
		if (remoteLicenseStatus.equals(LS_NOT_CHECKED))
			log.error("LICENSE: (REMOTE): license check status: NOT CHECKED");
	}

	public LicenseServerBean(final ProxyMaker proxyMaker) {
		super();
		this.proxyMaker = proxyMaker;
	}


}
