/*
 * Runs an embedded HTTP server on a fixed port. run opens the listening socket and builds one
 * HttpService from response interceptors, URI-pattern handlers and socket parameters. It then
 * loops accepting clients, binding each socket and handing it to a new daemon ConnectionThread.
 * The service, the registry and each handler instance are shared by all connection threads, so
 * handlers can run concurrently. An IOException from binding or accepting ends the loop, and the
 * finally block closes the listening socket.
 */
package com.sohu.videodaemon.http;

import android.content.Context;

import com.sohu.videodaemon.SohuApplication;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public final class ServerThread extends Thread {

    private ServerSocket serverSocket;
	private Socket socket;
	private boolean flag;
	private int port;
	private Context context;
	private SohuApplication app;

	public ServerThread(Context context, SohuApplication app) {
		flag = false;
		this.context = context;
		// The port is set only here, and run binds to it.
		port = 15316;
		this.app = app;
	}

	public void run() {
    	serverSocket = null;
        
		try {
			serverSocket = new ServerSocket(port);
			// Set up the HTTP protocol processor
	        BasicHttpProcessor httpproc = new BasicHttpProcessor();
	        // These run on each response in this order, adding the Date and Server headers, the
	        // Content-Length or Transfer-Encoding taken from the entity, and the Connection header
	        // that decides keep-alive.
	        httpproc.addInterceptor(new ResponseDate());
	        httpproc.addInterceptor(new ResponseServer());
	        httpproc.addInterceptor(new ResponseContent());
	        httpproc.addInterceptor(new ResponseConnControl());

	        // Set up request handlers
	        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
	        // Patterns are suffix wildcards matched against the request path after the query
	        // string is cut off, so /video?action=play reaches the video handler.
	        registry.register("*app", new AppRequestHandler(this.context));
	        registry.register("*video", new VideoRequestHandler(this.context, this.app));
	        registry.register("*image", new ImageRequestHandler(this.context, this.app));
	        registry.register("*device", new DeviceRequestHandler(this.context, this.app));

	        // Set up the HTTP service
	        HttpService httpService = new HttpService(
	                httpproc, 
	                new DefaultConnectionReuseStrategy(), 
	                new DefaultHttpResponseFactory());
	        
	        HttpParams params = new BasicHttpParams();
	        // With SO_TIMEOUT at 5000 ms, a read on an idle keep-alive connection fails after five
	        // seconds and ends that ConnectionThread through its IOException path. ORIGIN_SERVER
	        // is the value ResponseServer writes into the Server header.
	        params
	            .setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000)
	            .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024)
	            .setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false)
	            .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
	            .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");
	        httpService.setParams(params);
	        httpService.setHandlerResolver(registry);
	        
	        flag = true;
			while (flag && !Thread.interrupted()) {
                // Set up the socket
                socket = serverSocket.accept();
                // Set up process connection
                DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                // bind applies the same params to the accepted socket, including the read timeout
                // and TCP_NODELAY.
                conn.bind(socket, params);

                // Start worker thread
                Thread t = new ConnectionThread(httpService, conn);
                t.setDaemon(true);
                t.start();
            }
		} catch (IOException e) {
			flag = false;
			e.printStackTrace();
		} finally {
             // Do not leak open ports
             try {
                 if (serverSocket != null) {
                     serverSocket.close();
                 }
             } catch (IOException ignore) {
             }       
        }
	}
}
