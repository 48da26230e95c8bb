package com.core.sdk.core;

/** Address of an event or message handler: the handler's class name, or any for all handlers. */
public class Location {

    public static final Location any = new Location("*");

    private final String uri;

    public Location(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    /** True when a handler of this class is addressed by this location. */
    boolean matches(Object handler) {
        return this == any || uri.equals(handler.getClass().getName());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location && ((Location) o).uri.equals(uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }

    @Override
    public String toString() {
        return uri;
    }
}
