/*
 * WebChromeClient that answers WebView permission requests for one of several activities, picked
 * by an index fixed at construction. Each request is wrapped in a PermissionGrantTask carrying the
 * same index and posted through that activity's runOnUiThread.
 */
package app.handlers;

import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.eltalor.jetax.ChatActivity;
import com.eltalor.jetax.FacebookActivity;
import com.eltalor.jetax.MainActivity;
import com.eltalor.jetax.OchranaActivity;
import com.eltalor.jetax.PodminkyActivity;
import com.eltalor.jetax.SocialnisitiActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class PermissionChromeClient extends WebChromeClient {
    public final int index;
    /**
     * Only its runOnUiThread is used, after the cast chosen by index.
     */
    public final AppCompatActivity activity;

    public PermissionChromeClient(AppCompatActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The cast has to match the activity passed in: 0 expects ChatActivity, 1
        // FacebookActivity, 2 MainActivity, 3 OchranaActivity, 4 PodminkyActivity and any other
        // value SocialnisitiActivity. Otherwise a page's first permission request throws
        // ClassCastException.
        switch (index) {
            case 0:
                PermissionGrantTask grantTask = new PermissionGrantTask(request, 0);
                ((ChatActivity) activity).runOnUiThread(grantTask);
                break;

            case 1:
                PermissionGrantTask grantTask1 = new PermissionGrantTask(request, 1);
                ((FacebookActivity) activity).runOnUiThread(grantTask1);
                break;
            case 2:
                PermissionGrantTask grantTask2 = new PermissionGrantTask(request, 2);
                ((MainActivity) activity).runOnUiThread(grantTask2);
                break;
            case 3:
                PermissionGrantTask grantTask3 = new PermissionGrantTask(request, 3);
                ((OchranaActivity) activity).runOnUiThread(grantTask3);
                break;
            case 4:
                PermissionGrantTask grantTask4 = new PermissionGrantTask(request, 4);
                ((PodminkyActivity) activity).runOnUiThread(grantTask4);
                break;
            default:
                PermissionGrantTask grantTask5 = new PermissionGrantTask(request, 5);
                ((SocialnisitiActivity) activity).runOnUiThread(grantTask5);
                break;
        }
    }
}
