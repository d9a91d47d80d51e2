package com.lordara.license;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import com.lordara.license.textpattern.PatternUtil;

/**
 * 이 시스템의 정보 (Java 버전, 네트워크 주소).
 */
public class LocalSystem
{
	/** "1.8.0_xx" 는 1.8, "17.0.2" 는 17.0. */
	public static double getJavaVersion()
	{
		String v = System.getProperty("java.specification.version", "0");
		try {
			return Double.parseDouble(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 이 시스템의 네트워크 주소 중 하나가 ip (와일드카드 '*' 허용) 와 같으면 true.
	 */
	public static boolean isLocalHostAddress(String ip)
	{
		try {
			for (Enumeration ifs = NetworkInterface.getNetworkInterfaces(); ifs != null && ifs.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) ifs.nextElement();
				for (Enumeration as = ni.getInetAddresses(); as.hasMoreElements();) {
					String local = ((InetAddress) as.nextElement()).getHostAddress();
					int zone = local.indexOf('%');
					if (zone >= 0)
						local = local.substring(0, zone);
					if (ip.indexOf('*') >= 0 ? PatternUtil.isPatternMatch(ip, local) : ip.equals(local))
						return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
