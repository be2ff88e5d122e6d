/*
 * Holds a fixed path plus a settable flag marking whether it may be copied.
 */
package ru.solnovex.spo.envshot;

import java.nio.file.Path;

import lombok.Getter;
import lombok.Setter;

@Getter
public class EnvShotPathDto {

    private final Path path;
    @Setter
    private boolean isValidForCopying;

    public EnvShotPathDto(final Path path) {
        this.path = path;
    }
}
