package com;

/**
 * OnK4LVideoListener under the name the trimming screen implements.
 */
public interface VideoListener extends OnK4LVideoListener {
}
