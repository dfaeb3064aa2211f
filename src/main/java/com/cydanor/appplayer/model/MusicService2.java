/*
 * Names the supported music sources, and toString returns the short label. Example:
 * SERVICE_QQMUSIC prints as QQMUSIC.
 */
package com.cydanor.appplayer.model;

public enum MusicService2 {
    SERVICE_SOUNDCLOUD("SOUNDCLOUD"),
    SERVICE_QQMUSIC("QQMUSIC");

    private final String text;

    private MusicService2(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

}
