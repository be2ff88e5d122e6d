/*
 * Configures Spring MVC: CORS for all paths, a redirect-then-forward pair for the remote terminal
 * page, and static handlers that map URL prefixes onto disk folders. The folder paths join the
 * system path root, the settings storage root and, for files, the upload segment, and are read
 * when Spring registers the handlers.
 */
package ru.solnovex.spo.dc.config;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

import ru.solnovex.spo.dc.crm.service.SettingsControlService;
import ru.solnovex.spo.dc.system.SystemService;

@Configuration
public class MvcConfig implements WebMvcConfigurer {

    private static final Logger log = LoggerFactory.getLogger(MvcConfig.class);

    private final SystemService systemService;
    private final SettingsControlService settingsControlService;

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        // Only the methods are widened here; allowed origins and headers stay at the registry
        // defaults.
        registry.addMapping("/**").allowedMethods("*");
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        // Redirecting to the slash form makes the browser resolve the page's relative links under
        // /iFrameRemoteTerminal/, and the slash form then forwards server-side to index.html.
        registry.addViewController("/iFrameRemoteTerminal").setViewName(
                "redirect:/iFrameRemoteTerminal/");
        registry.addViewController("/iFrameRemoteTerminal/").setViewName(
                "forward:/iFrameRemoteTerminal/index.html");
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // One location string backs both envshot prefixes, so the same folder answers under either
        // URL.
        String envshotResourceLocation = getEnvshotResourceLocation();
        registry.addResourceHandler("/spo-dc/web/api/v1/envshot/**").addResourceLocations(envshotResourceLocation);
        registry.addResourceHandler("/spo/closed/api/v1/envshot/**").addResourceLocations(envshotResourceLocation);
        log.info("Envshot resource location: {}", envshotResourceLocation);

        String fileResourceLocation = getFileResourceLocation();
        registry.addResourceHandler("/spo-dc/web/api/v1/file/**").addResourceLocations(fileResourceLocation);
        log.info("File resource location: {}", fileResourceLocation);

    }

    /**
     * Example: path root "/opt/" and storage root "data" give "/opt/data/envshot/" on Linux; the
     * trailing separator makes Spring treat the location as a folder.
     */
    private String getEnvshotResourceLocation() {
        return systemService.getPathRoot()
                + settingsControlService.getSettings().getStorageRoot()
                + File.separatorChar
                + "envshot" + File.separatorChar;
    }

    /**
     * No separator is inserted between the storage root and the upload segment, so the result is
     * exactly the joined values plus a trailing separator.
     */
    private String getFileResourceLocation() {
        return systemService.getPathRoot()
                + settingsControlService.getSettings().getStorageRoot()
                + systemService.getUpload()
                + File.separatorChar;
    }

    public MvcConfig(
            final SystemService systemService,
            final SettingsControlService settingsControlService
    ) {
        this.systemService = systemService;
        this.settingsControlService = settingsControlService;
    }
}
