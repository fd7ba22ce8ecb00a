// Stand-in for xUtils 2's HTTP client (com.lidroid.xutils.HttpUtils): file download over HttpURLConnection.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private final Handler main = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into the file target on a background thread. With autoResume an existing
	 * partial file is continued (HTTP Range). autoRename (name the file after the server's file
	 * name) is not done here: the file is always target. Callbacks run on the main thread.
	 */
	public void download(final String url, final String target, final boolean autoResume,
			final boolean autoRename, final RequestCallBack<File> callBack) {
		// Nothing is returned, so a running download cannot be cancelled, unlike xUtils, whose
		// download returns a handler that can cancel it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					final File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					long done = autoResume && file.exists() ? file.length() : 0;
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (done > 0) {
						conn.setRequestProperty("Range", "bytes=" + done + "-");
					}
					final int code = conn.getResponseCode();
					if (code == 416) {
						// Already complete.
						success(callBack, file);
						return;
					}
					if (code >= 300) {
						throw new HttpException(code, conn.getResponseMessage());
					}
					boolean append = code == 206;
					if (!append) {
						done = 0;
					}
					long length = conn.getContentLengthLong();
					final long total = length < 0 ? -1 : length + done;
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, append);
					try {
						byte[] buf = new byte[8192];
						int n;
						long lastReport = 0;
						while ((n = in.read(buf)) > 0) {
							out.write(buf, 0, n);
							done += n;
							long now = System.currentTimeMillis();
							if (now - lastReport > 200) {
								lastReport = now;
								loading(callBack, total, done);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, total, done);
					success(callBack, file);
				} catch (final HttpException e) {
					failure(callBack, e);
				} catch (final Exception e) {
					failure(callBack, new HttpException(e));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void success(final RequestCallBack<File> callBack, final File file) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<File>(file));
			}
		});
	}

	private void failure(final RequestCallBack<File> callBack, final HttpException e) {
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
