/*
 * Draws team members as RecyclerView rows and filters them by search text. Two list references
 * share the work: teamModelList is what is shown and what every position indexes, while
 * teamModelListFilter is the full list that searches run over. They start as the same object and
 * split once a search publishes a new result list. In "team" mode rows show access-area labels,
 * and "multi" taps toggle a check mark that getSelected collects. Taps in any mode other than
 * "multi" go to the ItemClickListener.
 */
package com.sylanex.hvi.team_managemant;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.MyViewHolder> implements Filterable {
    /**
     * Rows currently shown; getItem, removeItem, updateItem, getItemCount and onBindViewHolder all
     * index this list.
     */
    private List<HVI_AccessControl> teamModelList;
    /**
     * Full list that searches run over. It is the same object as teamModelList until a filter
     * publishes a new list.
     */
    private List<HVI_AccessControl> teamModelListFilter;
    private String selectionType;
    private ItemClickListener clickListener;
    private Filter oFilter;
    private Context mContext;
    /**
     * Labels from R.array.access_area; a stored access number n maps to entry n-1.
     */
    private String access_area[];


    public TeamAdapter(Context mContext, List<HVI_AccessControl> teamModelList, String selection) {
        this.teamModelList = teamModelList;
        this.teamModelListFilter = teamModelList;
        this.selectionType = selection;
        this.mContext= mContext;
        access_area=mContext.getResources().getStringArray(R.array.access_area);
    }

    public HVI_AccessControl getItem(int index) {
        return teamModelList.get(index);
    }

    public void removeItem(int position) {
        HVI_AccessControl removed = teamModelList.remove(position);
        // The identity check avoids removing a second element when both fields point to one list.
        // While a search is active, the same object is also dropped from the full list so it does
        // not come back when the search is cleared.
        if (teamModelListFilter != teamModelList) teamModelListFilter.remove(removed);
        notifyItemRemoved(position);
    }

    public void addItem(HVI_AccessControl item) {
        teamModelList.add(item);
        if (teamModelList != teamModelListFilter) teamModelListFilter.add(item);
        notifyDataSetChanged();
    }

    public void updateItem(int pos, HVI_AccessControl item) {
        teamModelList.set(pos, item);
        notifyItemChanged(pos, item);
    }

    @Override
    public TeamAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.team_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TeamAdapter.MyViewHolder holder, int pos) {
        holder.bind(teamModelList.get(pos));
    }

    @Override
    public int getItemCount() {
        return teamModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView select;
        TextView tv1, tv2, tv3, area_title;
        ImageView check;
        Chip chip_role;

        MyViewHolder(View view) {
            super(view);
            select = view.findViewById(R.id.select);
            tv1 = view.findViewById(R.id.tv1);
            tv2 = view.findViewById(R.id.tv2);
            check = view.findViewById(R.id.check);
            chip_role = view.findViewById(R.id.chip_role);
            tv3 = view.findViewById(R.id.tv3);
            area_title=view.findViewById(R.id.area_title);
        }

        void bind(HVI_AccessControl item) {

            tv1.setText(item.getEmailid());
            tv2.setText(item.getName());
            String role = item.getRole();
            // Cleared first because holders are recycled. A null role, or one that matches none of
            // the cases below, leaves the chip empty instead of showing a previous row's label.
            chip_role.setText("");
            if(role!=null){
                // Roles match either the numeric code or the localized name, so "2" and the
                // technician label both show technician. "4" is matched only as a number.
                if (role.equals("1")||role.equals(mContext.getString(R.string.operator))) {
                    chip_role.setText(mContext.getString(R.string.operator));
                }else if (role.equals("2")||role.equals(mContext.getString(R.string.technician))) {
                    chip_role.setText(mContext.getString(R.string.technician));
                }else if (role.equals("3")||role.equals(mContext.getString(R.string.employee))) {
                    chip_role.setText(mContext.getString(R.string.employee));
                }else if (role.equals("4")) {
                    chip_role.setText(mContext.getString(R.string.sub_admin));
                }
            }

            if (selectionType.equals("team")) {
                String access_area = item.getUser_access();
                // Each comma-separated entry is parsed as a number n and mapped to
                // access_area[n-1]. Entries that are not numbers or fall outside the array, such
                // as "0", throw inside the try and are skipped.
                String area_arr[] = access_area.split(",");
                String value_arr="";
                for(String area:area_arr){
                    try {
                        int num = Integer.parseInt(area);
                        if(value_arr.equals("")){
                            value_arr=TeamAdapter.this.access_area[num-1];
                        }else {
                            value_arr=value_arr+", "+TeamAdapter.this.access_area[num-1];
                        }
                    }catch (Exception e){}
                }
                tv3.setText(value_arr);
                select.setVisibility(View.GONE);

            } else {
                select.setVisibility(View.VISIBLE);
                tv3.setVisibility(View.GONE);
                area_title.setVisibility(View.GONE);
            }
            check.setVisibility((item.getIs_checked() != null && item.getIs_checked().equals("1")) ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In multi mode the flag is toggled on the model object itself and the check
                    // mark is updated directly, without notifying the adapter. Other modes report
                    // the holder's current adapter position.
                    if (selectionType.equals("multi")) {
                        if (item.getIs_checked() != null && item.getIs_checked().equals("1")) {
                            item.setIs_checked("0");
                        } else {
                            item.setIs_checked("1");
                        }
                        check.setVisibility((item.getIs_checked() != null && item.getIs_checked().equals("1")) ? View.VISIBLE : View.GONE);
                    }else {
                        if (clickListener != null)
                            clickListener.onClick(view, getAdapterPosition());
                    }

                }
            });
        }

    }

    /**
     * Scans only the shown list, so checked members hidden by an active search are not returned.
     */
    public ArrayList<HVI_AccessControl> getSelected() {
        ArrayList<HVI_AccessControl> list = new ArrayList<>();
        for (int i = 0; i < teamModelList.size(); i++) {
            String is_checked = teamModelList.get(i).getIs_checked();
            if (is_checked!=null && is_checked.equals("1")) {
                list.add(teamModelList.get(i));
            }
        }
        return list;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public void resetData() {
        // Points the shown list back at the full list without notifying. The filter call that
        // follows in TeamActivity publishes and redraws.
        teamModelList = teamModelListFilter;
    }

    @Override
    public Filter getFilter() {
        if (oFilter == null) {
            oFilter = new seaerchFilter();
        }
        return oFilter;
    }

    private class seaerchFilter extends Filter {
        @Override

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults oReturn = new FilterResults();
            List<HVI_AccessControl> results = new ArrayList<>();
            // Case-insensitive substring match against email, then name, then role; the else-if
            // chain adds each member at most once. With "ad", a member named "Adam" matches even
            // when the email does not. Email and name must be non-null, while a null role is
            // skipped. An empty constraint returns the full list object itself.
            if (constraint != null && constraint.length() != 0) {
                for (HVI_AccessControl c : teamModelListFilter) {
                    if (c.getEmailid().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(c);
                    } else if (c.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(c);
                    }else if (c.getRole() != null && c.getRole().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        results.add(c);
                    }
                }
                oReturn.values = results;
                oReturn.count = results.size();
            } else {
                oReturn.values = teamModelListFilter;
                oReturn.count = teamModelListFilter.size();
            }
            return oReturn;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Installs the result as the shown list. An empty search hands back the full list
            // object, so both fields become the same reference again and the identity checks in
            // removeItem and addItem apply.
            if (results.count == 0) {
                teamModelList = (List<HVI_AccessControl>) results.values;
                notifyDataSetChanged();
            } else {
                teamModelList = (List<HVI_AccessControl>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
