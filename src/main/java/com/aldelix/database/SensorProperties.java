/*
 * Serves sensor property rows from a SQLite file shipped in the app assets. On first use
 * initSensorProperties copies the asset into the files directory, opens the copy with Room and
 * caches the result as a singleton. getAllProperties then runs the query on a worker thread and
 * waits for it, since Room rejects queries on the main thread unless told otherwise.
 */
package com.aldelix.database;

import android.arch.persistence.room.Room;
import android.content.Context;

import com.aldelix.measure.MainActivity;
import com.aldelix.measure.MainApplication;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class SensorProperties {

    private SensorPropertiesDB db;


    /**
     * Room is given the absolute path of the copied file as its name, and no migrations are
     * registered.
     */
    private SensorProperties(Context context, String dbname) {
        this();
        db = Room.databaseBuilder(context,SensorPropertiesDB.class,dbname)
                .addMigrations().build();
    }

    private SensorProperties() {
    }

    private static SensorProperties instance = null;

    /**
     * If the copy fails, instance stays null, so the next call copies again; once instance is set,
     * it is returned without copying.
     */
    private static SensorProperties initSensorProperties(Context ctx, String dbname) {
        if (instance == null) {
            try {

                MainActivity context = MainApplication.getMainActivity();
                InputStream myInput = context.getAssets().open(dbname);
                // Path of the copy in the app's files directory
                String outFileName = context.getFilesDir().getAbsolutePath()+"/"+dbname;
                // Open the target file as the output stream
                OutputStream myOutput = new FileOutputStream(outFileName);
                // transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream; a 2500-byte asset is copied in three writes of
                // 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer))>0) {
                    myOutput.write(buffer, 0, length);
                }
                // Close the streams
                myOutput.flush();
                myOutput.close();
                myInput.close();
                instance = new SensorProperties(ctx, outFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    private ArrayList<SensorPropertiesEntity> pgetAllProperties() {
        return (ArrayList<SensorPropertiesEntity>) db.sensorsProperties().getAllProperties();
    }

    /**
     * Returns an empty list when the database could not be set up.
     */
    public static ArrayList<SensorPropertiesEntity> getAllProperties() {
        PC finalProps = new PC();
        try {

            SensorProperties db = SensorProperties.initSensorProperties(MainApplication.getMainActivity().getApplication(), "sensorProperties.db");
            if (db == null) {
                return new ArrayList<>();
            }

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    finalProps.setErg(db.pgetAllProperties());
                }
            });
            t.start();
            // join blocks the caller until the query finishes, so the result is ready when the
            // method returns.
            t.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return finalProps.getErg();
    }
    /**
     * Holder for the worker thread's result, because the anonymous Runnable cannot assign to a
     * local variable of the enclosing method; the result lives in erg.
     */
    private static class PC extends ArrayList<SensorPropertiesEntity> {
        ArrayList<SensorPropertiesEntity> erg = null;

        public ArrayList<SensorPropertiesEntity> getErg() {
            return erg;
        }

        public PC setErg(ArrayList<SensorPropertiesEntity> erg) {
            this.erg = erg;
            return this;
        }
    }
}
