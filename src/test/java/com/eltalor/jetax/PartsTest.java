/*
 * Tests ContentInputConnection, which passes keyboard content to the view's receive-content
 * listener and hands it to the wrapped InputConnection only when the listener does not consume it.
 * The first test drives the listener's choice through a flag and records which side saw the URI,
 * then checks that content whose read grant fails never reaches the listener. The second test
 * checks the default colours of a new ShadowPainter, and that ObjectWrapperStub can be found again
 * through asInterface and unwrapped to the object it holds.
 */
package com.eltalor.jetax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ClipDescription;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.core.view.ViewCompat;

import com.android.internal.inputmethod.IInputContentUriToken;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.dynamic.ObjectWrapperStub;
import app.inputcontent.ConnectivityHandler;
import app.inputcontent.ContentInputConnection;
import shadow.ShadowPainter;

/** Keyboard content and the library pieces. */
@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * The content URI is never resolved; the listener and the wrapped connection only record it.
     */
    private static final Uri IMAGE = Uri.parse("content://com.example.keyboard/gif/1");

    private static InputContentInfo gif() {
        return new InputContentInfo(IMAGE, new ClipDescription("gif", new String[] {"image/gif"}));
    }

    @Test
    public void keyboardContentReachesViewOrFallsThrough() {
        View view = new View(RuntimeEnvironment.getApplication());
        List<Uri> received = new ArrayList<>();
        // A one-element array lets the lambda read a flag the test changes. Returning null tells
        // ViewCompat the payload was consumed, and returning the payload means nothing was.
        boolean[] consume = {true};
        ViewCompat.setOnReceiveContentListener(view, new String[] {"image/*"}, (v, payload) -> {
            received.add(payload.getClip().getItemAt(0).getUri());
            return consume[0] ? null : payload;
        });
        List<Uri> passedOn = new ArrayList<>();
        // The wrapped connection records what it is handed and reports false, so a fall-through
        // shows up in both the list and the return value.
        InputConnection target = new BaseInputConnection(view, false) {
            @Override
            public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
                passedOn.add(info.getContentUri());
                return false;
            }
        };
        ContentInputConnection connection = new ContentInputConnection(target, new ConnectivityHandler(0, view));

        // Consumed case: the call returns true, the listener got the URI, and nothing reached the
        // wrapped connection.
        assertTrue(connection.commitContent(gif(), 0, null));
        assertEquals(List.of(IMAGE), received);
        assertTrue(passedOn.isEmpty());

        // Unconsumed case: the call falls through to the wrapped connection and returns its false.
        consume[0] = false;
        assertFalse(connection.commitContent(gif(), 0, null));
        assertEquals(List.of(IMAGE), passedOn);

        consume[0] = true;
        received.clear();
        InputContentInfo refused = gif();
        // The flag asks for the read grant to be taken before delivery; this token's take()
        // throws, and the listener must then never be called.
        refused.setUriToken(new IInputContentUriToken() {
            @Override public void take() { throw new SecurityException("no grant"); }
            @Override public void release() { }
            @Override public IBinder asBinder() { return null; }
        });
        connection.commitContent(refused, InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION, null);
        assertTrue(received.isEmpty());
    }

    @Test
    public void shadowColoursAndObjectWrapperStub() throws Exception {
        ShadowPainter painter = new ShadowPainter();
        assertEquals(0x44000000, painter.startColor);
        assertEquals(0x14000000, painter.midColor);
        assertEquals(0, painter.endColor);

        Object held = new Object();
        ObjectWrapperStub stub = new ObjectWrapperStub(held);
        assertEquals("com.google.android.gms.dynamic.IObjectWrapper", stub.getInterfaceDescriptor());
        // asInterface returns the local object only when the stub's descriptor matches the
        // interface's. assertSame shows no proxy was made, so unwrap gets back the very object
        // that was held.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(stub);
        assertSame(stub, wrapper);
        assertSame(held, ObjectWrapper.unwrap(wrapper));
    }
}
