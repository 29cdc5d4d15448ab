/*
 * Three-column grid layout manager for the app list that always reports vertical scrolling as
 * possible and keeps a reference to its fragment.
 */
package com;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

final class VerticalGridLayoutManager extends GridLayoutManager {
  final AppListFragment fragment;
  @Override
  public final boolean canScrollVertically() {
    return true;
  }

  VerticalGridLayoutManager(AppListFragment appListFragment, Context context) {
    super(context, 3);
    fragment = appListFragment;
  }
}
