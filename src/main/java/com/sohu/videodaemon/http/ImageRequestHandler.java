/*
 * Parses the image request's query by hand and turns it into broadcasts, or into an ImgActivity
 * launch for show. The action must be the first parameter and, for show, the url the second.
 */
package com.sohu.videodaemon.http;

import android.content.Context;
import android.content.Intent;

import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.ui.ImgActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

/**
 * /image?action=show&url=<encoded url> shows a photo; zoomIn, zoomOut, turnLeft, turnRight and
 * stop drive ImgActivity.
 */
public final class ImageRequestHandler implements HttpRequestHandler {

	private Context context;
	private SohuApplication app;

	public ImageRequestHandler(Context context, SohuApplication app) {
		this.context = context;
		this.app = app;
	}

	public void handle(final HttpRequest request, final HttpResponse response, final HttpContext context) {
		String url = request.getRequestLine().getUri().replace("/image?", "");
		String[] actions = url.split("&");
		String action = actions[0].replace("action=", "");
		if (action.equals("show")) {
			// show without a second parameter does nothing.
			if (actions.length > 1) {
				String imageUrl = actions[1].replace("url=", "");
				try {
					imageUrl = URLDecoder.decode(imageUrl, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A video playing treats this as stop.
				this.context.sendBroadcast(new Intent(Actions.imgAction));
				Intent intent = new Intent(this.context, ImgActivity.class);
				// Needed because the handler's context is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("url", imageUrl);
				this.context.startActivity(intent);
			}
		} else if (action.equals("zoomIn")) {
			this.context.sendBroadcast(new Intent(Actions.zoomInAction));
		} else if (action.equals("zoomOut")) {
			this.context.sendBroadcast(new Intent(Actions.zoomOutAction));
		} else if (action.equals("turnLeft")) {
			this.context.sendBroadcast(new Intent(Actions.turnLeftAction));
		} else if (action.equals("turnRight")) {
			this.context.sendBroadcast(new Intent(Actions.turnRightAction));
		} else if (action.equals("stop")) {
			// Unrecognized actions fall through all branches and send nothing.
			this.context.sendBroadcast(new Intent(Actions.stopAction));
		}
	}
}
