/*
 * Shows one opened file and handles the actions on it: going back, adding it to a project, sharing
 * it by mail, saving edited text and deleting it. onCreate reads the file path from the arguments.
 * Subclasses inflate their own layout into `layout`, and onStart then wires the shared click
 * listener and text watcher onto whichever of the known views that layout contains. The
 * `textChanged` flag is shared by the text watcher, the back button, the save action and the
 * save-before-leaving dialog, and it decides whether leaving needs confirmation.
 */
package com.aldelix.measure.area.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.aldelix.datasharing.Data.DataSharingMessage;
import com.aldelix.datasharing.Network.DataSharingServer;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.Utils;
import com.aldelix.measure.area.measure.FragmentWrapper;
import com.aldelix.measure.area.settings.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EnumSet;

import utils.SimpleYesNoDialog;

/**
 * The Fragment is responsible to show the content of the opened file (which can e.g. be a photo, text or measurement). The file
 * is specified by a String extra with the path of the file from the "path" key value.
 */
abstract class FileFragment extends FragmentWrapper {

	/**
	 * Subclasses inflate into this in onCreateView; onStart and the click handlers look up every
	 * view in it, so it must be set before onStart runs.
	 */
	protected View layout;
    protected View reallayout = null;
	/**
	 * Captured in onCreate and used for the title and for error dialogs.
	 */
	private Activity activity;
	/** the opened file **/
	private File file;
	/**
	 * When set through setProject, deleting detaches the file from this project instead of
	 * removing it from storage.
	 */
	private Project project = null;

	/** Returns the file to be opened in the fragment. */
	protected File getFile() {
		return file;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// Reset on creation; the back button and the save-then-leave answer set it to true just
		// before popping the back stack.
		app.fileFragmentJustClosed = false;
		
		final Bundle args = getArguments();
		// The arguments must carry the path under ARGUMENT_PATH, which FileType.open and the
		// export dialog both supply.
		file = new File(args.getString(ManageArea.ARGUMENT_PATH));
		activity = getActivity();
	}

	@Override
	@Deprecated
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.manage_export, menu);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Show the file name as the activity title.
		activity.setTitle(Utils.getName(file));
		
		// Register Onclick-Listener.
		View backButton = layout.findViewById(R.id.backButton);
		// Each view is optional because a subclass layout holds only the controls it supports, so
		// any id that is absent is skipped.
		if (backButton!=null)
			backButton.setOnClickListener(onClickListener);
		
		View mailButton = layout.findViewById(R.id.sharePerMail);
		if (mailButton != null) {
			// FileType.get matches on the name prefix, so mail sharing is offered only for files
			// named like MEAS_<date>; other types hide the button.
			if (FileType.get(file)==FileType.MEAS) {
				mailButton.setOnClickListener(onClickListener);
			} else {
				mailButton.setVisibility(View.GONE);
			}
		}
		
		View saveButton = layout.findViewById(R.id.save);
		if (saveButton != null) {
			// Saving is offered only for TXT files; for other types the button is hidden.
			if (FileType.get(file)==FileType.TXT) {
				saveButton.setOnClickListener(onClickListener);
			} else {
				saveButton.setVisibility(View.GONE);
			}
		}
		
		View textView = layout.findViewById(R.id.manage_text);
		// Any edit sets textChanged, which makes the back button ask before leaving.
		if (textView!=null)
			((EditText)textView).addTextChangedListener(textWatcher);
		
		View projectButton = layout.findViewById(R.id.addToProject);
		if (projectButton!=null)
			projectButton.setOnClickListener(onClickListener);
		
		View deleteButton = layout.findViewById(R.id.imageViewBtn_icon_loeschen);
		if (deleteButton!=null)
			deleteButton.setOnClickListener(onClickListener);

	}

	@Override
	@Deprecated
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.manage_export:	
				// start export dialog with same arguments
				DialogFragment exportDialog = new ExportDialogFragment();
				Bundle bundle = new Bundle();
				// The export dialog receives the same path argument that this fragment was opened
				// with.
				bundle.putString(ManageArea.ARGUMENT_PATH, file.getPath());
				exportDialog.setArguments(bundle);
				exportDialog.show(getFragmentManager(), null);
				return true;
			
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set by the text watcher on any edit and cleared only after a successful save.
	 */
	private boolean textChanged = false;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			
			// Collects the attachment files, which are turned into content URIs before the intent
			// is sent.
			ArrayList<File> listFile = new ArrayList<File>();
			File file = getFile();
			String path = file.getPath();
			
			FragmentManager fmThisFragment = getActivity().getSupportFragmentManager();
			
			switch(view.getId()) {
				case R.id.backButton:
					// With unsaved edits, the user is asked first; OK runs saveChangedFile, which
					// saves and leaves only if the save worked.
					if (textChanged)
					{
						// ask whether to save the changed file
						String title = getActivity().getResources().getString(
								R.string.manageChangedFileTitleString);
						String message = getActivity().getResources().getString(
								R.string.manageChangedFileMessageString);
						
						SimpleYesNoDialog del = new SimpleYesNoDialog()
									.setTitle(title).setMessage(message)
									.setButtonsListener(new SimpleYesNoDialog.Button[] { 
											SimpleYesNoDialog.Button.OK, 
											SimpleYesNoDialog.Button.CANCEL }, new saveChangedFile());
						del.show(getFragmentManager(), "saveChangedFile");
					}
					else{
						// Tell MainActivity that the file fragment was just closed
						app.fileFragmentJustClosed = true;
						// If GoBack-Button is pressed return to prev.Fragment
						fmThisFragment.popBackStack();
					}
					break;

				case R.id.addToProject:
					// open the project list in select mode to add this file to a project
					Bundle bundle = new Bundle();
					// ARGUMENT_ADD carries this file's path to the directory list, which starts at
					// ROOT and shows only PRO entries so that a project can be picked.
					bundle.putString(ManageArea.ARGUMENT_ADD, path);
					bundle.putString(ManageArea.ARGUMENT_PATH, FileType.ROOT.getPath());
					bundle.putSerializable(ManageArea.ARGUMENT_TYPES, EnumSet.of(FileType.PRO));
					Fragment newFragment = new DirectoryFragment();
					newFragment.setArguments(bundle);
					FragmentTransaction transaction = fmThisFragment.beginTransaction();
					// Replaces the directory panel; the back-stack entry lets the user return to
					// this file.
					transaction.replace(R.id.manageDirectoryPanel, newFragment, "manageDirectoryPanel_FF");
					// Add the transaction to the back stack so the user can navigate back
					transaction.addToBackStack("manageDirectoryPanel_FF");

					
					// Commit the transaction
					transaction.commit();
					
					break;

				case R.id.sharePerMail:
					FileType type = FileType.get(file);
					
					Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
					Measurement measurement;
					
					// A project is compiled into a zip archive named after the project, with the
					// configured number of decimals.
					if (type == FileType.PRO) {
							File zipFile = new File(Utils.getName(path)+".zip");
							
							try {
					            // export to zipped writer
					            OutputStream zippedOut = new FileOutputStream(zipFile);
					            try {
					            	new Project(file,((MainApplication)getActivity().getApplication()).getSettings().getDecimals()).compile(zippedOut, true);
					            } finally {
					            	// The stream is closed in finally, so it is released even when
					            	// compile throws.
					            	zippedOut.close();
					            }
					        } catch (IOException e) {
					        	e.printStackTrace();
					        	// in IO case always delete output
					        	zipFile.delete();
					        	Log.e("ExportDialogFragment", "zip error", e);
					            new AlertDialog.Builder(activity)
					            	.setTitle("Zip error")
					            	.setMessage(e.toString()).show();
					            return;
					        }
							
							listFile.add(zipFile);
							measurement = null;
					} else {
							java.io.InputStream reader = null;
							File textFile = null;
							
							try {

								measurement = new Measurement(file);
					            Settings settings = ((MainApplication)getActivity().getApplication()).getSettings();
					            
								// create filename
						        String dateString = measurement.getCSVTitleDate();
						        // Both attachments share this base name in the file's own
						        // directory; for user u1 and sensor 42 this gives u1_42_<date>.png
						        // and u1_42_<date>.txt.
						        String filename = settings.getUser() + "_" + measurement.getSensorId() + "_" + dateString;
						        
						        // storeChart
								View chartView = layout.findViewById(R.id.chartExport);
								
								// Renders the chart view to a PNG that becomes the first
								// attachment.
								File pic = Utils.saveViewAsBitMap(chartView, file.getParent() + "/" + filename + ".png", Bitmap.CompressFormat.PNG);
								listFile.add(pic);

								// create textfile
								textFile = new File(file.getParent() + "/" + filename + ".txt");
								OutputStream output = new FileOutputStream(textFile);
								// Converts the measurement to CSV text and copies it into the text
								// file.
								reader = new MeasurementToCSVConverter().parse(measurement, settings.getDecimals());
								Utils.copy(reader, output);
								output.flush();
								output.close();
							} catch (Exception e) {
								e.printStackTrace();
					            // in IO case always delete output
								if (textFile != null) {
					        		textFile.delete();
								}
					        	Log.e("ExportDialogFragment", "CSV conversion error", e);
					            new AlertDialog.Builder(activity)
					            	.setTitle("CSV Conversion error")
					            	.setMessage(e.toString()).show();
					            return;
							}
							// add text file to intent
							
							listFile.add(textFile);
							
							// The subject is set only in the measurement branch.
							emailIntent.putExtra(Intent.EXTRA_SUBJECT, "measureApp " + activity.getText(R.string.file));
					}
					

					// A wildcard type lets receivers accept the mixed PNG and text attachments.
					emailIntent.setType("*/*");
					
					
					//convert to uri from this file
					
					ArrayList<Uri> arrayUri = new ArrayList<Uri>();
					for (File file2 : listFile) {
						// The authority, package name plus ".provider", must match the
						// FileProvider the app declares, or getUriForFile throws.
						arrayUri.add(FileProvider.getUriForFile(MainApplication.getMainActivity(), MainApplication.getMainActivity().getPackageName() + ".provider", file2));
					}
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
					
					// mark the intent as sent by this app and attach the measurement data
					emailIntent.putExtra("measureAPP", "measureAPP");
					// Also attaches the measurement data, serialized to bytes, under the
					// DataSharingServer key.
					emailIntent.putExtra(DataSharingServer.measurement_write2BAS, new DataSharingMessage(measurement.getMeasurementData()).write2BAS().toByteArray());

					startActivityForResult(emailIntent,0);
					
					break;
				
				case R.id.save:
					// save TextFile		
					View textView = layout.findViewById(R.id.manage_text);
					EditText editText = (EditText)textView;
					
					OutputStream output = null;
					// saved becomes true only after the write returns, so the finally block can
					// tell success from failure.
					boolean saved = false;
					try {
						output = new FileOutputStream(file);
						// getBytes encodes with the platform default charset.
						output.write(editText.getText().toString().getBytes());
						saved = true;
					} catch (FileNotFoundException e) {
					    e.printStackTrace();
					} catch (IOException e) {
	                    e.printStackTrace();
					}finally{
						try {
							if (output != null) {
								output.close();
							}
							// The "saved" notice is shown only when the write succeeded.
							if (saved) {
								// Clearing the flag is what tells saveChangedFile that the save
								// succeeded.
								textChanged = false;
								SimpleYesNoDialog del = new SimpleYesNoDialog();
								del.setTitle(getActivity().getResources().getString(R.string.manageChangedFileSaved));
								del.setMessage(null);
								del.setButtonsListener(new SimpleYesNoDialog.Button[] { 
									SimpleYesNoDialog.Button.OK}, new SimpleYesNoDialog.PublishAnswer());
								del.show(getFragmentManager(), "changesSaved");
							} else {
								// On failure the path is shown in an alert and textChanged stays
								// true, so the edits still count as unsaved.
								new AlertDialog.Builder(activity)
									.setTitle("Save error")
									.setMessage(file.getPath()).show();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					break;
					
				case R.id.imageViewBtn_icon_loeschen:
					String title = getActivity().getResources().getString(
							R.string.manageDeleteFileTitleString);
					String message = getActivity().getResources().getString(
							R.string.manageDeleteFileMessageString);
					
					// The file travels with the dialog through setData, and deleteAnswer reads it
					// back from there.
					SimpleYesNoDialog del = new SimpleYesNoDialog()
								.setTitle(title).setMessage(message)
								.setButtonsListener(new SimpleYesNoDialog.Button[] { 
										SimpleYesNoDialog.Button.OK, 
										SimpleYesNoDialog.Button.CANCEL }, new deleteAnswer())
								.setData(file);
					del.show(getFragmentManager(), "delFile");
					
					break;	
					
			}
		}
		
	};
	
	/** Project getter. */
	public Project getProject() {
		return project;
	}

	/** Project setter. */
	public FileFragment setProject(Project project) {
		this.project = project;
		return this;
	}
	
	/**
	 * Only afterTextChanged acts; it marks the text as edited.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			textChanged = true;
		}
	};	
	
	/**
	 * Answer for the unsaved-changes prompt: on OK it saves, then leaves only if the save cleared
	 * textChanged.
	 */
	private class saveChangedFile extends SimpleYesNoDialog.PublishAnswer {
		
		@Override
		public void onPositive(DialogFragment dialog) {
			FragmentManager fmThisFragment = getActivity().getSupportFragmentManager();
			
			// Reuses the save branch of the click listener by passing it the save view.
			onClickListener.onClick(layout.findViewById(R.id.save));
			// A failed save leaves textChanged set, so the fragment stays open with the edits.
			if (textChanged)
				return;
			// Tell MainActivity that the file fragment was just closed
			app.fileFragmentJustClosed = true;
			fmThisFragment.popBackStack();
		}
	};

	/**
	 * Answer for the delete prompt; it acts on the file stored in the dialog's data.
	 */
	private class deleteAnswer extends SimpleYesNoDialog.PublishAnswer {
		
		@Override
		public void onPositive(DialogFragment dialog) {
			SimpleYesNoDialog yesNo = (SimpleYesNoDialog)dialog;
			File fileToDelete = (File)yesNo.getData();
			
			// Without a project the file is deleted from storage; inside a project it is only
			// removed from that project.
			if (project==null)
				fileToDelete.delete();
			else
				project.removeFileFromProject(fileToDelete);

			// Returns to the previous screen once the file is gone.
			getFragmentManager().popBackStack();
		}
	};
	
}
