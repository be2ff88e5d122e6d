-- SPO (001_spo) seed rows, idempotent, runs on every start after schema.sql
-- roles = enums/Roles
INSERT INTO roles (id, name) SELECT 1, 'Администратор' WHERE NOT EXISTS (SELECT 1 FROM roles WHERE id = 1);
INSERT INTO roles (id, name) SELECT 2, 'Аналитик' WHERE NOT EXISTS (SELECT 1 FROM roles WHERE id = 2);
INSERT INTO roles (id, name) SELECT 3, 'Оператор' WHERE NOT EXISTS (SELECT 1 FROM roles WHERE id = 3);
INSERT INTO roles (id, name) SELECT 4, 'Пользователь' WHERE NOT EXISTS (SELECT 1 FROM roles WHERE id = 4);
INSERT INTO roles (id, name) SELECT 5, 'Старший аналитик' WHERE NOT EXISTS (SELECT 1 FROM roles WHERE id = 5);
SELECT setval('roles_id_seq', GREATEST((SELECT MAX(id) FROM roles), 1));
-- camera users may take cameras (TakeCameraRequestDataValidator)
INSERT INTO actions (role_id, name) SELECT 4, 'camera_use'
    WHERE NOT EXISTS (SELECT 1 FROM actions WHERE role_id = 4 AND name = 'camera_use');
-- administrators may restart the system (SystemController: hasAuthority('backup'))
INSERT INTO actions (role_id, name) SELECT 1, 'backup'
    WHERE NOT EXISTS (SELECT 1 FROM actions WHERE role_id = 1 AND name = 'backup');
-- user 1 = default user (UserControlService.getDefaultUser) and technical account (UserRepo.findTechAccount: stub, role 1),
-- password admin (BCrypt), the data centre seed has the same login and hash (remote login compares them verbatim)
INSERT INTO users (id, login, password, last_name, role_id, disabled, deleted, deletable, stub, created_time)
    SELECT 1, 'admin', '$2a$10$QWlPiqyPmxNLtQjlgawboOdELEayT1n8lQUMoptOKBQ8GGxJxLCpq', 'Администратор', 1,
        false, false, false, true, now()
    WHERE NOT EXISTS (SELECT 1 FROM users WHERE id = 1);
SELECT setval('users_id_seq', GREATEST((SELECT MAX(id) FROM users), 1));
-- exactly one box type with order_num = 1 (demo mode: BoxTypeRepo.findByOrderNum(1)), order_num = cameras per box
INSERT INTO box_types (name, matrix, columns, order_num) SELECT '1 камера', '1', 1, 1
    WHERE NOT EXISTS (SELECT 1 FROM box_types WHERE order_num = 1);
-- settings row id = 1 with the Java defaults of crm/model/Settings, but a Linux storage root and a local update server
INSERT INTO spo_settings (id, update_url, common_audio_volume_level, charge_fake_duration, charge_fake_estimated,
        charge_min_acceptable, camera_model_support, camera_allow_storage, camera_allow_id_preset, camera_auto_register,
        camera_settings_video_duration, camera_settings_video_resolution_low, camera_settings_video_resolution,
        camera_settings_photo_resolution, camera_settings_photo_number, camera_settings_gps_enabled,
        camera_settings_ircut_mode_enabled, camera_settings_volume_percent, locks_enabled, locks_port,
        locks_prevent_camera_take_when_opened, locks_wire_control, env_control_enabled, env_control_rtsp_url,
        env_control_mode, env_control_image_count, env_control_video_duration, storage_root, storage_min_free_space,
        storage_cleanup_schedule_enabled, storage_cleanup_schedule_hour, storage_auto_cleanup_enabled, proxy_enabled,
        proxy_username, proxy_password, proxy_host, proxy_port, dc_ip, dc_port, dc_enabled, dc_instance_name,
        camera_selection_enabled, unauthorized_eject_control_enabled, screensaver_enabled, screensaver_duration,
        dark_theme_enabled, attach_camera_to_user_mode, auto_logout_enabled, auto_logout_timeout, power_button_disabled,
        video_button_disabled, auto_backup_enabled, auto_backup_hour, auto_backup_period, last_auto_backup_ts)
    SELECT 1, 'http://127.0.0.1:8084/updates/spo', 50, 7, true,
        95, '7412', false, false, false,
        5, '848x480_30P', '1280x720_30P',
        0, 0, true,
        true, 100, false, '/dev/ttyACM0',
        false, false, false, '',
        false, 1, 5, '/var/lib/spo/storage', 1,
        false, 0, false, false,
        '', '', '', 3128, '', '', false, '',
        false, true, false, 5,
        false, false, false, 60, false,
        false, false, 0, 1, NULL
    WHERE NOT EXISTS (SELECT 1 FROM spo_settings WHERE id = 1);
SELECT setval('spo_settings_id_seq', GREATEST((SELECT MAX(id) FROM spo_settings), 1));
