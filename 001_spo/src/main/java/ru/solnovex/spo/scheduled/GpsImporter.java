/*
 * Every second after the previous run ends, fetches up to StaticConfig.IMPORT_FILE_BATCH_SIZE
 * unprocessed camera files and hands each to GpsImporterHelper for GPS import, all within one
 * transactional call. When one file fails, its GPS track state is set to 2 and saved, and the loop
 * moves on to the next file.
 */
package ru.solnovex.spo.scheduled;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import ru.solnovex.spo.config.StaticConfig;
import ru.solnovex.spo.crm.model.CamFile;
import ru.solnovex.spo.crm.service.FileControlService;
import ru.solnovex.spo.gps.GpsImporterHelper;

@Component
public class GpsImporter
{
    private static final Logger log = LoggerFactory.getLogger(GpsImporter.class);
    private final GpsImporterHelper gpsImporterHelper;
    private final FileControlService fileControlService;

    @Scheduled(fixedDelay = 1 * 1000)
    @Transactional
    public void doImport()
    {
        try
        {
            int limit = StaticConfig.IMPORT_FILE_BATCH_SIZE;
            List<CamFile> files = fileControlService.findUnprocessed(limit);

            // Each file gets its own try, so one failing import does not stop the rest of the
            // batch.
            for (CamFile file : files)
            {
                try
                {
                    gpsImporterHelper.doImport(file);
                }
                catch (Exception e)
                {
                    file.setGpsTrackState((short) 2);
                    // If this save itself throws, the exception leaves the loop for the outer
                    // catch, and the remaining files of this batch wait for a later run.
                    fileControlService.save(file);
                    log.error("Import failed for: {}", file.getPath(), e);
                }
            }
        }
        catch (Exception e)
        {
            // Catches failures of findUnprocessed and of the failure-path save; they are only
            // logged.
            log.error("Import failed", e);
        }
    }

    public GpsImporter(final GpsImporterHelper gpsImporterHelper, final FileControlService fileControlService)
    {
        this.gpsImporterHelper = gpsImporterHelper;
        this.fileControlService = fileControlService;
    }
}
