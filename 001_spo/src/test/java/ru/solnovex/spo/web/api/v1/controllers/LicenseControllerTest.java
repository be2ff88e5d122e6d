/*
 * Checks the licence endpoint as an administrator. A GET reports the licence as not valid and
 * lists the machine's MAC addresses. A POST of a Base64 string that is not a licence key is
 * refused with a conflict carrying the licence-read error code, and no licence.key file is left
 * behind.
 */
package ru.solnovex.spo.web.api.v1.controllers;

import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import ru.solnovex.spo.ApiTest;
import ru.solnovex.spo.web.api.v1.errors.ErrorCodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.http.HttpMethod.GET;
import static org.springframework.http.HttpMethod.POST;
import static org.springframework.http.HttpStatus.CONFLICT;

class LicenseControllerTest extends ApiTest {

    @Test
    void licenceShowsItsStatusAndMacsAndAKeyThatCannotBeCheckedIsRefused() throws Exception {
        String token = admin();
        // A raw Map lets the JSON body be read without a DTO; the licence details sit in a nested
        // map under "license".
        Map licence = call(GET, API + "/license", token, null, Map.class).getBody();
        assertEquals(false, ((Map) licence.get("license")).get("valid"));
        assertTrue(licence.get("macs") instanceof List);

        // This is valid Base64 of arbitrary text, so the request passes encoding and the key
        // content itself is what gets refused.
        String key = Base64.getEncoder().encodeToString("not a licence key".getBytes());
        ResponseEntity<Map> refused = call(POST, API + "/license", token, Map.of("content", key), Map.class);
        // The delete comes before the assertions, so a failing assertion still leaves no scratch
        // file for later tests.
        Files.deleteIfExists(Path.of("tmp.license.key")); // the station's scratch copy of the uploaded key
        assertEquals(CONFLICT, refused.getStatusCode());
        assertEquals(ErrorCodes.LICENSE_READ_ERROR.getCode(), refused.getBody().get("code"));
        // The refused key must not have been installed as the live licence file.
        assertFalse(Files.exists(Path.of("license.key")));
    }
}
