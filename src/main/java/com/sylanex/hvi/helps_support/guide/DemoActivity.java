/*
 * Shows a tabbed pager screen with a back button: a ViewPager2 is filled by a fragment adapter,
 * and a TabLayoutMediator builds and labels one tab per page. Position 0 maps to the demo guide
 * fragment and any other position maps to the video guide fragment.
 */
package com.sylanex.hvi.helps_support.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sylanex.hvi.R;
import com.sylanex.hvi.util.BaseActivity;

public class DemoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_activity);


        TabLayout tabLayout = findViewById(R.id.tabs);
        ViewPager2 viewPager = findViewById(R.id.viewpager);

        // The adapter must be set before the mediator attaches, because attach reads the pager's
        // adapter to build the tabs and throws if there is none.
        viewPager.setAdapter(new ViewPagerFragmentAdapter(this));

        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Only positions 0 and 1 get a label; a tab at any other position keeps no text.
                if (position == 0) {
                    tab.setText(R.string.sample_report);
                } else if (position == 1) {
                    tab.setText(R.string.video_guide);
                }
            }
        }).attach();

        LinearLayout btn_back = (LinearLayout) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the layout's back button through the same back handling the system back
                // key uses.
                onBackPressed();
            }
        });
    }



    private static class ViewPagerFragmentAdapter extends FragmentStateAdapter {

        ViewPagerFragmentAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public Fragment createFragment(int position) {
            if (position == 0)
                return new Demo_Guide();
            else
                return new VideoGuide();
        }

        @Override
        public int getItemCount() {
            // The pager, and through the mediator the tab strip, shows exactly this many pages, so
            // createFragment is only asked for positions below this count.
            return 1;
        }
    }

}
