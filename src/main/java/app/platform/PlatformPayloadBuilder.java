/*
 * Forwards each setter straight to a ContentInfoCompat.Builder created from the clip and source,
 * so those two are fixed at construction. build() wraps that builder's result in a ContentPayload
 * and can be called again after further setters.
 */
package app.platform;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.view.ContentInfoCompat;

import app.content.ContentPayload;
import app.content.PayloadBuilder;

/**
 * The builder from API 31.
 */
public final class PlatformPayloadBuilder implements PayloadBuilder {
    public final ContentInfoCompat.Builder builder;

    public PlatformPayloadBuilder(ClipData clip, int source) {
        builder = new ContentInfoCompat.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public ContentPayload build() {
        return new ContentPayload(builder.build());
    }
}
