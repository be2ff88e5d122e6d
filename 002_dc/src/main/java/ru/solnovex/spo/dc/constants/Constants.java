/*
 * Holds the shared constants: an IPv4 validation regex, port and size limits, an Earth radius,
 * file suffixes, Linux network-interface paths and name prefixes, HTTP header names, and the
 * pieces used to build request URLs. Every field is public static final, so the class carries no
 * mutable state.
 */
package ru.solnovex.spo.dc.constants;

import java.util.regex.Pattern;

public class Constants {
    public static final Pattern PATTERN_IP = Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$");
    public static final int MIN_PORT = 0;
    /**
     * 65536 is 2^16, one more than the highest port number 65535.
     */
    public static final int MAX_PORT = 65536;
    public static final int MAX_RANDOM_STRINGS = 5;

    /**
     * 1024^3 (2^30) bytes; e.g. 2 GB gives 2147483648, which already exceeds int range, hence the
     * long.
     */
    public static final long GIGABYTES_TO_BYTES = 1073741824L;

    /**
     * Equatorial radius of the WGS 84 ellipsoid, in meters.
     */
    public static final double EARTH_RADIUS_METERS = 6378137.0;
    public static final Integer RADIUS = 200;

    public static final String TAR = ".tar";
    public static final String MP4 = ".mp4";
    public static final String DOWNLOAD = "/download/";
    public static final String LOGS = "logs";
    public static final String SPO_DC = "spo-dc";
    public static final String WINDOWS_1251 = "windows-1251";
    public static final String SSL = "SSL";

    public static final String DASH = "-";
    public static final String COLON = ":";
    public static final String FORWARD_SLASH = "/";
    /**
     * The Java literal holds two backslash characters, which as a regular expression match one
     * literal backslash.
     */
    public static final String SLASH = "\\\\";

    /**
     * Linux interface-name prefixes: loopback, wireless, the Docker bridge, virtual Ethernet pairs
     * and user-defined bridges.
     */
    public static final String LO = "lo";
    public static final String WLAN = "wlan";
    public static final String DOCKER = "docker";
    public static final String DOCKER_VETH = "veth";
    public static final String DOCKER_BR = "br-";

    /**
     * Two uppercase hex digits, zero-padded, then a string; e.g. String.format(FORMAT, 10, ":")
     * gives "0A:".
     */
    public static final String FORMAT = "%02X%s";
    public static final String ADDRESS = "/address";
    /**
     * Joined with an interface name and ADDRESS it gives a sysfs file such as
     * "/sys/class/net/eth0/address"; PROC_NET_DEV lists per-interface traffic counters.
     */
    public static final String SYS_CLASS_NET = "/sys/class/net/";
    public static final String PROC_NET_DEV = "/proc/net/dev";

    public static final String END_POINT_TERMINAL = "/spo/closed/api/v1/";
    public static final String END_POINT_DC = "/spo-dc/closed/api/v1/";

    /**
     * FROM then TO gives "?from=A&to=B"; TO_IF_FROM_NULL opens the query with "?" when there is no
     * from value.
     */
    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String FROM = "?from=";
    public static final String TO = "&to=";
    public static final String TO_IF_FROM_NULL = "?to=";

    public static final String ACCEPT_RANGES = "Accept-Ranges";
    public static final String AUTHORIZATION = "Authorization";
    public static final String BYTES = "bytes";
    /**
     * Prefix of a Range request value such as "bytes=0-1023".
     */
    public static final String BYTES_WITH_SIGN = "bytes=";
    public static final String CONTENT_LENGTH = "Content-Length";
    public static final String CONTENT_RANGE = "Content-Range";
    public static final String RANGE = "range";

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String TYPE = "application/json";

    /**
     * Resource paths carry no leading slash, so appending one to an endpoint base that ends in "/"
     * gives e.g. "/spo/closed/api/v1/ping".
     */
    public static final String DEVICES_TREE = "devices/tree";
    public static final String DEVICES_SCHEME = "devices/schema";
    public static final String EVENTS = "events";
    public static final String FILE = "file";
    public static final String METADATA = "metadata";
    public static final String DELETED_METADATA = "metadata/deleted";
    public static final String FILTERED_METADATA = "metadata/filtered";
    public static final String FILE_METADATA = "metadata/uuid";
    public static final String METADATA_IMPORTANCE = "metadata/importance";
    public static final String PING = "ping";
    public static final String REPORTS = "reports";
    public static final String ROOT = "root";
    public static final String TRACKS = "tracks";
    public static final String SETTINGS = "settings";
    public static final String UPDATE_SETTINGS = "settings/update";
    /**
     * Already ends in "?filter=", so the filter value is appended directly.
     */
    public static final String USERS = "users?filter=";
    public static final String USER = "users/user";
    public static final String CREATE_USER = "users/user/create";
    public static final String UPDATE_USER = "users/user/update";
    public static final String DELETE_USER = "users/user/delete";
    public static final String USER_CAMERA = "users/user/cameras";
    public static final String USER_DEVICES = "users/user/devices";
    public static final String USER_DEVICES_SET = "users/user/devices/set";
    public static final String USER_GROUPS = "users/user/groups";
    public static final String USER_GROUPS_SET = "users/user/groups/set";
    public static final String SLOTS = "slots";
    public static final String STORAGE = "storage";
    public static final String LICENSE = "license";
    public static final String BOXES = "boxes";
    public static final String SYSTEM_INFO = "system/info";
    public static final String CAMERAS_STATE = "cameras/state";
    public static final String SET_LICENSE = "license/set";

    public static final String REMOTE_CONNECT = "auth/login";
    public static final String REMOTE_DISCONNECT = "logout";
    public static final String VERSION = "version";
    public static final String INITIAL_SETTINGS = "initial/settings";

    public static final String ENV_SHOT_FOLDER = "envshot";
    public static final String PHOTO = "file/photo";
}
