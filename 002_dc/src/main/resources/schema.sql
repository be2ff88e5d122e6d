CREATE TABLE IF NOT EXISTS settings (id bigserial PRIMARY KEY, updated timestamp, update_url varchar(1024), storage_root varchar(1024),
  storage_min_free_space bigint, storage_circle_cleaning_enabled boolean NOT NULL DEFAULT false, storage_cleaning_by_time_time integer,
  storage_cleaning_by_time_enabled boolean NOT NULL DEFAULT false, proxy_enabled boolean NOT NULL DEFAULT false, proxy_username varchar(255),
  proxy_password varchar(255), proxy_host varchar(255), proxy_port integer, dc_enabled boolean NOT NULL DEFAULT false, dc_ip varchar(255),
  dc_port varchar(255), dc_instance_name varchar(255), ping_period bigint, ping_period_delta bigint, request_period bigint,
  auto_logout_enabled boolean NOT NULL DEFAULT false, auto_logout_timeout integer, dark_theme_enabled boolean NOT NULL DEFAULT false,
  auto_downloading_enabled boolean NOT NULL DEFAULT false);
CREATE TABLE IF NOT EXISTS users (id bigserial PRIMARY KEY, login varchar(255), password varchar(255), first_name varchar(255),
  last_name varchar(255), patronymic varchar(255), department varchar(255), role_id bigint, avatar bytea, resized_avatar bytea,
  created timestamp NOT NULL DEFAULT now(), deleted boolean NOT NULL DEFAULT false, deleted_time timestamp,
  disabled boolean NOT NULL DEFAULT false, disabled_time timestamp, deletable boolean NOT NULL DEFAULT true, stub boolean NOT NULL DEFAULT false);
CREATE TABLE IF NOT EXISTS user_sessions (id bigserial PRIMARY KEY, user_id bigint, token text, created timestamp, expires timestamp);
CREATE TABLE IF NOT EXISTS groups (id bigserial PRIMARY KEY, name varchar(255), parent_id bigint DEFAULT -1, group_order integer);
CREATE TABLE IF NOT EXISTS devices (id bigserial PRIMARY KEY, name varchar(255), mac varchar(255), type varchar(16), timezone varchar(64),
  ip_address varchar(64), port integer, license_valid boolean, status varchar(32), deleted boolean NOT NULL DEFAULT false,
  group_id bigint DEFAULT -1, last_packet timestamp);
CREATE TABLE IF NOT EXISTS users_devices (id bigserial PRIMARY KEY, user_id bigint NOT NULL, device_id bigint NOT NULL);
CREATE TABLE IF NOT EXISTS users_groups (id bigserial PRIMARY KEY, user_id bigint NOT NULL, group_id bigint NOT NULL);
CREATE TABLE IF NOT EXISTS events (id bigserial PRIMARY KEY, code integer NOT NULL, user_id bigint, device_id bigint, comment text,
  second_comment text, created timestamp NOT NULL DEFAULT now());
CREATE TABLE IF NOT EXISTS files (id bigserial PRIMARY KEY, uuid uuid UNIQUE, deleted boolean NOT NULL DEFAULT false, deleted_time timestamp,
  size bigint, path varchar(2048), remote_path varchar(2048), root varchar(1024), created timestamp, stored timestamp, downloaded timestamp,
  last_modified_time timestamp, gps_track_state integer, important boolean NOT NULL DEFAULT false, user_name varchar(255),
  user_code varchar(255), user_department varchar(255), timezone varchar(64), width integer, height integer, framerate varchar(32),
  type varchar(32), duration bigint, camera_id bigint, device_mac varchar(255), device_name varchar(255), ancestor_mac varchar(255),
  download_error boolean DEFAULT false);
CREATE TABLE IF NOT EXISTS track_points (id bigserial PRIMARY KEY, file_id bigint, ts timestamp, lat double precision,
  lng double precision, speed double precision, course double precision, valid boolean);
CREATE TABLE IF NOT EXISTS licenses (id bigserial PRIMARY KEY);
CREATE OR REPLACE FUNCTION find_files_by_coords(lat_min double precision, lat_max double precision, lng_min double precision, lng_max double precision)
  RETURNS SETOF bigint AS $$ SELECT DISTINCT file_id FROM track_points WHERE lat BETWEEN lat_min AND lat_max AND lng BETWEEN lng_min AND lng_max $$ LANGUAGE sql STABLE;
