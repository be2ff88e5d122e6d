/*
 * Splits the configured JDBC URL into host, port and database name and keeps them with the
 * datasource credentials for external database tools, all exposed through generated getters.
 */
package ru.solnovex.spo.dc.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Параметры подключения к БД (для pg_dump/pg_restore)
 */
@Getter
@Configuration
public class DatabaseConfig {

    // jdbc:postgresql://host:port/db
    private static final Pattern URL = Pattern.compile("jdbc:postgresql:(?://([^:/]*)(?::(\\d+))?/)?([^?]*).*");

    private final String username;
    private final String password;
    private final String host;
    private final String port;
    private final String dbName;

    public DatabaseConfig(@Value("${spring.datasource.url}") String url,
                          @Value("${spring.datasource.username}") String username,
                          @Value("${spring.datasource.password}") String password) {
        this.username = username;
        this.password = password;
        Matcher m = URL.matcher(url);
        boolean matches = m.matches();
        this.host = matches && m.group(1) != null && !m.group(1).isEmpty() ? m.group(1) : "localhost";
        this.port = matches && m.group(2) != null ? m.group(2) : "5432";
        // If the URL does not match the pattern at all, dbName becomes empty while host and port
        // keep their defaults.
        this.dbName = matches ? m.group(3) : "";
    }
}
