/*
 * Hosts the main side menu and swaps its lower container between the settings, experiments,
 * manage, measure and stopwatch submenus. getInst hands out one shared instance and rebinds it to
 * the calling activity. onCreateView looks up the header views, hands the optional blocker view to
 * the main activity and wires the portrait back button. It then opens the measure submenu through
 * onMainMenuClickListener, which picks a fragment for the pressed button id, switches the header
 * between brand image and version status, and replaces the content of the submenu_menu container.
 */
package com.aldelix.measure.area.measure;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldelix.measure.MainApplication;
import com.aldelix.measure.R;
import com.aldelix.measure.TestActivity;
import com.aldelix.measure.Utils;

public class New_Main_submenu_menu extends AbstractFragment {
	/**
	 * Shared across calls to getInst: it is created on the first request and reused afterwards, so
	 * field values carry over between uses.
	 */
	private static AbstractFragment instance = null;
	
	public static AbstractFragment getInst(TestActivity parentActivity) {
		if (instance == null)
			instance = new New_Main_submenu_menu();
		instance.setParentActivity(parentActivity);
		return instance;
	}
	
	private ImageView image = null;
	private LinearLayout status = null;
	private LinearLayout networkIDLayout = null;
	private TextView networkID = null;
	
	/**
	 * Stays 0 until onCreateView sets it to the container id; onMainMenuClickListener returns
	 * early while it is 0, because the header views it touches are not looked up yet.
	 */
	private int submenu_menu = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		layout = createLayout(inflater, R.layout.new_main_main_submenu, container, false);
		image = layout.findViewById(R.id.imageView_measure_brand_menu);
		status = layout.findViewById(R.id.versionStatus);
		networkIDLayout = layout.findViewById(R.id.networkIDLayout);
		networkID = layout.findViewById(R.id.networkID);
		
		
		View viewOutside = layout.findViewById(R.id.submenu_menu_blocker);
		if(viewOutside != null)
			MainApplication.getMainActivity().addSubmenu_menu_blocker(viewOutside);
		if (!Utils.isLandscape())
			layout.findViewById(R.id.backButton).setOnClickListener(onClickCloseListener);
		submenu_menu = R.id.submenu_menu;
		onMainMenuClickListener(R.id.imageButtonMeasure);
		return layout;
	}
	
	private final AbstractFragment that = this;
	private View.OnClickListener onClickCloseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.backButton) {
				
				getParentActivity().findViewById(R.id.sub_menu).setVisibility(View.GONE);
				getParentActivity().findViewById(R.id.main_display_mainpart).setVisibility(View.VISIBLE);
			
		}
		}
	};;
	
	public void onMainMenuClickListener(int access) {
		if (submenu_menu == 0)
			return;
		FragmentTransaction fragmentTransaction = getParentActivity().getSupportFragmentManager().beginTransaction();
		AbstractFragment fragmentOBJ = null;
		// Defaults to GONE, so an id that matches no case hides the back button row and leaves the
		// current submenu in place, since fragmentOBJ stays null.
		int visibility = View.GONE;
		switch (access) {
			case R.id.imageButtonEinrichten:
				updateVersioStatus();
				imageVersionStatusSwitch(1);
				fragmentOBJ = New_Main_submenu_menu_settings.getInst(getParentActivity());
				break;
			case R.id.imageButtonExperimente:
				imageVersionStatusSwitch(0);
				fragmentOBJ = New_Main_submenu_menu_experiments.getInst(getParentActivity());
				break;
			case R.id.imageButtonManage:
				imageVersionStatusSwitch(0);
				fragmentOBJ = New_Main_submenu_menu_manage.getInst(getParentActivity());
				// Only the manage case links the current child fragment to the new submenu, before
				// the child reference is cleared below.
				getChildFragment().setParentFragment(fragmentOBJ);
				break;
			case R.id.imageButtonMeasure:
				imageVersionStatusSwitch(0);
				fragmentOBJ = New_Main_submenu_menu_measure.getInst(getParentActivity());
				// The back button row is shown only for the measure and stopwatch submenus in
				// portrait; every other case keeps it GONE.
				visibility = Utils.isLandscape() ? View.GONE : View.VISIBLE;
				break;
			case R.id.imageButtonStoppuhr:
				imageVersionStatusSwitch(0);
				fragmentOBJ = New_Main_submenu_menu_stoppwatch.getInst(getParentActivity());
				// in portrait the back button row leads to the history panel
				visibility = Utils.isLandscape() ? View.GONE : View.VISIBLE;
				break;
		}
		setChildFragment(null);
		layout.findViewById(R.id.include_settings_backButtonRow).setVisibility(visibility);
		if (fragmentOBJ != null) {
			fragmentTransaction.replace(R.id.submenu_menu, fragmentOBJ, "submenu_menu");
			fragmentTransaction.commit();
		}
	}
	
	private void imageVersionStatusSwitch(int switchTO) {
		// 0 shows the brand image, 1 shows the version status instead
		int[] opacity = new int[]{View.VISIBLE, View.INVISIBLE};
		// With switchTO 1, the image gets opacity[1] = INVISIBLE and the status gets opacity[0] =
		// VISIBLE; with 0 the two swap. switchTO must be 0 or 1 to stay inside the array.
		image.setVisibility(opacity[switchTO]);
		status.setVisibility(opacity[(switchTO + 1) % 2]);
		// The network row shows only when the name text is non-empty; updateVersioStatus fills
		// that text, so the row follows the last lookup.
		if("".equals(networkID.getText())){
			networkIDLayout.setVisibility(View.INVISIBLE);
		}else{
			networkIDLayout.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateVersioStatus() {
		
		TextView vv = layout.findViewById(R.id.MEASversion);
		vv.setText(String.valueOf(getMainApplication().getApplicationNameCode().get(1)));
		
		// The build hash and SDK version rows are revealed only when the download dialog flag is
		// off and the display-after-download flag is on; otherwise they keep their layout
		// visibility.
		if (New_Main_main_panel_experiments.reallyDownloadDialog == false && New_Main_main_panel_experiments.displayAfterDownload == true) {
			layout.findViewById(R.id.GITHASHLAYOUT).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.GITHASH).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.GITHASH)).setText(String.valueOf(getMainApplication().getApplicationNameCode().get(2)));
			layout.findViewById(R.id.SWRSDKVerLAYOUT).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.SWRSDKVer).setVisibility(View.VISIBLE);
			((TextView)layout.findViewById(R.id.SWRSDKVer)).setText(MainApplication.getMainApplication().getBleActivity().getSDKVersion());
		}
			
		((TextView)layout.findViewById(R.id.networkID)).setText(getWifiName(getMainApplication().getApplicationContext()));
	}
	
	/**
	 * Returns the current Wi-Fi SSID, or null when Wi-Fi is off, there is no connection info, or
	 * the supplicant state maps to neither CONNECTED nor OBTAINING_IPADDR.
	 */
	private String getWifiName(Context context) {
		WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (manager.isWifiEnabled()) {
			WifiInfo wifiInfo = manager.getConnectionInfo();
			if(wifiInfo != null) {
				NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
				if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR){
					String ssid = wifiInfo.getSSID();
					// Android reports a readable SSID wrapped in double quotes, so the first and
					// last characters are dropped; a reported value of Lab inside quotes becomes
					// Lab.
					ssid = ssid.substring(1, ssid.length()-1);
					return ssid;
				}
			}
		}
		return null;
	}
}
