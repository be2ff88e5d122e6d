package ru.solnovex.spo.dc.crm.model;

import java.sql.Timestamp;
import java.util.Objects;
import java.util.UUID;

import org.springframework.data.annotation.Id;
import org.springframework.data.relational.core.mapping.Column;
import org.springframework.data.relational.core.mapping.Table;

import ru.solnovex.spo.dc.closed.api.v1.dto.MetadataDto;

@Table(value = "files")
public class MediaFile {
    @Id
    @Column(value = "id")
    private Long id;
    @Column(value = "deleted")
    private boolean deleted = false;
    @Column(value = "deleted_time")
    private Timestamp deletedTime;
    @Column(value = "size")
    private long size;
    @Column(value = "path")
    private String path;
    @Column(value = "remote_path")
    private String remotePath;
    @Column(value = "created")
    private Timestamp created;
    @Column(value = "stored")
    private Timestamp stored;
    @Column(value = "downloaded")
    private Timestamp downloaded;
    @Column(value = "gps_track_state")
    private int gpsTrackState;
    @Column(value = "important")
    private boolean important;
    @Column(value = "user_name")
    private String userFullName;
    @Column(value = "timezone")
    private String timezone;
    @Column(value = "width")
    private int width;
    @Column(value = "height")
    private int height;
    @Column(value = "framerate")
    private String framerate;
    @Column(value = "last_modified_time")
    private Timestamp lastModifiedTime;
    @Column(value = "type")
    private String type;
    @Column(value = "duration")
    private Long duration;
    @Column(value = "user_code")
    private String userCode;
    @Column(value = "user_department")
    private String userDepartment;
    @Column(value = "uuid")
    private UUID uuid;
    @Column(value = "camera_id")
    private Long cameraId;
    @Column(value = "device_mac")
    private String deviceMac;
    @Column(value = "device_name")
    private String deviceName;
    @Column(value = "ancestor_mac")
    private String ancestorMac;
    @Column(value = "download_error")
    private Boolean downloadError = false;
    @Column(value = "root")
    private String root;

    public MediaFile(MetadataDto metadataDto, String ancestorMac) {
        this.size = metadataDto.getSize();
        this.created = new Timestamp(metadataDto.getCreationTime());
        this.stored = new Timestamp(metadataDto.getDatabaseStoreTime());
        this.gpsTrackState = metadataDto.getGpsTrackState();
        this.important = metadataDto.getImportance();
        this.userFullName = metadataDto.getUserName();
        this.timezone = metadataDto.getTimezone();
        this.width = metadataDto.getWidth();
        this.height = metadataDto.getHeight();
        this.framerate = metadataDto.getFramerate();
        this.lastModifiedTime = new Timestamp(metadataDto.getLastModifiedTime());
        this.type = metadataDto.getType();
        this.duration = metadataDto.getDuration();
        this.userCode = metadataDto.getUserCode();
        this.userDepartment = metadataDto.getUserDepartment();
        this.cameraId = metadataDto.getCameraId();
        this.uuid = metadataDto.getUuid();
        this.deviceMac = metadataDto.getDeviceMac();
        this.deviceName = metadataDto.getDeviceName();
        this.remotePath = metadataDto.getPath();
        this.ancestorMac = ancestorMac;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.id);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final MediaFile other = (MediaFile) obj;
        return Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return "File[ id=" + id + " ]";
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @return the deleted
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @return the deletedTime
     */
    public Timestamp getDeletedTime() {
        return deletedTime;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * @return the remotePath
     */
    public String getRemotePath() {
        return remotePath;
    }

    /**
     * @return the created
     */
    public Timestamp getCreated() {
        return created;
    }

    /**
     * @return the stored
     */
    public Timestamp getStored() {
        return stored;
    }

    /**
     * @return the downloaded
     */
    public Timestamp getDownloaded() {
        return downloaded;
    }

    /**
     * @return the gpsTrackState
     */
    public int getGpsTrackState() {
        return gpsTrackState;
    }

    /**
     * @return the important
     */
    public boolean isImportant() {
        return important;
    }

    /**
     * @return the userFullName
     */
    public String getUserFullName() {
        return userFullName;
    }

    /**
     * @return the timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the framerate
     */
    public String getFramerate() {
        return framerate;
    }

    /**
     * @return the lastModifiedTime
     */
    public Timestamp getLastModifiedTime() {
        return lastModifiedTime;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @return the duration
     */
    public Long getDuration() {
        return duration;
    }

    /**
     * @return the userCode
     */
    public String getUserCode() {
        return userCode;
    }

    /**
     * @return the userDepartment
     */
    public String getUserDepartment() {
        return userDepartment;
    }

    /**
     * @return the uuid
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * @return the cameraId
     */
    public Long getCameraId() {
        return cameraId;
    }

    /**
     * @return the deviceMac
     */
    public String getDeviceMac() {
        return deviceMac;
    }

    /**
     * @return the deviceName
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @return the ancestorMac
     */
    public String getAncestorMac() {
        return ancestorMac;
    }

    /**
     * @return the downloadError
     */
    public Boolean getDownloadError() {
        return downloadError;
    }

    /**
     * @return the root
     */
    public String getRoot() {
        return root;
    }

    /**
     * @param id the id to set
     */
    public MediaFile setId(final Long id) {
        this.id = id;
        return this;
    }

    /**
     * @param deleted the deleted to set
     */
    public MediaFile setDeleted(final boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    /**
     * @param deletedTime the deletedTime to set
     */
    public MediaFile setDeletedTime(final Timestamp deletedTime) {
        this.deletedTime = deletedTime;
        return this;
    }

    /**
     * @param size the size to set
     */
    public MediaFile setSize(final long size) {
        this.size = size;
        return this;
    }

    /**
     * @param path the path to set
     */
    public MediaFile setPath(final String path) {
        this.path = path;
        return this;
    }

    /**
     * @param remotePath the remotePath to set
     */
    public MediaFile setRemotePath(final String remotePath) {
        this.remotePath = remotePath;
        return this;
    }

    /**
     * @param created the created to set
     */
    public MediaFile setCreated(final Timestamp created) {
        this.created = created;
        return this;
    }

    /**
     * @param stored the stored to set
     */
    public MediaFile setStored(final Timestamp stored) {
        this.stored = stored;
        return this;
    }

    /**
     * @param downloaded the downloaded to set
     */
    public MediaFile setDownloaded(final Timestamp downloaded) {
        this.downloaded = downloaded;
        return this;
    }

    /**
     * @param gpsTrackState the gpsTrackState to set
     */
    public MediaFile setGpsTrackState(final int gpsTrackState) {
        this.gpsTrackState = gpsTrackState;
        return this;
    }

    /**
     * @param important the important to set
     */
    public MediaFile setImportant(final boolean important) {
        this.important = important;
        return this;
    }

    /**
     * @param userFullName the userFullName to set
     */
    public MediaFile setUserFullName(final String userFullName) {
        this.userFullName = userFullName;
        return this;
    }

    /**
     * @param timezone the timezone to set
     */
    public MediaFile setTimezone(final String timezone) {
        this.timezone = timezone;
        return this;
    }

    /**
     * @param width the width to set
     */
    public MediaFile setWidth(final int width) {
        this.width = width;
        return this;
    }

    /**
     * @param height the height to set
     */
    public MediaFile setHeight(final int height) {
        this.height = height;
        return this;
    }

    /**
     * @param framerate the framerate to set
     */
    public MediaFile setFramerate(final String framerate) {
        this.framerate = framerate;
        return this;
    }

    /**
     * @param lastModifiedTime the lastModifiedTime to set
     */
    public MediaFile setLastModifiedTime(final Timestamp lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
        return this;
    }

    /**
     * @param type the type to set
     */
    public MediaFile setType(final String type) {
        this.type = type;
        return this;
    }

    /**
     * @param duration the duration to set
     */
    public MediaFile setDuration(final Long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * @param userCode the userCode to set
     */
    public MediaFile setUserCode(final String userCode) {
        this.userCode = userCode;
        return this;
    }

    /**
     * @param userDepartment the userDepartment to set
     */
    public MediaFile setUserDepartment(final String userDepartment) {
        this.userDepartment = userDepartment;
        return this;
    }

    /**
     * @param uuid the uuid to set
     */
    public MediaFile setUuid(final UUID uuid) {
        this.uuid = uuid;
        return this;
    }

    /**
     * @param cameraId the cameraId to set
     */
    public MediaFile setCameraId(final Long cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    /**
     * @param deviceMac the deviceMac to set
     */
    public MediaFile setDeviceMac(final String deviceMac) {
        this.deviceMac = deviceMac;
        return this;
    }

    /**
     * @param deviceName the deviceName to set
     */
    public MediaFile setDeviceName(final String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    /**
     * @param ancestorMac the ancestorMac to set
     */
    public MediaFile setAncestorMac(final String ancestorMac) {
        this.ancestorMac = ancestorMac;
        return this;
    }

    /**
     * @param downloadError the downloadError to set
     */
    public MediaFile setDownloadError(final Boolean downloadError) {
        this.downloadError = downloadError;
        return this;
    }

    /**
     * @param root the root to set
     */
    public MediaFile setRoot(final String root) {
        this.root = root;
        return this;
    }

    public MediaFile() {}
}
