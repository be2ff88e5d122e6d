/*
 * Camera registration record that is exchanged as JSON and built from the Camera model, with an
 * MD5 hash that binds the camera id to its registration time. fromCamera fills the fields and then
 * stamps the hash. fromJson reads whichever fields are present, and isValid recomputes the hash to
 * check the stored one. toJson writes only cameraId, registerTs as epoch millis and the hash,
 * which are exactly the inputs makeHash uses, so those survive a JSON round trip.
 */
package ru.solnovex.spo.primitives;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;
import org.json.JSONObject;

import ru.solnovex.spo.crm.model.Camera;

@Accessors(chain = true)
@Getter
@Setter
public class UsbCameraInfo {
    private static final String SALT = "SALT_PLACEHOLDER";
    private static final String MD5 = "MD5";
    private static final String UTF_8 = "UTF-8";

    private Long assignedUserId;
    private Date assignedTs;
    private Date registerTs;
    private Long operatorId;
    private String cameraId;
    private String hash;
    private Long slotId;
    private Date insertTs;
    private Integer charge;

    public JSONObject toJson() {
        return new JSONObject()
                .put("cameraId", this.cameraId)
                .put("registerTs", null == this.registerTs ? null : this.registerTs.getTime())
                .put("hash", getHash());
    }

    /**
     * Any absent key leaves its field null, while a key holding a value of the wrong type makes
     * the org.json getter throw; the slot id is read from the key id.
     */
    public static UsbCameraInfo fromJson(JSONObject o) {
        return new UsbCameraInfo()
                .setCameraId(o.has("cameraId") ? o.getString("cameraId") : null)
                .setAssignedUserId(o.has("assignedUserId") ? o.getLong("assignedUserId") : null)
                .setAssignedTs(o.has("assignedTs") ? new Date(o.getLong("assignedTs")) : null)
                .setRegisterTs(o.has("registerTs") ? new Date(o.getLong("registerTs")) : null)
                .setOperatorId(o.has("operatorId") ? o.getLong("operatorId") : null)
                .setSlotId(o.has("id") ? o.getLong("id") : null)
                .setInsertTs(o.has("insertTs") ? new Date(o.getLong("insertTs")) : null)
                .setCharge(o.has("charge") ? o.getInt("charge") : null)
                .setHash(o.has("hash") ? o.getString("hash") : "");
    }

    public static UsbCameraInfo fromCamera(Camera c) {
        UsbCameraInfo info = new UsbCameraInfo()
                .setCameraId(c.getUid())
                .setAssignedUserId(c.getUserId())
                .setAssignedTs(c.getAssignTime())
                .setRegisterTs(c.getRegisterTime())
                .setOperatorId(c.getOperatorId())
                .setSlotId(c.getSlotId())
                .setInsertTs(c.getInsertTime())
                .setCharge(c.getCharge());
        // The hash is computed only after all setters have run, so makeHash sees the final
        // cameraId and registerTs.
        return info.setHash(makeHash(info));
    }

    /**
     * Joins cameraId and the registerTs millis, writing a null as nothing, then appends SALT and
     * MD5-hexes the result; for example, id cam1 with registerTs millis 1000 hashes the text
     * cam11000 followed by SALT.
     */
    public static String makeHash(UsbCameraInfo u) {
        String raw =
                (null == u.getCameraId() ? "" : u.getCameraId())
                        +
                        (null == u.getRegisterTs() ? "" : u.getRegisterTs().getTime());

        try {
            return getMD5FromString(raw + SALT);
        } catch (Exception ex) {
            return raw;
        }
    }

    /**
     * A second scheme that joins more fields in a fixed order: cameraId, registerTs, insertTs,
     * assignedTs, assignedUserId, operatorId and charge; isValid accepts a hash matching either
     * scheme.
     */
    public static String makeHashOld(UsbCameraInfo u) {
        String raw =
                (null == u.getCameraId() ? "" : u.getCameraId())
                        +
                        (null == u.getRegisterTs() ? "" : u.getRegisterTs().getTime())
                        +
                        (null == u.getInsertTs() ? "" : u.getInsertTs().getTime())
                        +
                        (null == u.getAssignedTs() ? "" : u.getAssignedTs().getTime())
                        +
                        (null == u.getAssignedUserId() ? "" : u.getAssignedUserId())
                        +
                        (null == u.getOperatorId() ? "" : u.getOperatorId())
                        +
                        (null == u.getCharge() ? "" : u.getCharge());

        try {
            return getMD5FromString(raw + SALT);
        } catch (Exception ex) {
            return raw;
        }
    }

    /**
     * Requires a cameraId that is not blank after trimming and a stored hash equal to either
     * scheme's output; changing any hashed field after stamping makes the record invalid.
     */
    public boolean isValid() {
        return null != getCameraId()
                &&
                getCameraId().trim().length() > 0
                &&
                (
                        makeHash(this).equals(getHash())
                                ||
                                makeHashOld(this).equals(getHash())
                );
    }

    @Override
    public String toString() {
        return "UsbCameraInfo{registerTs=" + registerTs + ", cameraId=" + cameraId + ", hash=" + hash + "}";
    }

    /**
     * Each digest byte is masked with 0xff so that negative bytes do not sign-extend, then written
     * as two lowercase hex digits, so MD5's 16 bytes give 32 characters.
     */
    public static String getMD5FromString(String s) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md = MessageDigest.getInstance(MD5);
        byte[] hash = md.digest(s.getBytes(UTF_8));
        StringBuffer sb = new StringBuffer(hash.length * 2);

        for (byte b : hash) {
            sb.append(String.format("%02x", b & 0xff));
        }

        return sb.toString();
    }

}
