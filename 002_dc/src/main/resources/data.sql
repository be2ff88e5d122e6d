-- admin / technical account (password "admin"); the station's seed has the same login and hash
INSERT INTO users (login, password, last_name, role_id, deletable, stub) SELECT 'admin', '$2a$10$QWlPiqyPmxNLtQjlgawboOdELEayT1n8lQUMoptOKBQ8GGxJxLCpq', 'Администратор', 1, false, true
  WHERE NOT EXISTS (SELECT 1 FROM users WHERE stub = true);
INSERT INTO settings (updated, update_url, storage_root, storage_min_free_space, storage_circle_cleaning_enabled, storage_cleaning_by_time_time,
  storage_cleaning_by_time_enabled, proxy_enabled, proxy_username, proxy_password, proxy_host, proxy_port, dc_enabled, dc_ip, dc_port,
  dc_instance_name, ping_period, ping_period_delta, request_period, auto_logout_enabled, auto_logout_timeout, dark_theme_enabled, auto_downloading_enabled)
  SELECT now(), 'http://127.0.0.1:8084/updates/dc', '/var/lib/spo-dc/storage', 1, false, 0, false, false, '', '', '', 3128, false, '', '', '',
  60000, 600000, 60000, false, 60, false, false WHERE NOT EXISTS (SELECT 1 FROM settings);
