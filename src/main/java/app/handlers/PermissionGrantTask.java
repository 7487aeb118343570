/*
 * Runnable that settles one WebView PermissionRequest by granting microphone capture alone or
 * denying the request outright. All six index branches run the same code, so the index only
 * mirrors the PermissionChromeClient that created the task. Each run calls exactly one of grant or
 * deny.
 */
package app.handlers;

import android.webkit.PermissionRequest;

public final class PermissionGrantTask implements Runnable {
    /**
     * Set from PermissionChromeClient's own index as a literal from 0 to 5.
     */
    public final int index;
    public final PermissionRequest permissions;

    public PermissionGrantTask(PermissionRequest permissions, int index) {
        this.index = index;
        this.permissions = permissions;
    }

    // Grants audio capture when it is among the requested resources, otherwise denies the request
    @Override
    public void run() {
        switch (this.index) {
            case 0: {
                PermissionRequest request = this.permissions;
                // An empty resources array skips the loop and reaches deny.
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        // The literal equals PermissionRequest.RESOURCE_AUDIO_CAPTURE. For a
                        // request of VIDEO_CAPTURE and AUDIO_CAPTURE, only audio is granted and
                        // video stays ungranted.
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            // The return stops the loop, so grant runs at most once even if audio
                            // is listed twice.
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                // Reached only when no resource matched, e.g. a request for VIDEO_CAPTURE alone.
                request.deny();
                return;
            }
            // Index 1, created for FacebookActivity; same body as case 0.
            case 1: {
                PermissionRequest request = this.permissions;
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                request.deny();
                return;
            }
            // Index 2, created for MainActivity; same body as case 0.
            case 2: {
                PermissionRequest request = this.permissions;
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                request.deny();
                return;
            }
            // Index 3, created for OchranaActivity; same body as case 0.
            case 3: {
                PermissionRequest request = this.permissions;
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                request.deny();
                return;
            }
            // Index 4, created for PodminkyActivity; same body as case 0.
            case 4: {
                PermissionRequest request = this.permissions;
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                request.deny();
                return;
            }
            // Any other index, which PermissionChromeClient only sends as 5 for
            // SocialnisitiActivity; same body as case 0.
            default: {
                PermissionRequest request = this.permissions;
                if (request.getResources().length > 0) {
                    String[] resources = request.getResources();
                    for (String resource : resources) {
                        if (resource.equals("android.webkit.resource.AUDIO_CAPTURE")) {
                            request.grant(new String[]{resource});
                            return;
                        }
                    }
                }
                request.deny();
                return;
            }
        }
    }
}
