/*
 * Turns a promotion response into RecyclerView rows that show each app's name at once and its icon
 * once fetched. Binding clears the icon, tags the ImageView with the icon URL and queues
 * downloadBitmap on one background thread. The bitmap is posted back to the view's thread and
 * applied only if the tag still holds that URL. Taps pass the app's package name to whatever
 * listener is set when the tap happens.
 */
package com.support.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.support.library.R;
import com.support.response.PromotionResponse;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cell per promoted app: its name, and its icon fetched from the icon URL on a background
 * thread. A tap reports the app's package name to the listener.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {
    private static final String TAG = "MoreAppsAdapter";

    private final List<PromotionResponse.PromotionalApp> apps;
    /**
     * With one worker, icons download one at a time in bind order, and results for rows recycled
     * since then are dropped at the tag check.
     */
    private final ExecutorService iconExecutor = Executors.newSingleThreadExecutor();
    private OnItemClickListener onItemClickListener;

    public MoreAppsAdapter(PromotionResponse response) {
        // A null response or a null list becomes an empty list, so getItemCount returns 0. A
        // non-null list is held as given.
        List<PromotionResponse.PromotionalApp> list = response != null ? response.getApps() : null;
        this.apps = list != null ? list : Collections.<PromotionResponse.PromotionalApp>emptyList();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PromotionResponse.PromotionalApp app = apps.get(position);
        holder.tvAppName.setText(app.getAppName());
        // Keeps a recycled row from showing the previous app's icon while loading, or for good if
        // the URL is empty or the fetch fails.
        holder.ivAppIcon.setImageDrawable(null);
        // The tag marks which URL this recycled view is waiting for, so a late icon for an earlier
        // binding is dropped.
        final String iconUrl = app.getIconUrl();
        holder.ivAppIcon.setTag(iconUrl);
        // Null or empty URLs start no fetch, but the tag set above still replaces the old URL, so
        // an earlier pending icon for this view is dropped.
        if (iconUrl != null && !iconUrl.isEmpty()) {
            loadIcon(holder.ivAppIcon, iconUrl);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(app.getPackageName());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    private void loadIcon(final ImageView imageView, final String iconUrl) {
        iconExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = downloadBitmap(iconUrl);
                if (bitmap == null) {
                    return;
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: a row bound to URL A is rebound to B before A finishes; the tag
                        // is now B, so A's bitmap is discarded.
                        if (iconUrl.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on a non-200 status, an undecodable body or any exception, and logs each case
     * with the URL.
     */
    private static Bitmap downloadBitmap(String iconUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            // A stalled server can hold the only worker this long, delaying the icons queued
            // behind it.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Icon fetch failed for " + iconUrl + ": HTTP " + code);
                return null;
            }
            InputStream inputStream = connection.getInputStream();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap == null) {
                    Log.e(TAG, "Icon could not be decoded: " + iconUrl);
                }
                return bitmap;
            } finally {
                // The stream closes even if decoding throws; the outer finally then disconnects in
                // every case.
                inputStream.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Icon fetch failed for " + iconUrl, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivAppIcon;
        final TextView tvAppName;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAppIcon = itemView.findViewById(R.id.ivAppIcon);
            tvAppName = itemView.findViewById(R.id.tvAppName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String packageName);
    }
}
