/*
 * Sends one statistics URL on its own thread, and keeps the URL on disk when sending is not
 * possible. run first checks the active network. When offline, or after a failed request, an
 * enabled request's URL is written to a new file under the app's statistics directory. After a 200
 * or 204 reply it calls onSent. It then starts another sender for one saved file, wrapped in a
 * FileDeleteTask, so successes can chain through saved URLs one thread at a time.
 */
package com.sohu.videodaemon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sohu.videodaemon.log.LogUtil;
import com.sohu.videodaemon.stat.FileDeleteTask;
import com.sohu.videodaemon.stat.StatRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class StatisticsSender extends Thread {
	private Context context = null;
	private StatRequest request = null;

	StatisticsSender(StatRequest request, Context context) {
		this.request = request;
		this.context = context;
	}

	@Override
	public final void run() {
		File file = null;

		// A null request, or one whose URL builds empty, is only logged; nothing is sent or saved.
		if ((request != null) && (!TextUtils.isEmpty(request.buildUrl()))) {
			LogUtil.logVerbose();

			String apnName = "";
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

			// This name decides online versus offline. It is "None" when no active network is
			// connected; otherwise it is the type name, replaced by the non-empty extra info for
			// non-wifi types.
			if ((activeInfo == null) || (activeInfo.getState() != NetworkInfo.State.CONNECTED)) {
				apnName = "None";
			} else {
				apnName = activeInfo.getTypeName();
				if ((apnName != null) && (!apnName.equalsIgnoreCase("WIFI"))) {
					String extraInfo = activeInfo.getExtraInfo();
					
					if ((extraInfo != null) && (!extraInfo.equals(""))) {
						apnName = extraInfo;
					}
				}
			}

			if ((TextUtils.isEmpty(apnName)) || (apnName.equals("None"))) {
				LogUtil.logVerbose();

				// Offline: keep the url in a file to send later
				if (request.isEnabled()) {
					String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "statistics";

					// Each saved file is named by the current time in milliseconds and holds the
					// URL as its only line, which the resend path reads back with readLine.
					String filePath = dirPath + File.separator + System.currentTimeMillis();
					file = new File(filePath);
					File parentFile = file.getParentFile();

					if ((parentFile != null) && (!parentFile.exists())) {
						parentFile.mkdirs();
					}

					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
						writer.write(request.buildUrl());

						LogUtil.logVerbose();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					LogUtil.logVerbose();
				}
			} else {
				int code = -1;
				try {
					URL urlObject = new URL(request.buildUrl());
					// openConnection uses GET by default. The body is not read; only the status
					// code matters.
					HttpURLConnection conn = (HttpURLConnection) urlObject.openConnection();
					conn.connect();
					code = conn.getResponseCode();
					conn.disconnect();

					LogUtil.logVerbose();

					// Only 200 and 204 count as delivered. Any other code, or an exception such as
					// a malformed URL or a failed connection, falls through to the save path
					// below.
					if ((code == 200) || (code == 204)) {
						request.onSent();

						// Sent: go on with the oldest saved url, if any
						LogUtil.logVerbose();
						File statisticsDir = new File(context.getFilesDir().getAbsolutePath() + File.separator + "statistics");
						File[] listFiles = statisticsDir.listFiles();

						if ((listFiles != null) && (listFiles.length > 0)) {
							// Only one saved file is handled per success. Its first line becomes
							// the URL of a new sender that runs on a separate thread.
							File targetFile = listFiles[0];
							String realUrl = null;
							BufferedReader reader = null;
							try {
								reader = new BufferedReader(new FileReader(targetFile));
								realUrl = reader.readLine();

								FileDeleteTask task = new FileDeleteTask(realUrl, targetFile.getAbsolutePath());
								StatisticsSender sender = new StatisticsSender(task, context);
								sender.start();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (reader != null) {
									try {
										reader.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							LogUtil.logVerbose();
						}
						// Returning here skips the save path, so a delivered URL is not written to
						// disk.
						return;
					}
				} catch (Exception e) {
					LogUtil.logVerbose();
					e.printStackTrace();
				}

				// Failed: keep the url in a file to send later
				if (request.isEnabled()) {
					String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + "statistics";

					String filePath = dirPath + File.separator + System.currentTimeMillis();
					file = new File(filePath);
					File parentFile = file.getParentFile();
					if ((parentFile != null) && (!parentFile.exists())) {
						parentFile.mkdirs();
					}

					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

					BufferedWriter writer = null;
					try {
						writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
						writer.write(request.buildUrl());

						LogUtil.logVerbose();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (writer != null) {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					LogUtil.logVerbose();
				}
			}
		} else {
			LogUtil.logVerbose();
		}
	}
}
