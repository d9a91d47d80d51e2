package com.bradevan.mobile.android.net;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public final class ResponseIpFetcher {
	private String url;
	private int timeout;
	public String resultCode;
	public ResponseIpFetcher(String url, int timeout){
		this.url = url;
		this.timeout = timeout;
	}
	public final String fetchResponseIp() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(timeout);
			Map<String, List<String>> headers = connection.getHeaderFields();
			// The map lookup is case-sensitive on the header name.
			if(headers.containsKey("RESPONSE_IP")){
				List<String> values = headers.get("RESPONSE_IP");
				if(values.size() > 0){
					String ip = values.get(0);
					// An empty value falls through and is reported as a failure.
					if(ip.length() > 0){
						resultCode = "0";
						return ip;
					}
				}
			}
			// Reached when there is no RESPONSE_IP header or it has no non-empty value.
			resultCode = "1";	// can't getting nat ip
		} catch (Exception e) {
			resultCode = "2";
			e.printStackTrace();
		} finally {
			if(connection != null){
				connection.disconnect();
			}
		}
		return "";
	}
}
