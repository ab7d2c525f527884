/*
 * Builds a secondary menu screen of tool, tyre and portal entries whose sections are shown or
 * hidden from stored access settings. onCreate binds the views and registers click handlers, then
 * applies two gates in order. First, an account-level module list hides section3 when module "4"
 * is missing. Second, fragmentAccessControl sets section3 and section5 for employee users from
 * their access area list. Because fragmentAccessControl runs after the module check, it can make
 * section3 visible again for an employee even when the module check hid it. onClick opens the
 * tools inventory, tool check-in/check-out history and tyre inventory screens with request code
 * 201.
 */
package com.sylanex.hvi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.button.MaterialButton;
import com.sylanex.hvi.database.UserDB;
import com.sylanex.hvi.helps_support.guide.PortalView;
import com.sylanex.hvi.tools.ToolsHistoryList;
import com.sylanex.hvi.tools.inventory.ToolsList;
import com.sylanex.hvi.tyre.TyreInventory;
import com.sylanex.hvi.util.BaseActivity;
import com.sylanex.hvi.util.SharedValue;

import java.util.Arrays;
import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener{
    /**
     * These views are kept as fields so fragmentAccessControl can change their visibility after
     * onCreate has bound them.
     */
    LinearLayout section3,check_in_check_out,tools_inventory,btn_safety2,btn_safety3,section4,po_demand,section5,tyre_inventory;
    CardView cardViewSafety;

    MaterialButton btn_view4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        section3=findViewById(R.id.section3);
        check_in_check_out=findViewById(R.id.check_in_check_out);
        tools_inventory=findViewById(R.id.tools_inventory);
        section4=findViewById(R.id.section4);
        po_demand=findViewById(R.id.po_demand);
        section5=findViewById(R.id.section5);
        tyre_inventory=findViewById(R.id.tyre_inventory);

        cardViewSafety=findViewById(R.id.cardView4);
        btn_safety2=findViewById(R.id.btn_safety2);
        btn_safety3=findViewById(R.id.btn_safety3);
        btn_view4=findViewById(R.id.btn_view4);

        btn_safety2.setOnClickListener(this);
        btn_safety3.setOnClickListener(this);
        btn_view4.setOnClickListener(this);
        check_in_check_out.setOnClickListener(this);
        tools_inventory.setOnClickListener(this);
        po_demand.setOnClickListener(this);
        tyre_inventory.setOnClickListener(this);


        CardView portal_explore=findViewById(R.id.portal_explore);
        // The portal card uses its own anonymous listener rather than the shared onClick, and
        // opens PortalView without waiting for a result.
        portal_explore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent intent=new Intent(MoreActivity.this, PortalView.class);
                startActivity(intent);
            }
        });
        LinearLayout btn_back=findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row delegates to onBackPressed, so it behaves the same as the system
                // back key.
                onBackPressed();
            }
        });
        SharedValue sharedValue=new SharedValue(MoreActivity.this);
        // The default is null. A null or empty value skips this gate, leaving section3 as the
        // layout defines it.
        String value=sharedValue.getValue("hvi_account_access",null);
        if (value != null && !value.equals("")) {
            // The value is split on commas with no trimming. For example, "1,4,7" contains "4", so
            // section3 stays. "1,2" lacks it, so section3 is hidden. "1, 4" yields " 4", which
            // does not match.
            List<String> module_list = ArrayUtils.toArrayList(value.split(","));
            boolean module_status=module_list.contains("4");
            if (!module_status){
                section3.setVisibility(View.GONE);
            }
        }
        // This must run after the module check because its result overrides section3 for
        // employees.
        fragmentAccessControl();
        UserDB userDB=new UserDB(MoreActivity.this);
        String defaultModuleType=userDB.getUserProfileModel().getDefault_type();
    }






    public void fragmentAccessControl() {
        SharedValue sharedValue = new SharedValue(MoreActivity.this);
        // The default is the string "null", so admin is never null. Any role other than "employee"
        // (case-insensitive) leaves every section unchanged.
        String admin=sharedValue.getValue("admin","null");
        try {
            if (admin.equalsIgnoreCase("employee")){
                String access_areas_1=sharedValue.getValue("access_area","null");
                // A missing access_area falls back to "null", giving the list ["null"]. That
                // matches nothing, so an employee with no stored areas has both the tool and tyre
                // sections hidden.
                List<String> accessAreaList= Arrays.asList(access_areas_1.split(","));

                boolean tool_access=false;

                // Either the name or its numeric code grants access, here "Tool" or "17". Matching
                // is exact and case-sensitive.
                if (accessAreaList.contains("Tool") || accessAreaList.contains("17")) {
                    tool_access = true;
                } else {
                    tool_access = false;
                }
                if (tool_access){
                    section3.setVisibility(View.VISIBLE);
                }else{
                    section3.setVisibility(View.GONE);
                }
                boolean tyre_access=false;

                if (accessAreaList.contains("Tyre") || accessAreaList.contains("23")) {
                    tyre_access = true;

                } else {
                    tyre_access = false;
                }
                // Tyre access toggles both the whole section5 and the tyre_inventory row inside
                // it.
                if(tyre_access) {
                    section5.setVisibility(View.VISIBLE);
                    tyre_inventory.setVisibility(View.VISIBLE);
                } else{
                    section5.setVisibility(View.GONE);
                    tyre_inventory.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Only three of the views registered with this listener have a case here. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.tools_inventory:
                intent = new Intent(MoreActivity.this, ToolsList.class);
                startActivityForResult(intent, 201);
                break;
            case R.id.check_in_check_out:
                intent = new Intent(MoreActivity.this, ToolsHistoryList.class);
                startActivityForResult(intent, 201);
                break;
            case R.id.tyre_inventory:
                intent = new Intent(MoreActivity.this, TyreInventory.class);
                startActivityForResult(intent, 201);
                break;
        }
    }

}
