/*
 * Dialog offering export actions for the single file given by the "path" argument: adding it to a
 * project, sharing it through the data-sharing server, or sending it by e-mail. Adding opens
 * DirectoryFragment in pick mode over the projects under FileType.ROOT. E-mail writes a file next
 * to the source, a zip compiled from a project or CSV text from a measurement, and sends it
 * through ACTION_SEND with a FileProvider URI; onActivityResult deletes that file two minutes
 * later.
 */
package com.aldelix.measure.area.manage;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.settings.DatasharingFragment;
import com.aldelix.measure.area.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EnumSet;

@Deprecated
final public class ExportDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "ExportDialogFragment";

    private FileType type;
    private File file;
    private MainActivity mainActivity;
    private DatasharingServer datasharingServer;
    private File zip;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fetch values
        Bundle args = getArguments();
        this.file = new File(args.getString("path"));
        // The file type decides which actions the view offers.
        this.type = FileType.get(file);

        // create view
        this.mainActivity = (MainActivity) getActivity();
        this.datasharingServer = ((MainApplication)mainActivity.getApplication()).getDatasharingServer();

        View view = inflater.inflate(R.layout.manage_export, container, false);

        getDialog().setTitle(R.string.measureExportString);

        // handle on click
        View addtoproject = view.findViewById(R.id.manage_export_addtoproject);
        // A project cannot be added to another project, so the option is hidden for projects.
        if (type != FileType.PRO)
            addtoproject.setOnClickListener(this);
        else
            addtoproject.setVisibility(View.GONE);

        view.findViewById(R.id.manage_export_share).setOnClickListener(this);

        View email = view.findViewById(R.id.manage_export_email);
        // E-mail is offered only for measurements and projects, so the non-project branch in
        // onClick handles measurements.
        if (type == FileType.MEAS || type == FileType.PRO)
            email.setOnClickListener(this);
        else
            email.setVisibility(View.GONE);

        return view;
    }

    public void onClick(View v) {
        File f = this.file;
        String filep = f.getPath();

        switch (v.getId()) {
            case R.id.manage_export_addtoproject:
                Bundle args = new Bundle();
                args.putString("add", filep);
                args.putString("path", FileType.ROOT.getPath());
                args.putSerializable("types", EnumSet.of(FileType.PRO));

                Fragment directoryFragment = new DirectoryFragment();
                directoryFragment.setArguments(args);

                mainActivity.setRight(directoryFragment);

                this.dismiss();
                break;

            case R.id.manage_export_share:
                // When the server state is anything other than 2, the data-sharing settings screen
                // opens instead of sharing.
                if(datasharingServer.getState()!= 2)
                    mainActivity.setRight(new DatasharingFragment());
                else
                    datasharingServer.share(f);

                this.dismiss();
                break;

            case R.id.manage_export_email:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                if (type == FileType.PRO) {
                    // The zip is named after the project and placed in the project's parent
                    // directory.
                    this.zip = new File(f.getParent(), Utils.getName(filep) + ".zip");

                    try {
                        OutputStream outputStream = new FileOutputStream(this.zip);
                        try {
                            Project p = new Project(f, ((MainApplication) getActivity().getApplication()).getSettings().getDecimals());
                            p.compile(outputStream, true);
                        } finally {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written zip is removed and an error dialog shown; the break
                        // skips sending.
                        this.zip.delete();
                        Log.e(TAG, "zip error", e);
                        new AlertDialog.Builder(mainActivity).setTitle("Zip error").setMessage(e.toString()).show();
                        break;
                    }
                } else {
                    try {
                        Measurement m = new Measurement(f);
                        Settings settings = ((MainApplication) getActivity().getApplication()).getSettings();

                        String formatedDate = m.getCSVTitleDate();

                        // The text file is named user_sensorId_date and written beside the
                        // measurement.
                        String fileName = settings.getUser() +
                                "_" + m.getSensorId() +
                                "_" + formatedDate;

                        this.zip = new File(f.getParent() + "/" + fileName + ".txt");
                        OutputStream outputStream = new FileOutputStream(this.zip);
                        Utils.copy(new MeasurementToCSVConverter().parse(m, settings.getDecimals()), outputStream);
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The file is deleted only if it had already been assigned.
                        if (this.zip != null)
                            this.zip.delete();
                        Log.e(TAG, "CSV conversion error", e);
                        new AlertDialog.Builder(mainActivity).setTitle("CSV Conversion error").setMessage(e.toString()).show();
                        break;
                    }

                    // Only measurement exports get a subject line.
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "measureApp " + mainActivity.getText(R.string.file));
                }

                sendIntent.setType("text/plain");
                // The URI authority is the package name plus ".provider", which must match the
                // app's declared FileProvider; both exports are sent as text/plain.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainApplication.getMainActivity(),MainApplication.getMainActivity().getPackageName()+".provider",this.zip));

                this.mainActivity.setZip(this.zip);
                // Request code 11 routes the result back to onActivityResult below.
                startActivityForResult(sendIntent, 11); // Email wird in einen Intender verpackt und aufgerufen da wir eine Email versenden m√∂chten
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Deletion waits 120000 ms, two minutes after the result returns; the dialog is dismissed
        // either way.
        if(this.zip != null){
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    ExportDialogFragment.this.zip.delete();
                }
            }, 120000);
        }
        this.dismiss();
    }
}
