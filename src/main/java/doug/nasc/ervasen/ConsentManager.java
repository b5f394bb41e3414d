/*
 * Decides at startup whether the user must see the consent text, and stores the answer.
 * checkConsent waits 500 ms and then either goes straight to MainActivity.showMenu or, when no
 * acceptance is stored, calls showConsentDialog. That method loads the text from a raw resource
 * into a dialog with two buttons. Accepting stores true and opens the menu; declining stores false
 * and calls the activity's onDestroy. The answer is a single boolean in the private preferences
 * file "GDPR", read by hasAccepted and written by setAccepted.
 */
package doug.nasc.ervasen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ConsentManager {
	
	 /**
	  * Serves as the context for preferences, resources, telephony and the dialog, and receives
	  * the showMenu and onDestroy calls.
	  */
	 MainActivity activity;
	public ConsentManager(MainActivity activity) {
		this.activity=activity;
	}
	
	/**
	 * Built with no arguments, so it posts to the looper of the creating thread, which is the main
	 * thread when MainActivity.onCreate builds this manager.
	 */
	Handler handler = new Handler ();
	
	/**
	 * Lists each country twice, by two-letter and by three-letter code, all in upper case.
	 */
	ArrayList<String> euCountries = new ArrayList<String>(Arrays.asList("AT", "AUT",
			"BE", "BEL", "BG", "BGR", "HR", "HRV", "CY", "CYP", "CZ", "CZE", "DK", "DNK",
			"EE", "EST", "FI", "FIN", "FR", "FRA", "DE", "DEU", "GR", "GRC", "HU", "HUN",
			"IS", "ISL", "IE", "IRL", "IT", "ITA", "LV", "LVA", "LI", "LIE", "LT", "LTU",
			"LU", "LUX", "MT", "MLT", "NL", "NLD", "NO", "NOR", "PL", "POL", "PT", "PRT",
			"RO", "ROU", "SK", "SVK", "SI", "SVN", "ES", "ESP", "SE", "SWE", "GB", "GBR"));

	public boolean hasAccepted() {
		// Defaults to false, so a first run with nothing stored counts as not accepted.
		return activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE).getBoolean("OKTERMO",false);
	}
	
	/**
	 * Tries the SIM code first, then the network code on non-CDMA phones; returns null when
	 * neither exists or the lookup throws.
	 */
	public String getCountryCode() {

		try {
			//Try the SIM country code first
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String simCountry = tm.getSimCountryIso();
			if (simCountry != null) return simCountry.trim().toUpperCase(Locale.US);
			//Otherwise use the network country code, unless this is a CDMA phone
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
				String countryTwoLetters = tm.getNetworkCountryIso();
				if (countryTwoLetters != null) return countryTwoLetters.trim().toUpperCase(Locale.US);
			}
		} catch (Exception e) {
		}
		return null;
	}
	

	public void setAccepted(boolean value) {
		SharedPreferences.Editor e = activity.getSharedPreferences("GDPR", Context.MODE_PRIVATE).edit();
		e.putBoolean("OKTERMO",value);
		// commit writes synchronously, so a hasAccepted call made right after sees the new value.
		e.commit();
	}
	
	/**
	 * The labels are parameters so the same dialog serves both the first launch and the menu's
	 * revoke button. If loading or building throws, nothing is shown and the stored flag stays as
	 * it was.
	 */
	public void showConsentDialog(String btNegativo,String btPositivo) {
        String content;
        try
        {
            //Load the consent text from the raw resource
            InputStream is = activity.getResources ().openRawResource (R.raw.consent);
            int size = is.available ();
            byte[] buffer = new byte[size];
            is.read (buffer);
            is.close ();
            content = new String (buffer);

            // The dialog is made non-cancelable below, so Back or a tap outside cannot close it; a
            // button must be chosen.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder (activity);
            alertDialogBuilder.setTitle (activity.getString (R.string.app_name));

            // set dialog message
            alertDialogBuilder
                    .setCancelable (false);

            //Text view showing the consent text with clickable links
            TextView tv = new TextView (activity);
            tv.setPadding (5, 0, 4, 0);
            tv.setGravity (Gravity.CENTER);
            tv.setText (content);
            SpannableString s = new SpannableString (content);
            Linkify.addLinks (s, Linkify.WEB_URLS);
            // Replaces the plain text with a copy whose web addresses are marked as links; the
            // movement method set next makes those links respond to taps.
            tv.setText (s);
            tv.setMovementMethod (LinkMovementMethod.getInstance ());
            alertDialogBuilder.setView (tv);

            alertDialogBuilder.setNegativeButton(btNegativo,new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {

                	//If the user disagrees set boolean to false and exit the app
                	setAccepted(false); 
                	activity.onDestroy(); 
                }
            });

            alertDialogBuilder.setPositiveButton(btPositivo,new DialogInterface.OnClickListener () {
                @Override
                public void onClick (DialogInterface dialog, int which) {
                    //If the user agrees set boolean to true and show the menu
                	setAccepted(true); 
                	activity.showMenu(); 
                }
            });

            alertDialogBuilder.show();
        }
        catch (Exception ex)
        {
        }
    }
	
	
	public void checkConsent() {
	//Called from MainActivities onCreate method

	//Delay showing the consent dialog for an instant
	handler.postDelayed(new Runnable() {

		@Override
		public void run() {

				if (!hasAccepted()) {
					
					try {
						//This could be null (different methods).
						String countryCode = getCountryCode();
						
					} catch (Exception e) {
					}
					
					showConsentDialog("NO, Leave.","YES, Continue.");
				} else {

					activity.showMenu(); 
				}
			
		}
	}, 500);

}
	

}
