/*
 * Adapts a list of app entries to RecyclerView cells: onCreateViewHolder inflates a cell and keeps
 * its icon and label views in a Holder. onBindViewHolder fills those views from the entry at the
 * position and gives the cell a click listener that carries that entry's package name.
 */
package com;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dream.videopename.R;

import java.util.List;

/**
 * The "more apps" grid's cells: each shows an app's icon and label; a tap opens its store page.
 */
public final class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {
    /**
     * Kept as given, not copied, and read live by getItemCount and every bind, so a caller that
     * changes it must notify the adapter.
     */
    private final List<AppInfo> apps;

    public AppListAdapter(List<AppInfo> apps) {
        this.apps = apps;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the cell itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_applist, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppInfo app = apps.get(position);
        holder.label.setText(app.label);
        // Glide shows the loading drawable until the icon arrives and the placeholder drawable if
        // the load fails.
        Glide.with(holder.itemView.getContext()).load(app.iconPath)
                .apply(new RequestOptions().placeholder(R.drawable.ic_loading).error(R.drawable.ic_placeholder))
                .into(holder.icon);
        // A fresh listener on every bind, since a recycled holder may now show a different app.
        holder.itemView.setOnClickListener(new StoreClickListener(app.packageName));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.imgAppIcon);
            label = (TextView) view.findViewById(R.id.txtAppLabel);
        }
    }

    static final class StoreClickListener implements View.OnClickListener {
        private final String packageName;

        StoreClickListener(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public final void onClick(View view) {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }
}
