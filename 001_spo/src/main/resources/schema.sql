-- SPO (001_spo) schema for PostgreSQL, idempotent, runs on every start (spring.sql.init.mode=always).
-- Function bodies are single-quoted and hold no semicolon, since Spring ScriptUtils splits the script at each semicolon.
CREATE TABLE IF NOT EXISTS spo_settings (
    id BIGSERIAL PRIMARY KEY, update_url TEXT, common_audio_volume_level INTEGER, charge_fake_duration INTEGER,
    charge_fake_estimated BOOLEAN, charge_min_acceptable INTEGER, camera_model_support TEXT,
    camera_allow_storage BOOLEAN, camera_allow_id_preset BOOLEAN, camera_auto_register BOOLEAN,
    camera_settings_video_duration INTEGER, camera_settings_video_resolution_low TEXT,
    camera_settings_video_resolution TEXT, camera_settings_photo_resolution INTEGER,
    camera_settings_photo_number INTEGER, camera_settings_gps_enabled BOOLEAN,
    camera_settings_ircut_mode_enabled BOOLEAN, camera_settings_volume_percent INTEGER, locks_enabled BOOLEAN,
    locks_port TEXT, locks_prevent_camera_take_when_opened BOOLEAN, locks_wire_control BOOLEAN,
    env_control_enabled BOOLEAN, env_control_rtsp_url TEXT, env_control_mode BOOLEAN, env_control_image_count INTEGER,
    env_control_video_duration INTEGER, storage_root TEXT, storage_min_free_space BIGINT,
    storage_cleanup_schedule_enabled BOOLEAN, storage_cleanup_schedule_hour INTEGER,
    storage_auto_cleanup_enabled BOOLEAN, proxy_enabled BOOLEAN, proxy_username TEXT, proxy_password TEXT,
    proxy_host TEXT, proxy_port INTEGER, dc_ip TEXT, dc_port TEXT, dc_enabled BOOLEAN, dc_instance_name TEXT,
    camera_selection_enabled BOOLEAN, unauthorized_eject_control_enabled BOOLEAN, screensaver_enabled BOOLEAN,
    screensaver_duration INTEGER, dark_theme_enabled BOOLEAN, attach_camera_to_user_mode BOOLEAN,
    auto_logout_enabled BOOLEAN, auto_logout_timeout INTEGER, power_button_disabled BOOLEAN,
    video_button_disabled BOOLEAN, auto_backup_enabled BOOLEAN DEFAULT false, auto_backup_hour INTEGER DEFAULT 0,
    auto_backup_period INTEGER DEFAULT 1, last_auto_backup_ts TIMESTAMP
);
CREATE TABLE IF NOT EXISTS roles (
    id BIGSERIAL PRIMARY KEY, name TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS actions (
    id BIGSERIAL PRIMARY KEY, role_id BIGINT, name TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS users (
    id BIGSERIAL PRIMARY KEY, login TEXT, password TEXT, code TEXT, first_name TEXT, last_name TEXT, patronymic TEXT,
    department TEXT, role_id BIGINT, camera_id BIGINT, photo BYTEA, resized_avatar BYTEA,
    disabled BOOLEAN NOT NULL DEFAULT false, deleted BOOLEAN NOT NULL DEFAULT false,
    deletable BOOLEAN NOT NULL DEFAULT true, stub BOOLEAN NOT NULL DEFAULT false,
    created_time TIMESTAMP DEFAULT now(), disabled_time TIMESTAMP, deleted_time TIMESTAMP
);
CREATE TABLE IF NOT EXISTS user_sessions (
    id BIGSERIAL PRIMARY KEY, user_id BIGINT, user_name TEXT, value TEXT, permissions TEXT, ts TIMESTAMP,
    expires_time TIMESTAMP, deleted BOOLEAN
);
CREATE TABLE IF NOT EXISTS cameras (
    id BIGSERIAL PRIMARY KEY, uid TEXT, model TEXT, user_id BIGINT, operator_id BIGINT, slot_id BIGINT,
    charge INTEGER, disabled BOOLEAN NOT NULL DEFAULT false, register_time TIMESTAMP, insert_time TIMESTAMP,
    eject_time TIMESTAMP, assign_time TIMESTAMP, attached_to_user BOOLEAN NOT NULL DEFAULT false,
    transport_mode BOOLEAN NOT NULL DEFAULT false, charging_time_error BOOLEAN NOT NULL DEFAULT false,
    last_service_time TIMESTAMP, settings_time TIMESTAMP, service_mode BOOLEAN NOT NULL DEFAULT false
);
CREATE INDEX IF NOT EXISTS cameras_uid_idx ON cameras (uid);
CREATE TABLE IF NOT EXISTS box_types (
    id BIGSERIAL PRIMARY KEY, name TEXT, matrix TEXT, columns INTEGER, order_num INTEGER
);
CREATE TABLE IF NOT EXISTS boxes (
    id BIGSERIAL PRIMARY KEY, box_number BIGINT, box_type_id BIGINT
);
-- camera_slots.box_id = Box.boxNumber, slot_id = Slot.slotNumber
CREATE TABLE IF NOT EXISTS camera_slots (
    id BIGSERIAL PRIMARY KEY, box_id BIGINT, order_num INTEGER, bus INTEGER, path TEXT, port INTEGER, slot_id BIGINT,
    disabled BOOLEAN NOT NULL DEFAULT false
);
CREATE TABLE IF NOT EXISTS unauthorized_ejects (
    id BIGSERIAL PRIMARY KEY, slot_id BIGINT, ts TIMESTAMP, camera_id BIGINT
);
CREATE TABLE IF NOT EXISTS files (
    id BIGSERIAL PRIMARY KEY, deleted BOOLEAN NOT NULL DEFAULT false, duration BIGINT,
    gps_track_state SMALLINT NOT NULL DEFAULT 0, path TEXT, size BIGINT, store_time TIMESTAMP,
    last_modified_time TIMESTAMP, creation_time TIMESTAMP, timezone TEXT, width INTEGER, height INTEGER,
    framerate TEXT, importance BOOLEAN NOT NULL DEFAULT false, camera_id BIGINT, user_id BIGINT,
    file_uuid UUID NOT NULL DEFAULT gen_random_uuid(), deleted_time TIMESTAMP, root TEXT
);
CREATE UNIQUE INDEX IF NOT EXISTS files_file_uuid_idx ON files (file_uuid);
CREATE INDEX IF NOT EXISTS files_creation_time_idx ON files (creation_time);
CREATE TABLE IF NOT EXISTS points (
    id BIGSERIAL PRIMARY KEY, file_id BIGINT, ts TIMESTAMP, lat DOUBLE PRECISION, lon DOUBLE PRECISION,
    speed DOUBLE PRECISION, course SMALLINT, valid BOOLEAN
);
CREATE INDEX IF NOT EXISTS points_file_id_idx ON points (file_id);
CREATE TABLE IF NOT EXISTS events (
    id BIGSERIAL PRIMARY KEY, comment TEXT, env_shot BOOLEAN NOT NULL DEFAULT false, slot_id BIGINT, ts TIMESTAMP,
    camera_id BIGINT, code INTEGER, file_id BIGINT, operator_id BIGINT, user_id BIGINT, second_comment TEXT,
    env_shot_path TEXT, env_shot_state VARCHAR(32), root TEXT
);
CREATE INDEX IF NOT EXISTS events_ts_idx ON events (ts);
CREATE INDEX IF NOT EXISTS events_slot_id_idx ON events (slot_id);
CREATE TABLE IF NOT EXISTS maintenance (
    id BIGSERIAL PRIMARY KEY, start_time TIMESTAMP, stop_time TIMESTAMP, user_id BIGINT, camera_id BIGINT,
    body BOOLEAN, documentation BOOLEAN, cleaning BOOLEAN, low_recordings BOOLEAN, high_recordings BOOLEAN,
    photo BOOLEAN, glonass BOOLEAN, flash BOOLEAN, night_mode BOOLEAN, success BOOLEAN
);
CREATE TABLE IF NOT EXISTS camera_usage_sessions (
    id BIGSERIAL PRIMARY KEY, camera_id BIGINT, charge INTEGER, fake_charge INTEGER, eject_time TIMESTAMP,
    eject_slot BIGINT, insert_time TIMESTAMP, insert_slot BIGINT, user_id BIGINT, operator_id BIGINT, gps BOOLEAN,
    high_resolution_files_count INTEGER, low_resolution_files_count INTEGER, photo_count INTEGER,
    ejection_reason TEXT, state_after_insertion TEXT
);
-- Filter functions of querymaker/QueryFilters and videoarchive/ArchiveFilters (col in (SELECT * FROM f(...)))
CREATE OR REPLACE FUNCTION find_files_by_coords(lat_min DOUBLE PRECISION, lat_max DOUBLE PRECISION,
        lon_min DOUBLE PRECISION, lon_max DOUBLE PRECISION)
    RETURNS SETOF BIGINT LANGUAGE sql STABLE
    AS 'SELECT DISTINCT file_id FROM points WHERE lat BETWEEN $1 AND $2 AND lon BETWEEN $3 AND $4';
CREATE OR REPLACE FUNCTION find_files_by_department(department TEXT)
    RETURNS SETOF BIGINT LANGUAGE sql STABLE
    AS 'SELECT id FROM users WHERE lower(users.department) LIKE (''%'' || lower($1) || ''%'')';
CREATE OR REPLACE FUNCTION find_files_by_code(code TEXT)
    RETURNS SETOF BIGINT LANGUAGE sql STABLE
    AS 'SELECT id FROM users WHERE users.code = $1';
CREATE OR REPLACE FUNCTION find_files_by_fio(fio TEXT)
    RETURNS SETOF BIGINT LANGUAGE sql STABLE
    AS 'SELECT id FROM users WHERE lower(concat(last_name, '' '', first_name, '' '', patronymic)) LIKE (''%'' || lower($1) || ''%'')';
CREATE OR REPLACE FUNCTION find_files_by_camera_uid(uid TEXT)
    RETURNS SETOF BIGINT LANGUAGE sql STABLE
    AS 'SELECT id FROM cameras WHERE cameras.uid = $1';
