// Stand-in for the Material Stepper library (com.stepstone.stepper), written for this project: the title and button labels of one step.
package com.stepstone.stepper.viewmodel;

import android.content.Context;

/** What the StepperLayout shows for one step. A null label means the stepper's default. */
public class StepViewModel {

    /** Drawable id meaning "no icon". */
    public static final int NULL_DRAWABLE = -1;

    private final CharSequence mTitle;
    private final CharSequence mSubtitle;
    private final CharSequence mEndButtonLabel;
    private final CharSequence mBackButtonLabel;
    private final boolean mBackButtonVisible;
    private final int mBackButtonStartDrawableResId;
    private final int mNextButtonEndDrawableResId;

    private StepViewModel(Builder b) {
        mTitle = b.mTitle;
        mSubtitle = b.mSubtitle;
        mEndButtonLabel = b.mEndButtonLabel;
        mBackButtonLabel = b.mBackButtonLabel;
        mBackButtonVisible = b.mBackButtonVisible;
        mBackButtonStartDrawableResId = b.mBackButtonStartDrawableResId;
        mNextButtonEndDrawableResId = b.mNextButtonEndDrawableResId;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getSubtitle() {
        return mSubtitle;
    }

    public CharSequence getEndButtonLabel() {
        return mEndButtonLabel;
    }

    public CharSequence getBackButtonLabel() {
        return mBackButtonLabel;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    public int getBackButtonStartDrawableResId() {
        return mBackButtonStartDrawableResId;
    }

    public int getNextButtonEndDrawableResId() {
        return mNextButtonEndDrawableResId;
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mSubtitle;
        private CharSequence mEndButtonLabel;
        private CharSequence mBackButtonLabel;
        private boolean mBackButtonVisible = true;
        /**
         * Both icons default to NULL_DRAWABLE, so in this stub a step shows no button icons unless
         * its view model sets them. The library's builder instead defaults these two fields to its
         * own chevron drawables, so library buttons carry arrows by default.
         */
        private int mBackButtonStartDrawableResId = NULL_DRAWABLE;
        private int mNextButtonEndDrawableResId = NULL_DRAWABLE;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getString(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setSubtitle(int subtitleId) {
            mSubtitle = mContext.getString(subtitleId);
            return this;
        }

        public Builder setSubtitle(CharSequence subtitle) {
            mSubtitle = subtitle;
            return this;
        }

        public Builder setEndButtonLabel(int labelId) {
            mEndButtonLabel = mContext.getString(labelId);
            return this;
        }

        public Builder setEndButtonLabel(CharSequence label) {
            mEndButtonLabel = label;
            return this;
        }

        public Builder setBackButtonLabel(int labelId) {
            mBackButtonLabel = mContext.getString(labelId);
            return this;
        }

        public Builder setBackButtonLabel(CharSequence label) {
            mBackButtonLabel = label;
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            mBackButtonVisible = visible;
            return this;
        }

        /** -1 (or 0) means no icon. */
        public Builder setBackButtonStartDrawableResId(int resId) {
            mBackButtonStartDrawableResId = resId;
            return this;
        }

        /** -1 (or 0) means no icon. */
        public Builder setNextButtonEndDrawableResId(int resId) {
            mNextButtonEndDrawableResId = resId;
            return this;
        }

        public StepViewModel create() {
            return new StepViewModel(this);
        }
    }
}
