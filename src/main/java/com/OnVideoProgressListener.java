/*
 * A single-method callback that carries one integer position.
 */
package com;

/**
 * Told the player's position, in milliseconds.
 */
public interface OnVideoProgressListener {
    void onProgress(int ms);
}
