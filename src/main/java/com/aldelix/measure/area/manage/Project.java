/*
 * Keeps a project as a plain text file with one member path per line and mirrors it in two
 * in-memory lists, measurements and media, chosen per file by FileType. Reading skips paths that
 * no longer exist; adding appends to the file and the matching list, and the first measurement
 * added fixes the project's sensor ID. compile packs all members into a ZIP written to a caller's
 * stream, either as the raw files or with measurements converted to text through
 * MeasurementToCSVConverter.
 */
package com.aldelix.measure.area.manage;

import com.aldelix.measure.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Hold information of a particular project.
 */
final class Project {
	private final File projectFile;
	/**
	 * Sensor ID of the first measurement added; stays null while the project holds no measurement.
	 */
	private String sensor = null;
	private List<File> measurements = new ArrayList<>();
	private List<File> media = new ArrayList<>();
	/**
	 * Decimal places used only when measurements are exported as text.
	 */
	private int decimalplaces = 2;

	public Project(File projectFile, int decimalplaces) throws IOException {
		this(projectFile);
		// Set after the delegated constructor has read the project file, which does not depend on
		// it.
		this.decimalplaces=decimalplaces;

	}

	public Project(File projectFile) throws IOException {
		this.projectFile = projectFile;

		// A missing project file is created empty, so constructing a Project also creates new
		// projects on disk.
		if (projectFile.exists()) {
			final BufferedReader r = new BufferedReader(new FileReader(projectFile));
			try {
				String projectMember;
				while ((projectMember = r.readLine()) != null) {
					// Empty or stale lines give paths that fail exists() and are dropped silently.
					final File f = new File(projectMember);
					if (f.exists()) {
						final List<File> group = groupOf(f);
						add(group, f);
					}
				}
			} finally {
				r.close();
			}
		} else {
			final OutputStream ps = new FileOutputStream(projectFile);
			ps.close();
		}
	}

	/**
	 * Returns false and writes nothing when the file is already in its group, so duplicates are
	 * never recorded twice.
	 */
	public boolean add(File f) throws IOException {
		final List<File> g = groupOf(f);
		final boolean added = !g.contains(f);
		if (added) {
			// Opens in append mode so existing member lines are kept.
			final OutputStream ps = new FileOutputStream(projectFile, true);
			try {
				ps.write(f.getPath().getBytes());
				ps.write('\n');
			} finally {
				ps.close();
			}
			add(g, f);
		}
		return added;
	}

	private void add(List<File> group, File f) throws IOException {
		// Reads the measurement file only for the first measurement; later ones are not checked
		// against this sensor.
		if (sensor == null && group == measurements) {
			final Measurement m = new Measurement(f);
			sensor = m.getSensorId();
		}
		group.add(f);
	}

	/**
	 * Rewrites the project file without lines equal to the path; the in-memory measurements and
	 * media lists are left unchanged, and any error is only printed.
	 */
	public void removeFileFromProject(File f) {
		final String path = f.getPath();
		final String sep = "\n";
        try {
            String content = "";
            if (projectFile.exists()) {
                final BufferedReader r = new BufferedReader(new FileReader(projectFile));
                try {
                    String line;
                    while ((line = r.readLine()) != null) {
                        if (!line.equals(path)) {
                            content += line + sep;
                        }
                    }
                } finally {
                    r.close();
                }
            } else {
                final OutputStream ps = new FileOutputStream(projectFile);
                ps.close();
            }

            final OutputStream ps = new FileOutputStream(projectFile, false);
            try {
                ps.write(content.getBytes());
                // Adds an extra newline after the content, leaving an empty line that the
                // constructor skips on the next read.
                ps.write('\n');
            } finally {
                ps.close();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
	}

	void compile(final OutputStream s) throws IOException {
		compile(s, false);
	}

	void compile(final OutputStream s, boolean csvaswell) throws IOException {
		if (measurements.isEmpty() && media.isEmpty()) {
			// An archive without entries cannot be written by ZipOutputStream, so write an empty one directly.
			s.write(new byte[]{
					0x50, 0x4b, 0x05, 0x06, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
					0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
			});
		} else {
			final ZipOutputStream zs = new ZipOutputStream(s);
			try {

				if (csvaswell) {
					compileCSVs(zs, measurements);
				} else {
					compile(zs, measurements);
				}
				compile(zs, media);

			} finally {
				// finish rather than close, so the caller's stream stays open for the caller to
				// close.
				zs.finish();
			}
		}
	}

	/**
	 * Entries are named by file name only, so two members with the same name in different folders
	 * would collide in one archive.
	 */
	private void compile(ZipOutputStream zs, List<File> files) throws IOException {
		for (File f : files) {
			final ZipEntry ze = new ZipEntry(f.getName());
			ze.setTime(f.lastModified());
			zs.putNextEntry(ze);
			try {
				Utils.copy(new FileInputStream(f), zs);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			zs.closeEntry();
		}
	}

    private void compileCSVs(ZipOutputStream zs, List<File> files) throws IOException {
        MeasurementToCSVConverter mtc = new MeasurementToCSVConverter();
        for (File f : files) {
			String fileName = f.getName();
			if(fileName.endsWith(".xml")){
				// replace changes every ".xml" in the name, not only the suffix.
				fileName = fileName.replace(".xml", ".txt");
			}
			final ZipEntry ze = new ZipEntry(fileName);
			ze.setTime(f.lastModified());
			zs.putNextEntry(ze);
			try {
                InputStream stream = mtc.parse(new Measurement(f), decimalplaces);
				Utils.copy(stream, zs);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			zs.closeEntry();
		}
    }
	public String getSensor() {
		return sensor;
	}

	public List<File> getMeasurements() {
		// Returns the live list, which ProjectAdapter reads for its rows.
		return measurements;
	}

	public List<File> getMedia() {
		return media;
	}

	private List<File> groupOf(File f) {
		return FileType.get(f) == FileType.MEAS ? measurements : media;
	}
}
