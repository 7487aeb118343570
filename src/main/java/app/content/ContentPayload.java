package app.content;

import androidx.core.view.ContentInfoCompat;

/**
 * Content on its way into a view.
 */
public final class ContentPayload {
    public final ContentInfoCompat info;

    public ContentPayload(ContentInfoCompat info) {
        this.info = info;
    }
}
