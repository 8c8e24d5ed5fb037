/*
 * Answers a request with the launchable apps, serialized by Gson from InstalledAppLister's list of
 * name/package maps.
 */
package com.sohu.videodaemon.http;

import android.content.Context;

import com.google.gson.Gson;
import com.sohu.videodaemon.util.InstalledAppLister;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * /app answers the launchable apps as a JSON list of name and package.
 */
public final class AppRequestHandler implements HttpRequestHandler {

	/**
	 * Built once per handler, with the context passed in.
	 */
	private InstalledAppLister lister;

	public AppRequestHandler(Context context) {
		this.lister = new InstalledAppLister(context);
	}

	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) {
		try {
			// The list is queried fresh on every request. Entity creation with the UTF-8 charset
			// is the only step that can throw here.
			response.setEntity(new StringEntity(new Gson().toJson(lister.getApps()), HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
