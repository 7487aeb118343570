/*
 * Sets a payload's link URI and extras, then builds the ContentPayload from them.
 */
package app.content;

import android.net.Uri;
import android.os.Bundle;

public interface PayloadBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    ContentPayload build();
}
