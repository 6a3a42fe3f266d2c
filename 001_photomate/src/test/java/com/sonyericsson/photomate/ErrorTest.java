/*
 * Points the MIDlet's module URL at a local socket that answers every request with an HTTP 200
 * header promising promised bytes, sends only a short body and hangs up. Each test then downloads
 * module 3 and checks the error code, that the module stayed uninstalled and that OK returns to
 * the grid. The tests run in name order and change the server between them: a keeps the default
 * length, b raises it to 2,000,000,000 and c closes the socket.
 */
package com.sonyericsson.photomate;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 10: error screens for a connection lost while reading (3), too little room (6) and no server (2); OK returns to the grid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ErrorTest {
    static GuiCanvas gui;
    static ServerSocket cutter;
    /**
     * volatile so that the server thread sees the new value that test b sets.
     */
    static volatile long promised = 100000;

    @BeforeClass
    public static void start() throws Exception {
        // Answers every request with a promised length it never sends, then hangs up.
        cutter = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // Accepts one connection after another until cutter is closed, which makes accept throw
        // and ends the loop.
        Thread t = new Thread(() -> {
            try {
                for (;;) {
                    try (Socket s = cutter.accept()) {
                        // Reads one chunk of the request and ignores it; the answer never depends
                        // on what was asked.
                        s.getInputStream().read(new byte[4096]);
                        OutputStream out = s.getOutputStream();
                        // With promised 100000 the body is 9 bytes, so the reader reaches end of
                        // stream 99991 bytes short of the promised length.
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + promised + "\r\n\r\nPhotoMate").getBytes("US-ASCII"));
                        out.flush();
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        // Daemon, so the blocked accept does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
        PhotoMateRunner.start("modulesURL", "http://127.0.0.1:" + cutter.getLocalPort() + "/");
        gui = PhotoMateRunner.chooseFirstLanguage();
        // Selects module 3, which every test tries to download.
        PhotoMateRunner.press(-2);
    }

    static void downloadAndExpectError(int code) throws Exception {
        PhotoMateRunner.press(-5);
        PhotoMateRunner.press(-5);
        assertTrue(PhotoMateRunner.waitFor(() -> gui.screenState == 11));
        assertEquals(code, gui.getErrorCode());
        // A failed download must leave module 3 uninstalled.
        assertFalse(gui.moduleList.isEnabled(3));
        PhotoMateRunner.press(-5);
        assertEquals(0, gui.screenState);
    }

    @Test
    public void a_connectionLostWhileReading() throws Exception {
        downloadAndExpectError(3);
    }

    @Test
    public void b_moreThanTheStoreHasRoomFor() throws Exception {
        promised = 2000000000;
        downloadAndExpectError(6);
    }

    @Test
    public void c_noServer() throws Exception {
        // With the listener closed, the connection is refused.
        cutter.close();
        downloadAndExpectError(2);
    }
}
