/*
 * RecyclerView adapter that lists video guide rows, each with a title and an optional thumbnail,
 * and can be searched by title. It keeps two list references: videoListFilter holds the full list
 * given to the constructor, and videoList holds what is shown. The filter builds a new list from
 * the full one and swaps it into videoList. Binding, the count, getItem and click positions all
 * read videoList.
 */
package com.sylanex.hvi.helps_support.guide;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> implements Filterable {
    /**
     * Both fields start as the same list object; filtering never changes either list and only
     * replaces the videoList reference.
     */
    private List<HVI_Video_Guide> videoList, videoListFilter;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private Context mContext;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            image = (ImageView) view.findViewById(R.id.image);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's current adapter position, so after filtering it indexes
                    // the filtered list that getItem reads.
                    if (clickListener != null)
                        clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    public VideoAdapter(Context mContext, List<HVI_Video_Guide> videoList) {
        this.videoList = videoList;
        this.videoListFilter = videoList;
        this.mContext = mContext;
    }

    @Override
    public VideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HVI_Video_Guide video = videoList.get(position);
        holder.title.setText(video.getTitle());
        String m_img = video.getImage();
        Log.i("avd", "" + m_img);
        // A null or empty image string skips loading and leaves the ImageView as it is; otherwise
        // Picasso resizes the image to 1000x500 and center-crops it.
        if (m_img != null && !m_img.equals("")) {
            Picasso.get().load(m_img).resize(1000, 500).centerCrop().into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Reads from the shown list, so a position from the click listener resolves against the
     * current filter result.
     */
    public HVI_Video_Guide getItem(int postion) {
        return videoList.get(postion);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Restores the full list without notifying the RecyclerView; the caller must trigger a refresh
     * for the change to show.
     */
    public void resetData() {
        videoList = videoListFilter;
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created on first use and reused after that.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }

        return oFilter;
    }

    private class seaerchFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<HVI_Video_Guide> results = new ArrayList<>();
            // Matching is a case-insensitive substring test on the title, so "brake" matches
            // "Brake Check"; a null or empty constraint returns the full list itself, not a copy.
            // Titles must be non-null, or toUpperCase throws.
            if (constraint != null && constraint.length() != 0) {
                //has entered something in filter edit text
                for (HVI_Video_Guide g : videoListFilter) {
                    if (g.getTitle().toUpperCase().contains(constraint.toString().toUpperCase()))
                        results.add(g);
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                oReturn.values = videoListFilter;
                oReturn.count = videoListFilter.size();
            }
            return oReturn;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The shown list becomes the result and every row is redrawn, so an empty result shows
            // no rows.
            if (results.count == 0) {
                videoList = (List<HVI_Video_Guide>) results.values;
                notifyDataSetChanged();
            } else {
                videoList = (List<HVI_Video_Guide>) results.values;
                notifyDataSetChanged();
            }

        }

    }

    /**
     * Callback for row taps; it receives the tapped view and the row's position in the shown list.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

}
