package com.solritia.android.framework.request;

import com.solritia.android.framework.IGHWObject;
import com.solritia.android.framework.utility.Functions;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class RequestObject extends IGHWObject
{

	// key
	private static String RequestObjectDataKey = "RequestObjectData";
	private static String RequestObjectFileNameKey = "RequestObjectFileName";

	public enum METHOD
	{
		POST,
		GET,
	}

	/**
	 * host name verifier using the platform's default verification
	 */
	public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		@Override
		public boolean verify(String s, SSLSession sslSession)
		{
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
		}
	};

	/**
	 * url
	 */
	private String url = null;

	/**
	 * call method
	 */
	private METHOD method = METHOD.GET;

	/**
	 * url parameters
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();

	private String body = null;

	/**
	 * header properties
	 */
	private HashMap<String, String> properties = new HashMap<String, String>();

	/**
	 * file parameters
	 */
	private HashMap<String, HashMap<String, Object>> fileParameters = new HashMap<String, HashMap<String, Object>>();

	/**
	 * Add parameters to embed at the end of a URL request
	 * 
	 * @param key
	 *            the name of the parameter
	 * @param value
	 *            the value of the parameter
	 */
	public void addParameter(String key, String value)
	{
		parameters.put(key, value);
	}

	/**
	 * The stream is read fully during render. A later call with the same key replaces the earlier
	 * file.
	 */
	public void addParameter(String key, String fileName, InputStream data)
	{
		HashMap<String, Object> fileObject = new HashMap<String, Object>();
		fileObject.put(RequestObjectFileNameKey, fileName);
		fileObject.put(RequestObjectDataKey, data);

		fileParameters.put(key, fileObject);
	}

	/**
	 * make later https connections use a TLS context with the platform's default trust managers
	 */
	public static void useDefaultTrust()
	{
		// Install a TLS context using the platform's default trust managers
		try
		{
			// Initialising with null managers uses the platform defaults. The factory becomes the
			// default for all later HttpsURLConnections in the process. A failure is only printed.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * add body text message
	 * 
	 * @param body
	 *            the text content to include
	 */
	public void addBody(String body)
	{
		this.body = body;
	}

	/**
	 * Add properties to the headers of the request
	 * 
	 * @param key
	 *            the name of the property
	 * @param value
	 *            the value of the property
	 */
	public void addProperty(String key, String value)
	{
		properties.put(key, value);
	}

	/**
	 * get {@link RequestObject#method} http method of request
	 * 
	 * @return {@link RequestObject#method}
	 */
	public METHOD getMethod()
	{
		return method;
	}

	/**
	 * get url
	 * 
	 * @return {@link RequestObject#url }
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * render connection
	 * 
	 * @return HttpURLConnection instance
	 */
	public HttpURLConnection render()
	{
		final String boundaryFlag = "----198310180910515427----";

		try
		{
			String sumParameters = "";

			// url parameter
			Iterator it = parameters.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry entry = (Map.Entry) it.next();

				String value = "";
				if (entry.getValue() != null)
				{
					value = (String) entry.getValue();
				}

				sumParameters += String.format("%s=%s&", entry.getKey(), URLEncoder.encode(value, "UTF-8"));
			}
			if (sumParameters.length() > 0)
				sumParameters = sumParameters.substring(0, sumParameters.length() - 1);

			// add '?' flag
			String requestString = url;
			if (getMethod() == METHOD.GET && sumParameters.length() > 0)
			{
				requestString = String.format("%s%s%s", url, (requestString.lastIndexOf("?") > 0 ? "&" : "?"), sumParameters);
			}

			// create url connection
			URL realURL = new URL(requestString);
			HttpURLConnection con;

			if (realURL.getProtocol().toUpperCase().equals("HTTPS"))
			{
				HttpsURLConnection https = (HttpsURLConnection) realURL.openConnection();
				con = https;

			}
			else
			{
				con = (HttpURLConnection) realURL.openConnection();
			}

			con.setDoInput(true);

			// additional header proerties
			if (properties.size() > 0)
			{
				for (String key : properties.keySet())
				{
					con.setRequestProperty(key, properties.get(key));
				}
			}

			// File Data
			if (fileParameters.size() > 0)
			{
				// File parameters force POST and also change this object's method field for later
				// renders.
				method = METHOD.POST;
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundaryFlag);

				// getOutputStream connects, so the body is sent during render and every header
				// must already be set.
				DataOutputStream output = new DataOutputStream(con.getOutputStream());

				// add file parameters
				for (String key : fileParameters.keySet())
				{
					HashMap<String, Object> fileParameter = fileParameters.get(key);

					// Each part opens with CRLF, "--", the boundary and CRLF. The closing
					// delimiter at the end adds a trailing "--".
					output.writeBytes("\r\n--" + boundaryFlag + "\r\n");
					output.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + "filename=\"" + fileParameter.get(RequestObjectFileNameKey) + "\"\r\n");
					output.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					output.write(Functions.inputStream2ByteArray((InputStream) fileParameter.get(RequestObjectDataKey)));
				}

				// add normal parameters
				it = parameters.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();

					String value = "";
					if (entry.getValue() != null)
					{
						value = (String) entry.getValue();
					}

					output.writeBytes("\r\n--" + boundaryFlag + "\r\n");
					output.writeBytes("Content-Disposition: form-data; name=\"" + (String) entry.getKey() + "\"\r\n\r\n");
					output.write(value.getBytes("UTF-8"));
				}

				output.writeBytes("\r\n--" + boundaryFlag + "--\r\n");

			}
			else if (getMethod() == METHOD.POST)
			{
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setInstanceFollowRedirects(true);
				con.setRequestProperty("Accept-Charset", "UTF-8");

				if (sumParameters.length() > 0)
					con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				DataOutputStream output = new DataOutputStream(con.getOutputStream());

				// body takes precedence over parameters. writeBytes keeps only the low 8 bits of
				// each char.
				if (body != null)
				{
					output.writeBytes(body);
				}
				else if (sumParameters.length() > 0)
				{
					output.writeBytes(sumParameters);// add content
				}
			}
			else
			{
				con.setRequestMethod("GET");
			}

			return con;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.out.println("RequestObject render fail.");
			System.out.println("ex = " + ex);
		}

		// Null on any failure; RequestTask treats null as a failed request.
		return null;
	}

	/**
	 * set method type to configuration
	 * 
	 * @param method
	 *            the type of method
	 */
	public void setMethod(METHOD method)
	{
		this.method = method;
	}

	/**
	 * set url to configuration
	 * 
	 * @param url
	 *            string of url
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}
}
