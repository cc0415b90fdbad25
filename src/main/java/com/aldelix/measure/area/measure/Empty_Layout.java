/*
 * Fragment whose view is just the emptylayout resource; onCreateView inflates it through the
 * inherited createLayout helper, keeps it in the inherited layout field and returns it.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;

public class Empty_Layout extends AbstractFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = createLayout( inflater, R.layout.emptylayout, container, false );
        return layout;
    }
}
