/*
 * Fragment that shows the SDK loading layout, found by name through ResUtils.
 */
package com.velsavik.sdk.view;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velsavik.sdk.util.ResUtils;

/**
 * Description : LoadingFragment
 */
public class LoadingFragment extends Fragment {


    /**
     * onCreateView
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is created with attachToRoot false, because the fragment manager adds it to the
        // container itself.
        return inflater.inflate(ResUtils.getLayoutResId(getContext(), "goat_sdk_fragment_loading"), container, false);
    }
}
