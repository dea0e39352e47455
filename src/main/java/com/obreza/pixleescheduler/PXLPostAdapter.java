/*
 * Shows scheduled posts as RecyclerView tiles with local time, an upper-cased date and a
 * network-loaded thumbnail. Taps on a tile or its delete button are forwarded, with the tile's
 * position, to every subscribed ClickEvents handler in subscription order. The adapter keeps a
 * reference to the list it was given, so changes to that list show after the owner notifies the
 * adapter.
 */
package com.obreza.pixleescheduler;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class PXLPostAdapter extends RecyclerView.Adapter<PXLPostAdapter.ViewHolder> {
    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private ArrayList<PXLPost> mData;
    private ArrayList<ClickEvents> subscribers; /* list of subscribers*/
    private Context context;


    public PXLPostAdapter(ArrayList<PXLPost> data, Context context) {
        this.mData = data;
        subscribers = new ArrayList<>();
        this.context = context;
    }

    /**
     * adds a new subscriber so events from this adapter can be passed to them
     *
     * @param eventHandler the handler to notify of click events
     */
    public void subscribe(ClickEvents eventHandler) {
        subscribers.add(eventHandler);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.post_tile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PXLPost post = mData.get(position);
        holder.txtTime.setText(post.getLocalTimeString());
        // The date is upper-cased after formatting, so "Jan 01, 1970" shows as "JAN 01, 1970".
        holder.txtDate.setText(post.getLocalDateString().toUpperCase());

        // Thumbnails load through the ImageLoader of the client obtained with the application
        // context; a null thumbnail URL is passed straight to the view.
        ImageLoader imageLoader = PXLSchedulerClient.getInstance(this.context.getApplicationContext())
                .getImageLoader();
        holder.image.setImageUrl(post.getThumbnailUrl(), imageLoader);

        // Both listeners capture the position given at bind time, so the value reported is the one
        // from the latest bind of this holder.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPostClicked(position);
                Log.d("pxlpostadapter", String.format("post clicked - item %d", position));

            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteClicked(position);
                Log.d("pxlpostadapter", String.format("delete clicked on item %d", position));

            }
        });
    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    /**
     * Handlers are called in the order they subscribed; with none subscribed, a tap only logs.
     */
    private void onDeleteClicked(int position) {
        if (subscribers.size() > 0) {
            for (int i = 0; i < subscribers.size(); i++) {
                subscribers.get(i).deleteClicked(position);
            }
        }
    }

    private void onPostClicked(int position) {
        if (subscribers.size() > 0) {
            for (int i = 0; i < subscribers.size(); i++) {
                subscribers.get(i).postClicked(position);
            }
        }

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTime;
        public TextView txtDate;
        public NetworkImageView image;
        public ImageButton deleteButton;

        public ViewHolder(View v) {
            super(v);
            txtTime = v.findViewById(R.id.textTime);
            txtDate = v.findViewById(R.id.textDate);
            image = v.findViewById(R.id.imageViewPostThumb);
            deleteButton = v.findViewById(R.id.buttonScheduledPostDelete);
        }
    }

    /**
     * pos is the index into the list given to the constructor.
     */
    public interface ClickEvents {
        void deleteClicked(int pos);

        void postClicked(int pos);
    }
}
