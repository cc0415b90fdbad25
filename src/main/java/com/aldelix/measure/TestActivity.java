/*
 * Builds the main screen and routes the main menu. onCreate places the main menu, the shared
 * measure panel and the submenu in their containers, registers two broadcast receivers and creates
 * the process-wide data sharing client once. onStart wires the main menu buttons to
 * onMainMenuClick. That method swaps the panel in the main display, makes it the submenu's child
 * and lets the submenu switch areas; in portrait it then shows the submenu instead of the display.
 * A count of new documents is shown beside the menu until the manage area opens, and getThat lets
 * other classes reach the current screen.
 */
package com.aldelix.measure;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.aldelix.database.ResponseHandler;
import com.aldelix.datasharing.Network.DataSharingClient;
import com.aldelix.measure.area.measure.AbstractFragment;
import com.aldelix.measure.area.measure.Empty_Layout;
import com.aldelix.measure.area.measure.Manage_Directory_Layout;
import com.aldelix.measure.area.measure.New_Main_main_menu;
import com.aldelix.measure.area.measure.New_Main_main_panel_measure;
import com.aldelix.measure.area.measure.New_Main_main_panel_stoppwatch;
import com.aldelix.measure.area.measure.New_Main_submenu_menu;

/**
 * Shell of the main screen: the main menu (main_menu), the submenu of the chosen area (sub_menu)
 * and the main display (main_display_mainpart). In portrait the submenu and the main display take
 * turns; in landscape all three are shown side by side.
 */
public class TestActivity extends AppCompatActivity {
    /**
     * Action that NotConnectedSensorsHandler is registered for in onCreate.
     */
    public static final String NOTCONNECTEDSENSORSHANDLER = "com.aldelix.measure.TestActivity.NOTCONNECTEDSENSORSHANDLER";
    /**
     * Extra key of the text that is put into the not-connected dialog's message.
     */
    public static final String NOTCONNECTEDSENSORS = "com.aldelix.measure.TestActivity.NOTCONNECTEDSENSORS";

    /**
     * The main menu buttons; each one is forwarded to New_Main_submenu_menu.onMainMenuClickListener.
     */
    private static final int[] mainMenuButtons = new int[]{R.id.imageButtonMeasure, R.id.imageButtonEinrichten,
            R.id.imageButtonExperimente, R.id.imageButtonManage, R.id.imageButtonStoppuhr};

    /**
     * Stays null until the first instance is constructed.
     */
    private static TestActivity that = null;
    /**
     * One receiving client for the process: creating another would toggle its service again.
     */
    private static DataSharingClient dataSharingClient = null;

    /**
     * The static reference is overwritten by every new instance, so getThat() returns the most
     * recently constructed screen.
     */
    public TestActivity() {
        that = this;
    }

    public static TestActivity getThat() {
        return that;
    }

    private Fragment mainMenu = null;
    private New_Main_submenu_menu submenu = null;
    /**
     * The panel placed in main_display_mainpart by the last main menu choice.
     */
    private AbstractFragment contPane = null;
    /**
     * Documents counted since the manage area was last opened; it only grows between openings.
     */
    private int newDocCounter = 0;
    private NotConnectedSensorsHandler notConnectedSensorsHandler = null;
    private ResponseHandler responseHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The shell is always built anew: the fragments are shared instances that keep their
        // status in the application, so the saved fragment state is not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Seeds Utils.isLandscape, whose answer later decides whether onMainMenuClick hides the
        // main display.
        Utils.setCurrentOrientation(getResources().getConfiguration().orientation);

        mainMenu = new New_Main_main_menu();
        // The measure area is the starting area, so its shared panel is the submenu's first child,
        // as onMainMenuClick would set it for a measure click.
        contPane = New_Main_main_panel_measure.getInst(this);
        submenu = (New_Main_submenu_menu) New_Main_submenu_menu.getInst(this);
        submenu.setChildFragment(contPane);
        // The panel is added before the submenu, so its view exists when the submenu opens the
        // measure submenu, which looks the panel up.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_menu, mainMenu, "main_menu")
                .add(R.id.main_display_mainpart, contPane, "main_display_mainpart")
                .add(R.id.sub_menu, submenu, "sub_menu")
                .commit();

        notConnectedSensorsHandler = new NotConnectedSensorsHandler();
        // Stays registered for the activity's whole life; the matching unregister is in onDestroy.
        registerReceiver(notConnectedSensorsHandler, new IntentFilter(NOTCONNECTEDSENSORSHANDLER));
        // stores the experiment server's replies in the catalogue
        responseHandler = new ResponseHandler(getSupportFragmentManager());
        registerReceiver(responseHandler, new IntentFilter(ResponseHandler.VERSUCHELADENRESPONSEHANDLER));
        // The static check keeps the first client when the activity is created again.
        if (dataSharingClient == null)
            dataSharingClient = new DataSharingClient();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The main menu view exists once the fragments are started.
        View menu = mainMenu.getView();
        // The same listener is set again on every start, which only replaces the previous one.
        for (int id : mainMenuButtons)
            menu.findViewById(id).setOnClickListener(onMainMenuClickListener);
    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate is unregistered here; unregistering one that was
        // never registered throws, so the two lists must stay in step.
        unregisterReceiver(notConnectedSensorsHandler);
        unregisterReceiver(responseHandler);
        super.onDestroy();
    }

    private View.OnClickListener onMainMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onMainMenuClick(v.getId());
        }
    };

    /**
     * Places the main panel of the chosen area, hands it to the submenu as its child and lets the
     * submenu switch to the area's submenu. Settings and experiments fill the main display from
     * their submenus, so they get an empty panel until an entry is chosen.
     */
    private void onMainMenuClick(int buttonId) {
        AbstractFragment panel;
        // Measure reuses the shared panel, so its state survives switching areas; manage and
        // stopwatch get a fresh panel on every click; settings and experiments fall to the
        // default.
        switch (buttonId) {
            case R.id.imageButtonMeasure:
                panel = New_Main_main_panel_measure.getInst(this);
                break;
            case R.id.imageButtonManage:
                panel = new Manage_Directory_Layout();
                // the new documents are seen now
                newDocCounter = 0;
                showNewDocCounter();
                break;
            case R.id.imageButtonStoppuhr:
                panel = new New_Main_main_panel_stoppwatch();
                break;
            default:
                panel = new Empty_Layout();
                break;
        }
        // Every panel, the shared measure one too, is bound to the current activity before it is
        // shown.
        panel.setParentActivity(this);
        contPane = panel;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_display_mainpart, panel, "main_display_mainpart")
                .commit();
        // The child is handed over before the area switch, so the submenu already holds the new
        // panel when it changes to the area's submenu.
        submenu.setChildFragment(panel);
        submenu.onMainMenuClickListener(buttonId);
        // In portrait only one of the two containers is visible, and a menu click always lands on
        // the submenu; DataSharingServerFragment and CurriculabFragment reverse this with their
        // back buttons.
        if (!Utils.isLandscape()) {
            findViewById(R.id.sub_menu).setVisibility(View.VISIBLE);
            findViewById(R.id.main_display_mainpart).setVisibility(View.GONE);
        }
    }

    public AbstractFragment getContPane() {
        return contPane;
    }

    /**
     * Counts a newly saved or received document; the count is shown beside the main menu until
     * the manage area is opened.
     */
    public void increaseNewDocCounter() {
        newDocCounter++;
        showNewDocCounter();
    }

    private void showNewDocCounter() {
        TextView counter = findViewById(R.id.newDocCounter);
        counter.setText(getString(R.string.main_newDocCounter, newDocCounter));
        // With a count of 3 the formatted text is shown; after the manage area resets it to 0 the
        // view is hidden.
        counter.setVisibility(newDocCounter > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists the sensors that did not report within the connect time.
     */
    private class NotConnectedSensorsHandler extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is built on the activity rather than on the receiver's context, because a
            // dialog needs an activity window.
            new AlertDialog.Builder(TestActivity.this)
                    .setTitle(R.string.main_notConnectedSensorsTitle)
                    .setMessage(getString(R.string.main_notConnectedSensorsMessage, intent.getStringExtra(NOTCONNECTEDSENSORS)))
                    .setNeutralButton(R.string.measureOKString, null)
                    .show();
        }
    }
}
