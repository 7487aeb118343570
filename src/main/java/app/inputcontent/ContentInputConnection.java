package app.inputcontent;

import android.os.Build;
import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

import app.support.ContentRequest;

/**
 * Intercepts content insertion from the IME and relays it to a handler.
 */
public final class ContentInputConnection extends InputConnectionWrapper {
    /**
     * Decides whether committed content is consumed here before the wrapped connection sees it.
     */
    public final ConnectivityHandler handler;

    /**
     * Creates a new input connection and initializes members.
     * @param target The connection to which actions will be relayed.
     * @param handler Handler of content insertion.
     */
    public ContentInputConnection(InputConnection target, ConnectivityHandler handler) {
        // With mutable false, setTarget cannot later point this wrapper at another connection.
        super(target, false);
        this.handler = handler;
    }

    @Override
    public final boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {

        ContentRequest request = null;
        // InputContentInfo exists only from API 25. Otherwise request stays null and is handed on
        // as null.
        if (inputContentInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            request = new ContentRequest(5,
                new InputContentInfoWrapper(inputContentInfo));
        }

        // Returns true when the handler took the content. Otherwise the commit falls through to
        // the wrapped connection unchanged.
        if (handler.handleCommitContent(request, flags, opts)) {
            return true;
        }

        return super.commitContent(inputContentInfo, flags, opts);
    }
}
