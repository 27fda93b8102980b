/*
 * Offers static network helpers: a TCP reachability probe, reading the status code and text body
 * of an Apache HttpClient response, and a check of the device's Wi-Fi, mobile and Ethernet links.
 * The methods share no state and need no call order. access and getSimpleString log the exceptions
 * they catch and return false or null instead.
 */
package com.draroren.pm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class NetworkUtils
{
	public static boolean access(String host, int port)
	{
		Socket socks = null;
		boolean connected = false;

		try
		{
			socks = new Socket();
			// Waits at most 10 seconds; a timeout, refusal or unresolved host throws, so connected
			// stays false.
			socks.connect(new InetSocketAddress(host, port),
					10 * 1000);
			connected = socks.isConnected();

			if (Logger.enabled.get())
				Logger.d("NetworkUtils",host + ":" + port + " >>> " + connected);
		}
		catch (Exception e)
		{
			Logger.w("NetworkUtils",e.getMessage());
		}
		finally
		{
			// The socket is closed whether or not the connect succeeded, so the probe leaves no
			// connection open; a close failure is only logged.
			if (socks != null)
			{
				try
				{
					socks.close();
				}
				catch (IOException e2)
				{
					Logger.w("NetworkUtils",e2.getMessage(),e2);
				}
			}
		}

		return connected;
	}

	public static int getStatusCode(HttpResponse response)
	{
		return response.getStatusLine().getStatusCode();
	}

	public static String getSimpleString(HttpResponse response)
	{
		String result = null;
		BufferedReader bin = null;

		try
		{
			// The charset comes from the Content-Type header, defaulting to UTF-8. A gzip
			// Content-Encoding is decompressed. An unknown charset name fails as an IOException,
			// so the method returns null.
			HttpEntity entity = response.getEntity();
			String charset = EntityUtils.getContentCharSet(entity);
			Header contentEncoding = entity.getContentEncoding();

			if (TextUtils.isEmpty(charset))
			{
				charset = "UTF-8";
			}

			InputStream inputStream = entity.getContent();

			if (contentEncoding != null
					&& "gzip".equalsIgnoreCase(contentEncoding.getValue()))
			{
				inputStream = new GZIPInputStream(inputStream);
			}
			bin = new BufferedReader(new InputStreamReader(inputStream, charset));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// readLine drops line terminators and each line gets '\n' back, so a body "a\r\nb"
			// comes out as "a\nb\n".
			while ((line = bin.readLine()) != null)
			{
				sb.append(line).append('\n');
			}

			result = sb.toString();
			
		}
		catch (IllegalStateException e)
		{
			Logger.e("NetworkUtils",e.getMessage(),e);
		}
		catch (IOException e)
		{
			Logger.e("NetworkUtils",e.getMessage(), e);
		}
		finally
		{
			// Closing the reader also closes the wrapped decoder, gzip and entity streams.
			if(bin != null)
			{
				try
				{
					bin.close();
				}
				catch (IOException e)
				{
					Logger.e("NetworkUtils",e.getMessage(), e);
				}
			}
		}
		
		return result;
	}
	
	public static boolean isNetworkConnected(Context context)
	{
		boolean connected = false;
		
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// getNetworkInfo gives null for a network type the device lacks, and each null here counts
		// as not connected.
		NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifiConnected = (wifiNetworkInfo != null) ? wifiNetworkInfo.isConnected() : false;
		NetworkInfo mobileNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileConnected = (mobileNetworkInfo != null) ? mobileNetworkInfo.isConnected() : false;
		NetworkInfo ethernetNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		boolean isEthernetConnected = (ethernetNetworkInfo != null) ? ethernetNetworkInfo.isConnected() : false;
		
		// Any one of the three types is enough; other transports, such as Bluetooth or VPN, are
		// never checked.
		connected = isWifiConnected || isMobileConnected || isEthernetConnected;
		
		return connected;
	}
}
