/*
 * Shows one checklist as an expandable tree, with sub-groups as headers and their checklist items
 * as children. The checklist id arrives in the "mid" extra. initListDataQuick reads the sub-groups
 * from ChecklistDB2 and each sub-group's items from ChecklistDB3, then hands the headers and a
 * header-to-items map to TreeAdapter in "library" mode. The floating button is hidden on this
 * screen.
 */
package com.sylanex.hvi.inspection_form.download;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.R;
import com.sylanex.hvi.database.ChecklistDB2;
import com.sylanex.hvi.database.ChecklistDB3;
import com.sylanex.hvi.inspection.new_inspection.Step1;
import com.sylanex.hvi.inspection_form.HVI_Checklist2;
import com.sylanex.hvi.inspection_form.HVI_Checklist3;
import com.sylanex.hvi.inspection_form.TreeAdapter;
import com.sylanex.hvi.util.SharedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TreeChecklistActivity extends AppCompatActivity {

    private ExpandableListView expandableListView;
    TreeAdapter expandableListViewAdapter;
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_list_main);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // The action bar title comes from the caller's "title" extra.
        actionBar.setTitle(getIntent().getStringExtra("title"));

        SharedValue sharedValue = new SharedValue(this);
        userEmail = sharedValue.getValue("userEmail", null);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        initListDataQuick();
        MaterialButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
    }

    private void initListDataQuick() {
        String mid = getIntent().getStringExtra("mid");
        List<HVI_Checklist2> listDataHeader = new ArrayList<>();
        HashMap<HVI_Checklist2, List<HVI_Checklist3>> listDataChild = new HashMap<>();

        ChecklistDB2 checklistDB2 = new ChecklistDB2(TreeChecklistActivity.this);
        List<HVI_Checklist2> checklist2List = checklistDB2.getSubGroup(mid);
        int index = 0;
        // index tracks the header just added, so listDataHeader.get(index) is checklists2 itself;
        // the map is keyed by that header object.
        for (HVI_Checklist2 checklists2 : checklist2List) {
            listDataHeader.add(checklists2);
            ChecklistDB3 checklistDB3 = new ChecklistDB3(TreeChecklistActivity.this);
            List<HVI_Checklist3> checklist3List = checklistDB3.getChecklist(mid, checklists2.getmId());
            // Children are ordered by ascending sort order: with sort orders 7 and 3 the
            // comparator returns 4, so the item with 3 comes first.
            Collections.sort(checklist3List, new Comparator<HVI_Checklist3>() {
                @Override
                public int compare(HVI_Checklist3 stu1, HVI_Checklist3 stu2) {

                    return (stu1.getSort_order() - stu2.getSort_order());
                }
            });
            listDataChild.put(listDataHeader.get(index), checklist3List);
            index++;
        }

        // Headers are sorted by sub-group name, ignoring case, only after the map is filled.
        // Because the map is keyed by object and not by position, this reordering does not
        // separate children from their header.
        Collections.sort(listDataHeader, new Comparator<HVI_Checklist2>() {
            @Override
            public int compare(final HVI_Checklist2 object1, final HVI_Checklist2 object2) {
                return object1.getSub_group().compareToIgnoreCase(object2.getSub_group());
            }
        });

        // Step1.INSPECTION_ID is passed through as-is, together with the "library" mode string.
        expandableListViewAdapter = new TreeAdapter(TreeChecklistActivity.this, listDataHeader, listDataChild, Step1.INSPECTION_ID, "library");
        expandableListView.setAdapter(expandableListViewAdapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
