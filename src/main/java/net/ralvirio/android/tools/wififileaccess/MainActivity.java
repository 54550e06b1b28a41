/*
 * Runs the app's single screen. On creation it sets up DataManager and HTMLManager, starts the
 * ServerManamger server, turns Wi-Fi on if it is off, and shows the server address once Wi-Fi is
 * connected, polling through CheckConnectionTask until then. Every setting lives in the private
 * "WFAP" SharedPreferences: it is read at start-up, pushed into ServerManamger or HTMLManager, and
 * pushed and saved again whenever its control changes. A toggle and text field control the server
 * password, and a settings dialog holds six checkboxes for HTMLManager options. Back requests an
 * interstitial ad and asks for confirmation before stopping the server and finishing.
 */
package net.ralvirio.android.tools.wififileaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.InterstitialAd;

import net.ralvirio.android.tools.wififileaccess.logic.DataManager;
import net.ralvirio.android.tools.wififileaccess.logic.HTMLManager;
import net.ralvirio.android.tools.wififileaccess.logic.ServerManamger;

public class MainActivity extends Activity {
	/**
	 * Holds only the result of the single check in onCreate; it is not updated when
	 * CheckConnectionTask later reports a connection.
	 */
	private boolean isConnected = false;
	/**
	 * Wi-Fi state as read before onCreate tries to enable it; it stays false after enabling.
	 */
	private boolean isWifiOn = false;
	private InterstitialAd interstitial;
	/**
	 * Assigned in onCreate before any listener can read it; keys used are usePassword, password,
	 * canUpload, showImages, showVideos, showDownloads, showBluetooth and showBrowse.
	 */
	SharedPreferences settings;
	/**
	 * Wi-Fi IP and server port joined by a colon, set by onNetworkConnected.
	 */
	private String url;
	/**
	 * Built once in onCreate; the checkboxes are looked up through it, so it must have its content
	 * view before they are wired.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Permits every operation on this thread, so StrictMode raises no violation for disk or
		// network work done on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// init
		DataManager.init(Environment.getExternalStorageDirectory(),
				getApplicationContext());
		HTMLManager.init(getApplicationContext());
		// The server starts before Wi-Fi is checked, so it runs whether or not a connection exists
		// yet.
		ServerManamger.startServer();

		interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");
		settings = getSharedPreferences("WFAP", Context.MODE_PRIVATE);

		isWifiOn = checkWifi();
		// Enabling Wi-Fi is asynchronous, so the connection check below may still fail and hand
		// off to polling.
		if (!isWifiOn) {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiManager.setWifiEnabled(true);
			Toast.makeText(this, "Wifi hase been enabled", Toast.LENGTH_LONG)
					.show();
		}

		isConnected = this.isNetowrkAvailable(this);
		if (isConnected) {
			onNetworkConnected();
		} else {
			TextView tv = (TextView) findViewById(R.id.connectTV);
			tv.setText("Not Connected");
			tv.setTextColor(Color.RED);
			// Starts the once-per-second polling chain that ends in onNetworkConnected.
			new CheckConnectionTask(this).execute();
		}
		
		final ToggleButton passwordToggleButton=(ToggleButton)findViewById(R.id.toggleButton1);
		final EditText passEditText=(EditText)findViewById(R.id.passET);
		
		// Defaults are password use off and an empty password when nothing has been saved.
		boolean usePassword=settings.getBoolean("usePassword", false);
		String password=settings.getString("password", "");
		
		// The saved password reaches the server even while password use is off, so switching the
		// toggle on later takes effect with it at once.
		ServerManamger.setPassword(password);
		passEditText.setText(password);
		
		if(usePassword){
			// toggle() runs before the listener below is attached, so restoring the saved state
			// does not write usePassword back.
			passwordToggleButton.toggle();
			passEditText.setEnabled(true);
			ServerManamger.setUsePassword(true);
		}
		
		passwordToggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The server flag changes at once; the field is only editable while checked, and
				// its saved text stays either way.
				ServerManamger.setUsePassword(isChecked);
				
				//save the input value
                Editor editor = settings.edit();
                editor.putBoolean("usePassword", isChecked);

                // Commit the edits!
                editor.commit();
                
				if(isChecked){
					passEditText.setEnabled(true);
				}else{
					passEditText.setEnabled(false);
				}
			}
		});
		
		
		passEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed text is both used and saved, so "  abc " becomes "abc"; every keystroke
				// rewrites the stored value.
				ServerManamger.setPassword(s.toString().trim());
				
				//save the input value
                Editor editor = settings.edit();
                // Each edit commits twice: first removing the key, then storing the new value.
                editor.remove("password");
                editor.commit();
                
                editor = settings.edit();
                editor.putString("password", s.toString().trim());

                // Commit the edits!
                editor.commit();
			}
		});
		
		// Built once and reused: each settings-button click only calls show(), so checkbox states
		// carry over between openings.
		dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.settings);
        dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.background);
        
        Button settingsButton=(Button)findViewById(R.id.settingsBT);
        settingsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});
        
        
       
        //checkboxes 
        boolean value=settings.getBoolean("canUpload", true);
        // Each checkbox follows one pattern: read its saved value (default true), show it, push it
        // to HTMLManager, then on change push and save; the listener is set after setChecked so
        // loading does not re-save.
        CheckBox cb=(CheckBox)dialog.findViewById(R.id.uploadCB);
        cb.setChecked(value);
        HTMLManager.setCanUpload(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setCanUpload(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("canUpload", isChecked);
                editor.commit();
			}
		});
        
        //showImages
        cb=(CheckBox)dialog.findViewById(R.id.imagesCB);
        // cb and value are reused for each following checkbox.
        value=settings.getBoolean("showImages", true);
        cb.setChecked(value);
        HTMLManager.setShowImages(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setShowImages(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("showImages", isChecked);
                editor.commit();
			}
		});
        
        //showVideos
        cb=(CheckBox)dialog.findViewById(R.id.videosCB);
        value=settings.getBoolean("showVideos", true);
        cb.setChecked(value);
        HTMLManager.setShowVideos(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setShowVideos(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("showVideos", isChecked);
                editor.commit();
			}
		});
        
      //showDownloads
        cb=(CheckBox)dialog.findViewById(R.id.downCB);
        value=settings.getBoolean("showDownloads", true);
        cb.setChecked(value);
        HTMLManager.setShowDownloads(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setShowDownloads(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("showDownloads", isChecked);
                editor.commit();
			}
		});
        
      //showBluetooth
        cb=(CheckBox)dialog.findViewById(R.id.blueCB);
        value=settings.getBoolean("showBluetooth", true);
        cb.setChecked(value);
        HTMLManager.setShowBluetooth(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setShowBluetooth(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("showBluetooth", isChecked);
                editor.commit();
			}
		});
        
      //showBrowse
        cb=(CheckBox)dialog.findViewById(R.id.browsCB);
        // The key is "showBrowse" while the setter is setShowBrowser; values already saved depend
        // on the key staying as it is.
        value=settings.getBoolean("showBrowse", true);
        cb.setChecked(value);
        HTMLManager.setShowBrowser(value);
        cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				HTMLManager.setShowBrowser(isChecked);
				Editor editor = settings.edit();
                editor.putBoolean("showBrowse", isChecked);
                editor.commit();
			}
		});
        
    }

	/**
	 * Called from onCreate or from CheckConnectionTask once Wi-Fi is connected; it shows the Wi-Fi
	 * IP and fixed port 55555.
	 */
	protected void onNetworkConnected() {
		TextView tv = (TextView) findViewById(R.id.connectTV);
		tv.setText("Connected");
		tv.setTextColor(Color.GREEN);

		ImageView img = (ImageView) findViewById(R.id.imageView1);
		EditText et = (EditText) findViewById(R.id.urlET);

		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		url = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress())+":"+ServerManamger.SERVERPORT;

		// The field shows the address; url keeps the same text.
		et.setText(url);
		img.setBackgroundResource(R.drawable.rrr);

	}

	private boolean checkWifi() {

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		// Reports whether the radio is enabled, not whether it is connected; isNetowrkAvailable
		// checks the connection.
		return wifi.isWifiEnabled();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Returns true if Wi-Fi is connected: the address shown is the Wi-Fi one, which mobile data
	 * alone does not give. Any exception counts as not connected.
	 */
	public boolean isNetowrkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo can return null on a device without Wi-Fi, and the resulting
			// exception lands in the catch below.
			NetworkInfo wifiNetworkInfo = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo.isConnected()) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// A new ad request is made on every Back press, whatever the dialog answer turns out to
		// be.
		AdRequest adRequest = new AdRequest();

		interstitial.loadAd(adRequest);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				// Shows the ad only when the callback is for this activity's interstitial.
				if (ad == interstitial) {
					interstitial.show();
				}
			}

			@Override
			public void onPresentScreen(Ad arg0) {

			}

			@Override
			public void onLeaveApplication(Ad arg0) {

			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {

			}

			@Override
			public void onDismissScreen(Ad arg0) {

			}
		});

		// The confirmation appears at once, independent of the ad; super.onBackPressed is not
		// called, so Back alone never closes the screen, and "No" just dismisses the dialog with
		// the server still running.
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("Confirmation")
				.setMessage("Are you sure you want to close the app?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Stops the server before finish(), so closing through this dialog does
						// not leave it running.
						ServerManamger.stopServer();
						finish();
					}
				}).setNegativeButton("No", null).show();

	}
}
