/*
 * Pairs an int kind with an untyped source object, both fixed at construction.
 */
package app.support;

public final class ContentRequest {
    public final int kind;
    public final Object source;

    public ContentRequest(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }
}
