/*
 * Shows a searchable list of PriceModel rows in a RecyclerView, each row holding a flag image and
 * the text "code - country". oList holds the rows on screen and oListFilter the full list from the
 * constructor. SearchFilter builds a narrowed list from the full one, and publishResults swaps
 * that list into oList before redrawing. getItem and the click callback use positions in whatever
 * oList holds at that moment.
 */
package com.sylanex.hvi.subscription.currency;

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
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.MyViewHolder> implements Filterable {
    private Filter oFilter;
    /**
     * Rows currently shown; replaced by each published filter result and by resetData.
     */
    private List<PriceModel> oList;
    /**
     * The full list from the constructor; every search reads it, and a null or empty query returns
     * it as is.
     */
    private List<PriceModel> oListFilter;
    private ItemClickListener clickListener;
    private Context mContext;


    public CurrencyAdapter(Context context, List<PriceModel> oList) {
        this.oList = oList;
        // Both fields start as the same list object, so until a filter result is published,
        // addItem and removeItem also change the list the filter searches.
        this.oListFilter = oList;
        this.mContext = context;

    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            view.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    if (clickListener != null){
                        // getAdapterPosition is an index into the current oList, or
                        // RecyclerView.NO_POSITION (-1) once the row is unbound.
                        clickListener.onClick(v,getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.currency_row, parent, false);
         return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PriceModel item = oList.get(position);
        holder.title.setText(item.getCurrency_code()+" - " + item.getCountry());
        holder.icon.setImageResource(item.getFlag());
    }


    public int getItemCount(){
        return oList.size();
    }

    public void removeItem(int position) {
        oList.remove(position);
        notifyItemRemoved(position);
    }

    public void addItem(PriceModel item){
        oList.add(item);
        notifyDataSetChanged();
    }

    public PriceModel getItem(int pos){
        return oList.get(pos);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }
    /**
     * Points oList back at the full list without notifying, so the view only changes on a later
     * notify or filter publish.
     */
    public void resetData(){
        this.oList = oListFilter;
    }
    @Override
    public Filter getFilter(){
        if(oFilter == null){
            oFilter = new SearchFilter();
        }
        return oFilter;
    }

    private class SearchFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults oReturn = new FilterResults();
            if(constraint != null && constraint.length() != 0){
                List<PriceModel> oAutoCompleteData = new ArrayList<PriceModel>();

                // Matches against the master list, so every query searches the full list.
                for(PriceModel oPriceModel : oListFilter)
                {
                    // Matches case-insensitive substrings, code first, then country; the else-if
                    // adds a row at most once, e.g. "us" adds United States by code and Australia
                    // by country.
                    if(oPriceModel.getCurrency_code().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        oAutoCompleteData.add(oPriceModel);
                    } else if(oPriceModel.getCountry().toUpperCase().contains(constraint.toString().toUpperCase())){
                        oAutoCompleteData.add(oPriceModel);
                    }
                }
                oReturn.values = oAutoCompleteData;
                oReturn.count = oAutoCompleteData.size();
            } else{
                oReturn.values = oListFilter;
                oReturn.count = oListFilter.size();
            }
            return oReturn;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence contraint,FilterResults results){
            if(results.count == 0){
                // Filter runs performFiltering off the main thread and this method on it, so oList
                // is only replaced here, where the RecyclerView reads it.
                oList = (List<PriceModel>) results.values;
                notifyDataSetChanged();
            }else {
                oList = (List<PriceModel>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
