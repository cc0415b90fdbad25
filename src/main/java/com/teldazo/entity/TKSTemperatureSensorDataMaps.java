/*
 * Maps a temperature AD through a table read from the asset file named after id. The constructor
 * creates the ad and va lists before calling loadDatFile, which appends one integer pair per line.
 * mapRealValue interpolates between neighbouring table entries, and the subclass for the newer
 * high-temperature sensor reuses the same lists.
 */
package com.teldazo.entity;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * K型温度对应表
 */
public class TKSTemperatureSensorDataMaps extends TBaseSensorMap {
    private static final long serialVersionUID = 1L;
    /**
     * Parallel lists: ad is the ascending axis and va the value at the same index.
     */
    protected ArrayList<Integer> ad = null;
    protected ArrayList<Integer> va = null;

    public TKSTemperatureSensorDataMaps(Context cx, int id) {
        super(cx, id);
        ad = new ArrayList<Integer>();
        va = new ArrayList<Integer>();
        this.loadDatFile();
    }

    @Override
    public void loadDatFile() {
        // Lines without a comma are skipped. I/O errors are only printed, leaving the lists partly
        // filled or empty, while a non-integer field throws NumberFormatException out of the
        // constructor.
        try {
            AssetManager am = this.context.getAssets();
            String filePath = UVar.iniFilePath + File.separator + this.id + ".dat";
            InputStream fin = am.open(filePath);
            BufferedReader br = new BufferedReader(new InputStreamReader(fin));
            String line = br.readLine();
            while (line != null) {
                // 读文件
                String trimStr = line.trim();
                if (trimStr.contains(",")) {
                    String strASCII = null;
                    String strValue = null;
                    int index = trimStr.indexOf(",");
                    strASCII = trimStr.substring(0, index);
                    strValue = trimStr.substring(index + 1,
                            trimStr.length());

                    ad.add(Integer.parseInt(strASCII));
                    va.add(Integer.parseInt(strValue));
                }
                line = br.readLine();
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public double mapRealValue(ArrayList<Integer> arrVa) {
        int sensorAD = arrVa.get(0);
        int index = -1;
        double sensorResult = 0;
        // An empty table returns 0 rather than failing on get(0).
        if(ad.size() == 0){
            return 0;
        }

        // Readings outside the table return the end values directly, without checkAndFormat.
        if (sensorAD <= ad.get(0)) {
            return va.get(0);
        } else if (sensorAD >= ad.get(ad.size() - 1)) {
            return va.get(ad.size() - 1);
        } else {
            for (int i = 0; i < ad.size() - 1; i++) {
                if (sensorAD >= ad.get(i)
                        && sensorAD <= ad.get(i + 1)) {
                    index = i;
                    break;
                }
            }
        }

        // Example: ad [1000, 2000] and va [0, 100] with AD 1500 give k = 0.1 and 0.1 * 1500 + (0 -
        // 100) = 50. If no pair brackets the AD, the result stays 0.
        if (index >= 0) {
            double k = (va.get(index) - va
                    .get(index + 1))
                    / (double)(ad.get(index) - ad
                    .get(index + 1));
            sensorResult = k * sensorAD + (va.get(index) - k * ad.get(index));
            sensorResult = this.checkAndFormat(sensorResult,
                    this.getDefaultSensorMaxValue(), this.getDefaultSensorMinValue(), this.getDefaultSensorDecimal());
        }

        return sensorResult;
    }


}
