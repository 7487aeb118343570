/*
 * Holds any object, null included, inside an IObjectWrapper stub, readable through its public
 * final field.
 */
package app.dynamic;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class ObjectWrapperStub extends IObjectWrapper.Stub {
    public final Object wrappedObject;

    public ObjectWrapperStub(final Object wrappedObject) {
        this.wrappedObject = wrappedObject;
    }
}
