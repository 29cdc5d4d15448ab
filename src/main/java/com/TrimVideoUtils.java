/*
 * Trims, or cuts out, a time range of an MP4 by choosing sample ranges per track with isoparser
 * and writing a new container. startTrim first moves the start back to a video sync sample with
 * syncTimeAtOrBefore. It then turns times into sample indexes with sampleAt and crops every track
 * with them. The result's path reaches the listener through TaskScheduler.
 */
package com;

import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts an MP4 without re-encoding (isoparser).
 */
public final class TrimVideoUtils {

    private TrimVideoUtils() {
    }

    /**
     * Writes src from the sync sample at or before startMs up to endMs into a new file in destDir,
     * then hands the file's path to the listener on the UI thread. With cutout, the range is what is
     * removed instead: the file keeps what lies before startMs and, from the sync sample at or
     * before endMs, the rest.
     */
    public static void startTrim(File src, String destDir, int startMs, int endMs, boolean cutout, final OnTrimVideoListener listener) throws IOException {
        // The time-based name keeps each call's output distinct unless two calls land in the same
        // millisecond.
        File dest = new File(destDir, "trim_" + System.currentTimeMillis() + ".mp4");
        dest.getParentFile().mkdirs();
        try (FileDataSourceImpl source = new FileDataSourceImpl(src);
             FileOutputStream out = new FileOutputStream(dest)) {
            Movie movie = MovieCreator.build(source);
            List<Track> tracks = movie.getTracks();
            // Every track starts (after the cut, with cutout) where the first track with sync
            // samples (the video) can start.
            double start = (cutout ? endMs : startMs) / 1000.0;
            for (Track track : tracks) {
                // Tracks with no sync table, where every sample counts as sync, are passed over.
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    start = syncTimeAtOrBefore(track, start);
                    break;
                }
            }
            // tracks still refers to the old list, so the loop below reads the original tracks.
            movie.setTracks(new ArrayList<Track>());
            for (Track track : tracks) {
                if (cutout) {
                    // Example: startMs 3000, endMs 5000, sync samples at 0, 2 and 4 s: this keeps
                    // the samples before 3 s, then everything from the 4 s sync sample to the end.
                    movie.addTrack(new AppendTrack(new CroppedTrack(track, 0, sampleAt(track, startMs / 1000.0)),
                            new CroppedTrack(track, sampleAt(track, start), track.getSamples().size())));
                } else {
                    // Example with 0.5 s samples and sync samples at 0, 2 and 4 s: startMs 3000
                    // moves the start to 2 s, so indexes 4 up to 10, excluding 10, are kept,
                    // covering 2 s up to 5 s.
                    movie.addTrack(new CroppedTrack(track, sampleAt(track, start), sampleAt(track, endMs / 1000.0)));
                }
            }
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        final String path = dest.getPath();
        // Posted only after the try block has closed both files; an IOException leaves before this
        // point, so the listener hears nothing.
        TaskScheduler.execute("", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTrimResult(path);
                }
            }
        });
    }

    /**
     * Index of the track's first sample that starts at or after the given second.
     */
    private static int sampleAt(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        long ticks = 0;
        int i = 0;
        // ticks is the start time of sample i, so the loop stops at the first sample that starts
        // at or after the time, or at the sample count if none does.
        while (i < durations.length && ticks / timescale < seconds) {
            ticks += durations[i++];
        }
        return i;
    }

    /**
     * Second at which the track's last sync sample starting at or before the given second starts.
     */
    private static double syncTimeAtOrBefore(Track track, double seconds) {
        long[] durations = track.getSampleDurations();
        long[] syncSamples = track.getSyncSamples();
        double timescale = track.getTrackMetaData().getTimescale();
        // Stays 0 when no sync sample starts by then.
        double syncTime = 0;
        long ticks = 0;
        // binarySearch relies on the sync numbers being ascending. Example: 0.5 s samples, sync
        // samples 1, 5 and 9, seconds 3.0: the samples starting at 0 s and 2 s are sync, the one
        // at 3 s is not, so 2.0 is returned.
        for (int i = 0; i < durations.length && ticks / timescale <= seconds; i++) {
            // sync sample numbers count from 1
            if (Arrays.binarySearch(syncSamples, i + 1) >= 0) {
                syncTime = ticks / timescale;
            }
            ticks += durations[i];
        }
        return syncTime;
    }
}
