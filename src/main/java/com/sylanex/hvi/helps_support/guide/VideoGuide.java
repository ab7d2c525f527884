/*
 * Fragment that lists video guides for the user's language in a RecyclerView and opens a tapped
 * video's URL in a Chrome custom tab. initListView loads rows from VideoDB, falls back to English
 * when the language has none, sorts them with naturalCompare on their sort order, then installs
 * the adapter and its click listener. naturalCompare compares runs of digits by numeric length and
 * value, so "2" sorts before "10".
 */
package com.sylanex.hvi.helps_support.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.hvi.R;
import com.sylanex.hvi.database.VideoDB;
import com.sylanex.hvi.util.SharedValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoGuide extends Fragment {

    private View rootView;
    RecyclerView oListView;
    VideoAdapter videoAdapter;

    public VideoGuide() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_guide, container, false);

        oListView = (RecyclerView) rootView.findViewById(R.id.oListView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        oListView.setLayoutManager(mLayoutManager);

        initListView();
        return rootView;
    }

    public void initListView() {

        // The language defaults to "en" and is upper-cased for the lookup, so "fr" queries "FR";
        // an empty result falls back to "EN".
        String language = new SharedValue(getActivity()).getValue("language", "en");
        VideoDB videoDB = new VideoDB(getActivity());


        List<HVI_Video_Guide> videoList = videoDB.getVideoList(language.toUpperCase());
        if (videoList.size() < 1) {
            videoList = videoDB.getVideoList("EN");
        }


        // Every sort order must be non-null, because naturalCompare calls toLowerCase on both
        // arguments.
        Collections.sort(videoList, new Comparator<HVI_Video_Guide>() {
            @Override
            public int compare(HVI_Video_Guide quote, HVI_Video_Guide t1) {
                return naturalCompare(quote.getSort_order(), t1.getSort_order(), true);
            }
        });

        videoAdapter = new VideoAdapter(getActivity(), videoList);
        oListView.setAdapter(videoAdapter);
        setListViewListener();
    }

    private void setListViewListener() {
        videoAdapter.setClickListener(new VideoAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position comes from the adapter, so getItem reads the currently shown,
                // possibly filtered, list.
                String url = videoAdapter.getItem(position).getUrl();
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(getActivity(), android.net.Uri.parse(url));
            }
        });

    }


    /**
     * Compares case-folded strings character by character; where both strings hold digits at the
     * same index they form a digit run, the longer run wins, and the first differing digit decides
     * runs of equal length. For "item2" vs "item10", the letters match, '2' vs '1' records 1, then
     * "item2" ends while "item10" has another digit, so the result is -1. Both inputs must be
     * non-null, and only the sign of the result matters.
     */
    public static int naturalCompare(String a, String b, boolean ignoreCase) {

        if (ignoreCase) {
            a = a.toLowerCase();
            b = b.toLowerCase();
        }

        int aLength = a.length();
        int bLength = b.length();
        int minSize = Math.min(aLength, bLength);

        int result = 0;

        boolean lastEntryWasNumber = false;
        for (int index = 0; index < minSize; index++) {
            char ac = a.charAt(index);
            char bc = b.charAt(index);

            boolean isNumberA = false;
            boolean isNumberB = false;

            if (ac >= '0' && ac <= '9') {
                isNumberA = true;
            }

            if (bc >= '0' && bc <= '9') {
                isNumberB = true;
            }

            // Inside a digit run, a side that still has digits has the longer number and is
            // larger; if both leave the run together, the recorded digit difference decides, so
            // "a12b" vs "a13a" returns -1 at the 'b'/'a' step.
            if (lastEntryWasNumber) {
                if (isNumberA && isNumberB) {
                    if (result == 0) {
                        // Only the first differing digit is kept, because later digits of
                        // equal-length runs cannot change the order.
                        result = ac - bc;
                    }
                } else if (isNumberA) {
                    return 1;
                } else if (isNumberB) {
                    return -1;
                } else if (result != 0) {
                    return result;
                } else if (ac != bc) {
                    return ac - bc;
                } else {
                    // Both runs ended at the same length with equal digits, so scanning goes on as
                    // plain text.
                    lastEntryWasNumber = false;
                }
            } else {
                if (isNumberA && isNumberB) {
                    if (result == 0) {
                        result = ac - bc;
                    }

                    lastEntryWasNumber = true;
                } else {
                    if (ac != bc) {
                        return ac - bc;
                    }
                }
            }
        }

        // The shorter string ended inside a digit run; if the longer string's next character is a
        // digit, its number is longer, so "10" vs "9" gives 1; otherwise the recorded digit
        // difference decides, then the length.
        if (lastEntryWasNumber) {
            if (aLength > bLength && a.charAt(bLength) >= '0' && a.charAt(bLength) <= '9') {
                return 1;
            } else if (bLength > aLength && b.charAt(aLength) >= '0' && b.charAt(aLength) <= '9') {
                return -1;
            } else {
                return result != 0 ? result : aLength - bLength;
            }
        }

        // One string is a prefix of the other outside any number, so the shorter one sorts first.
        return aLength - bLength;
    }

}
