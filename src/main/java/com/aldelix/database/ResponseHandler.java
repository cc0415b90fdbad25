/*
 * Turns stored web-service responses into local database entries when a broadcast arrives.
 * onReceive reads a response index from the intent and fetches that response from the client
 * server owned by its own Versucheladen. It then picks a branch by searching the request URL:
 * update and directory requests store experiment entries and notify the experiment views, category
 * requests build hierarchy entries, and per-language file requests store experiment files. The
 * first matching branch wins.
 */
package com.aldelix.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.aldelix.measure.MainApplication;
import com.aldelix.versucheladen.Categorie;
import com.aldelix.versucheladen.FileCont;
import com.aldelix.versucheladen.FileProps;
import com.aldelix.versucheladen.WSResponse;
import com.aldelix.versucheladen.worker.VersucheladenClientServer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResponseHandler extends BroadcastReceiver {

    public static final String VERSUCHELADENRESPONSEHANDLER = "com.aldelix.database.Versucheladen.VERSUCHELADENRESPONSEHANDLER";
    /**
     * Intent extra key carrying the position of the response inside VersucheladenClientServer.
     */
    public static final String VERSUCHELADENRESPONSEHANDLERRESPONSEPOS = "com.aldelix.database.Versucheladen.VERSUCHELADENRESPONSEHANDLERRESPONSEPOS";
    private Versucheladen versucheladen = null;
    private VersucheladenClientServer versucheladenClientServer = null;

    /**
     * Creates its own Versucheladen and keeps that object's client server, so indexes received
     * later must refer to responses held by this same instance.
     */
    public ResponseHandler(FragmentManager supportFragmentManager) {
        versucheladen = new Versucheladen(supportFragmentManager);
        versucheladenClientServer = versucheladen.getVersucheladenClientServer();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1; the null check below ends processing whenever getResponse
        // returns nothing for the index.
        int index = intent.getIntExtra(VERSUCHELADENRESPONSEHANDLERRESPONSEPOS, -1);
        VersucheladenClientServer.VolleyResponse response = versucheladenClientServer.getResponse(index);

        if (response == null) return;

        WSResponse  x= response.getResponse();

        String requestX = x.getRequestX();
        int inserted = 0;
        int updated = 0;
        // find() searches for a substring, so each pattern matches anywhere in the URL; for
        // example ".../v1/getfiles/12/lang/ENU" fails p1 to p3 and matches p4.
        Pattern p1 = Pattern.compile("v1/askupdates");
        Pattern p2 = Pattern.compile("v1/getexperimentdirectory/");
        Pattern p3 = Pattern.compile("v1/getcategories");
        Pattern p4 = Pattern.compile("v1/getfiles/.*/lang/");
        Matcher m1 = p1.matcher(requestX);
        Matcher m2 = p2.matcher(requestX);
        boolean b1 = m1.find();
        boolean b2 = m2.find();
        if(b1||b2) {
            //update processing
            if(x.getNewerFilesX()!=null) {
                for (FileProps fp : x.getNewerFilesX()) {
                        // createExperimentEntries reports whether each file was inserted or
                        // updated; other outcomes are not counted.
                        switch (versucheladen.createExperimentEntries(fp)) {
                            case INSERT:
                                ++inserted;
                                break;
                            case UPDATE:
                                ++updated;
                                break;
                            default:
                                break;
                        }
                }
            }
            // Sent for every update or directory response, even when no files came back.
            Intent intent1 = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOP");
            MainApplication.getMainActivity().sendBroadcast(intent1);
            // report the insert/update counts for the ENU request
            if(requestX.indexOf("ENU")!=-1) {
                Intent intent2 = new Intent("com.aldelix.measure.area.measure.NewMainsubmenumenuexperiments.SETHASUPDATED");
                intent2.putExtra("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOPINSERTED", inserted);
                intent2.putExtra("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLERTOPUPDATED", updated);
                MainApplication.getMainActivity().sendBroadcast(intent2);
            }
        }else if (p3.matcher(requestX).find()) {
            if (x.getCategoriesX() != null) {
                for (Categorie c : x.getCategoriesX()) {
                    versucheladen.createHierarchyEntries(c);
                }
            }
        }else if (p4.matcher(requestX).find()) {
            if(x.getFilecollectionX()!=null&&x.getFilecollectionX().getDataX()!=null){
                for(FileCont fc:x.getFilecollectionX().getDataX()) {
                    // Only containers whose type equals "Experiment" exactly are stored, together
                    // with the view info kept with the response; other types are skipped.
                    switch (fc.getFileTypeX()){
                        case "Experiment":
                            versucheladen.createExperimentFileEntry(fc, response.getViewInfo());
                            break;
                        default:
                            break;
                    }

                }
            }
        }
    }

}
