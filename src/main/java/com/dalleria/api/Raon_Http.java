/*
 * Sends a form-encoded POST to a certificate JSON service and parses the reply into a map.
 * Send_Data picks the host from the map's "com" value, builds the URL only for service type 1003,
 * and calls Set_Parameter to build the body from the same map, so both methods rely on the keys
 * "com", "ctn" and "call_app_pkg". The connection is opened, written and then read in that order,
 * and the last response line is handed to Jackson.
 */
package com.dalleria.api;

import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class Raon_Http {

	public Activity activity = null;

	public Raon_Http(Activity _activity) {
	}

	public static Map<String, Object> Send_Data(String ServiceType,
			Map<String, Object> MultiServer_map) throws IOException {
		int _ServiceType = Integer.parseInt(ServiceType);
		Map<String, Object> map = null;
		String ServerURL = "https://first.certservice.example/mobile/JSONService.do";
		// "1" selects the second host, "3" the third, and "2" or any other value the first.
		String telecom = (String) MultiServer_map.get("com");
		if (telecom.equals("1")) {
			ServerURL = "https://second.certservice.example/mobile/JSONService.do";
		} else if (telecom.equals("2")) {
			ServerURL = "https://first.certservice.example/mobile/JSONService.do";
		} else if (telecom.equals("3")) {
			ServerURL = "https://third.certservice.example/mobile/JSONService.do";
		} else {
			ServerURL = "https://first.certservice.example/mobile/JSONService.do";
		}
		if (Build.VERSION.SDK_INT > 9) {
			// Allow the network call on the calling thread
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		URL url = null;
		// Only service type 1003 gets a URL; every other type leaves it null.
		switch (_ServiceType) {
		case 1003: {
			// The setting raon.server (a system property, e.g. http://127.0.0.1:8096) replaces the
			// scheme and host, keeping the path.
			String base = System.getProperty("raon.server");
			url = new URL(base == null ? ServerURL : base + ServerURL.substring(ServerURL.indexOf("/mobile/")));
			break;
		}
		default:
			RaonLogger.trace("Raon_Http ServerURL : ServerURL_multi");
			url = null;
			break;
		}
		PrintWriter out = null;
		HttpURLConnection rlConnection = null;
		BufferedReader reader = null;

		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();

				rlConnection = https;
			} else {
				rlConnection = (HttpURLConnection) url.openConnection();
			}

			rlConnection.setDoOutput(true);
			rlConnection.setUseCaches(false);
			// A 1000 ms connect and 5000 ms read timeout apply to this connection; the same values
			// are also set below as JVM-wide system properties.
			rlConnection.setConnectTimeout(1000);
			rlConnection.setReadTimeout(5000);
			InputStream isResult = null;

			System.setProperty("sun.net.client.defaultConnectTimeout", "1000");
			System.setProperty("sun.net.client.defaultReadTimeout", "5000");

			String Parameter = "";
			Parameter = Raon_Http.Set_Parameter(ServiceType, MultiServer_map);

			RaonLogger.trace("Raon_Http Send_Data parameter " + Parameter);

			// The body is flushed before getInputStream is called, because getInputStream
			// completes the request.
			out = new PrintWriter(rlConnection.getOutputStream());
			out.print(Parameter);
			out.flush();
			RaonLogger.trace("Raon_Http Send_Data End out Flush");

			isResult = rlConnection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(isResult), 8192);

			RaonLogger.trace("Raon_Http Send_Data End InputStream");

			// Only the last line of the response is kept
			String line;
			String jsonStr = null;
			while ((line = reader.readLine()) != null) {
				jsonStr = line;
				

			}

			ObjectMapper mapper = new ObjectMapper();
			
			RaonLogger.trace("Raon_Http Send_Data jsonStr jsonStr"+jsonStr);
			
			// Jackson parses the kept line as one JSON object into a String-keyed map, which
			// becomes the return value.
			map = mapper.readValue(jsonStr,
					new TypeReference<Map<String, Object>>() {
					});

		} finally {
			// Each close has its own try, so a null or failing writer still lets the reader close;
			// errors on close are ignored.
			try {
				out.close();
			} catch (Exception e) {
			}
			try {
				reader.close();
			} catch (Exception e) {
			}

		}
		RaonLogger.trace("Raon_Http Send_Data jsonStr End");

		return map;
	}

	public static String Set_Parameter(String ServiceType,
			Map<String, Object> Data_map) {
		// Stays null for any service type other than 1003.
		String parm = null;

		int _ServiceType = Integer.parseInt(ServiceType);
		switch (_ServiceType) {
		case 1003: {
			String pkg = "";
			RaonLogger.trace(Data_map.get("call_app_pkg")
					.toString());
			if (Data_map.get("call_app_pkg").toString() != null)
				pkg = Data_map.get("call_app_pkg")
						.toString();

			try {
				// The body is URL-encoded key=value pairs joined by '&', with service_tp fixed at
				// 1003 and flag at 2; e.g. ctn "123", com "2", pkg "a.b" gives
				// service_tp=1003&ctn=123&flag=2&teletype=2&call_app_pkg=a.b.
				parm = URLEncoder.encode("service_tp", "UTF-8") + "="
						+ URLEncoder.encode("1003", "UTF-8");
				parm += "&" + URLEncoder.encode("ctn", "UTF-8")
						+ "="
						+ URLEncoder.encode(
								(String) Data_map.get("ctn"),
								"UTF-8");
				parm += "&"
						+ URLEncoder.encode("flag", "UTF-8") + "="
						+ URLEncoder.encode("2", "UTF-8");
				parm += "&"
						+ URLEncoder.encode("teletype",
								"UTF-8")
						+ "="
						+ URLEncoder.encode(
								(String) Data_map.get("com"),
								"UTF-8");
				parm += "&"
						+ URLEncoder.encode("call_app_pkg",
								"UTF-8") + "="
						+ URLEncoder.encode(pkg, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				// The error is only traced, and whatever part of parm was already built is
				// returned.
				RaonLogger.trace("Raon_Http Set_Paramenter Error - Type " + ServiceType
						+ "Message " + e.getMessage());
			}
			break;
		}
		default:
			parm = null;
		}
		return parm;
	}
}
