/*
 * Empty marker interfaces grouped in a holder that cannot be instantiated; OnComplete and
 * OnProgress each only extend one of them.
 */
package com;

/**
 * Callbacks that the trimming screen hands to VideoTrimFrame, which only stores them.
 */
public final class TrimCallbacks {

    private TrimCallbacks() {
    }

    public interface OnTrimComplete {
    }

    public interface OnTrimProgress {
    }

    public interface OnComplete extends OnTrimComplete {
    }

    public interface OnProgress extends OnTrimProgress {
    }
}
