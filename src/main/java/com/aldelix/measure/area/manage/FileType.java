package com.aldelix.measure.area.manage;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.FragmentWrapper;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/**
 * File types are identified by filename prefixes. A given file extension is appended to newly created file names.
 */
public enum FileType {
	/** Measurements. */
	MEAS(MeasurementFileFragment.class, 0, 100001, 100006, 100007),
	/** Images. */
	PIC(ImageFileFragment.class, R.drawable.picture_icon, 100003),
	/** Videos. */
	VID(VideoFileFragment.class, R.drawable.video_icon, 100004),
	/** Textfiles. */
	TXT(TextFileFragment.class, R.drawable.text_icon, 100002),
	/** Audio. */
	MIC(VideoFileFragment.class, R.drawable.microphone_icon, 100005),
	/** Locations. */
	LOC(ImageFileFragment.class, R.drawable.location_icon, 100003),
	/** Projects. */
	PRO(ProjectFileFragment.class, R.drawable.projekte_button2, 0);

	/** The measureApp root directory. */
	public static final File ROOT = new File(new File(Environment.getExternalStorageDirectory(), "aldelix"), "measure");
	
	/** The directory for received measurements. */
	public static final File INCOMING = new File(ROOT, "incoming");
	
	/**
	 * Length of a timestamp in DATE_FORMAT, e.g. "01-02-2020_13-45-10" is 19 characters.
	 */
	public static final int DATE_FORMAT_STRING_LEN = 19;
	/** The date format used for newly created timestamps. */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss",Locale.ENGLISH);

	/**
	 * Length of a timestamp in OLD_DATE_FORMAT, e.g. "01-02-20_13-45-10" is 17 characters.
	 */
	public static final int OLD_DATE_FORMAT_STRING_LEN = 17;
	/** The older date format with a two-digit year. */
	public static final DateFormat OLD_DATE_FORMAT = new SimpleDateFormat("dd-MM-yy_HH-mm-ss",Locale.ENGLISH);

	private static final String DATE_FORMAT_STRING = "dd-MM-yyyy_HH-mm-ss";
	private static final String OLD_DATE_FORMAT_STRING = "dd-MM-yy_HH-mm-ss";

	static {
		// Runs once when the enum class loads, so the folders exist before any newFile call;
		// mkdirs failures are ignored.
		ROOT.mkdirs();
		INCOMING.mkdirs();
	}
	
	private final Class<? extends FragmentWrapper> fragmentClass;
	private final int iconId;
	private final int[] contentPayloadTypes;

	/**
	 * Payload ids are searched in declaration order, so LOC's 100003 is never found by get(int)
	 * because PIC claims it first; PRO's 0 is a placeholder.
	 */
	private FileType(Class<? extends FragmentWrapper> klass, int iconId, int... contentPayloadTypes) {
		this.fragmentClass = klass;
		this.iconId = iconId;
		this.contentPayloadTypes = contentPayloadTypes;
	}

	/** Returns a resource id for the icon of this file type. */
	public int icon() {
		return iconId;
	}
	
	/** Returns the first content payload type this file type can open. */
	public int contentPayloadType() {
		// MEAS lists several payload types and returns 100001 here.
		return contentPayloadTypes[0];
	}

	/** Creates a new file of this type with name specified by tag and extension. */
	private File newFile(File directory, String tag, String extension) {
	    return newFile(directory, tag, extension, null);
	}

    /** Creates a new file of this type with name specified by date tag, a set of additional text tags and an extension.
     * The set can be null or empty. */
    public File newFile(File directory, String dateTag, String extension, HashSet<String> strTags) {
		// if no tag was specified just use the current date
		if (dateTag==null) dateTag = DATE_FORMAT.format(new Date());
		String filename;
		String tags = "";

		// add transferred string tags if any
		if (strTags!=null) {
			tags += "_";
			for (String str : strTags) {
				// Tags are joined with "-" after one leading "_"; e.g. MEAS, date D, tags {a,b}
				// gives "MEAS_D_a-b". An empty set still adds a lone trailing "_".
				if (tags.length()!=1) tags += "-";
				tags += str;
			}
		}

		// build full filename
        filename = name() + "_" + dateTag + tags;

		// append the extension, adding a dot if it has none
		if (extension!=null && extension.length()>0) {
			// "xml" and ".xml" both give ".xml"; a null or empty extension adds nothing.
			if (extension.charAt(0)!='.') filename+=".";
			filename+=extension;
		}

		return new File(directory, filename);
	}

	/** Creates a new file of this type with the current date as name and specified extension. */
	public File newFile(String extension) {
		return newFile(ROOT, null, extension);
	}

    /** Creates a new file of this type with current date and a set of additional tags as name and the specified extension. The
     * set can be null or empty. */
    public File newFile(String extension, HashSet<String> strTags) {
        return newFile(ROOT, null, extension, strTags);
    }

	/** Returns a new file in the incoming directory for the specified payload type. */
	public static File newFile(int contentPayloadType) {
		// An unknown payload type makes get(int) return null, which throws a NullPointerException
		// here.
		return get(contentPayloadType).newFile(INCOMING, null, "xml");
	}

	/** Creates a new Project. */
	public static File newProject(String tag) {
		return PRO.newFile(ROOT, tag, null);
	}

	/**
	 * Returns a new instance of the returned fragment. The file to be opened is specified in the fragments initialization arguments.
	 */
	public static Fragment open(File file) {
		// Returns null for unknown names, so t.fragmentClass then throws a NullPointerException.
		FileType t = FileType.get(file);

		try {
			Fragment fileFragment;
			Bundle bundle = new Bundle();
			bundle.putString(ManageArea.ARGUMENT_PATH, file.getPath());
			// Reflection needs a public no-argument constructor; failures become AssertionErrors.
			fileFragment = t.fragmentClass.newInstance();
			
			fileFragment.setArguments(bundle);
			return fileFragment;
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new AssertionError(t.fragmentClass + " should have a default constructor!");
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new AssertionError(t.fragmentClass + " should be public!");
		}
	}

	/** Determines the file type of a given file or null if the type is not recognized. */
	public static FileType get(File file) {
		String name = file.getName();
		for (FileType type : FileType.values()) {
			// Types are matched by the "NAME_" prefix newFile writes, so a type name is never a
			// prefix issue while every name ends with "_".
			if (name.startsWith(type.name() + "_")) return type;
		}

		return null;
	}

	/** Returns the measureApp file type which can store the specified content type or null if not supported. */
	private static FileType get(int contentPayloadType) {
		for (FileType type : FileType.values()) {
			for (int t : type.contentPayloadTypes) {
				if (t == contentPayloadType) return type;
			}
		}
		return null;
	}
	
}
