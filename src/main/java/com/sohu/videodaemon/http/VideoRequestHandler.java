/*
 * Handles /video requests. The query is split on & and the first part, with action= removed,
 * selects a command. Playback commands go out as broadcast Intents, and player queries read the
 * XPlayer singleton and answer with a plain-text body. play starts PlayActivity from JSON
 * parameters, and PlayList stores a posted list on the application object. Parameters are read by
 * position, not by name, so the action must come first and its argument second. While the
 * application reports an image showing, nothing is done and the response keeps its default status
 * with no body.
 */
package com.sohu.videodaemon.http;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.sohu.videodaemon.SohuApplication;
import com.sohu.videodaemon.action.Actions;
import com.sohu.videodaemon.player.XPlayer;
import com.sohu.videodaemon.stat.PlayRecord;
import com.sohu.videodaemon.ui.PlayActivity;
import com.sohu.videodaemon.util.GzipUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoRequestHandler implements HttpRequestHandler {

	private Context context;
	private SohuApplication app;
	private XPlayer player;
	
	public VideoRequestHandler(Context context, SohuApplication app) {
		this.context = context;
		this.app = app;
	}

	public void handle(
			final HttpRequest request, final HttpResponse response, final HttpContext context)  {

		if (!SohuApplication.getInstance().isImageShowing()) {
			// Only the literal /video? prefix is stripped. For example,
			// /video?action=seekTo&position=30000 becomes action=seekTo&position=30000, which
			// splits into [action=seekTo, position=30000].
			String url = request.getRequestLine().getUri().replace("/video?", "");
			
			String[] actions = url.split("&");
			
			if (actions.length>0) {
				String action = actions[0].replace("action=", "");
				if (action.equals("stop")) {
					this.context.sendBroadcast(new Intent(Actions.stopAction));
				} else if (action.equals("pause")) {
					this.context.sendBroadcast(new Intent(Actions.pauseAction));
				} else if (action.equals("seekFF")) {
					this.context.sendBroadcast(new Intent(Actions.seekFfAction));
				} else if (action.equals("seekFR")) {
					this.context.sendBroadcast(new Intent(Actions.seekFrAction));
				} else if (action.equals("increaseVolume")) {
					this.context.sendBroadcast(new Intent(Actions.increaseVolumeAction));
				} else if (action.equals("decreaseVolume")) {
					this.context.sendBroadcast(new Intent(Actions.decreaseVolumeAction));
				} else if (action.equals("mute")) {
					this.context.sendBroadcast(new Intent(Actions.muteAction));
				} else if (action.equals("duration")) {
					// Duration is reported only while playing; any other state, including paused,
					// answers -1.
					player = XPlayer.getInstance(this.context);
					try {
						if (player.isPlaying()) {
							response.setEntity(new StringEntity(""+player.getDuration(), HTTP.UTF_8));
						} else {
							response.setEntity(new StringEntity("-1", HTTP.UTF_8));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (action.equals("position")) {
					player = XPlayer.getInstance(this.context);
					
					// A record whose quality still holds "0" gets the current player duration
					// written into it and is stored back with the tag "http".
					PlayRecord media = SohuApplication.getInstance().takeMediaInfo();
					if (media != null) {
						if (media.getQuality().equals("0")) {
							media.setQuality(""+player.getDuration());
							SohuApplication.getInstance().setMediaInfo(media, "http");
						}
					}
					
					try {
						// Unlike duration, the position is also reported while paused; otherwise
						// the answer is -1.
						if (player.isPlaying() || player.isPause()) {
							response.setEntity(new StringEntity(""+player.getPosition(), HTTP.UTF_8));
						} else {
							response.setEntity(new StringEntity("-1", HTTP.UTF_8));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (action.equals("status")) {
					player = XPlayer.getInstance(this.context);
					StringBuilder sb = new StringBuilder();
					int state = player.getState();
					String stateName = "";
					// A stop by the user outranks the player state. A state not listed leaves the
					// name empty, which gives status 200 with an empty body.
					if(!player.isStopByUser()){
						switch(state){
						case XPlayer.STARTED:
							stateName = "PLAYING";
							break;
						case XPlayer.PREPARING:
						case XPlayer.PREPARED:
						case XPlayer.INITIALIZED:
							stateName = "TRANSITIONING";
							break;
						case XPlayer.PAUSED:
							stateName = "PAUSED_PLAYBACK";
							break;
						case XPlayer.STOPPED:
							stateName = "STOPPED";
							break;
						case XPlayer.IDLE:
							stateName = "NO_MEDIA_PRESENT";
							break;
						}
					}else{
						stateName = "NO_MEDIA_PRESENT";
					}
					sb.append(stateName);
					response.setStatusCode(HttpStatus.SC_OK);
					try {
						response.setEntity(new StringEntity(sb.toString(), HTTP.UTF_8));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else if (action.equals("seekTo")) {
					if (actions.length>1) {
						String position = actions[1].replace("position=", "");
						player = XPlayer.getInstance(this.context);
						player.seek(Integer.parseInt(position));
					}
				} else if (action.equals("play")) {
					// The JSON follows content= in the second part. Because the query was split on
					// raw &, the JSON must be percent-encoded so that its own & characters do not
					// cut it short.
					String content = actions.length > 1 ? actions[1].replace("content=", "") : "";
					try {
						content = URLDecoder.decode(content, "utf-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					JSONObject json;
					try {
						json = new JSONObject(content);
						
						// getString throws JSONException if any of these ten keys is missing,
						// which answers 500 before PlayActivity is started.
						String playURL = json.getString("url");
						String title = json.getString("title");
						String vid = json.getString("vid");
						String aid = json.getString("aid");
						String duration = json.getString("duration");
						String type = json.getString("type");
						String position = json.getString("position");
						
						String superURL = json.getString("superURL");
						String highURL = json.getString("highURL");
						String normalURL = json.getString("normalURL");
						
						// A stored play list is dropped when its first entry's aid differs from
						// the new video's aid. An entry without an aid keeps the list.
						List<Map<String, String>> appList = SohuApplication.getInstance().getAppList();
						if (appList != null) {
							if (!appList.isEmpty()) {
								Map<String, String> temp = appList.get(0);
								String tempId = temp.get("aid");
								if (aid != null && tempId!= null) {
									if(!tempId.equals(aid)){
										SohuApplication.getInstance().setAppList(null);
									}
								}
							}
						}
						
						Intent intent = new Intent(this.context, PlayActivity.class);
						// The context here is not necessarily an Activity, and starting an
						// Activity from any other context needs FLAG_ACTIVITY_NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", playURL);
						intent.putExtra("title", title);
						intent.putExtra("vid", vid);
						intent.putExtra("aid", aid);
						intent.putExtra("duration", duration);
						intent.putExtra("position", position);
						intent.putExtra("type", type);
						intent.putExtra("super_url", superURL);
						intent.putExtra("high_url", highURL);
						intent.putExtra("normal_url", normalURL);
						this.context.startActivity(intent);
						
						this.context.sendBroadcast(new Intent(Actions.playAction));
						
					} catch (JSONException e) {
						response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						e.printStackTrace();
					}
				} else if (action.startsWith("setVolume")) {
					if (actions.length>1) {
						String volume = actions[1].replace("value=", "");
						AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(volume), 0);
						// setStreamVolume was given flags 0 and shows nothing, so adjusting by
						// zero with FLAG_SHOW_UI only brings up the system volume panel.
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
					}
				} else if (action.equals("volume")) {
					AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
					int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					
					try {
						response.setEntity(new StringEntity(""+volume, HTTP.UTF_8));
						response.setStatusCode(HttpStatus.SC_OK);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						// 420 is not a standard HTTP status; this handler uses it as its negative
						// answer.
						response.setStatusCode(420);
					}
				} else if(action.equals("isStopByUser")){
					player = XPlayer.getInstance(this.context);
					// isStopByUser and isPlayEnd answer by status alone, 200 for true and 420 for
					// false, with no body.
					if(player.isStopByUser()){
						response.setStatusCode(HttpStatus.SC_OK);
					}else{
						response.setStatusCode(420);
					}
				} else if(action.equals("isPlayEnd")){
					player = XPlayer.getInstance(this.context);
					if(player.isPlayEnd()){
						response.setStatusCode(HttpStatus.SC_OK);
					}else{
						response.setStatusCode(420);
					}
				} else if (action.equals("PlayList")) {
					try {
						// PlayList needs a request with a body. Without one the cast throws, and
						// the generic catch answers 500. The buffered body is copied out in
						// 100-byte reads.
						HttpEntity entity = ((BasicHttpEntityEnclosingRequest)request).getEntity();
						HttpEntity entity2 = new BufferedHttpEntity(entity);
						InputStream is = entity2.getContent();
						
						// 使用ByteArrayOutputStream解析数据
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int readLen = 100;
						byte[] readBytes = new byte[readLen];
						while ((readLen = is.read(readBytes, 0, readBytes.length))>0) {
							out.write(readBytes, 0, readLen);
						}
						
						String decodedString = null;
						byte[] jsonByte = out.toByteArray();
						
						// Both branches skip the tag byte before decoding. An empty body makes
						// jsonByte[0] throw, and the catch answers 500.
						if (jsonByte[0]==0x02) { // String
							decodedString = new String(jsonByte,1,jsonByte.length-1,"UTF-8");
						} else if(jsonByte[0]==0x03) { // GZIP String
							
							/** Cut off flag bit */
							
							byte[] jsonContentBytes = new byte[jsonByte.length-1];
							for (int i = 0; i < jsonContentBytes.length; i++) {
								jsonContentBytes[i] = jsonByte[i+1];
							}
							
							/** decompress */
							
							ByteArrayInputStream byteInputStream = new ByteArrayInputStream(jsonContentBytes);
							ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
							
							GzipUtil.decompress(byteInputStream, byteOutputStream);
							
							byte[] unpacked = byteOutputStream.toByteArray();
							
							byteOutputStream.flush();
							byteOutputStream.close();
							byteInputStream.close();
							
							decodedString = new String(unpacked,"UTF-8");
						}
						
						// Given only the raw ArrayList class, Gson fills the list with generic
						// maps, one per JSON object. The play action later reads the aid key of
						// the first one.
						List<Map<String, String>> list = new Gson().fromJson(decodedString, ArrayList.class);
						
						// Fails with a null list when the body had no known flag byte
						String sizeInfo = "new size > " + list.size();
						
						// This replaces the list on the application given to the constructor,
						// which the play branch reads and may clear through the singleton.
						app.setAppList(list);
						
						response.setStatusCode(HttpStatus.SC_OK);
					
					} catch (IOException e) {
						response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						e.printStackTrace();
					} catch (Exception e) {
						response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
						e.printStackTrace();
					}

				} else if (action.equals("PlayNext")) {
					// This only broadcasts; the list itself comes from an earlier PlayList
					// request.
					this.context.sendBroadcast(new Intent(Actions.playListAction));
				}
			}
		}
	}
}
