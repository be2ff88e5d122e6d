/*
 * Chooses the SystemService implementation from the JVM's os.name property. Any name containing
 * "win", ignoring case, gives the Windows implementation, and every other name gives the Linux
 * one, which also receives the Linux section of the update properties. Both share the injected
 * single-thread executor.
 */
package ru.solnovex.spo.dc.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import ru.solnovex.spo.dc.system.LinuxSystemServiceImpl;
import ru.solnovex.spo.dc.system.SystemService;
import ru.solnovex.spo.dc.system.WindowsSystemServiceImpl;
import ru.solnovex.spo.dc.toolbox.SingleThreadExecutor;

@Configuration
@EnableConfigurationProperties({UpdateProperties.class})
public class SystemConfig {

    private static final String WIN = "win";
    private static final String OS_NAME = "os.name";

    private final SingleThreadExecutor singleThreadExecutor;
    private final UpdateProperties updateProperties;

    @Bean
    public SystemService detectSystem() {
        // For example, "Windows 10" lowercases to "windows 10" and matches, while "Linux" does
        // not.
        if (System.getProperty(OS_NAME).toLowerCase().contains(WIN)) {
            return new WindowsSystemServiceImpl(singleThreadExecutor);
        } else {
            return new LinuxSystemServiceImpl(singleThreadExecutor, updateProperties.getLinux());
        }
    }

    public SystemConfig(final SingleThreadExecutor singleThreadExecutor,
                        final UpdateProperties updateProperties) {
        this.singleThreadExecutor = singleThreadExecutor;
        this.updateProperties = updateProperties;
    }
}
