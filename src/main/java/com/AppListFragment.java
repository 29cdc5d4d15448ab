/*
 * Shows apps in a three-column RecyclerView grid. The adapter is filled from the activity's
 * in-memory app list, or, when that list is empty, from the list loaded under appListKey. Creating
 * the view also schedules ReloadTask on this fragment's handler. ReloadTask then reads and writes
 * the fragment's adapter, recyclerView, loaded flag and handler, so these fields are shared state
 * between the two classes.
 */
package com;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.videopename.R;
import com.dream.videopename.Ui.AlphaStartActivity;

public final class AppListFragment extends Fragment {
  /**
   * Milliseconds before ReloadTask's first run and between each of its reposts.
   */
  final int refreshDelay = 3000;
  AppListAdapter adapter;
  /**
   * Bound to the looper of the thread that builds the fragment, normally the main thread, so
   * ReloadTask runs there and may touch views.
   */
  Handler handler = new Handler();
  /**
   * Set by ReloadTask after its first run, so later runs only repost.
   */
  boolean loaded = false;
  RecyclerView recyclerView;

  @Override
  public final View onCreateView(final LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    final View view = layoutInflater.inflate(R.layout.fragment_second, viewGroup, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.listAppListFooter);
    adapter = new AppListAdapter(AlphaStartActivity.defaultAppList);
    VerticalGridLayoutManager verticalGridLayoutManager = new VerticalGridLayoutManager(this, getActivity());

    recyclerView.setLayoutManager(verticalGridLayoutManager);
    // Posted before the immediate fill below, so ReloadTask repeats the fill once after three
    // seconds even if it already worked here.
    handler.postDelayed(new ReloadTask(this), refreshDelay);
    // If both sources are empty, no adapter is attached here and only ReloadTask's first run can
    // fill the grid.
    if (AlphaStartActivity.appList.size() > 0) {
      adapter = new AppListAdapter(AlphaStartActivity.appList);
      recyclerView.setAdapter(adapter);
    } else if (AlphaStartActivity.loadAppList(getActivity(), AlphaStartActivity.appListKey) != null && AlphaStartActivity.loadAppList(getActivity(), AlphaStartActivity.appListKey).size() > 0) {
      adapter = new AppListAdapter(AlphaStartActivity.loadAppList(getActivity(), AlphaStartActivity.appListKey));
      recyclerView.setAdapter(adapter);
    }
    return view;
  }

  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    // Stops ReloadTask, which would otherwise repost itself for good and keep this fragment alive.
    handler.removeCallbacksAndMessages(null);
  }
}
