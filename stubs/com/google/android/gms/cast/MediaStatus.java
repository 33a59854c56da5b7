/*
 * Stand-in for com.google.android.gms.cast.MediaStatus of the Play services Cast SDK (not served
 * here): the receiver's player state. b() is getPlayerState(), c() getIdleReason().
 */
package com.google.android.gms.cast;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_ERROR = 4;

    /**
     * Only player state and idle reason are kept, while a real status also carries position,
     * volume and media info.
     */
    private final int playerState;
    private final int idleReason;

    MediaStatus(int playerState, int idleReason) {
        this.playerState = playerState;
        this.idleReason = idleReason;
    }

    /** getPlayerState() */
    public int b() {
        return playerState;
    }

    /** getIdleReason() */
    public int c() {
        return idleReason;
    }
}
