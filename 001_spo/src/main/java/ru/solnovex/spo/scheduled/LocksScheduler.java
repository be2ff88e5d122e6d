/*
 * Polls the lock service on two schedules: every five seconds it checks the serial port, and every
 * 100 ms it reads the current lock states and reacts to each. A closed state releases all cameras
 * taken in that box, and any other state starts an environment shot for the state's event. Both
 * tasks catch and log any exception.
 */
package ru.solnovex.spo.scheduled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.envshot.EnvShotBean;
import ru.solnovex.spo.primitives.LockBroadcastState;
import ru.solnovex.spo.services.CameraTaker;
import ru.solnovex.spo.services.LocksService;

@Component
public class LocksScheduler
{
    private static final Logger log = LoggerFactory.getLogger(LocksScheduler.class);
    private final EnvShotBean envShotBean;
    private final LocksService locksService;
    private final CameraTaker cameraTakerBean;

    @Scheduled(fixedDelay = 5 * 1000L)
    void checkPort()
    {
        try
        {
            locksService.checkSerialPort();
        } catch (Exception ex)
        {
            // Uses the exception's toString as the message and also passes the exception itself
            // for its stack trace.
            log.error(ex.toString(), ex);
        }
    }

    @Scheduled(fixedDelay = 100L)
    void checkStates()
    {
        try
        {
            // An exception from any state's handler ends this tick, so states after it in the list
            // are not handled until a later tick.
            for (LockBroadcastState state : locksService.checkCurrentState())
            {
                if (state.isClosed())
                {
                    cameraTakerBean.untakeAllCamerasInBox(state.getBoxNumber());
                } else
                {
                    // Any state that is not closed starts an env shot, using the event carried by
                    // that state.
                    envShotBean.startEnvShot(state.getEvent());
                }
            }
        } catch (Exception ex)
        {
            log.error(ex.toString(), ex);
        }
    }

    public LocksScheduler(final EnvShotBean envShotBean,
                          final LocksService locksService,
                          final CameraTaker cameraTakerBean)
    {
        this.envShotBean = envShotBean;
        this.locksService = locksService;
        this.cameraTakerBean = cameraTakerBean;
    }
}
