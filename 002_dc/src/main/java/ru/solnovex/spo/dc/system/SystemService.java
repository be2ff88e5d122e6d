/*
 * Platform-specific operations behind one interface: disk space lookup, shell command wrapping,
 * current directory, fixed update, backup, temp and upload folder fragments, restart command and
 * remote path translation.
 */
package ru.solnovex.spo.dc.system;

import java.util.Set;

import ru.solnovex.spo.dc.storage.DiskSpaceInfo;

public interface SystemService {
    DiskSpaceInfo getDiskSpaceInfo(String path);

    String getCurrentPath();

    String[] getFullCmd(String cmd);

    Set<String> getAddressByDeviceNames();

    String getPathRoot();

    String getRestartCommand();

    String getTmp();

    String getUpload();

    String getUpdates();

    String getBackup();

    String handleRemotePath(String remotePath);
}
