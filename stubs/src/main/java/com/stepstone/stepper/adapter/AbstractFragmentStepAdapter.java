// Stand-in for the Material Stepper library (com.stepstone.stepper), written for this project: supplies a StepperLayout's step fragments and view models.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * Steps are Fragments that implement {@link Step}. Each is created once, on first show, added to
 * the stepper's container under the tag "stepper:CONTAINER_ID:POSITION" and afterwards only hidden
 * and shown again, so its views and fields survive moving between steps (and, as the
 * FragmentManager keeps them, an activity recreation).
 */
public abstract class AbstractFragmentStepAdapter {

    protected final Context context;

    private final FragmentManager mFragmentManager;

    public AbstractFragmentStepAdapter(FragmentManager fm, Context context) {
        this.mFragmentManager = fm;
        this.context = context;
    }

    /** A new step (a Fragment implementing Step) for the position. */
    public abstract Step createStep(int position);

    public abstract int getCount();

    /** Title and button labels of the step; by default none (the stepper's defaults apply). */
    public StepViewModel getViewModel(int position) {
        return new StepViewModel.Builder(context).create();
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** The step already created for the position in that container, or null. */
    public Step findStep(int containerId, int position) {
        Fragment f = mFragmentManager.findFragmentByTag(tag(containerId, position));
        return f instanceof Step ? (Step) f : null;
    }

    /**
     * Shows the step of the position in the container (creating it if needed) and hides the others,
     * at once. Like a ViewPager page, the shown fragment then gets setUserVisibleHint(true) and the
     * hidden ones setUserVisibleHint(false).
     */
    public Step showStep(int containerId, int position) {
        FragmentTransaction tx = mFragmentManager.beginTransaction();
        Fragment shown = null;
        Fragment[] others = new Fragment[getCount()];
        for (int i = 0; i < getCount(); i++) {
            Fragment f = mFragmentManager.findFragmentByTag(tag(containerId, i));
            if (i == position) {
                if (f == null) {
                    Step step = createStep(i);
                    if (!(step instanceof Fragment)) {
                        throw new IllegalStateException("Step " + i + " is not a Fragment");
                    }
                    f = (Fragment) step;
                    tx.add(containerId, f, tag(containerId, i));
                } else if (f.isHidden()) {
                    tx.show(f);
                }
                shown = f;
            } else if (f != null) {
                if (!f.isHidden()) {
                    tx.hide(f);
                }
                others[i] = f;
            }
        }
        if (shown == null) {
            throw new IndexOutOfBoundsException("No step at position " + position);
        }
        tx.commitNowAllowingStateLoss();
        for (Fragment f : others) {
            if (f != null && f.getUserVisibleHint()) {
                f.setUserVisibleHint(false);
            }
        }
        shown.setUserVisibleHint(true);
        return (Step) shown;
    }

    private static String tag(int containerId, int position) {
        return "stepper:" + containerId + ":" + position;
    }
}
