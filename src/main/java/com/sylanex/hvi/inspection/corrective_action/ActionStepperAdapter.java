/*
 * Supplies the two steps of the corrective-action stepper: position 0 is a Step1 fragment and
 * position 1 a Step2 fragment, each given its position in its arguments under
 * CURRENT_STEP_POSITION_KEY. getViewModel sets each step's button labels, icons, title and
 * subtitle and throws for any other position, while createStep returns a new Step1 for it.
 * getCount fixes the stepper at two steps.
 */
package com.sylanex.hvi.inspection.corrective_action;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class ActionStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Used for strings passed as text; the builder is given the context field inherited from the
     * base adapter.
     */
    private Context mContext;
    /**
     * Create a new instance of the adapter.
     *
     * @param fm  A {@link FragmentManager}.
     * @param context A {@link Context} to use for accessing Resources.
     */
    ActionStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        this.mContext=context;

    }

    @Override
    public Step createStep(int position) {
        switch (position) {

            case 0:
                Step1 step1 = new Step1();
                Bundle b1 = new Bundle();
                // Each step fragment gets its own index in a fresh argument bundle.
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b1);
                return step1;
            case 1:
                Step2 step2 = new Step2();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(b2);
                return step2;

            default:
                // Positions past 1 get another Step1 carrying that index.
                Step1 step3 = new Step1();
                Bundle b3 = new Bundle();
                b3.putInt("CURRENT_STEP_POSITION_KEY", position);
                step3.setArguments(b3);
                return step3;
        }
    }

    @Override
    public int getCount() {
        // Only positions 0 and 1 are requested while the count is two.
        return 2;
    }

    @Override
    public StepViewModel getViewModel(int position) {
        // Every step starts with the step1 title; position 1 replaces it with step2.
        StepViewModel.Builder builder = new StepViewModel.Builder(context).setTitle(R.string.step1);

        switch (position) {
            case 0:
                    builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.corrective_action);
                break;
            case 1:
                    builder.setEndButtonLabel(R.string.proceed)
                            .setBackButtonLabel(mContext.getString(R.string.back))
                            .setBackButtonStartDrawableResId(R.drawable.ic_back)
                            .setNextButtonEndDrawableResId(R.drawable.ic_next)
                            .setTitle(R.string.step2)
                            .setSubtitle(R.string.signature);
                break;
            default:
                // Any position other than 0 or 1 has no view model, matching getCount.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }
}
