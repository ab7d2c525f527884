package com.sylanex.hvi.inspection.new_inspection;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Supplies the three steps of a new inspection in order (report details, checklist, summary) and
 * the button labels of each step.
 */
public class MyStepperAdapter extends AbstractFragmentStepAdapter {
    private Context mContext;

    MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        // Unknown positions fall back to the first step.
        switch (position) {
            case 0:
                final Step1 step1 = new Step1();
                Bundle b1 = new Bundle();
                // Each step receives its own index under "CURRENT_STEP_POSITION_KEY".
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
            default:
                final Step1 defaultStep = new Step1();
                Bundle bundle = new Bundle();
                bundle.putInt("CURRENT_STEP_POSITION_KEY", position);
                defaultStep.setArguments(bundle);
                return defaultStep;
        }
    }

    @Override
    public int getCount() {
        // Must stay in sync with the cases in createStep and getViewModel.
        return 3;
    }

    @Override
    @NonNull
    public StepViewModel getViewModel(int position) {
        // Every step starts with the step 1 title; steps 2 and 3 replace it.
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1);

        switch (position) {
            case 0: {
                // On the first step the back button reads Cancel and closes the screen.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setSubtitle(R.string.inspection_info);
            }
            break;
            case 1: {
                // The checklist step's forward button finishes the inspection.
                builder.setEndButtonLabel(R.string.inspection_completed)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.do_inspection);
            }
            break;
            case 2: {
                // The summary step's forward button generates the report.
                builder.setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.summary);
            }
            break;
            default:
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }
}
