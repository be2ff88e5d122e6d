/*
 * Keeps remote sessions in memory as one list per string key, holding at most one session per
 * device MAC when sessions are added through addRemoteSession.
 */
package ru.solnovex.spo.dc.cache;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.stereotype.Component;

import ru.solnovex.spo.dc.auth.RemoteSession;

@Component
public class RemoteSessionCache {
    private static final Map<String, List<RemoteSession>> remoteSessionsCache = new ConcurrentHashMap<>();

    public RemoteSession getUserRemoteSession(final String key, final String deviceMac) {
        // Returns null, not an exception, when the key has no session for that MAC; as a side
        // effect an unseen key gets an empty list.
        return getRemoteSession(key).stream().filter(session -> session.getMac().equals(deviceMac)).findFirst().orElse(null);
    }

    public void clearRemoteSession(final String key, final String devicesMac) {
        var oldRemoteSession = getUserRemoteSession(key, devicesMac);
        if (oldRemoteSession != null) {
            // get(key) is not null here because the lookup above created the list.
            remoteSessionsCache.get(key).remove(oldRemoteSession);
        }

    }

    public void addRemoteSession(final String key, final RemoteSession newRemoteSession) {
        // Dropping any session with the same MAC first keeps one session per MAC under the key.
        var oldRemoteSession = getUserRemoteSession(key, newRemoteSession.getMac());
        if (oldRemoteSession != null) {
            remoteSessionsCache.get(key).remove(oldRemoteSession);
        }
        getRemoteSession(key).add(newRemoteSession);
    }

    private List<RemoteSession> getRemoteSession(String key) {
        // putIfAbsent keeps an existing list, so callers share it; the copy-on-write list lets
        // streams iterate while others add or remove.
        remoteSessionsCache.putIfAbsent(key, new CopyOnWriteArrayList<>());
        return remoteSessionsCache.get(key);
    }
}
