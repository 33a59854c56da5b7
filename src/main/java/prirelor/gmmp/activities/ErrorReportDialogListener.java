/*
 * Builds a plain-text error report and hands it to an email app through a SEND intent. The report
 * holds the dialog's issue and email fields, the logger's lines, all default shared preferences,
 * the app version, device build fields and signing info. It is sent only when the email passes the
 * check and there is issue text or at least one log line; otherwise a toast explains and the
 * activity stays open. After sending, the activity's logs are cleared and it finishes, so the same
 * logs are not sent twice.
 */
package prirelor.gmmp.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ErrorReportDialogListener implements DialogInterface.OnClickListener {
    final ErrorLogActivity activity;
    final EditText issueText;
    final EditText emailText;

    ErrorReportDialogListener(ErrorLogActivity activity, EditText issueText, EditText emailText) {
        this.activity = activity;
        this.issueText = issueText;
        this.emailText = emailText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String issue = this.issueText.getText().toString();
        String email = this.emailText.getText().toString();
        // The copy is taken once and used both for the send check and for the report body.
        ArrayList<String> allLogs = new ArrayList<>(Logger.getLogs());
        PackageInfo packageInfo;
        int versionCode;
        String versionName;
        String signature;
        // An email passes only if it contains an @ and, compared case-insensitively, is not the
        // support address that reports go to; for example "me at host", or that address in
        // capitals, gets the toast. Locale.US keeps the lowercasing independent of the device
        // language.
        if(!email.contains("@") || "support@mail.example".equals(email.toLowerCase(Locale.US))) {
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.enter_valid_email_address), Toast.LENGTH_SHORT).show();
        } else if((issue != null && !issue.equals("")) || allLogs.size() > 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("Issue: ").append(issue).append("\n\n");
            buffer.append("Email: ").append(email).append("\n\n");
            buffer.append("Error log:\n\n");
            for (String logs : allLogs) {
                buffer.append(logs).append("\n");
            }
            buffer.append("\nShared Preferences:\n\n");
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
            Map<String, ?> pairs = preferences.getAll();
            Set<String> prefKeys = pairs.keySet();
            String[] prefKeysArray = prefKeys.toArray(new String[prefKeys.size()]);
            // Sorting puts the preferences in the same alphabetical order in every report.
            Arrays.sort(prefKeysArray);
            for (String key : prefKeysArray) {
                // The install_date entry is left out of the report.
                if(!key.equals("install_date")) {
                    // Each value is written with toString, so booleans, numbers, strings and
                    // string sets appear in their default text form.
                    buffer.append(key).append(" = ").append(((Object)pairs.get(key)).toString()).append("\n");
                }
            }
            buffer.append("\nOther Info:\n\n");
            versionCode = -1;
            versionName = "error";
            try {
                packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
            } catch(PackageManager.NameNotFoundException e) {
                // the report keeps the "error" version name and code -1
            }
            buffer.append("GMMP Version Name: ").append(versionName).append("\n");
            buffer.append("GMMP Version Code: ").append(versionCode).append("\n");
            buffer.append("Android Version: ").append(Build.VERSION.RELEASE).append("\n");
            buffer.append("Model: ").append(Build.MODEL).append("\n");
            buffer.append("Brand: ").append(Build.BRAND).append("\n");
            buffer.append("Product: ").append(Build.PRODUCT).append("\n");
            buffer.append("Manufacturer: ").append(Build.MANUFACTURER).append("\n");
            buffer.append("CPU ABI: ").append(Build.CPU_ABI).append("\n");
            buffer.append("CPU ABI2: ").append(Build.CPU_ABI2).append("\n");

            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, which fills packageInfo.signatures for
                // DeviceUtils.getSignature.
                packageInfo = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 64);
                signature = DeviceUtils.getSignature(packageInfo, true);
                // Full signatures of both this app and the unlocker package are added only when
                // the unlocker is installed and fails LicenseValidator's check; otherwise only the
                // form that getSignature returns with true is written.
                if(DeviceUtils.isPackageInstalled(this.activity.getApplicationContext(), "prirelor.gmmp.unlocker") && !LicenseValidator.verifyUnlockerSignature(this.activity.getApplicationContext())) {
                    String gmmpSignature = DeviceUtils.getSignature(packageInfo, false);
                    buffer.append("GMMP Sig:\n").append(gmmpSignature).append("\n");
                    PackageInfo unlockerPackageInfo = this.activity.getPackageManager().getPackageInfo("prirelor.gmmp.unlocker", 64);
                    String unlockerSignature = DeviceUtils.getSignature(unlockerPackageInfo, false);
                    buffer.append("Invalid Unlocker Sig:\n").append(unlockerSignature).append("\n");
                } else {
                    buffer.append("GMMP Sig: ").append(signature).append("\n");
                }
            } catch(Exception e) {
                buffer.append("Error retreiving signatures:").append(e.getMessage()).append("\n");
            }

            // A SEND intent with text/plain lets the user pick any app that handles shared text;
            // the recipient, subject and body go in the standard EMAIL, SUBJECT and TEXT extras.
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[] {"support+errors@mail.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "GMMP Error Report");
            intent.putExtra("android.intent.extra.TEXT", buffer.toString());
            this.activity.startActivity(intent);
            // Logs are cleared as soon as the send intent starts, not once the mail has actually
            // gone out.
            this.activity.clearLogs();
            this.activity.finish();
        } else {
            // Reached when the email is valid but there is neither issue text nor any log line.
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.error_submit_fail), Toast.LENGTH_SHORT).show();
        }
    }
}
