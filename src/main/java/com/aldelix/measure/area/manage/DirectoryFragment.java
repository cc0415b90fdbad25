/*
 * Shows the files of one directory as a list, newest first, with a spacer and a date header in
 * front of each new day, and lets the user open, delete or pick a file. onCreateView reads the
 * "path", "types" and optional "add" arguments, builds the adapter and calls refresh, which lists
 * files through accept, sorts them with compare and builds the rows. When "add" is set a click
 * adds that file to the clicked project; otherwise showFile opens the file in a replacing fragment
 * and records it in FragStatus, which is saved to the application. After a resize, RestWrap
 * reopens the recorded file in a recreated instance.
 */
package com.aldelix.measure.area.manage;

import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldelix.adapters.DirectoryAdapterEntry;
import com.aldelix.measure.BurstableAlertDialogBuilder;
import com.aldelix.measure.ExclusiveMenu;
import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.FragmentWrapper;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;

import utils.ResizeViews;
import utils.RestoreWrapper;

final public class DirectoryFragment extends FragmentWrapper<DirectoryFragment.FragStatus> implements FileFilter, Comparator<File>, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

    /**
     * Holds the opened file and the fragment that opened it; each setter calls
     * saveFragmentStatusToApp so the change is stored at once, and returns this for chaining.
     */
    protected class FragStatus extends FragmentStatusBase {

        protected FragStatus() {

        }

        private File file = null;
        public File getFile() {
            return this.file;
        }
        public FragStatus setFile(File file) {
            this.file = file;
            saveFragmentStatusToApp();
            return this;
        }

        private DirectoryFragment fragment = null;
        public DirectoryFragment getFragment() {
            return this.fragment;
        }
        public FragStatus setFragment(DirectoryFragment fragment) {
            this.fragment = fragment;
            saveFragmentStatusToApp();
            return this;
        }
    }

    public static final String TAG = "DirectoryFragment";

    private File dir;
    private EnumSet<FileType> visibleTypes;
    private MainActivity mainActivity;
    private DirectoryAdapter adapter;

    private String add;

    private MenuItem createProjectButton;
    private MenuItem deleteButton;

    private boolean delete = false;

    /**
     * Overwritten in every onCreateView, so it refers to the most recently created instance;
     * showFile and RestWrap compare against it.
     */
    private static DirectoryFragment that;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        that = this;
        mainActivity = MainApplication.getMainActivity();

        // fetch values
        if (getFragmentStatus()==null) setFragmentStatus(new FragStatus());

        // After the file fragment closes, the recorded file is cleared so the resize restore will
        // not reopen it; the flag is reset so this happens once.
        if (app.fileFragmentJustClosed) { getFragmentStatus().setFile(null); app.fileFragmentJustClosed = false; }

        Bundle args = getArguments();
        add = args.getString("add");
        // A non-null "add" means the fragment was opened to pick a target project; the two views
        // are shown only if this layout contains them.
        if (add!=null && getActivity().findViewById(R.id.manageAddProject)!=null) {
            getActivity().findViewById(R.id.manageAddProject).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.newProject).setVisibility(View.VISIBLE);
        }
        if (!Utils.isLandscape())
            getActivity().findViewById(R.id.manageAddProject).setVisibility(View.VISIBLE);


        dir = new File(args.getString("path"));
        // Unchecked cast: the caller must put an EnumSet of FileType under "types", as
        // ExportDialogFragment does.
        visibleTypes = (EnumSet<FileType>) args.getSerializable("types");

        // create view
        View view = inflater.inflate(R.layout.manage_directory, container, false);

        setHasOptionsMenu(true);

        // set size
        if (add == null) {
            // The resize listener and its restore step are installed only when browsing, so
            // picking a project never reopens a previously viewed file.
            ResizeViews rv = new ResizeViews();
            rv.setRestoreWrapper(new RestWrap());
            rv.addResizeListener(view.findViewById(R.id.manage_directory));
        }

        adapter=new DirectoryAdapter(mainActivity);
        this.refresh();

        ListView lv = (ListView) view.findViewById(R.id.manage_directory);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu = new ExclusiveMenu(menu);

        inflater.inflate(R.menu.manage_directory, menu);
        createProjectButton = menu.findItem(R.id.manage_directory_createproject);
        // Project creation is offered only when projects are among the visible types.
        createProjectButton.setVisible(visibleTypes.contains(FileType.PRO));

        SpannableString s = new SpannableString(createProjectButton.getTitle());
        // The span covers the whole title, recolouring it white.
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        createProjectButton.setTitle(s);

        deleteButton = menu.findItem(R.id.manage_directory_delete);
        // Deleting is hidden while picking a target project.
        deleteButton.setVisible(add==null);

        s = new SpannableString(deleteButton.getTitle());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        deleteButton.setTitle(s);
    }

    /**
     * Rebuilds the adapter rows: project entries as they are, other files with a time of day as
     * name, a subtitle, and a spacer plus date header whenever the day changes.
     */
    private void refresh() {
        adapter.clear();

        // accept filters the listing and compare sorts it, newest modification time first.
        File[] files = dir.listFiles(this);
        Arrays.sort(files, this);

        final ArrayList<DirectoryAdapterEntry> list = new ArrayList<DirectoryAdapterEntry>();

        String date="", date4file;
        String subtitle;
        // position of the entry below its date header
        int position = 0;

        for(File file: files) {
            String name=file.getName();
            // Project entries keep their raw name and get no date; every other file's name is
            // taken from Utils.getName before the date is parsed.
            if (!name.startsWith(FileType.PRO.name()))
                name = Utils.getName(file);
            if (!name.startsWith(FileType.PRO.name())) {
                subtitle="";
                Date d=null;
                try {
                    DateFormat full = FileType.DATE_FORMAT;
                    DateFormat old = FileType.OLD_DATE_FORMAT;

                    // The date follows the first underscore; a name that ends within
                    // OLD_DATE_FORMAT_STRING_LEN characters after it uses the old format. If '_'
                    // is at index 3, names up to 4 + OLD_DATE_FORMAT_STRING_LEN characters long
                    // take this branch.
                    if (name.length()<=name.indexOf("_")+1+ FileType.OLD_DATE_FORMAT_STRING_LEN){
                        d= old.parse(name.substring(name.indexOf("_")+1, name.indexOf("_")+1+ FileType.OLD_DATE_FORMAT_STRING_LEN));
                        subtitle=getActivity().getApplication().getResources().getString(R.string.unknownSensor);
                    }
                    else {
                        // For MEAS the subtitle is the text after the date and one separator
                        // character; other known types get a localized label, and any unmatched
                        // type keeps an empty subtitle.
                        d = full.parse(name.substring(name.indexOf("_") + 1, name.indexOf("_") + 1 + FileType.DATE_FORMAT_STRING_LEN));
                        Application app = MainApplication.getMainActivity().getApplication();
                        Resources res = app.getResources();
                        if (name.startsWith(FileType.MEAS.name()))
                            subtitle = name.substring(name.indexOf("_") + 1 + FileType.DATE_FORMAT_STRING_LEN + 1);
                        else if (name.startsWith(FileType.PIC.name()))
                            subtitle = res.getString(R.string.mediaPictureString);
                        else if (name.startsWith(FileType.VID.name()))
                            subtitle = res.getString(R.string.mediaVideoString);
                        else if (name.startsWith(FileType.TXT.name()))
                            subtitle = res.getString(R.string.mediaTextString);
                        else if (name.startsWith(FileType.MIC.name()))
                            subtitle = res.getString(R.string.mediaMicrofonString);
                        else if (name.startsWith(FileType.LOC.name()))
                            subtitle = res.getString(R.string.mediaMapsString);
                    }
                } catch (Exception e) {
                    // Any failure, such as a parse error or an out-of-range substring, empties the
                    // subtitle; the file's modification time stands in only if no date was parsed
                    // yet.
                    e.printStackTrace();
                    subtitle="";
                    if (d == null) d = new Date(file.lastModified());
                }
                // date4file is the day text used for the header, and the displayed name becomes
                // the time of day.
                date4file = new SimpleDateFormat("d. MMMM yyyy").format(d);
                name = new SimpleDateFormat("HH:mm:ss").format(d);

                // Rows are sorted by modification time, not by the parsed date, so one day forms a
                // single group only when its files are adjacent; each change of day adds a spacer
                // and a header and restarts the position at 0.
                if(!date.equals(date4file)) {
                    list.add(new DirectoryAdapterEntry(null,null,null,"",1));
                    list.add(new DirectoryAdapterEntry(null,date4file,null,null,0));
                    date = date4file;
                    position = 0;
                }

            } else {
                subtitle="";
                // Project entries have no date and neither add a header nor reset the position
                // count.
                date4file=null;
            }

            list.add(new DirectoryAdapterEntry(file,date4file,name,subtitle,position));
            position++;
        }

        // Drops the leading spacer so the list starts with the first date header. This happens
        // only if a dated entry was added and the list begins with its spacer.
        if(!date.equals("") && !list.isEmpty() && list.get(0).getFile()==null)
                list.remove(0);

        adapter.addAll(list);
    }

    @Override
    public int compare(File lhs, File rhs) {
        // Arguments are swapped to sort descending: compare(file modified at 1000, file modified
        // at 2000) returns a positive value, so the newer file comes first.
        return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
    }

    @Override
    public boolean accept(File f) {
        FileType ft=FileType.get(f);
        // A file is shown if its type is visible, except a project path ending in ".zip" in any
        // case, such as the archives the e-mail export writes beside projects.
        return visibleTypes.contains(ft) && (ft!=FileType.PRO || !(f.getPath().toUpperCase().endsWith(".ZIP")));
    }

    @Override
    public void onStart() {
        super.onStart();
        mainActivity.setTitle(R.string.manageTitleString);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The name dialog reports back through onDismiss, which refreshes the list so a new
        // project appears.
        if(item == createProjectButton) {
            ProjectNameDialogFragment dlg = new ProjectNameDialogFragment();
            dlg.setOnDismissListener(this);
            dlg.show(getFragmentManager(), null);
            return true;
        }

        if(item == deleteButton) {
            // Toggles delete mode; while it is on, the adapter shows delete controls and clicks no
            // longer open files.
            delete = !delete;
            adapter.setDeleteVisible(delete);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes through the same path as tapping the create-project menu item.
     */
    public void createNewProjectClick() {
        onOptionsItemSelected(createProjectButton);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.refresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Spacer and header rows carry no file, so clicks on them do nothing.
        File f = adapter.getItem(position).getFile();

        if(f!=null) {
            if(add!=null) {
                try {
                    // Adds the file named in "add" to the clicked project; true closes the picker
                    // and confirms, false shows a notice instead. An IOException is only logged.
                    if (new Project(f, ((MainApplication) mainActivity.getApplication()).getSettings().getDecimals()).add(new File(add))) {
                        getFragmentManager().popBackStack();
                        if (getActivity().findViewById(R.id.manageAddProject) != null)
                            getActivity().findViewById(R.id.manageAddProject).setVisibility(View.GONE);
                        new BurstableAlertDialogBuilder(getActivity()).setTitle(R.string.addToProjectSaved).setMessage(R.string.addToProjectSucced).show();
                    } else {
                        new BurstableAlertDialogBuilder(getActivity()).setTitle(R.string.addToProjectNotice).setMessage(R.string.addToProjectExist).show();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "add to project error", e);
                }
            } else {
                if (!delete) {
                    showFile(f);
                    // Recording this fragment lets RestWrap tell that the file is already shown by
                    // this instance.
                    getFragmentStatus().setFile(f);
                    getFragmentStatus().setFragment(this);
                }
            }
        }
    }

    /**
     * FileType.open chooses the fragment for the file; it replaces the directory panel and goes on
     * the back stack, so Back returns to this list.
     */
    private void showFile(File file) {
        // set arguments
        Bundle args = new Bundle();
        args.putString("path", file.getPath());
        args.putSerializable("types", visibleTypes);

        // create fragment
        Fragment newFragment = FileType.open(file);
        newFragment.setArguments(args);
        // set fragment
        FragmentTransaction transaction = that.getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.manageDirectoryPanel, newFragment);
        transaction.addToBackStack("DirectoryFragment");
        // Commit the transaction
        transaction.commit();
        // hide new project button
        if (!Utils.isLandscape())
            getActivity().findViewById(R.id.manageAddProject).setVisibility(View.GONE);
    }

    public static DirectoryFragment getThat() {
        return that;
    }

    /**
     * The status is reloaded from the application first, so clearing the file overwrites the
     * stored value rather than a stale copy.
     */
    public void clearFile() {
        fetchFragmentStatusFromApp();
        if(getFragmentStatus()!=null) getFragmentStatus().setFile(null);
    }

    private class RestWrap extends RestoreWrapper
    {
        @Override
        public void restoreWrapper(ResizeViews resizeViews) {
            // The restore runs once: it unregisters itself before acting.
            resizeViews.setRestoreWrapper(null);
            if(getFragmentStatus()!=null && getFragmentStatus().getFile()!=null) {
                // The file is reopened only when it was recorded by another instance, that is,
                // after this fragment was recreated.
                if (getFragmentStatus().getFragment() != that)
                    showFile(getFragmentStatus().getFile());
            }
        }
    }

    @Override
    public void onDetach() {
        // The shared status is dropped when the fragment detaches.
        setFragmentStatus(null);
        super.onDetach();
    }
}
