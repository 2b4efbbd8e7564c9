/*
 * Holds pending tracking entries keyed by request id in five separate maps, one each for
 * impression, click, reward, video-end and deeplink events, behind a lazily created singleton.
 * Each map has its own lock object, so work on one event kind never blocks another. The put
 * methods store a PendingTrack under an id, and the take methods remove and return it, so through
 * them each entry is handed out at most once. The has methods check presence without removing
 * anything.
 */
package app.adtrack;

import java.util.HashMap;
import java.util.Map;

public class PendingTrackStore {

    public static PendingTrackStore instance;

    public Map<String, PendingTrack> impressionTracks = new HashMap<>();

    public Map<String, PendingTrack> clickTracks = new HashMap<>();

    public Map<String, PendingTrack> rewardTracks = new HashMap<>();

    public Map<String, PendingTrack> videoEndTracks = new HashMap<>();

    public Map<String, PendingTrack> deeplinkTracks = new HashMap<>();

    /**
     * Each lock guards only its matching map, so any new access to a map must synchronize on that
     * same lock because HashMap is not synchronized itself.
     */
    public final Object impressionLock = new Object();

    public final Object clickLock = new Object();

    public final Object rewardLock = new Object();

    public final Object videoEndLock = new Object();

    public final Object deeplinkLock = new Object();

    /**
     * Creates the single store on first use with double-checked locking. If creation throws, the
     * error is printed and null is returned.
     */
    public static PendingTrackStore getInstance() {
        try {
            if (instance == null) {
                synchronized (PendingTrackStore.class) {
                    if (instance == null) {
                        instance = new PendingTrackStore();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Reads and then removes the entry inside one locked block, so two callers cannot both receive
     * the same track. Returns null for an unknown id. The other take methods follow this pattern
     * with their own maps and locks.
     */
    public PendingTrack takeImpressionTrack(String requestId) {
        PendingTrack track;
        synchronized (impressionLock) {
            track = impressionTracks.get(requestId);
            impressionTracks.remove(requestId);
        }
        return track;
    }

    /**
     * HashMap.put overwrites, so a second put for the same request id replaces the earlier track.
     */
    public void putImpressionTrack(String requestId, PendingTrack track) {
        synchronized (impressionLock) {
            impressionTracks.put(requestId, track);
        }
    }

    public PendingTrack takeClickTrack(String requestId) {
        PendingTrack track;
        synchronized (clickLock) {
            track = clickTracks.get(requestId);
            clickTracks.remove(requestId);
        }
        return track;
    }

    public void putClickTrack(String requestId, PendingTrack track) {
        synchronized (clickLock) {
            clickTracks.put(requestId, track);
        }
    }

    public PendingTrack takeRewardTrack(String requestId) {
        PendingTrack track;
        synchronized (rewardLock) {
            track = rewardTracks.get(requestId);
            rewardTracks.remove(requestId);
        }
        return track;
    }

    public void putRewardTrack(String requestId, PendingTrack track) {
        synchronized (rewardLock) {
            rewardTracks.put(requestId, track);
        }
    }

    public PendingTrack takeDeeplinkTrack(String requestId) {
        PendingTrack track;
        synchronized (deeplinkLock) {
            track = deeplinkTracks.get(requestId);
            deeplinkTracks.remove(requestId);
        }
        return track;
    }

    public void putDeeplinkTrack(String requestId, PendingTrack track) {
        synchronized (deeplinkLock) {
            deeplinkTracks.put(requestId, track);
        }
    }

    public PendingTrack takeVideoEndTrack(String requestId) {
        PendingTrack track;
        synchronized (videoEndLock) {
            track = videoEndTracks.get(requestId);
            videoEndTracks.remove(requestId);
        }
        return track;
    }

    public void putVideoEndTrack(String requestId, PendingTrack track) {
        synchronized (videoEndLock) {
            videoEndTracks.put(requestId, track);
        }
    }

    /**
     * Returns true only when a non-null track is stored under the id, and leaves the entry in
     * place. The result is autoboxed to Boolean.
     */
    public Boolean hasImpressionTrack(String requestId) {
        boolean present;
        synchronized (impressionLock) {
            present = impressionTracks.get(requestId) != null;
        }
        return present;
    }

    public Boolean hasRewardTrack(String requestId) {
        boolean present;
        synchronized (rewardLock) {
            present = rewardTracks.get(requestId) != null;
        }
        return present;
    }
}
