/*
 * Runs the Spring Boot application with async and scheduled tasks enabled, and keeps the running
 * context in a static field so restart can replace it.
 */
package ru.solnovex.spo;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableAsync
@EnableScheduling
@SpringBootApplication
public class SpoApplication {

    private static ConfigurableApplicationContext context;

    public static void main(String[] args) {
        context = SpringApplication.run(SpoApplication.class, args);
    }

    public static void restart() {
        // Fetched before close(), since a closed context no longer serves beans; main must already
        // have set context, or this line throws.
        ApplicationArguments args = context.getBean(ApplicationArguments.class);

        Thread thread = new Thread(() -> {
            context.close();
            context = SpringApplication.run(SpoApplication.class, args.getSourceArgs());
        });

        // Non-daemon, so the JVM stays up in the gap between close() and the new run().
        thread.setDaemon(false);
        thread.start();
    }
}
