package app.inputcontent;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Provides information about a piece of content offered to us for insertion into an {@link
 * InputConnection}.
 */
public final class InputContentInfoWrapper implements InputContentSource {
    public final InputContentInfo info;

    /**
     * @param contentInfo The parcelable android object.
     */
    public InputContentInfoWrapper(Object contentInfo) {
        // Any object other than an InputContentInfo throws ClassCastException here.
        info = (InputContentInfo) contentInfo;
    }

    /**
     * Constructs a new instance of this class with the given values.
     *
     * @param contentUri  Content URI of the content.
     * @param description Metadata of the content.
     * @param linkUri     A link URI attached to the content.
     */
    public InputContentInfoWrapper(
        Uri contentUri, ClipDescription description, Uri linkUri) {

        // Needs API 25, where InputContentInfo was added.
        info = new InputContentInfo(
            contentUri, description, linkUri);
    }

    @Override
    public final ClipDescription getDescription() {
        return info.getDescription();
    }
    @Override
    public final void requestPermission() {
        this.info.requestPermission();
    }
    @Override
    public final Uri getLinkUri() {
        return this.info.getLinkUri();
    }
    @Override
    public final Object getContentInfo() {
        // Returns the wrapped platform object itself, which ConnectivityHandler stores in the
        // extras as a Parcelable.
        return this.info;
    }
    @Override
    public final Uri getContentUri() {
        return this.info.getContentUri();
    }
}
