package com;

/**
 * Listener of the trimming view's video; the view only stores it.
 */
public interface OnK4LVideoListener {
}
