/*
 * Wraps a list of server strings and writes its own accessors instead of using Lombok, so it has
 * only the implicit no-argument constructor. The list starts as null, and toDefaults replaces it
 * with a new empty list.
 */
package ru.solnovex.spo.camera.Model7412_02.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.util.ArrayList;
import java.util.List;

import ru.solnovex.spo.camera.Model7412_02.AbstractJson;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonRootName("ntpServer")
public class NtpServer extends AbstractJson {

    private List<String> values;

    /**
     * Call toDefaults or setValues first, because on a fresh object the list is null.
     */
    public NtpServer add(String value) {
        values.add(value);
        return this;
    }

    @Override
    public NtpServer toDefaults() {
        values = new ArrayList<>();
        return this;
    }

    @Override
    public NtpServer dropIncorrect() {
        return this;
    }

    public List<String> getValues() {
        return this.values;
    }

    public void setValues(final List<String> values) {
        this.values = values;
    }
}
