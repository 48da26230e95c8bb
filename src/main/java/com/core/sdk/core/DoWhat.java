package com.core.sdk.core;

/** A piece of work for a BaseService, run by its doExecuteDoWhat on a worker thread. */
public class DoWhat {

    private final int what;

    public DoWhat(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
