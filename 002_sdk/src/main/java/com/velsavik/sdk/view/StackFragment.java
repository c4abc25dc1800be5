/*
 * Fragment base class that inflates a shared layout and passes back presses down through nested
 * StackFragment children. handleBackPressed checks the topmost child StackFragment first. If that
 * child cannot go back any further, this fragment pops its own child back stack.
 */
package com.velsavik.sdk.view;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.util.ResUtils;

/**
 * Description : StackFragment
 */
public class StackFragment extends Fragment {

    private View rootView;
    private LoadingFragment loadingFragment;
    /**
     * Whether a sub page is open; handleBackPressed clears it when it pops the child stack.
     */
    private boolean inSubPage = false;

    /**
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtils.getLayoutResId(getContext(), "goat_sdk_fragment_base"), container, false);
        loadingFragment = new LoadingFragment();
        return rootView;
    }

    /**
     * Pops the child back stack when the topmost child StackFragment does not handle the back press.
     *
     * @return false when there is no child StackFragment
     */
    public boolean handleBackPressed() {
        // No child list means there is nothing to pop, so the caller handles the press.
        if (getChildFragmentManager().getFragments() == null) {
            return false;
        }
        // Walks the children from last added to first. With children [A, B] where B is a
        // StackFragment, i starts at 2 and B is checked first.
        for (int i = getChildFragmentManager().getFragments().size(); i > 0; i--) {
            Fragment fragment = getChildFragmentManager().getFragments().get(i - 1);
            if (fragment != null && fragment instanceof StackFragment) {
                StackFragment stackFragment = (StackFragment) fragment;
                // The nearest StackFragment child answers first. If it cannot go back, this
                // fragment pops one child entry instead, and either way the press counts as
                // handled.
                boolean handled = stackFragment.handleBackPressed();
                if (!handled) {
                    setInSubPage(false);
                    getChildFragmentManager().popBackStack();
                    return true;
                } else {
                    return true;
                }
            }
        }
        // False only when no child is a StackFragment.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getChildFragmentManager().getFragments() == null) {
            return;
        }
    }

    /**
     * @param inSubPage boolean
     */
    public void setInSubPage(boolean inSubPage) {
        this.inSubPage = inSubPage;
    }
}
