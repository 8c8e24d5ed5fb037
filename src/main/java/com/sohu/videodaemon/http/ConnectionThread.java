/*
 * Serves one accepted HTTP connection on its own thread. It keeps passing the connection and one
 * shared per-connection context to the HttpService until the thread is interrupted or the
 * connection closes. It then logs why the loop ended and shuts the connection down on every exit
 * path.
 */
package com.sohu.videodaemon.http;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public final class ConnectionThread extends Thread {
    
    private final HttpService service;
    private final HttpServerConnection connection;
    
    public ConnectionThread(HttpService service, HttpServerConnection connection) {
        this.service = service;
        this.connection = connection;
    }
    
    public void run() {
        // One context with no parent is reused for every request on this connection, so attributes
        // set during one request stay visible to later keep-alive requests.
        HttpContext context = new BasicHttpContext(null);
        try {
            while (!Thread.interrupted() && this.connection.isOpen()) {
                this.service.handleRequest(this.connection, context);
            }
        } catch (ConnectionClosedException ex) {
            System.err.println("Client closed connection");
        } catch (IOException ex) {
            System.err.println("I/O error: " + ex.getMessage());
        } catch (HttpException ex) {
            System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
        } finally {
            try {
                // shutdown drops the socket without flushing pending output, and its own
                // IOException is ignored so the thread always ends quietly.
                this.connection.shutdown();
            } catch (IOException ignore) {}
        }
    }
    
}
