/*
 * Holds a lazily created, process-wide instance carrying the system NsdManager, the DNS-SD service
 * type and a random UUID used as the service name. deleteInstance unregisters the given listener
 * and drops the instance, so the next getInstance builds a new one with a new name.
 */
package com.aldelix.datasharing.Network;

import android.content.Context;
import android.net.nsd.NsdManager;

import com.aldelix.measure.MainApplication;

import java.util.UUID;

class DataSharingBase {
	private static DataSharingBase dataSharingBase = null;

	static String SERVICE_TYPE = "_aldelix._tcp.";
	private String SERVICE_NAME = UUID.randomUUID().toString();

	public String getSERVICE_NAME() {
								return SERVICE_NAME;
	}

	private  NsdManager mNsdManager = null;
 public NsdManager getmNsdManager() {
								return mNsdManager;
	}

	private  Boolean testBool = true;

	private DataSharingBase() {
	}

 public static DataSharingBase getInstance(){

		if (null==dataSharingBase){
				dataSharingBase = new DataSharingBase();
				dataSharingBase.mNsdManager = (NsdManager) MainApplication.getMainApplication().getSystemService(Context.NSD_SERVICE);

		}

		return dataSharingBase;
	}

	/**
	 * Requires an existing instance; calling it before getInstance, or twice in a row, throws a
	 * NullPointerException.
	 */
	public static void deleteInstance(NsdManager.RegistrationListener nsdManagerListener){
		dataSharingBase.mNsdManager.unregisterService(nsdManagerListener);
		dataSharingBase = null;
	}
}
