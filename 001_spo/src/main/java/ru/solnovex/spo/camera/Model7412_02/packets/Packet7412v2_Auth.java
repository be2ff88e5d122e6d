/*
 * Carries an auth string as a Jackson-mapped packet that ignores unknown JSON fields, and judges a
 * response by plain text matching rather than parsing.
 */
package ru.solnovex.spo.camera.Model7412_02.packets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import ru.solnovex.spo.camera.Model7412_02.Checkable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Packet7412v2_Auth implements Checkable {

    private final String auth;

    @Override
    public boolean check(String response) {
        // Matching is on raw text with the exact spacing, so "result":"OK" written without the
        // space is rejected.
        return null != response &&
               response.trim().contains("\"result\": \"OK\"") &&
               response.contains("auth");
    }

    public Packet7412v2_Auth(final String auth) {
        this.auth = auth;
    }

    public String getAuth() {
        return auth;
    }
}
