package app.dynamic;

import binder.BinderStub;

public final class ObjectWrapperStub extends BinderStub {
    /**
     * Held as given; final, so it never changes after construction.
     */
    public final Object wrappedObject;

    public ObjectWrapperStub(final Object wrappedObject) {
        super("com.google.android.gms.dynamic.IObjectWrapper", 1);
        this.wrappedObject = wrappedObject;
    }
}
