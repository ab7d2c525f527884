/*
 * Backs a RecyclerView of tools using two list references. toolModelList is what is shown and
 * indexed by position, and toolModelListFilter is the full list given to the constructor. The
 * search filter builds a new list from the full one and swaps it in as the shown list, and
 * resetData points the shown list back at the full one. Item edits go through the shown list, and
 * row clicks pass the adapter position to an optional ItemClickListener, so every position refers
 * to the shown list.
 */
package com.sylanex.hvi.tools.inventory;

import android.content.Context;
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

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.MyViewHolder> implements Filterable {
    private Context mContext;
    private List<HVI_Tools> toolModelList;
    private List<HVI_Tools> toolModelListFilter;
    private ItemClickListener clickListener;
    /**
     * Both fields start as the same list object, so add and update made before any filtering
     * also change the list that reset brings back; remove always does.
     */
    public ToolAdapter(Context context, List<HVI_Tools> toolList) {
        this.toolModelList = toolList;
        this.toolModelListFilter = toolList;
        mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tool_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // After filtering, positions index the shorter filtered list, not the full one.
        holder.bind(toolModelList.get(position));
    }

    /**
     * Use this to resolve a clicked position, since it reads the same shown list the rows were
     * bound from.
     */
    public HVI_Tools getItem(int position) {
        return toolModelList.get(position);
    }
    /**
     * Removes from the list shown now and, after a filter, from the list passed in too.
     */
    public void removeItem(int position) {
        HVI_Tools removed = toolModelList.remove(position);
        // Comparing references tells a filtered view apart from the shared list. Without this
        // test, a shared list would lose two items for one removal.
        if (toolModelListFilter != toolModelList) toolModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_Tools item) {
        toolModelList.add(item);
        notifyDataSetChanged();
    }

    public void updateItem(int position, HVI_Tools item) {
        toolModelList.set(position, item);
        // The item is passed as a change payload. This adapter has no payload-aware bind, so
        // RecyclerView rebinds the whole row through onBindViewHolder.
        notifyItemChanged(position, item);
    }


    @Override
    public int getItemCount() {
        return toolModelList.size();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * No notify call is made here, so the caller must refresh the view after resetting.
     */
    public void resetData() {
        toolModelList = toolModelListFilter;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv1,tv2,tv3,tv4;
        ImageView tool_image;

        MyViewHolder(View view) {
            super(view);
            tv1 = (TextView) view.findViewById(R.id.tv1);
            tv2 = (TextView) view.findViewById(R.id.tv2);
            tv3 = (TextView) view.findViewById(R.id.tv3);
            tv4 = (TextView) view.findViewById(R.id.tv4);
            tool_image = (ImageView) view.findViewById(R.id.tool_image);
        }
        void bind(HVI_Tools toolsItem) {
            tv1.setText(toolsItem.getSerial_number());
            tv2.setText(toolsItem.getTool_name());
            tv3.setText(toolsItem.getQuantity());
            tv4.setText(toolsItem.getManufacture());

            // Show the tool image only when one is set
            String image = toolsItem.getImage();
            // Holders are recycled, so hiding the view when there is no image keeps a row from
            // showing the previous tool's picture.
            if (image != null && !image.equals("")) {
                Picasso.get().load(image).into(tool_image);
                tool_image.setVisibility(View.VISIBLE);
            } else
                tool_image.setVisibility(View.GONE);

            // The position is read with getAdapterPosition at click time instead of being captured
            // at bind time, so it stays correct after removals shift the rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
                }
            });
        }
    }

    private Filter oFilter;

    @Override
    public Filter getFilter() {
        // The filter is built once and reused, so every getFilter call returns the same instance.
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }


    private class seaerchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            // An empty or null query hands back the full list object itself, not a copy, which
            // brings every row back.
            if (charSequence == null || charSequence.length() == 0) {
                filterResults.values = toolModelListFilter;
                filterResults.count = toolModelListFilter.size();
            }else {
                List<HVI_Tools> tModel = new ArrayList<>();
                // Matching is a case-insensitive substring test on serial, then name, then
                // quantity; each tool is added at most once. The search runs over the list passed
                // in, so deleting characters widens the result again.
                for (HVI_Tools tm : toolModelListFilter) {
                    if (tm.getSerial_number().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        tModel.add(tm);
                    } else if(tm.getTool_name().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                        tModel.add(tm);
                    } else if(tm.getQuantity() != null)
                        if(tm.getQuantity().toUpperCase().contains(charSequence.toString().toUpperCase())) {
                            tModel.add(tm);
                        }
                }

                filterResults.values = tModel;
                filterResults.count = tModel.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The shown list is replaced, not changed in place. The full list is left as it was,
            // so later queries and resetData still see every tool.
            if (filterResults.count == 0) {
                toolModelList = (List<HVI_Tools>) filterResults.values;
                notifyDataSetChanged();

            } else {
                toolModelList = (List<HVI_Tools>) filterResults.values;
                notifyDataSetChanged();
            }
        }
    }
}
