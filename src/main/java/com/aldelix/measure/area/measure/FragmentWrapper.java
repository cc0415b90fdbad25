/*
 * Base support-library fragment that links itself to the application object and keeps a typed
 * status object there. The status is fetched from the application on each attach and handed back
 * on detach when one is held.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;

public class FragmentWrapper<T extends FragmentWrapper.FragmentStatusBase> extends Fragment {
    /**
     * Reads the activity from a static getter, so a main activity must exist whenever a wrapper is
     * constructed, not only after attach.
     */
    public FragmentWrapper(){
        mainActivity = MainApplication.getMainActivity();
        app = (MainApplication) mainActivity.getApplication();
    }
    protected MainApplication app = null;
    public MainApplication getMainApplication() {
        return app;
    }

    protected MainActivity mainActivity = null;
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing FragmentWrapper.
     */
    public class FragmentStatusBase{};
    private T fragmentStatus = null;

    protected FragmentWrapper setFragmentStatus( T fragmentStatus ) {
        this.fragmentStatus = fragmentStatus;
        return this;
    }

    public T getFragmentStatus() {
        return fragmentStatus;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        fetchFragmentStatusFromApp();
    }

    public T fetchFragmentStatusFromApp() {
        fragmentStatus = (T) app.getFragmentStatus( this );
        return fragmentStatus;
    }
    @Override
    public void onDetach() {
        super.onDetach();
        saveFragmentStatusToApp();
    }

    public void saveFragmentStatusToApp() {
        if( fragmentStatus != null )
            app.setFragmentStatus( this );
    }
}
