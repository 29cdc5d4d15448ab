/*
 * A static field shared by every screen, null until something sets it.
 */
package com;

/**
 * The file name of the video picked in the gallery, read later as the saved video's title.
 */
public final class VideoSelection {
    public static String fileName;

    private VideoSelection() {
    }
}
