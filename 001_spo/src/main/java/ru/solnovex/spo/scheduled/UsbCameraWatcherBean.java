/*
 * Runs the USB camera watch every 250 ms, counting from the end of the previous run, by delegating
 * to UsbCameraWatcherHelperBean and logging any exception it throws.
 */
package ru.solnovex.spo.scheduled;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import ru.solnovex.spo.usb.UsbCameraWatcherHelperBean;

@Component
public class UsbCameraWatcherBean
{
    private static final Logger log = LoggerFactory.getLogger(UsbCameraWatcherBean.class);
    private final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean;

    @Scheduled(fixedDelay = 250)
    void doWatch()
    {
        try
        {
            // With fixedDelay, a slow watch pushes the next one back rather than overlapping it.
            usbCameraWatcherHelperBean.doWatch();
        }
        catch (Exception e)
        {
            log.error("watch failed", e);
        }
    }

    public UsbCameraWatcherBean(final UsbCameraWatcherHelperBean usbCameraWatcherHelperBean)
    {
        this.usbCameraWatcherHelperBean = usbCameraWatcherHelperBean;
    }
}
