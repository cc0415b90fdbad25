/*
 * Builds a dialog that can't be cancelled for editing the drop volume, prefilled with the
 * application's current value. Save parses the text as a double, passes it to the DropVolumeResult
 * given to the constructor and dismisses the dialog. Abort dismisses without calling back. The
 * fragment itself stores nothing; the caller decides what to do with the value.
 */
package com.aldelix.measure.area.measure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;

import utils.ResizeViews;

@SuppressLint("ValidFragment")
public class SetDropVolumeFragment extends AppCompatDialogFragment {
    private MainActivity mainActivity;
    private MainApplication app;
    private View layout;
    DropVolumeResult result;
    private ResizeViews resizeViews = new ResizeViews();
    /**
     * The callback is held only in this field; the ValidFragment suppression silences lint's check
     * on fragments with constructor arguments.
     */
    public SetDropVolumeFragment(DropVolumeResult result) {
        this.result = result;
    }
    public interface DropVolumeResult {
        void ondropVolumeSet(double dropVolume);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The main activity is fetched statically and used only to reach MainApplication for the
        // current drop volume.
        mainActivity = MainApplication.getMainActivity();
        app = (MainApplication) mainActivity.getApplication();

        // Back presses and outside touches do not close the dialog; only Save or Abort dismisses
        // it.
        setCancelable(false);

        layout = inflater.inflate(R.layout.new_drop_volume_fragment, null);
        EditText editText = (EditText) layout.findViewById(R.id.dropVolumeEditText);
        editText.setText(String.valueOf(app.getDropVolume()));
        
        layout.findViewById(R.id.abort).setOnClickListener(onClickListenersaveAbort);
        layout.findViewById(R.id.save).setOnClickListener(onClickListenersaveAbort);
        // Both button labels are registered with ResizeViews, and the listener is attached to
        // their shared wrapper.
        resizeViews.addTextViewToResize((TextView)layout.findViewById(R.id.save));
        resizeViews.addTextViewToResize((TextView)layout.findViewById(R.id.abort));
        resizeViews.addResizeListener(layout.findViewById(R.id.saveAbortWrapper));
        return layout;
    }
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private View.OnClickListener onClickListenersaveAbort = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.abort:
                    dismiss();
                    break;

                case R.id.save: {
                    double dropVolume;
                    EditText editText = (EditText) layout.findViewById(R.id.dropVolumeEditText);
                    String text = editText.getText().toString();
                    // Double.valueOf throws NumberFormatException on empty or non-numeric text;
                    // such input leaves the dialog open.
                    try {
                        // For example, "0.05" yields 0.05, which is passed to the callback before
                        // the dialog is dismissed.
                        dropVolume = Double.valueOf(text);
                    } catch (NumberFormatException e) {
                        break;
                    }
                    result.ondropVolumeSet(dropVolume);
                    dismiss();
                    break;
                }
            }
        }
    };
}
