package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * A piece of content offered by the IME for insertion.
 */
public interface InputContentSource {
    ClipDescription getDescription();

    void requestPermission();

    Uri getLinkUri();

    Object getContentInfo();

    Uri getContentUri();
}
