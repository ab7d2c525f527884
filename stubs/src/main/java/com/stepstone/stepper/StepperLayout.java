// Stand-in for the Material Stepper library (com.stepstone.stepper), written for this project: a view that shows an adapter's steps one at a time with back / next / complete buttons.
package com.stepstone.stepper;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;
import com.stepstone.stepper.viewmodel.StepViewModel;

/**
 * A vertical layout: a header (title, subtitle and, with the error state on, the last error
 * message), a FrameLayout hosting the current step's fragment, and a row of plain buttons: back
 * (start), next (on every step but the last) and complete (on the last step).
 * <p>
 * Next and complete first ask the current step's verifyStep(): null moves on (next: the following
 * step is shown, its onSelected() and the listener's onStepSelected(position) are called;
 * complete: the listener's onCompleted(completeButton) is called); an error is passed to the
 * step's onError and the listener's onError, and the step stays. Back shows the previous step
 * (onSelected, onStepSelected) or, on the first step, calls the listener's onReturn().
 * Tests press the buttons via {@link #getBackButton()}, {@link #getNextButton()} and
 * {@link #getCompleteButton()} (performClick()).
 */
public class StepperLayout extends LinearLayout {

    public interface StepperListener {
        void onCompleted(View completeButton);

        void onError(VerificationError verificationError);

        void onStepSelected(int newStepPosition);

        void onReturn();
    }

    private static final StepperListener NO_LISTENER = new StepperListener() {
        @Override
        public void onCompleted(View completeButton) {
        }

        @Override
        public void onError(VerificationError verificationError) {
        }

        @Override
        public void onStepSelected(int newStepPosition) {
        }

        @Override
        public void onReturn() {
        }
    };

    /**
     * The container's id is derived from the stepper's own id (when it has one) at setAdapter, so
     * fragments restored after an activity recreation find their container again.
     */
    private static final int CONTAINER_ID_BASE = 0x00FE0000;

    private final TextView mHeader;
    private final FrameLayout mContainer;
    private final Button mBackButton;
    private final Button mNextButton;
    private final Button mCompleteButton;

    private AbstractFragmentStepAdapter mAdapter;
    private StepperListener mListener = NO_LISTENER;
    private int mCurrentStepPosition;
    private int mOffscreenPageLimit = 1;
    private boolean mShowErrorStateEnabled;
    private VerificationError mError;

    public StepperLayout(Context context) {
        this(context, null);
    }

    public StepperLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepperLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        int pad = dp(12);

        mHeader = new TextView(context);
        mHeader.setPadding(pad, pad, pad, pad);
        mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContainer = new FrameLayout(context);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        mBackButton = new Button(context);
        mBackButton.setId(View.generateViewId());
        mBackButton.setText("Back");
        mBackButton.setOnClickListener(v -> onBackClicked());
        bar.addView(mBackButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bar.addView(new View(context), new LayoutParams(0, 1, 1f));
        mNextButton = new Button(context);
        mNextButton.setId(View.generateViewId());
        mNextButton.setText("Next");
        mNextButton.setOnClickListener(v -> onNextClicked());
        bar.addView(mNextButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mCompleteButton = new Button(context);
        mCompleteButton.setId(View.generateViewId());
        mCompleteButton.setText("Complete");
        mCompleteButton.setVisibility(GONE);
        mCompleteButton.setOnClickListener(v -> onCompleteClicked());
        bar.addView(mCompleteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the adapter's first step (or, after an activity recreation, the step the restored
     * fragments were showing).
     */
    public void setAdapter(AbstractFragmentStepAdapter adapter) {
        if (mContainer.getId() == View.NO_ID) {
            int ownId = getId();
            mContainer.setId(ownId != View.NO_ID ? CONTAINER_ID_BASE | (ownId & 0xFFFF) : View.generateViewId());
        }
        mAdapter = adapter;
        mError = null;
        int start = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            Step restored = adapter.findStep(mContainer.getId(), i);
            if (restored instanceof Fragment && !((Fragment) restored).isHidden()) {
                start = i;
                break;
            }
        }
        if (adapter.getCount() > 0) {
            selectStep(start, false);
        }
    }

    public void setListener(StepperListener listener) {
        mListener = listener != null ? listener : NO_LISTENER;
    }

    /** Kept for the callers; every step created stays alive whatever the limit. */
    public void setOffscreenPageLimit(int limit) {
        mOffscreenPageLimit = limit;
    }

    public int getOffscreenPageLimit() {
        return mOffscreenPageLimit;
    }

    /** With the error state on, the header also shows the last verification error's message. */
    public void setShowErrorStateEnabled(boolean enabled) {
        mShowErrorStateEnabled = enabled;
        updateHeader();
    }

    public boolean isShowErrorStateEnabled() {
        return mShowErrorStateEnabled;
    }

    public int getCurrentStepPosition() {
        return mCurrentStepPosition;
    }

    public Button getBackButton() {
        return mBackButton;
    }

    public Button getNextButton() {
        return mNextButton;
    }

    public Button getCompleteButton() {
        return mCompleteButton;
    }

    /** The header text view (title, subtitle, error). */
    public TextView getTitleView() {
        return mHeader;
    }

    /** The FrameLayout that hosts the step fragments. */
    public FrameLayout getStepContainer() {
        return mContainer;
    }

    private void onNextClicked() {
        if (mAdapter == null) {
            return;
        }
        if (mCurrentStepPosition >= mAdapter.getCount() - 1) {
            onCompleteClicked();
            return;
        }
        if (verifyCurrentStep()) {
            selectStep(mCurrentStepPosition + 1, true);
        }
    }

    private void onCompleteClicked() {
        if (mAdapter == null) {
            return;
        }
        if (verifyCurrentStep()) {
            updateHeader();
            mListener.onCompleted(mCompleteButton);
        }
    }

    private void onBackClicked() {
        if (mAdapter == null || mCurrentStepPosition <= 0) {
            mListener.onReturn();
            return;
        }
        mError = null;
        selectStep(mCurrentStepPosition - 1, true);
    }

    /** True if the current step lets the stepper move on; otherwise reports the error. */
    private boolean verifyCurrentStep() {
        Step step = mAdapter.findStep(mContainer.getId(), mCurrentStepPosition);
        VerificationError error = step != null ? step.verifyStep() : null;
        if (error == null) {
            mError = null;
            return true;
        }
        mError = error;
        step.onError(error);
        mListener.onError(error);
        updateHeader();
        return false;
    }

    private void selectStep(int position, boolean notify) {
        mCurrentStepPosition = position;
        Step step = mAdapter.showStep(mContainer.getId(), position);
        updateButtons();
        updateHeader();
        step.onSelected();
        if (notify) {
            mListener.onStepSelected(position);
        }
    }

    private void updateButtons() {
        StepViewModel vm = mAdapter.getViewModel(mCurrentStepPosition);
        boolean last = mCurrentStepPosition >= mAdapter.getCount() - 1;
        CharSequence back = vm.getBackButtonLabel();
        mBackButton.setText(back != null ? back : "Back");
        mBackButton.setVisibility(vm.isBackButtonVisible() ? VISIBLE : GONE);
        CharSequence end = vm.getEndButtonLabel();
        mNextButton.setText(end != null ? end : "Next");
        mNextButton.setVisibility(last ? GONE : VISIBLE);
        mCompleteButton.setText(end != null ? end : "Complete");
        mCompleteButton.setVisibility(last ? VISIBLE : GONE);
        setIcons(mBackButton, vm.getBackButtonStartDrawableResId(), 0);
        setIcons(mNextButton, 0, vm.getNextButtonEndDrawableResId());
    }

    private static void setIcons(Button button, int startResId, int endResId) {
        try {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    Math.max(startResId, 0), 0, Math.max(endResId, 0), 0);
        } catch (Resources.NotFoundException e) {
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void updateHeader() {
        if (mAdapter == null) {
            return;
        }
        StepViewModel vm = mAdapter.getViewModel(mCurrentStepPosition);
        StringBuilder text = new StringBuilder();
        if (vm.getTitle() != null) {
            text.append(vm.getTitle());
        }
        if (vm.getSubtitle() != null && vm.getSubtitle().length() > 0) {
            text.append(text.length() > 0 ? "\n" : "").append(vm.getSubtitle());
        }
        if (mShowErrorStateEnabled && mError != null && mError.getErrorMessage() != null
                && !mError.getErrorMessage().isEmpty()) {
            text.append(text.length() > 0 ? "\n" : "").append(mError.getErrorMessage());
        }
        mHeader.setText(text);
        mHeader.setVisibility(text.length() > 0 ? VISIBLE : GONE);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
