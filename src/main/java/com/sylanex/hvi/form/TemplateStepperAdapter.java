/*
 * Provides the template builder's stepper with exactly two pages: TemplateStep1 at position 0 and
 * TreeChecklist at position 1. Each page gets its own position in the "CURRENT_STEP_POSITION_KEY"
 * argument. getViewModel sets each page's title, subtitle and button labels and icons. Because
 * getCount returns 2, the stepper only asks for positions 0 and 1, so createStep's fallback page
 * and getViewModel's exception are both outside that range.
 */
package com.sylanex.hvi.form;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.sylanex.hvi.R;
import com.sylanex.hvi.inspection_form.TreeChecklist;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

public class TemplateStepperAdapter extends AbstractFragmentStepAdapter {
    /**
     * Stored only to resolve the back-button label strings; the builder itself uses the base
     * class's context.
     */
    private Context mContext;
    TemplateStepperAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        mContext = context;
    }

    @Override
    public Step createStep(int position) {

        switch (position) {
            case 0:
                TemplateStep1 step = new TemplateStep1();
                Bundle b = new Bundle();
                // Passes the page's own position to the fragment as its step position argument.
                b.putInt("CURRENT_STEP_POSITION_KEY", position);
                step.setArguments(b);
                return step;
            case 1:
                TreeChecklist step2 = new TreeChecklist();
                Bundle b1 = new Bundle();
                b1.putInt("CURRENT_STEP_POSITION_KEY", position);
                step2.setArguments(b1);
                return step2;

            // Unreachable while getCount returns 2; any other position would get another title
            // page.
            default:
                TemplateStep1 step1 = new TemplateStep1();
                Bundle b2 = new Bundle();
                b2.putInt("CURRENT_STEP_POSITION_KEY", position);
                step1.setArguments(b2);
                return step1;
        }


    }

    @NonNull
    @Override
    public StepViewModel getViewModel(@IntRange(from = 0) int position) {

        // Step 1 is the default title; the second page overrides it with step 2.
        StepViewModel.Builder builder = new StepViewModel.Builder(context)
                .setTitle(R.string.step1);


        switch (position) {
            case 0:
                // On the first page the back button is labelled cancel, since going back from
                // there calls the activity's onReturn, which finishes the builder.
                builder
                        .setEndButtonLabel(R.string.next)
                        .setBackButtonLabel(mContext.getString(R.string.cancel))
                        .setBackButtonVisible(true)
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setSubtitle(R.string.form_title);
                break;


            case 1:
                // This is the last page, so the end button is labelled as saving the form instead
                // of moving to another step.
                builder
                        .setEndButtonLabel(R.string.save_form)
                        .setBackButtonLabel(mContext.getString(R.string.back))
                        .setBackButtonStartDrawableResId(R.drawable.ic_back)
                        .setNextButtonEndDrawableResId(R.drawable.ic_next)
                        .setTitle(R.string.step2)
                        .setSubtitle(R.string.add_inspection_items);
                break;

            default:
                // Any position outside 0 and 1 has no view model and fails here.
                throw new IllegalArgumentException("Unsupported position: " + position);
        }
        return builder.create();
    }

    @Override
    public int getCount() {
        // Has to stay in step with the cases handled in createStep and getViewModel.
        return 2;
    }
}
