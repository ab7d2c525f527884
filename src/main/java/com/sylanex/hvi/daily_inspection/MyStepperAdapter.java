/*
 * Supplies the three pages of the daily inspection stepper. createStep builds Step1, Step2 and
 * Step3 for positions 0 to 2 and passes each its position under "CURRENT_STEP_POSITION_KEY".
 * getViewModel sets each page's title, subtitle, button labels and icons. getCount fixes the count
 * at three, so the default branches only run for positions outside that range: createStep then
 * falls back to a Step1, while getViewModel throws.
 */
package com.sylanex.hvi.daily_inspection;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class MyStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Kept for resolving the back-button labels, which are passed as strings rather than resource
     * ids.
     */
    private Context mContext;

    MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                final Step1 step1 = new Step1();
                Bundle b1 = new Bundle();
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b1);
                return step1;
            case 1:
                final Step2 step2 = new Step2();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(b2);
                return step2;
            case 2:
                final Step3 step3 = new Step3();
                Bundle b3 = new Bundle();
                b3.putInt("CURRENT_STEP_POSITION_KEY", position);
                step3.setArguments(b3);
                return step3;
            // An out-of-range position still gets a Step1 that carries the requested position in
            // its arguments, instead of an error.
            default:
                Step1 extra = new Step1();
                Bundle bd = new Bundle();
                bd.putInt("CURRENT_STEP_POSITION_KEY", position);
                extra.setArguments(bd);
                return extra;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Every page starts with the step1 title. Positions 1 and 2 replace it with their own titles.
     */
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        //Override this method to set Step title and subtitle from code
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1); //can be a CharSequence instead

        switch (position) {
            case 0:
                // The first page labels its back button "cancel". setBackButtonStartDrawableResId
                // is called twice, and the later call with -1 replaces the ic_back value set
                // earlier.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.inspection_info);  //can be a CharSequence instead
                break;
            case 1:
                // On the middle page, the end button reads "inspection completed" and moves on to
                // the summary page.
                builder.setEndButtonLabel(R.string.inspection_completed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.do_inspection);  //can be a CharSequence instead
                break;
            case 2:
                // On the final page, the end button is labelled "generate".
                builder.setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.summary);  //can be a CharSequence instead
                break;
            default:
                // Any position past 2 is rejected, consistent with getCount returning 3.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }
}
