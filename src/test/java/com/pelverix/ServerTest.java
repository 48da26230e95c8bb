package com.pelverix;

import org.junit.After;
import org.junit.Before;

import server.Server;

/** A test whose app talks to a server replacement of its own, started before each test and stopped after it. */
public abstract class ServerTest {

    protected Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
        TestSupport.pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
