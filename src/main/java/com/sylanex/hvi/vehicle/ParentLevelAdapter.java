/*
 * Builds a three-level category picker for an ExpandableListView, with every list taken from
 * string-array resources inside the constructor. The top level is the header list the caller
 * passes in. Each header's position picks its second-level list. Each second-level string's text
 * picks its third-level list. Every top-level group has exactly one child: a nested
 * CustomExpListView driven by a SecondLevelAdapter, which gets that header's second-level list and
 * the whole third-level map. Nested views are cached by group position, so each is built the first
 * time its group is shown and reused after that. Tapping a child row of a nested list passes that
 * row's lblListItem text to AddUpdateVehicle.setExpandableValue.
 */
package com.sylanex.hvi.vehicle;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sylanex.hvi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Nested expandable list adapter to populate three levels of classification for Vehicles!
public class ParentLevelAdapter extends BaseExpandableListAdapter
{
    /**
     * Kept for the adapter's whole lifetime and used both to inflate group rows and to construct
     * each nested list and its SecondLevelAdapter.
     */
    private final Context              mContext;
    /**
     * The adapter's own copy of the headers, so later changes to the caller's list do not change
     * the group count or the positions that getChildView caches on.
     */
    private final List<String>         mListDataHeader;
    /**
     * Maps header text to its second-level list. It is filled once in the constructor and read in
     * getChildView through the group's title, so the lookup key is the text and not the position.
     */
    private final Map<String, List<String>> mListData_SecondLevel_Map;
    /**
     * Maps second-level text to its third-level list. The whole map is handed to every
     * SecondLevelAdapter, whichever group it belongs to.
     */
    private final Map<String, List<String>> mListData_ThirdLevel_Map;
    /**
     * Nested list views keyed by group position, filled lazily by getChildView and never cleared,
     * so each group's view and adapter live as long as this adapter.
     */
    private final Map<Integer, CustomExpListView> mSecondLevelViews = new HashMap<>();

    /**
     * All resource lookups happen here, so the cost is paid once at construction and the getters
     * only read the finished maps and the view cache. The context must be able to resolve every
     * array and string resource named below.
     */
    public ParentLevelAdapter(Context context, List<String> listDataHeader)
    {
        mContext = context;
        // Copies the references into a new ArrayList, so removing or adding headers in the
        // caller's list afterwards has no effect here.
        mListDataHeader = new ArrayList<>();
        mListDataHeader.addAll(listDataHeader);

        mListData_SecondLevel_Map = new HashMap<>();

        // Taken from the caller's list, which has the same length as the copy just made.
        int size = listDataHeader.size();

        // The array is chosen by the header's index and not by its text. For headers ["A", "B"],
        // "A" gets the Aggregate array and "B" gets the Agriculture array, whatever those strings
        // say.
        for (int i = 0; i < size; i++)
        {
            // Declared but not used afterwards; the put below reads the header again with
            // listDataHeader.get(i).
            String header = listDataHeader.get(i);
            List<String> second_list;
            // Cases 0 to 12 give thirteen fixed category arrays, so the caller's header order has
            // to match this order for each title to get the right sub-list.
            switch (i)
            {
                // Index 0 picks the Aggregate array.
                case 0:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Aggregate));
                    break;
                // Index 1 picks the Agriculture array.
                case 1:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Agriculture));
                    break;
                // Index 2 picks the Asphalt_Concrete array.
                case 2:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Asphalt_Concrete));
                    break;
                // Index 3 picks the Construction array, which the default case below also uses.
                case 3:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Construction));
                    break;
                // Index 4 picks the Drilling_Mining array.
                case 4:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Drilling_Mining));
                    break;
                // Index 5 picks the Forestry_Environmental array.
                case 5:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Forestry_Environmental));
                    break;
                // Index 6 picks the Lifting_Material_Handling array.
                case 6:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Lifting_Material_Handling));
                    break;
                // Index 7 picks the Marine_Aircraft_Rail array.
                case 7:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Marine_Aircraft_Rail));
                    break;
                // Index 8 picks the Oil_Gas_Power_Utility array.
                case 8:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Oil_Gas_Power_Utility));
                    break;
                // Index 9 picks the Trailers array.
                case 9:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Trailers));
                    break;
                // Index 10 picks the Transport_Trucks array.
                case 10:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Transport_Trucks));
                    break;
                // Index 11 picks the Vehicles_Buses array.
                case 11:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Vehicles_Buses));
                    break;
                // Index 12 picks the Vocational_Trucks array.
                case 12:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Vocational_Trucks));
                    break;

                // Positions 13 and above all reuse the Construction array. With 15 headers, for
                // example, the last two groups show the same second-level entries as index 3.
                default:
                    second_list = Arrays.asList(context.getResources().getStringArray(
                        R.array.Construction));
                    break;

            }
            // Keyed by header text. If two headers have equal text, the later position's list
            // replaces the earlier one, and both groups then show it, because getChildView looks
            // the list up by title.
            mListData_SecondLevel_Map.put(listDataHeader.get(i), second_list);
        }

        // Built only after the second-level map is complete, because it walks that map's values.
        mListData_ThirdLevel_Map = new HashMap<>();

        // HashMap iteration order is unspecified, but the result does not depend on it: each
        // third-level list depends only on the second-level string's own text.
        for (Map.Entry<String, List<String>> map_entry : mListData_SecondLevel_Map.entrySet())
        {
            // Every value stored above comes from Arrays.asList, so this check passes for each
            // entry and all second-level strings are processed.
            Object value = map_entry.getValue();
            //Populate Third level map here based in specific categories
            if (value instanceof List)
            {
                List<String> value_String;
                // A mutable ArrayList copy of the fixed-size Arrays.asList view, indexed by the
                // loop below.
                value_String = new ArrayList<>();
                // The copy asks toArray() for a String[], since the Arrays.asList view's plain
                // toArray() gives an Object[].
                Collections.addAll(value_String, ((List<?>)value).toArray(new String[0]));

                // Visits each second-level string of this category in order, giving every one of
                // them an entry in the third-level map.
                for (int i = 0; i < value_String.size(); i++)
                {
                    // Compared by exact, case-sensitive text against the string resources m1 to
                    // m83 in the chain below.
                    String child_value_string = value_String.get(i);
                    List<String> second_map_list;

                    // The first equal resource string wins, and getString is called again for each
                    // test, so a string that matches nothing is compared against all 83 resources.
                    // Such a string falls to the final else and gets Aggregate_Other. Several keys
                    // share an array: m4 and m76 both give Dump_Trucks, m14 and m37
                    // Landscape_Equipment, m30 and m57 Drilling_Other, m46 and m81 Boom_Trucks,
                    // and m58 and m64 Tanker_Trailers.
                    if (child_value_string.equals(context.getString(R.string.m1)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Aggregate_Other));
                    else if (child_value_string.equals(context.getString(R.string.m2)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Conveyors));
                    else if (child_value_string.equals(context.getString(R.string.m3)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Crushers));
                    else if (child_value_string.equals(context.getString(R.string.m4)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Dump_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m5)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Minings_Other));
                    else if (child_value_string.equals(context.getString(R.string.m6)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Power_Vans));
                    else if (child_value_string.equals(context.getString(R.string.m7)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Screening_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m8)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Washing_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m9)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Skid_Steer_Attachments));
                    else if (child_value_string.equals(context.getString(R.string.m10)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Grain_Handling));
                    else if (child_value_string.equals(context.getString(R.string.m11)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Tractors));
                    else if (child_value_string.equals(context.getString(R.string.m12)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Seeding_Tillage));
                    else if (child_value_string.equals(context.getString(R.string.m13)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Livestock_Handling));
                    else if (child_value_string.equals(context.getString(R.string.m14)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Landscape_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m15)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Harvest));
                    else if (child_value_string.equals(context.getString(R.string.m16)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Compactors));
                    else if (child_value_string.equals(context.getString(R.string.m17)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Concrete_Other));
                    else if (child_value_string.equals(context.getString(R.string.m18)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Concrete_Mixing));
                    else if (child_value_string.equals(context.getString(R.string.m19)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Asphalt_Paving));
                    else if (child_value_string.equals(context.getString(R.string.m20)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Concrete_Mixing_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m21)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Asphalt_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m22)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Milling_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m23)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Concrete_Paving));
                    else if (child_value_string.equals(context.getString(R.string.m24)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Excavators));
                    else if (child_value_string.equals(context.getString(R.string.m25)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Loaders));
                    else if (child_value_string.equals(context.getString(R.string.m26)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Cranes));
                    else if (child_value_string.equals(context.getString(R.string.m27)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Dozers));
                    else if (child_value_string.equals(context.getString(R.string.m28)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Skid_Steers));
                    else if (child_value_string.equals(context.getString(R.string.m29)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Loader_Backhoes));
                    else if (child_value_string.equals(context.getString(R.string.m30)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Drilling_Other));
                    else if (child_value_string.equals(context.getString(R.string.m31)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Oilfield_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m32)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Articulated_Dump_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m33)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Motor_Graders));
                    else if (child_value_string.equals(context.getString(R.string.m34)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Rock_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m35)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Drills));
                    else if (child_value_string.equals(context.getString(R.string.m36)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Horizontal_Drilling));
                    else if (child_value_string.equals(context.getString(R.string.m37)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Landscape_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m38)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Chipping_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m39)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Harvesting_Processing));
                    else if (child_value_string.equals(context.getString(R.string.m40)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Forestry_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m41)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Marine_Commercial));
                    else if (child_value_string.equals(context.getString(R.string.m42)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Clearing_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m43)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Boom_Scissor_Lifts));
                    else if (child_value_string.equals(context.getString(R.string.m44)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Forklifts));
                    else if (child_value_string.equals(context.getString(R.string.m45)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Telescopic_Handlers));
                    else if (child_value_string.equals(context.getString(R.string.m46)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Boom_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m47)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Bucket_Digger_Derrick_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m48)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Material_Handlers));
                    else if (child_value_string.equals(context.getString(R.string.m49)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Railroad_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m50)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Marine_Recreational));
                    else if (child_value_string.equals(context.getString(R.string.m51)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Marine_Other));
                    else if (child_value_string.equals(context.getString(R.string.m52)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Boat_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m53)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Underground_Mining));
                    else if (child_value_string.equals(context.getString(R.string.m54)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Tanks));
                    else if (child_value_string.equals(context.getString(R.string.m55)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Pipeline));
                    else if (child_value_string.equals(context.getString(R.string.m56)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Flat_Deck_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m57)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Drilling_Other));
                    else if (child_value_string.equals(context.getString(R.string.m58)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Tanker_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m59)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Utility_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m60)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Vacuum_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m61)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Equipment_Utility_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m62)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Van_Reefer_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m63)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Dump_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m64)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Tanker_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m65)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Lowbed_Trailers));
                    else if (child_value_string.equals(context.getString(R.string.m66)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Agriculture_Transportation));
                    else if (child_value_string.equals(context.getString(R.string.m67)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Truck_Tractors));
                    else if (child_value_string.equals(context.getString(R.string.m68)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Cab_Chassis));
                    else if (child_value_string.equals(context.getString(R.string.m69)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Prime_Movers));
                    else if (child_value_string.equals(context.getString(R.string.m70)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Pickups));
                    else if (child_value_string.equals(context.getString(R.string.m71)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Cars));
                    else if (child_value_string.equals(context.getString(R.string.m72)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Buses_Coaches));
                    else if (child_value_string.equals(context.getString(R.string.m73)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Sport_Utility_Vehicles));
                    else if (child_value_string.equals(context.getString(R.string.m74)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Emergency_Vehicles));
                    else if (child_value_string.equals(context.getString(R.string.m75)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Motor_Homes));
                    else if (child_value_string.equals(context.getString(R.string.m76)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Dump_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m77)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Flatbed_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m78)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Water_Tank_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m79)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Mechanics_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m80)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Snow_Plow_Sander_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m81)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Boom_Trucks));
                    else if (child_value_string.equals(context.getString(R.string.m82)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Container_Equipment));
                    else if (child_value_string.equals(context.getString(R.string.m83)))
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Van_Reefer_Trucks));
                    else
                        second_map_list = Arrays.asList(context.getResources().getStringArray(
                            R.array.Aggregate_Other));

                    // A string that appears under two categories is written twice. The list chosen
                    // depends only on the text, so the second write stores an equal list and the
                    // map keeps one entry per distinct string.
                    mListData_ThirdLevel_Map.put(value_String.get(i), second_map_list);

                }
            }
        }
    }

    /**
     * Returns the child position boxed as an Integer, not a data item. The nested list that stands
     * for the child is produced in getChildView.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon)
    {
        return childPosititon;
    }

    /**
     * Child ids are positions. Each group has only child 0, so every child id is 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Within a group this is always 0, because getChildrenCount reports a single child.
        return childPosition;
    }

    /**
     * The nested list and adapter of each group are built once and kept, and convertView is never
     * used, so collapsed state and scroll inside a group are kept across rebinds.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
        // The header text is the key into the second-level map, so two groups with equal titles
        // get the same second-level list.
        String headerTitle = (String) getGroup(groupPosition);

        // Looked up by group position. A hit returns at once, so the adapter and the click
        // listener below are attached only on the first call for each group.
        CustomExpListView secondLevelExpListView = mSecondLevelViews.get(groupPosition);
        if (secondLevelExpListView != null)
            return secondLevelExpListView;
        // Built only on the first request for this group and stored straight away, before the
        // adapter is attached.
        secondLevelExpListView = new CustomExpListView(mContext);
        mSecondLevelViews.put(groupPosition, secondLevelExpListView);

        // The nested adapter gets only this header's second-level list but the third-level map for
        // every category, so it can look up any second-level string's list by its text.
        SecondLevelAdapter secondLevelAdapter = new SecondLevelAdapter(mContext,
            mListData_SecondLevel_Map.get(headerTitle), mListData_ThirdLevel_Map);
        secondLevelExpListView.setAdapter(secondLevelAdapter);
        // Passing null removes the nested list's own group indicator drawable from its rows.
        secondLevelExpListView.setGroupIndicator(null);

        // The listener fires for child rows of the nested list, the deepest rows of this picker.
        secondLevelExpListView
            .setOnChildClickListener(new ExpandableListView.OnChildClickListener()
            {

                // The groupPosition and childPosition here are positions inside the nested list
                // and are not the outer adapter's positions.
                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id)
                {
                    // The clicked row has to contain a TextView with id lblListItem, or the cast
                    // and the getText call fail. The value goes to a static method, so it is not
                    // tied to any one screen instance.
                    AddUpdateVehicle.setExpandableValue(((TextView) v
                        .findViewById(R.id.lblListItem)).getText()
                        .toString());
                    // Returning false reports the click as not consumed, so the nested
                    // ExpandableListView carries on with its default handling after the value has
                    // been passed on.
                    return false;
                }
            });

        // The same view object is returned for this group from now on, so expand state and scroll
        // inside the nested list survive rebinding.
        return secondLevelExpListView;
    }

    /**
     * Exactly one child per group: the nested list that holds every second-level row for that
     * header.
     */
    @Override
    public int getChildrenCount(int groupPosition)
    {
        return 1;
    }

    /**
     * Returns the header string. getChildView and getGroupView both cast the result back to
     * String.
     */
    @Override
    public Object getGroup(int groupPosition)
    {
        // Reads the private copy. Positions are valid from 0 to getGroupCount() minus 1, and
        // ArrayList.get throws for anything outside that range.
        return mListDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        // Fixed after construction, because the copy is private and nothing in this class adds or
        // removes headers.
        return mListDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are positions, and they stay stable because the header list never changes
        // after construction.
        return groupPosition;
    }

    /**
     * Recycles the row the framework passes in and inflates a new one only when it passes null.
     * This is unlike getChildView, which keeps its own cache.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent)
    {
        // The same text that served as the second-level map key is shown as the group label.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null)
        {
            // The layout inflater is obtained from the stored context and not from the parent
            // view.
            LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates with parent for layout parameters but with attachToRoot false, because the
            // list view adds the returned row itself.
            convertView = inflater.inflate(R.layout.drawer_list_group, parent,
                false);
        }

        // The group layout has to contain a TextView with id lblListHeader, or setting its
        // typeface below fails.
        TextView lblListHeader = (TextView) convertView
            .findViewById(R.id.lblListHeader);
        // Set again on every bind, so a recycled row always shows bold header text.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        // Overwrites whatever text a recycled row showed for an earlier group.
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        // True fits here because group ids and child ids are positions in a list that never
        // changes.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child position in every group reports as selectable.
        return true;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing adapter.
     * Instances are created only in getChildView, one per group.
     */
    public class CustomExpListView extends ExpandableListView
    {
        /**
         * Built in code with only a context, so no XML attributes or style are applied.
         */
        public CustomExpListView(Context context)
        {
            super(context);
        }

        /**
         * With the AT_MOST spec, a nested list whose visible rows add up to 5 rows of 100 px
         * measures 500 px tall. Its height can never go beyond 20000 px, so any rows past that
         * height are cut off from the outer row.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {

            // Keeping the parent's width spec and letting the height grow up to 20000 px makes
            // the nested list take the height of all its visible rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(20000,
                MeasureSpec.AT_MOST));
        }
    }

}
