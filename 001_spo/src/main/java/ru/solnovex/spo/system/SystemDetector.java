/*
 * Detects at startup whether the host runs Windows or Astra Linux and caches the answers in static
 * fields that every instance shares. The startup hook runs detection only while the Astra flag is
 * unset. Windows is judged from the os.name property; on other systems /etc/issue is read through
 * a shell and searched, case-insensitively, for the distribution name.
 */
package ru.solnovex.spo.system;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.init.DoAfterStart;
import ru.solnovex.spo.toolbox.Utils;

@Slf4j
@Service
public class SystemDetector {

	private static final String OS = System.getProperty("os.name").toLowerCase();
	private static final String WIN = "win";
	/**
	 * Null means not yet determined; isWindows fills its flag lazily on first call, and
	 * detectAstraLinux fills the Astra flag.
	 */
	private static Boolean isWindows = null;
	private static Boolean isAstraLinux = null;

	@DoAfterStart
	private void init() {
		if (null == isAstraLinux) {
			detectAstraLinux();
		}
	}

	public boolean isWindows() {
		if (isWindows != null) {
			return isWindows;
		}
		isWindows = OS.contains(WIN);
		log.info("Operating System {}", OS);
		return isWindows;
	}

	public boolean isAstraLinux() {
		return isAstraLinux;
	}

	private void detectAstraLinux() {
		try {
			// On Windows the Astra flag is set to false directly, so no shell command is run.
			if (isWindows()) {
				isWindows = true;
				isAstraLinux = false;
				return;
			}
			String result = makeDetectCommand();
			if (null == result) {
				return;
			}
			isAstraLinux = result.toLowerCase().contains("astra linux");
			log.info("Detected Astra Linux distribution");
		} catch (Exception e) {
			log.error("Error detecting Astra Linux", e);
		}
	}

	private String makeDetectCommand() throws IOException, InterruptedException {
		String[] arr = {"/bin/sh", "-c", "cat /etc/issue"};
		Process proc = Runtime.getRuntime().exec(arr);
		// Waits at most five seconds, and the streams are read whether or not the process has
		// finished by then.
		proc.waitFor(5, TimeUnit.SECONDS);
		// Joins stdout and stderr, so any text the command prints on either stream is searched.
		return Utils.getValue(proc.getInputStream()) + Utils.getValue(proc.getErrorStream());
	}
}
