/*
 * Base of the screen tests: before each test it starts the ListingsServer and sets up the provider
 * through Fixtures; after each test it hands the server to Fixtures.settle.
 */
package com.norritia.uktvlistings;

import listings.ListingsServer;

import org.junit.After;
import org.junit.Before;

/**
 * A test of the screens against the listings stand-in, with a provider set up.
 */
abstract class StandInTest {

    ListingsServer server;

    @Before
    public void setUpProvider() throws Exception {
        server = Fixtures.startServer();
        Fixtures.setUpProvider();
    }

    @After
    public void stopServer() throws Exception {
        Fixtures.settle(server);
    }
}
