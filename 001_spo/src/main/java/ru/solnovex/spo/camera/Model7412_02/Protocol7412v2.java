/*
 * Static helpers for this protocol's JSON: constants for the get, set and cfg keys, mapping
 * CameraResolution values to numeric ids, binding a response into a Jackson class chosen by its
 * @JsonRootName, and rounding minute intervals to supported steps. The methods keep no state and
 * can be called in any order.
 */
package ru.solnovex.spo.camera.Model7412_02;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONObject;

import ru.solnovex.spo.enums.CameraResolution;

public class Protocol7412v2 {
    public static final String GET = "get";
    public static final String SET = "set";
    public static final String CFG = "cfg";

    /**
     * Maps the listed resolutions to ids 0 through 6 in declaration order, e.g. CR_1280x720_60P
     * gives 4; any other enum value falls through to 6, the same id as 848x480.
     */
    public static int resolutionToId(CameraResolution cr) {
        int resolution = 0;
        switch (cr) {
            case CR_2560x1080_30P:
                resolution = 0;
                break;
            case CR_2304x1296_30P:
                resolution = 1;
                break;
            case CR_1920x1080_30P:
                resolution = 2;
                break;
            case CR_1920x1080_45P:
                resolution = 3;
                break;
            case CR_1280x720_60P:
                resolution = 4;
                break;
            case CR_1280x720_30P:
                resolution = 5;
                break;
            case CR_848x480_30P:
                resolution = 6;
                break;
            default:
                resolution = 6;
        }
        return resolution;
    }

    public static Object parseConfig(Class body, String response) throws IOException {
        if (response == null) {
            return null;
        }
        JSONObject rootJson = new JSONObject(response);
        if (rootJson.has(CFG)) {
            JSONObject cfgJson = rootJson.getJSONObject(CFG);
            // body must carry @JsonRootName, otherwise getAnnotation yields null and value()
            // throws NullPointerException.
            final String elementName = ((JsonRootName) body.getAnnotation(JsonRootName.class)).value();
            if (cfgJson.has(elementName)) {
                return new ObjectMapper().readValue(cfgJson.get(elementName).toString(), body);
            }
        }
        return null;
    }

    public static Object parse(Class body, String response) throws IOException {
        if (response == null) {
            return null;
        }
        JSONObject rootJson = new JSONObject(response);
        final String elementName = ((JsonRootName) body.getAnnotation(JsonRootName.class)).value();
        if (rootJson.has(elementName)) { //convert to root_node if it exist
            return new ObjectMapper().readValue(rootJson.get(elementName).toString(), body);
        }
        // Without the root element the whole response is bound to body, so the wrapper is optional
        // here.
        return new ObjectMapper().readValue(response, body);
    }

    // Rounds down to one of the supported intervals: 2, 3, 5, 10, 20 or 30 minutes
    public static int fixMinutes (int minutes) {
        // Inputs below 3, including zero and negatives, become 2; e.g. 7 becomes 5 and 45 becomes
        // 30.
        if (minutes < 3) {
            minutes = 2;
        } else if (minutes >= 3 && minutes < 5) {
            minutes = 3;
        }  else if (minutes >= 5 && minutes < 10) {
            minutes = 5;
        }  else if (minutes >= 10 && minutes < 20) {
            minutes = 10;
        }  else if (minutes >= 20 && minutes < 30) {
            minutes = 20;
        }  else if (minutes >= 30) {
            minutes = 30;
        }
        return minutes;
    }

}
