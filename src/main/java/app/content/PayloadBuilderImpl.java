/*
 * Keeps clip, source, link URI and extras in plain public fields and builds a ContentInfoCompat
 * from them only when build() runs. The interface has no clip or source setter, so callers assign
 * those fields first. Each build() makes a fresh payload from the current values.
 */
package app.content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

/**
 * The builder below API 31: its fields are set directly.
 */
public final class PayloadBuilderImpl implements PayloadBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(new ContentInfoCompat.Builder(clip, source)
                .setLinkUri(linkUri).setExtras(extras).build());
    }
}
