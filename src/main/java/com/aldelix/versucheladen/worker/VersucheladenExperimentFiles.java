/*
 * Keeps experiment files, named by hash, in a docs folder beside the local database and reads,
 * writes or deletes them as byte arrays. initDirs must run first. It creates the database folder,
 * copies the bundled database from the assets when no copy exists, creates the docs folder and
 * stores it in a static field that every instance resolves against through expFile. An instance
 * carries a hash and, after fetchExpFile or the two-argument constructor, the file content.
 */
package com.aldelix.versucheladen.worker;

import android.support.annotation.NonNull;

import com.aldelix.database.Versucheladen;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.area.manage.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VersucheladenExperimentFiles {

    private static String expPath = "docs";
    private static File fullExpPath = null;
    private String hash = null;
    private byte[] data = null;

    private VersucheladenExperimentFiles() {;}
    public VersucheladenExperimentFiles(String hash) {
        this ();
        this.hash = hash;
    }

    public VersucheladenExperimentFiles(@NonNull String hash, @NonNull byte[] data) {
        this ();
        // A null argument leaves its field null, whatever the annotations say.
        if (hash != null){this.hash = hash;}
        if (data != null){this.data = data;}
    }

    public static void initDirs() {
        File dirDB = new File(FileType.ROOT, Versucheladen.dbPath);
        dirDB.mkdirs();
        File dbFile = new File(dirDB, Versucheladen.dbNam);
        // The copy happens only when no file exists, so an existing database is never overwritten
        // by a newer asset.
        if (!dbFile.exists()) {
            //Open your local db as the input stream
            try {
                InputStream myInput = MainApplication.getMainActivity().getAssets().open(Versucheladen.dbNam);
                OutputStream myOutput = new FileOutputStream(dbFile);// Open the empty db as the output stream
                byte[] buffer = new byte[1024]; //transfer bytes from the input file to the output file
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
            } catch (IOException e) {e.printStackTrace();}
        }
        File dirExp = new File(dirDB, expPath);
        dirExp.mkdirs();
        fullExpPath = dirExp;
    }

    @NonNull
    private String getHash() {
        return hash;
    }

    private void setHash(@NonNull String hash) {
        this.hash = hash;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    private void setData(@NonNull byte[] data) {
        this.data = data;
    }

    /**
     * Reads the whole file into data and returns this, so calls chain as in new
     * VersucheladenExperimentFiles(hash).fetchExpFile().getData(); if the read fails, data keeps
     * its earlier value, which is null for the one-argument constructor.
     */
    public VersucheladenExperimentFiles fetchExpFile() {
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            byte[] buffer = new byte[4096];
            int n = 0;
            out = new ByteArrayOutputStream();
            File file = expFile();
            in = new FileInputStream(file);
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException i) {
            i.printStackTrace();
        } finally {
            try {
                if (out !=null) out.close();
                if (in !=null) in.close();
            } catch (Exception e) {e.printStackTrace();}
        }
        return this;
    }


    /**
     * Writes data over any existing file of the same hash; errors are only printed.
     */
    public void createExpFile() {
        try {
            FileOutputStream fileOutput = new FileOutputStream(expFile());
            fileOutput.write(data);
            fileOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleExpFile() {
        // An empty hash names no file, so nothing is deleted.
        if (!hash.equals("")) {
            try {
                expFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the hash inside the docs folder and refuses names that leave it. With docs at
     * /r/db/docs, hash "../x" resolves to /r/db/x, which lacks the prefix "/r/db/docs/", so an
     * IOException is thrown. The appended separator keeps a sibling folder such as /r/db/docsOld
     * from passing the check.
     */
    private File expFile() throws IOException {
        File file = new File(fullExpPath, hash);
        if (fullExpPath != null) {
            String basePath = fullExpPath.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IOException("File is not inside the experiment folder: " + hash);
            }
        }
        return file;
    }
}
