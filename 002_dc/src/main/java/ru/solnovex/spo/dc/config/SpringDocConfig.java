/*
 * Registers the OpenAPI bean whose metadata (title, description, version, support contact and
 * license) appears in the generated API documentation.
 */
package ru.solnovex.spo.dc.config;

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Contact;
import io.swagger.v3.oas.models.info.Info;
import io.swagger.v3.oas.models.info.License;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class SpringDocConfig implements WebMvcConfigurer {

    /**
     * Only descriptive metadata is set here; springdoc builds the paths and schemas by scanning
     * the controllers.
     */
    @Bean
    public OpenAPI springShopOpenAPI() {
        return new OpenAPI()
                .info(new Info().title("API проекта ЦОД")
                        .description("ЦОД для дата-центра")
                        .version("Версия 1.0").contact(new Contact().name("Техническая поддержка")
                                .url("https://vendor.example/helpdesk/").email("support@vendor.example"))
                        .license(new License().name("License of API").url("API license URL")));
    }
}
