/*
 * Posts forms, downloads a whole file, creates files, checks connectivity and computes MD5 hex.
 * Each method stands alone with no shared state. downloadBytes, ensureFileExists and md5Hex report
 * failure through their return value (null, false or an empty string) after printing the stack
 * trace, rather than throwing.
 */
package com.eldavik.starbuckscardpro.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

import com.eldavik.starbuckscardpro.UserAgents;

public final class NetworkUtils
{
	private NetworkUtils() {}
	
	/** Posts a UTF-8 form as a browser would, with a user agent picked at random. */
	public static HttpResponse postForm(String url, List<NameValuePair> form) throws IOException
	{
		HttpPost request = new HttpPost(url);
		// The index is a uniform pick from 0 to agents.length - 1 because Math.random is below 1;
		// a new DefaultHttpClient is made for every call.
		request.addHeader("User-Agent", UserAgents.agents[(int)(Math.random() * UserAgents.agents.length)]);
		request.setEntity(new UrlEncodedFormEntity(form, "utf-8"));
		return new DefaultHttpClient().execute(request);
	}
	
	public static byte[] downloadBytes(String url)
	{
		byte[] fileBytes = null;
		
		try
		{
			URL requestUrl = new URL(url);
			URLConnection urlConn = requestUrl.openConnection();
			HttpURLConnection httpUrlConn = (HttpURLConnection)urlConn;
			
			// Any status other than 200 leaves the result null, as does any exception while
			// connecting or reading.
			if (httpUrlConn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				InputStream is = httpUrlConn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 50000);
				
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				
				// Bytes are read one at a time from the buffered stream into a growable buffer,
				// whose 50 is only its starting capacity.
				while ((current = bis.read()) != -1)
					baf.append((byte)current);
				fileBytes = baf.toByteArray();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return fileBytes;
	}
	
	public static boolean ensureFileExists(String path)
	{
		boolean success = false;
		File file = new File(path);
		
		if (file.exists() == false)
		{
			// Searching from index 1 skips a leading slash, so for "/sdcard/app/x.txt" the
			// top-level "/sdcard" must already exist; a path with no slash after its first
			// character returns false when the file is missing.
			int pos = path.indexOf('/', 1);
			if (pos > 0)
			{
				String parent = path.substring(0, pos);
				File pFile = new File(parent);
				
				if (pFile.exists() == true)
				{
					// Ensure that the parent directories exist.
					file.getParentFile().mkdirs();
					// Create the file.
					try
					{
						success = file.createNewFile();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		else
			success = true;
		// Return true if file exists or if file has been created.
		return success;
	}
	
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivity = null;
		
		connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as unavailable
		// here.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		
		if (info != null)
			if (info.isAvailable() == true && info.isConnected() == true)
				return true;
		return false;
	}
	
	public static String md5Hex(String message)
	{
		String digest = "";
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Update the digest using the specified string.
			md.update(message.getBytes());
			// Calculate the digest and return a byte array.
			byte[] bytes = md.digest();
			// Create reusable string buffer.
			StringBuffer buf = new StringBuffer();
			// Loop through the bytes in the array.
			for (byte b : bytes)
				// Convert each byte into hex and append to the buffer.
				buf.append(Integer.toHexString(b & 0xff));
			digest = buf.toString();
		}
		catch (NoSuchAlgorithmException ex)
		{
			ex.printStackTrace();
		}
		return digest;
	}
}
