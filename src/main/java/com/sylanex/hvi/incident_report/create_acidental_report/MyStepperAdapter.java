/*
 * Supplies the stepper with its pages and how each one looks. createStep builds a new fragment for
 * a position and stores that position in the fragment's arguments. getCount fixes the number of
 * pages at three. getViewModel sets each page's title, subtitle and button labels and icons.
 * Positions 0, 1 and 2 must mean the same page in createStep and getViewModel. Any other position
 * gets Step1 from createStep but an exception from getViewModel.
 */
package com.sylanex.hvi.incident_report.create_acidental_report;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;
import com.sylanex.hvi.R;

/**
 * The three pages of the incident report: Step1 details and vehicle, Step2 conditions and
 * pictures, Step3 description and generation.
 */
public class MyStepperAdapter extends AbstractFragmentStepAdapter {

    /**
     * Keeps the constructor's context, which getViewModel uses to resolve the back-button label
     * strings.
     */
    private Context mContext;

    MyStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {
        Step step;
        // Position 1 gives Step2 and position 2 gives Step3; position 0, and any value outside the
        // three pages, falls to Step1.
        switch (position) {
            case 1:
                step = new Step2();
                break;
            case 2:
                step = new Step3();
                break;
            default:
                step = new Step1();
                break;
        }
        Bundle b = new Bundle();
        // Each fragment carries its own position, for example Step3 receives 2.
        b.putInt("CURRENT_STEP_POSITION_KEY", position);
        ((Fragment) step).setArguments(b);
        return step;
    }

    @Override
    public int getCount() {
        // Must match the cases in getViewModel; raising it without adding a case there makes the
        // new page throw.
        return 3;
    }

    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {
        // Every page starts with the step1 title; pages 1 and 2 override it, so only page 0 keeps
        // it.
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1);

        switch (position) {
            case 0:
                // The first page labels its back button cancel and shows no start icon (-1); in
                // the stepper, back on the first page calls the activity's onReturn, which
                // finishes the screen.
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setBackButtonStartDrawableResId(-1)
                        .setSubtitle(R.string.incident_details);
                break;
            case 1:
                builder.setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.incident_area);
                break;
            case 2:
                // The last page's end button reads generate instead of next.
                builder.setBackButtonLabel(mContext.getString(R.string.back))
                        .setEndButtonLabel(R.string.generate)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step3)
                        .setSubtitle(R.string.summary);
                break;
            default:
                // Rejects any position other than 0, 1 or 2.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }

        return builder.create();
    }
}
