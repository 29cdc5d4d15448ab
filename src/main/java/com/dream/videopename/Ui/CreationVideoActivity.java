/*
 * Lists the .mp4 files of outputDir, newest modification time first, in a ListView. Its adapter
 * and click listener index the same videos array, so a row's position is its file. A click sets
 * WatermarkVideoActivity's static title and hands the file path to ShareVideoActivity under the
 * "outputvideo" extra, the same key the watermark screen uses after saving.
 */
package com.dream.videopename.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BaseActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dream.videopename.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the saved videos in the app's output folder, newest first; a tap opens one in the share screen.
 */
public class CreationVideoActivity extends BaseActivity {
    /**
     * Filled and sorted once in onCreate; files saved later show up only when the screen is
     * created again.
     */
    File[] videos;

    /**
     * The app's output folder: the watermark screen saves into it and this screen lists it.
     */
    public static File outputDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // Does nothing when the folder already exists; creates it on first use.
        dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creation);
        getDelegate().getSupportActionBar().setTitle(R.string.title_creations);
        videos = outputDir(this).listFiles(new VideoFilter());
        Arrays.sort(videos, new NewestFirst());
        ListView listView = (ListView) findViewById(R.id.creationList);
        listView.setAdapter(new CreationAdapter());
        listView.setOnItemClickListener(new CreationClickListener());
    }

    final class VideoFilter implements FilenameFilter {
        public final boolean accept(File dir, String name) {
            // A case-sensitive name test: a ".MP4" file is left out.
            return name.endsWith(".mp4");
        }
    }

    final class NewestFirst implements Comparator<File> {
        public final int compare(File a, File b) {
            // Arguments swapped for descending order: a file modified at 200 comes before one
            // modified at 100.
            return Long.compare(b.lastModified(), a.lastModified());
        }
    }

    final class CreationClickListener implements AdapterView.OnItemClickListener {
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The share screen shows this static title, so it names the chosen file, not the last save.
            WatermarkVideoActivity.videoTitle = videos[position].getName();
            Intent intent = new Intent(CreationVideoActivity.this, ShareVideoActivity.class);
            intent.putExtra("outputvideo", videos[position].getPath());
            startActivity(intent);
            afterNavigate();
        }
    }

    final class CreationAdapter extends BaseAdapter {
        public final int getCount() {
            return videos.length;
        }

        public final Object getItem(int position) {
            return videos[position];
        }

        public final long getItemId(int position) {
            // The position doubles as the id, matching the array index.
            return position;
        }

        public final View getView(int position, View view, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one; only new rows are inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_creation, parent, false);
            }
            ((TextView) view.findViewById(R.id.txtCreationName)).setText(videos[position].getName());
            // Glide loads a frame of the video file as the thumbnail, showing the loading drawable
            // meanwhile and the placeholder on error.
            Glide.with(CreationVideoActivity.this).load(videos[position].getPath()).apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_placeholder)).into((ImageView) view.findViewById(R.id.imgCreation));
            return view;
        }
    }
}
