/*
 * Supplies a two-step stepper: position 0 builds a Step1 fragment and position 1 a Step2 fragment.
 * Each fragment gets its own position in its arguments under CURRENT_STEP_POSITION_KEY.
 * getViewModel gives each step its title, subtitle and button labels. getCount fixes the count at
 * 2, so the stepper asks only for positions 0 and 1.
 */
package com.sylanex.hvi.dvir_inspection.corrective_action;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ActionStepperAdapter extends AbstractFragmentStepAdapter {

    private Context mContext;

    /**
     * Package-private, so only code in this package can create it. The superclass keeps the
     * context in the context field used by getViewModel, and mContext holds the same reference for
     * string lookups.
     */
    ActionStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }


    @Override
    public Step createStep(int position) {
        switch (position) {
            case 0:
                final Step1 step_1 = new Step1();
                Bundle b0 = new Bundle();
                b0.putInt("CURRENT_STEP_POSITION_KEY", position);
                step_1.setArguments(b0);
                return step_1;
            case 1:
                final Step2 step_2 = new Step2();
                Bundle b1 = new Bundle();
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step_2.setArguments(b1);
                return step_2;
            // A position beyond 1 falls back to a Step1 fragment, while getViewModel throws for
            // the same positions.
            default:
                final Step1 step_2_1 = new Step1();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step_2_1.setArguments(b2);
                return step_2_1;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public StepViewModel getViewModel(int position) {
        // Every step starts with the step1 title, and position 1 replaces it with step2.
        final StepViewModel.Builder stepViewModel = new StepViewModel.Builder(context).setTitle(R.string.step1);

        switch (position) {
            case 0:
                // The later setBackButtonStartDrawableResId(-1) in this chain replaces the ic_back
                // drawable set earlier, since the builder keeps the last value it is given.
                stepViewModel.
                        setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.corrective_action);
                break;
            case 1:
                stepViewModel.
                        setEndButtonLabel(R.string.proceed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.signature);
                break;
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return stepViewModel.create();
    }

}
