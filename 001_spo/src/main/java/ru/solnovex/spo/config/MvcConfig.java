/*
 * Serves files under /spo-web/api/v1/envshot/ from the envshot folder of the storage root in the
 * current settings, looking up that folder again on each request.
 */
package ru.solnovex.spo.config;

import java.io.IOException;
import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.resource.PathResourceResolver;

/**
 * Файлы снимков окружения (EnvShotDto.path = "/{envShotPath}/{файл}") из папки envshot текущего хранилища.
 */
@Configuration
@RequiredArgsConstructor
public class MvcConfig implements WebMvcConfigurer {

    private final Config config;

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        // The resolver below ignores this location and supplies its own on every call;
        // resourceChain(false) turns off caching of resolved resources, so a changed storage root
        // applies at once.
        registry.addResourceHandler("/spo-web/api/v1/envshot/**").addResourceLocations("file:./")
                .resourceChain(false)
                .addResolver(new PathResourceResolver() {
                    // The trailing slash marks the folder as a directory, so a request for a.jpg
                    // resolves to the root's envshot/a.jpg instead of replacing the envshot
                    // segment.
                    @Override
                    protected Resource getResource(String resourcePath, Resource location) throws IOException {
                        // хранилище меняется в настройках без перезапуска
                        return super.getResource(resourcePath, new FileSystemResource(
                                Paths.get(config.getSettings().getStorageRoot(), "envshot") + "/"));
                    }
                });
    }
}
