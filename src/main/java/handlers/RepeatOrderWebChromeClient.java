/*
 * Adds nothing to WebChromeClient, so every callback keeps its default behaviour.
 */
package handlers;

import android.webkit.WebChromeClient;

public final class RepeatOrderWebChromeClient extends WebChromeClient {
}
