/*
 * Runs an HTTP request built by a RequestObject on AsyncTask's thread pool, buffers the response
 * body and reports progress to registered RequestCallback listeners. The worker thread posts
 * RequestStatus ordinals through messageHandler, whose handleMessage turns each back into a status
 * and passes it to every listener. ReceiveProcessInThread is the exception: it is delivered
 * directly on the worker thread. The response code, size, progress and decoded body are stored in
 * fields of the handler that callers read through getters once Finish arrives.
 */
package com.solritia.android.framework.request;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solritia.android.framework.IGHWHandler;
import com.solritia.android.framework.request.RequestCallback.RequestStatus;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class RequestHandler extends IGHWHandler
{
	/**
	 * A task posts WillRequest, then StartResponse, then ReceiveProcess for each counted read,
	 * then Finish or Fail, and End from the finally block in every case.
	 */
	public class RequestTask extends AsyncTask<RequestObject, Integer, String>
	{
		/**
		 * Set by abort() from another thread, and checked only before connecting and after each
		 * read.
		 */
		private boolean isCanceled = false;
		@Override
		protected String doInBackground(RequestObject... params)
		{
			HttpURLConnection con = null;

			Message willRequestMessage = new Message();
			willRequestMessage.obj = RequestHandler.this;
			willRequestMessage.what = RequestStatus.WillRequest.ordinal();
			messageHandler.sendMessage(willRequestMessage);

			RequestObject requestObject = params[0];

			// If render() returns null, the exception below sends the task down the Fail path.
			con = requestObject.render();

			try
			{
				if (con == null)
				{
					throw new Exception("connect rander fail.");
				}

				// A cancel before connecting returns without Finish or Fail, although the finally
				// block still posts End.
				if (isCanceled)
					return new String();

				con.connect();

				// Each request gets a fresh buffer, replacing the previous request's body.
				receiveOutputStream = new ByteArrayOutputStream();

				Log.e("con.getResponseCode()", "code = " + con.getResponseCode());

				responseCode = con.getResponseCode();
				// Status 400 and above reads the error stream, so error bodies are captured too.
				// The stored responseCode tells the two cases apart. An error without a body has no
				// stream and gives an empty receiveString.
				InputStream in = (con.getResponseCode() >= 400) ? con.getErrorStream() : con.getInputStream();

				long total = 0;
				// getContentLength() is -1 when the length is unknown, and then progress is never
				// updated.
				long contentLength = con.getContentLength();
				totalSize = contentLength;
				byte[] buffer = new byte[1024];

				Message startRespMessage = new Message();
				startRespMessage.obj = RequestHandler.this;
				startRespMessage.what = RequestStatus.StartResponse.ordinal();
				messageHandler.sendMessage(startRespMessage);

				while (in != null)
				{
					// read() returns -1 at end of stream, which ends the loop.
					int readCount = in.read(buffer);
					if (readCount <= 0)
						break;

					if (isCanceled)
					{
						in.close();
						con.disconnect();
						return new String();
					}

					receiveOutputStream.write(buffer, 0, readCount);

					if (contentLength > 0)
					{
						total += readCount;
						// publish progress
						progress = (int) ((((float) (total)) / contentLength) * 100.0);

						// These listener calls run on the worker thread, before the matching
						// posted ReceiveProcess message.
						for (RequestCallback call : listeners)
						{
							call.detectRequestStatus(RequestHandler.this, RequestStatus.ReceiveProcessInThread);
						}

						Message receProMsg = new Message();
						receProMsg.obj = RequestHandler.this;
						receProMsg.what = RequestStatus.ReceiveProcess.ordinal();
						messageHandler.sendMessage(receProMsg);
					}

				}

				String contentType = con.getHeaderField("Content-type");
				if (contentType != null)
					contentType.split("/");
				// The body is decoded as UTF-8 whatever the response headers say.
				setReceiveString(new String(receiveOutputStream.toByteArray(), "UTF-8"));

				Message finishMsg = new Message();
				finishMsg.obj = RequestHandler.this;
				finishMsg.what = RequestStatus.Finish.ordinal();
				messageHandler.sendMessage(finishMsg);
			}
			catch (Exception ex)
			{
				// Any exception, including a failed render, posts Fail; End still follows from the
				// finally block.
				Message failMsg = new Message();
				failMsg.obj = RequestHandler.this;
				failMsg.what = RequestStatus.Fail.ordinal();
				messageHandler.sendMessage(failMsg);
				System.out.println("request exception");
				ex.printStackTrace();
			}
			finally
			{
				Message endMsg = new Message();
				endMsg.obj = RequestHandler.this;
				endMsg.what = RequestStatus.End.ordinal();
				messageHandler.sendMessage(endMsg);
			}
			// The task's result is always empty; callers read the results from the handler's
			// fields instead.
			return new String();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		public void abort()
		{
			isCanceled = true;
		}

	}

	private ArrayList<RequestCallback> listeners = new ArrayList<RequestCallback>();
	/**
	 * Written by the worker thread and read through the getters; they keep the last request's
	 * values until the next one overwrites them.
	 */
	private Integer progress = 0;
	private long totalSize = 0;
	private ByteArrayOutputStream receiveOutputStream = null;
	private int responseCode = 0;
	private String receiveString = new String();
	private static class RequestMessageHandler extends Handler
	{
	}

	/**
	 * A Handler built with the no-argument constructor binds to the Looper of the thread that
	 * creates this RequestHandler, so posted statuses reach listeners on that thread.
	 */
	private RequestMessageHandler messageHandler = new RequestMessageHandler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			for (RequestCallback call : listeners)
			{
				// msg.what carries an ordinal sent by the task; the statuses array maps it back to a
				// RequestStatus.
				call.detectRequestStatus((RequestHandler) msg.obj, statuses[msg.what]);
			}
		}
	};
	/**
	 * Decoding relies on ordinals sent by the task indexing RequestStatus.values() in the same
	 * order.
	 */
	private RequestStatus statuses[] = RequestStatus.values();
	private RequestTask mRequestTask = null;

	/**
	 * executeOnExecutor needs API 11; with the thread pool, several requests can run in parallel.
	 */
	@TargetApi(11)
	public RequestTask request(RequestObject requestObject)
	{
		Log.e("REQUEST_LOG","REUEST");
		// Each call replaces the stored task, so abort() reaches only the most recent request.
		mRequestTask = new RequestTask();
		mRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestObject);
		return mRequestTask;
	}

	public void request(RequestObject requestObject, RequestCallback requestCallback)
	{
		// Listeners are never removed, so each call with a callback adds one more receiver for
		// every later request.
		addListener(requestCallback);
		request(requestObject);
	}

	public void abort()
	{
		Log.e("REQUEST_LOG","ABORT");
		// This only raises the flag; the task stops at its next check, and the task field is
		// cleared.
		mRequestTask.abort();

		mRequestTask = null;
	}

	public void addListener(RequestCallback requestCallback)
	{
		listeners.add(requestCallback);
	}

	/**
	 * clean receive output stream
	 */
	public void cleanReceiveOutputStream()
	{
		// Clears only the byte buffer; the decoded receiveString keeps its value.
		receiveOutputStream = new ByteArrayOutputStream();
	}

	public RequestObject createObject()
	{
		return new RequestObject();
	}

	/**
	 * @return the progress
	 */
	public Integer getProgress()
	{
		return progress;
	}

	/**
	 * @return the receiveString
	 */
	public String getReceiveString()
	{
		return receiveString;
	}

	/**
	 * get response code
	 * 
	 * @return {@link RequestHandler#responseCode}
	 */
	public int getResponseCode()
	{
		return responseCode;
	}

	public ByteArrayOutputStream getReveiveOutputStream()
	{
		return this.receiveOutputStream;
	}

	public long getTotalSize()
	{
		return totalSize;
	}

	@Override
	public boolean reload()
	{
		return true;
	}

	@Override
	public boolean renewable()
	{
		return true;
	}

	/**
	 * @param receiveString
	 *            the receiveString to set
	 */
	public void setReceiveString(String receiveString)
	{
		this.receiveString = receiveString;
	}

}
