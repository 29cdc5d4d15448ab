package com;

import com.dream.videopename.Ui.AlphaStartActivity;

/**
 * First run, three seconds after view creation, reloads the list. After that it only reposts
 * itself every three seconds without reloading, until the fragment's view is destroyed.
 */
final class ReloadTask implements Runnable {
  final AppListFragment fragment;

  @Override
  public final void run() {

    if (!fragment.loaded) {
      try {
        if (AlphaStartActivity.appList.size() > 0) {
          fragment.adapter = new AppListAdapter(AlphaStartActivity.appList);
          fragment.recyclerView.setAdapter(fragment.adapter);
        } else if (AlphaStartActivity.loadAppList(fragment.getActivity(), AlphaStartActivity.appListKey) != null && AlphaStartActivity.loadAppList(fragment.getActivity(), AlphaStartActivity.appListKey).size() > 0) {
          fragment.adapter = new AppListAdapter(AlphaStartActivity.loadAppList(fragment.getActivity(), AlphaStartActivity.appListKey));
          fragment.recyclerView.setAdapter(fragment.adapter);
        }
      } catch (Exception e) {
        // Failures are only logged, and loaded is still set, so the reload is not tried again.
        e.printStackTrace();
      }
      fragment.loaded = true;
    }

    fragment.handler.postDelayed(this, fragment.refreshDelay);
  }

  ReloadTask(AppListFragment appListFragment) {
    fragment = appListFragment;
  }
}
