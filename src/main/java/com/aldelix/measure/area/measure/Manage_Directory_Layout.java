/*
 * Hosts the directory-management layout and wires its new-project and back buttons. The
 * constructor keeps the latest instance in a static field so other code can reach it through
 * getFragment. New-project clicks go to DirectoryFragment's instance. Back clicks clean up the
 * parent fragment's status and pop the back stack, and in portrait they show the sub menu in place
 * of the main display part.
 */
package com.aldelix.measure.area.measure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.manage.DirectoryFragment;

public class Manage_Directory_Layout extends AbstractFragment {

    private View currentShown = null;
    /**
     * Last constructed instance, replaced whenever a new one is created.
     */
    private static AbstractFragment that= null;

    public Manage_Directory_Layout() {
        super();
        that = this;
    }

    public static  AbstractFragment getFragment(){ return that;}

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = createLayout(inflater, R.layout.manage_directory_layout, container, false);
        return layout;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Listeners are attached in onStart, after onCreateView has set layout; both buttons share
        // one listener that branches on the view id.
        layout.findViewById(R.id.newProject).setOnClickListener(onClickListenerNewProject);
        layout.findViewById(R.id.backButton).setOnClickListener(onClickListenerNewProject);
    }

    public View.OnClickListener onClickListenerNewProject = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.newProject:
                    DirectoryFragment.getThat().createNewProjectClick();
                    break;
                case R.id.backButton:
                    // The parent fragment may be absent, and its cleanup is then skipped.
                    if(getXParentFragment() != null)
                        getXParentFragment().cleanupFragmentStatus();
                    getFragmentManager().popBackStack();
                    // manageAddProject may not exist in the current activity layout.
                    if(getActivity().findViewById(R.id.manageAddProject) != null)
                        getActivity().findViewById(R.id.manageAddProject).setVisibility(View.GONE);
                    if(!Utils.isLandscape()) {
                        getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
                        getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    public View getCurrentShown() {
        return currentShown;
    }

    /**
     * Returns this so calls can be chained.
     */
    public Manage_Directory_Layout setCurrentShown(View currentShown) {
        this.currentShown = currentShown;
        return this;
    }
}
