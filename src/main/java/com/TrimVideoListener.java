package com;

/**
 * OnTrimVideoListener under the name the trimming screen implements.
 */
public interface TrimVideoListener extends OnTrimVideoListener {
}
