package com;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/** Stand-in until issue 3. */
public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AppListAdapter(List<AppInfo> apps) {
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        throw new UnsupportedOperationException("issue 3");
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        throw new UnsupportedOperationException("issue 3");
    }

    public int getItemCount() {
        return 0;
    }
}
