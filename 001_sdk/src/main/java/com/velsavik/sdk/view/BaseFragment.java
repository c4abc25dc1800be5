/*
 * Base fragment for the SDK's pages: inflates the shared goat_sdk_fragment_base layout and passes
 * back presses down to nested child fragments. A child BaseFragment gets the first chance to
 * consume the press; if it declines, the child back stack is popped instead.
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

import java.util.List;

public class BaseFragment extends Fragment {

    private View rootView;

    private PageView pageView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ResUtils.getLayoutId(getContext(), "goat_sdk_fragment_base"), container, false);
        pageView = new PageView();
        return rootView;
    }

    /**
     * Walks the child fragments from last to first and acts on the first BaseFragment it finds;
     * plain fragments are skipped. Example: children [plain, BaseFragment B] give size 2, so B at
     * index 1 is asked first. If B returns false, the child back stack is popped and true is still
     * returned. The result is false only when no child is a BaseFragment.
     */
    public boolean handleBackPressed() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if(fragments == null)
            return false;
        int fragmentSize = getChildFragmentManager().getFragments().size();
        for(int i=fragmentSize ; i >0 ; i--) {
            Fragment fragmentChild = getChildFragmentManager().getFragments().get(i - 1);
            if(fragmentChild != null && fragmentChild instanceof BaseFragment) {
                boolean backHandle = ((BaseFragment) fragmentChild).handleBackPressed();
                if(backHandle)
                    return true;
                else{
                    setBackHandled(false);//不拦截
                    getChildFragmentManager().popBackStack();
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(getChildFragmentManager().getFragments() == null)
            return;
    }

    private boolean backHandled = false;

    public void setBackHandled(boolean handle) {
        backHandled = handle;
    }
}
