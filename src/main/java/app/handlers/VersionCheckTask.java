/*
 * Checks in the background whether MainActivity's installed version matches the server's.
 * doInBackground fetches a JSON document over HTTP. onPostExecute, back on the UI thread, reads
 * its version field and compares both versions after MainActivity.normalizeVersion, showing the
 * update dialog when they differ. A network or parse failure is printed, and the check ends
 * without a dialog.
 */
package app.handlers;

import android.os.AsyncTask;
import android.util.Log;

import com.eltalor.jetax.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class VersionCheckTask extends AsyncTask<Void, Void, String> {
    public final MainActivity activity;

    public VersionCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String doInBackground(Void[] args) {
        Void[] params = args;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL("https://app.example/api/version.json");
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Lines are appended without separators, so the line breaks are dropped from the body.
            // JSON still parses, because whitespace between its tokens is optional.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    return stringBuilder.toString();
                }
                stringBuilder.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes the connection and its stream, read or not
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    @Override
    public final void onPostExecute(String result) {
        String json = result;
        MainActivity activity = this.activity;
        if (json == null) {
            return;
        }
        try {
            String latestVersion = new JSONObject(json).getString("version");
            // getPackageInfo can throw NameNotFoundException; that case is caught below like a
            // JSON error.
            String currentVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            Log.d("VersionCheck", "Current version: " + currentVersion);
            Log.d("VersionCheck", "Latest version from server: " + latestVersion);
            // This is a string equality test, so any mismatch after normalization shows the
            // dialog, whichever side is higher.
            if (!MainActivity.normalizeVersion(activity, latestVersion).equals(MainActivity.normalizeVersion(activity, currentVersion))) {
                MainActivity.showUpdateDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
