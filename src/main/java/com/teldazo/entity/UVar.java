/*
 * Builds an in-memory table of sensor descriptions keyed by sensor id. On construction and on
 * reloadDBFile it picks a two-letter language from the device locale, copies the bundled
 * sensors.db asset over a file in the app's data directory, reads one table from it and passes
 * each row to addSensorData. addSensorData picks a TBaseSensorMap subclass the first time an id
 * appears and hands the row's fields to that object. The query's column names come from lang, so
 * lang must be assigned before loadDBFile runs.
 */
package com.teldazo.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class UVar implements Serializable {
	public static String iniFilePath = "ini";
	private static final long serialVersionUID = 1792018361897109848L;
	/**
	 * Returned directly by getSensorDataMaps; holds one entry per distinct id and is filled only
	 * through addSensorData.
	 */
	private HashMap<Integer, TBaseSensorMap> sensorDataMaps = new HashMap<Integer, TBaseSensorMap>();
	private Context context=null;
    private String dbFilePath="";
    private String tableName="";
	private String lang="";
	/**
	 * Selects the table in loadDBFile: 2 or 3 pick ble_sensors, anything else picks sensors. Only
	 * the constructor sets it, so reloadDBFile reads the same table.
	 */
	private int linkType=0;
	
	public UVar(Context context,int linkType) {
		this.context=context;
		this.linkType=linkType;
		loadIniInfo();
	}
	
	public void loadIniInfo() {
		lang=getDefaultLanguage();
		loadDBFile();
	}
	
	// Copies the bundled sensors.db from assets over the local copy, then loads it
	private void loadDBFile() {
		String localPath=context.getApplicationInfo().dataDir+"/";
		dbFilePath=localPath+"sensors.db";
		if(linkType==3||linkType==2){
			tableName="ble_sensors";
		}else{ 
			tableName="sensors";
		} 
		 
			try {
				File file=new File(dbFilePath);
				if(file.exists()){
					file.delete();
				}
				InputStream is = context.getAssets().open("sensors.db");
				FileOutputStream fos = new FileOutputStream(dbFilePath);
				byte[] buffer = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
				// bytes is written with its exact count, so a short last chunk adds no padding.
				while ((count = is.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				is.close();
				// Runs only after a complete copy; if any step above throws IOException, the stack
				// trace is printed and no rows are loaded.
				loadSensorInfoFromDB();
			} catch (IOException e) { 
				e.printStackTrace();
			}
	}
	
	public void reloadDBFile() {
		// Clearing first matters because addSensorData merges rows into existing entries, so
		// without it every row would go again to the objects kept from the last load. The language
		// is read again so a locale change takes effect.
		sensorDataMaps.clear();
		lang=getDefaultLanguage();
		loadDBFile();
	}
	
	private void loadSensorInfoFromDB() {
	     SQLiteDatabase database = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READONLY); 
	     // The column names depend on lang, e.g. "zh" selects name_zh and unit_zh. With no
	     // selection, every row is read in the order SQLite returns.
	     Cursor cursor = database.query(tableName, new String[]{"id","name_"+lang,"unit_"+lang,"varname","value_max","value_min","decimal_num","calc_type"}, null, null, null, null, null);
	     while (cursor.moveToNext()) {  
	    	 int id=cursor.getInt(cursor.getColumnIndex("id"));
	    	 String name=cursor.getString(cursor.getColumnIndex("name_"+lang));
	    	 String unit=cursor.getString(cursor.getColumnIndex("unit_"+lang));
	    	 String varname=cursor.getString(cursor.getColumnIndex("varname"));
	    	 double value_max=cursor.getDouble(cursor.getColumnIndex("value_max"));
	    	 double value_min=cursor.getDouble(cursor.getColumnIndex("value_min"));
	    	 int decimal_num=cursor.getInt(cursor.getColumnIndex("decimal_num"));
	    	 int calc_type=cursor.getInt(cursor.getColumnIndex("calc_type"));
	    	 addSensorData(id, name, unit, varname, value_max, value_min, decimal_num, calc_type);
	     }
	     cursor.close();
	     database.close();
	}
	
	/**
	 * A row whose id is already in the map reuses that object, so several rows for one id collect
	 * in one map. Otherwise the chain below runs top to bottom and the first match wins, so an id
	 * that satisfies an earlier UConst test never reaches a later explicit id check. Ids that
	 * match nothing get TNormalSensorDataMaps.
	 */
	public void addSensorData(int id,String name,String unit,String varname,double value_max,double value_min,int decimal_num,int calc_type){
	     TBaseSensorMap sensorMap= null;
	     if(sensorDataMaps.containsKey(id)){
	    	sensorMap=sensorDataMaps.get(id);
	     }else{
	    	 if(UConst.isTempuratureSensor(id)){
	    		 sensorMap=new TKSTemperatureSensorDataMaps(context,id);
	    	 }else if(UConst.isSpecialTempSensor(id)){
	    		 sensorMap=new TSpecialTempSensorDataMaps(context,id);
	    	 }else if(UConst.isDirectOutputSensor(id)){
	    		 sensorMap=new TDirectOutputValueDataMap(context,id);
	    	 }else if(UConst.isDirectOutputADNegativeSensor(id)){
	    		 sensorMap=new TDirectOutputValueComplementDataMap(context,id);
	    	 }else if(UConst.isIconSensor(id)){
	    		 sensorMap=new TIonSensorDataMaps(context,id);
	    	 }else if(id==28||id==93){
	    		 sensorMap=new TDoSensorDataMap(context,id);
			}else if(UConst.isGdmOrDropType(id)){
				sensorMap=new TGDMSensorDataMaps(context,id);
			}else if(id==107){
				sensorMap=new TBLEConductivityDataMap(context, id);
			}else if(UConst.isMultiRangeSensor(id)){
				sensorMap=new TMultiRangeDataMaps(context,id);
			}else if(id==65){
				sensorMap=new TSoundSensorDataMaps(context, id);
			}else if(id==66){
				sensorMap=new THSoundSensorDataMaps(context, id);
			}else if(id==67){
				sensorMap=new TAccelerationXYZDataMap(context, id);
			}else if(id==68){
				sensorMap=new TAlcoholSensorDataMaps(context, id);
			}else if(id==69){
				sensorMap=new TRespirationSensorDataMaps(context, id);
			}else if(id==77){
				sensorMap=new THRespirationSensorDataMaps(context, id);
			}else if(id==76){
				sensorMap=new TCO2SensorDataMaps(context, id);
			}else if(id==90){
				sensorMap=new TSalinitySensorDataMaps(context, id);
			}else if(id==91){
				sensorMap=new TDipSensorDataMaps(context, id);
			}else if(id==95||id==149){
				sensorMap=new THighTemperature_NewDataMaps(context, id);
			}else if(id==99){
				sensorMap=new THumidity99SensorDataMaps(context, id);
			}else if(id==105){
				sensorMap=new TBLEAccelerationSensorDataMaps(context, id);
			}else if(id==112){
				sensorMap=new THumiditySensorDataMaps(context, id);
			}else if(id==113){
				sensorMap=new TRotaryMotionDataMap(context, id);
			}else if(id==114){
				sensorMap=new TDistanceSensorDataMaps(context, id);
			}else if(id==115){
				sensorMap=new TMotionSensorDataMaps(context, id);
			}else if(id==121){
				sensorMap=new TBreatheDataMaps(context, id);
			}else if(id==127){
				sensorMap=new TUVDataMaps(context, id);
			}else if(id==136||id==138||id==140||id==142||id==144||id==146){
				sensorMap=new TAbsorbanceDataMaps(context, id);
			}else if(id==148){
				sensorMap=new TSpirometerDataMaps(context, id);
			}else if(id==153){
				sensorMap=new TSkinResistanceSensorDataMaps(context, id);
			}else if(id==159){
				sensorMap=new TAcceleration159SensorDataMaps(context, id);
			}else{
				sensorMap=new TNormalSensorDataMaps(context, id);
			}
	     }
	     sensorMap.addInfoFromDB(id, name, unit, varname, value_max, value_min, decimal_num, calc_type);
	     sensorDataMaps.put(id, sensorMap);
	}
	
	/**
	 * Returns the field itself, not a copy, so callers see later reloads and any change they make
	 * alters this table.
	 */
	public HashMap<Integer, TBaseSensorMap> getSensorDataMaps() {
		return sensorDataMaps;
	}

	/**
	 * Only two results are possible: "zh" when the locale language contains zh, otherwise "en".
	 * For example, a French locale ("fr") gives "en". The result must match a name_/unit_ column
	 * suffix in the table.
	 */
	public String getDefaultLanguage() {
		 String lang=Locale.getDefault().getLanguage();
		 if(lang.indexOf(Locale.CHINESE.getLanguage())!=-1){
			 lang="zh";
		 }else if(lang.indexOf(Locale.ENGLISH.getLanguage())!=-1){
			 lang="en";
		 }else{
			 lang="en";
		 }
		 return lang;
	}
}
