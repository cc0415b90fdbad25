/*
 * Sends XML web-service requests to a server whose address comes from the app settings, parses the
 * replies and passes them to the UI by position number. fireVolleyRequest checks connectivity and
 * queues a Volley string request whose body is the request serialised to XML. On success the reply
 * is parsed and stored in a static map under the next counter value, and that number is broadcast;
 * a receiver then calls getResponse with it. A failure or missing network instead restores the
 * view's previous file status and broadcasts a view-update intent. The map and the counter are
 * static, so every instance shares one numbering.
 */
package com.aldelix.versucheladen.worker;

import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.area.measure.New_Main_main_panel_experiments;
import com.aldelix.versucheladen.WSRequest;
import com.aldelix.versucheladen.WSResponse;
import com.aldelix.versucheladen.XMLProcessor.XMLRequestWriter;
import com.aldelix.versucheladen.XMLProcessor.XMLResponseReader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import utils.SimpleYesNoDialog;

public class VersucheladenClientServer {

    /**
     * Entries stay here until getResponse removes them, so each position can be read only once.
     */
    private static HashMap<Integer, VolleyResponse> response = new HashMap<>();  // just store response, and receive it by an broadcast-receiver
    /**
     * Next free key in the map; addResponse and initRequestResponseMock are the only places that
     * advance it.
     */
    private static Integer responsePosCnt = 0; // order of incoming response
    /**
     * Only read and written through getRequest and setRequest; fireVolleyRequest sends its
     * wsRequest argument instead.
     */
    private WSRequest request = null;
    /**
     * Used only to show the offline dialog, so setFragmentManager must be called before a request
     * can be fired without network.
     */
    private FragmentManager fragmentManager = null;

    /**
     * The path is appended to the base URL. viewInfo may be null: then no file status is touched
     * and the stored reply carries no view info.
     */
    public void fireVolleyRequest(int method, String path, WSRequest wsRequest, New_Main_main_panel_experiments.AddViewInfo viewInfo) {
        ConnectivityManager cm = (ConnectivityManager) MainApplication.getMainActivity().getSystemService(MainApplication.getMainActivity().CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            String shorturl = "http" + "://" + ((MainApplication) MainApplication.getMainActivity().getApplication()).getSettings().getVersucheladenServer() + "/" + "versucheladen/vers/v1" + "/";
            // A new queue is created on every call rather than kept between requests.
            RequestQueue queue = Volley.newRequestQueue(MainApplication.getMainActivity().getApplicationContext());
            StringRequest volleyRequest = new StringRequest(method, shorturl + path,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Intent bi = new Intent("com.aldelix.database.Versucheladen.VERSUCHELADENRESPONSEHANDLER");
                            // The counter is read before addResponse stores the reply under it and
                            // advances it, so the broadcast number is exactly the map key; reading
                            // it afterwards would point one past the entry.
                            final Integer response_pos = responsePosCnt;
                            // If parsing fails, a VolleyResponse holding a null WSResponse is
                            // still stored and announced.
                            addResponse(new VolleyResponse(convertXML2Response(response), viewInfo));
                            bi.putExtra("com.aldelix.database.Versucheladen.VERSUCHELADENRESPONSEHANDLERRESPONSEPOS", response_pos);
                            MainApplication.getMainActivity().sendBroadcast(bi);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.print(error.toString());
                            if (viewInfo != null){viewInfo.setFileStatus(viewInfo.getOldFileStatus());}// on a failed request, restore the previous file status
                            // Broadcast after restoring the status so the panel can redraw with
                            // the old value.
                            Intent bi = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLER");
                            MainApplication.getMainActivity().sendBroadcast(bi);
                        }
                    }
            ) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Without a request object the request carries no body.
                    if (wsRequest != null) {
                        return (convertRequest2XML(wsRequest)).getBytes();
                    }
                    return null;
                }
                @Override
                public String getBodyContentType() {
                    return "text/xml";
                }
            };
            int socketTimeout = 600000;//10 minutes
            // Ten-minute timeout with one retry, so a slow server gets a second attempt before the
            // error listener runs.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            volleyRequest.setRetryPolicy(policy);
            queue.add(volleyRequest);
        } else {
            if (!"askupdates".equals(path)) { // the update check stays silent without network
                SimpleYesNoDialog simpleYesNoDialog =
                        new SimpleYesNoDialog();
                simpleYesNoDialog.setTitle(MainApplication.getMainActivity().getResources().getString(R.string.warning));
                simpleYesNoDialog.setMessage(MainApplication.getMainActivity().getResources().getString(R.string.networkError));
                simpleYesNoDialog.setButtonsListener(new SimpleYesNoDialog.Button[]{ SimpleYesNoDialog.Button.OK},new SimpleYesNoDialog.PublishAnswer());
                // Shown through the manager passed to setFragmentManager.
                simpleYesNoDialog.show(fragmentManager, "NoNetwork");
                if (viewInfo != null){viewInfo.setFileStatus(viewInfo.getOldFileStatus());}// without network, restore the previous file status
                Intent bi = new Intent("com.aldelix.measure.area.measure.New_Main_main_panel_experiments.UPDATEVIEWHANDLER");
                MainApplication.getMainActivity().sendBroadcast(bi);
            }
        }
    }

    public void fireVolleyRequest(int method, String path, WSRequest wsrequest) {
        fireVolleyRequest(method, path, wsrequest, null);
    }

    /**
     * Stores the parsed asset reply under the current counter and advances it, without a
     * broadcast; on a fresh counter the first call stores at 0, which the caller then passes to
     * getResponse. Returns this so calls can chain.
     */
    public VersucheladenClientServer initRequestResponseMock() {
        String content = initMockUpResponse();
        response.put(responsePosCnt, new VolleyResponse(convertXML2Response(content)));
        responsePosCnt ++;
        return this;
    }

    // loads a dummy xml from the assets
    public String initMockUpResponse () {
        String ReturnSting;
        try{
            StringBuilder builder = new StringBuilder();
            InputStream in = null;
            BufferedReader reader = null;

            AssetManager am = MainApplication.getMainActivity().getAssets();
            in = am.open("versucheLaden.xml");
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String str;

            // readLine strips line breaks, so the lines are joined with no separator between them.
            while ((str = reader.readLine()) != null) {
                builder.append(str);
            }
            reader.close();

            ReturnSting = builder.toString();

        }catch(Exception e){
            // Any failure while opening or reading the asset gives an empty string instead of an
            // exception.
            ReturnSting = "";
            e.printStackTrace();
        }

        return ReturnSting;
    }

    /**
     * Returns null for a position that was never stored or was already taken, because the entry is
     * removed on every read.
     */
    public VolleyResponse getResponse(int responsePos) {
        VolleyResponse returnResponse = response.get(responsePos);
        response.remove(responsePos);
        return returnResponse;
    }

    /**
     * Replaces the static map shared by all instances; the counter is left as it is, so new keys
     * continue from its current value.
     */
    public VersucheladenClientServer setResponse(HashMap<Integer, VolleyResponse> response) {
        this.response = response;
        return this;
    }

    public WSRequest getRequest() {
        return request;
    }

    public VersucheladenClientServer setRequest(WSRequest request) {
        this.request = request;
        return this;
    }

    /**
     * Returns null if parsing throws; the exception is only printed.
     */
    public WSResponse convertXML2Response(String data) {
        WSResponse ws = null;
        try {
            ws = new XMLResponseReader()
                    .setResponseXML(data)
                    .readXML()
                    .getResponse();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ws;
    }

    /**
     * Returns null if writing the XML throws; the exception is only printed.
     */
    private String convertRequest2XML(WSRequest request) {
        String xml = null;
        try {
            xml = new XMLRequestWriter()
                    .setRequest(request)
                    .writeXML()
                    .getRequestXML();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xml;
    }

    /**
     * Stores under the current counter and then advances it, so a caller that needs the key must
     * read the counter first, as onResponse does.
     */
    private void addResponse(VolleyResponse currentResponse) {
        response.put(responsePosCnt, currentResponse);
        responsePosCnt ++;
    }
    public VersucheladenClientServer setFragmentManager(FragmentManager fragmentManager) {this.fragmentManager = fragmentManager; return this;}

    // This class is only for holding the response, and storing the additional data
    public class VolleyResponse {
        private WSResponse response = null;
        private New_Main_main_panel_experiments.AddViewInfo viewInfo = null;

        private VolleyResponse() {
        }

        public VolleyResponse(WSResponse response) {
            this.response = response;
        }

        public VolleyResponse(WSResponse response, New_Main_main_panel_experiments.AddViewInfo viewInfo) {
            this.response = response;
            this.viewInfo = viewInfo;
        }

        public WSResponse getResponse() {
            return response;
        }

        public New_Main_main_panel_experiments.AddViewInfo getViewInfo() {
            return viewInfo;
        }
    }
}
