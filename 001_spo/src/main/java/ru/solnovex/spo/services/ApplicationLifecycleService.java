/*
 * Restarts the application, restarts its system service, shuts down the machine, or signs out the
 * user. Each is done by running a shell command through the command helper, and the command
 * depends on whether the OS is Windows. The service restart runs asynchronously and sets the
 * shared status to REBOOT for its duration. Shutdown and sign-out pass I/O errors to the caller,
 * while the service restart logs them.
 */
package ru.solnovex.spo.services;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import ru.solnovex.spo.SpoApplication;
import ru.solnovex.spo.enums.SystemStatus;
import ru.solnovex.spo.system.StatusHolder;
import ru.solnovex.spo.system.SystemDetector;
import ru.solnovex.spo.toolbox.CommandHelper;

@Service
@AllArgsConstructor
public class ApplicationLifecycleService {
    private static final Logger log = LoggerFactory.getLogger(ApplicationLifecycleService.class);

    /**
     * Uses sudo and the Linux service tool no matter which OS is running.
     */
    private static final String RESTART_SERVICE = "sudo service spo restart";

    private final CommandHelper commandHelper;
    private final SystemDetector systemDetector;
    private final StatusHolder systemStatusHolder;

    public void doRestart() {
        SpoApplication.restart();
    }

    @Async
    public void doServiceRestart() {
        try {
            systemStatusHolder.setSystemStatus(SystemStatus.REBOOT);
            // Waits two seconds after setting REBOOT before the restart command runs.
            Thread.sleep(2_000L);
            String cmd = RESTART_SERVICE;

            log.info("Executing shell command for RESTART: {}", cmd);
            String out = commandHelper.execCommand(cmd);
            log.info("Restart result: {}", out);
        } catch (IOException | InterruptedException e){
            log.error(e.toString(), e);
        } finally {
            // Sets the status back to WORKING whether the command succeeded or failed.
            systemStatusHolder.setSystemStatus(SystemStatus.WORKING);
        }
    }

    /**
     * Forces an immediate power-off: /S /F /T 00 on Windows, -h now elsewhere.
     */
    public void doShutdown() throws IOException {
        String cmd = getShutdownCommand();
        log.info("Executing shell command for SHUTDOWN: {}", cmd);
        String out = commandHelper.execCommand(cmd);
        log.info("Shutdown result: {}", out);
    }

    public void doSignOut() throws IOException {
        String cmd = getSignOutCommand();
        File file = new File(cmd);

        // Only Windows checks that the file exists. There the command is a batch file path, and a
        // missing file throws before anything runs.
        if (systemDetector.isWindows() && ! file.exists()) {
            throw new FileNotFoundException(cmd);
        }
        log.info("Executing shell command for SIGNOFF: {}", cmd);
        String out = commandHelper.execCommand(cmd);
        log.info("Signoff result: {}", out);
    }

    private String getShutdownCommand() {
        if (systemDetector.isWindows()) {
            return "shutdown /S /F /T 00";
        }
        return "shutdown -h now";
    }

    private String getSignOutCommand() {
        if (systemDetector.isWindows()) {
            return System.getProperty("user.home") + File.separator + "logoff.bat";
        }
        // On other systems, kills every process of the kiosk user instead of using a file.
        return "pkill -KILL -u kiosk";
    }
}
