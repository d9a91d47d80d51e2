package com.bradevan.mobile.android.info;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bradevan.mobile.android.CollectionInfoManager;
import com.bradevan.mobile.android.SharableStorage;
import com.bradevan.mobile.android.util.NetUtil;
import com.bradevan.mobile.android.util.PermissionUtil;
import com.bradevan.mobile.android.util.ReflectionUtil;
import com.bradevan.mobile.android.net.PacketBuffer;

import java.io.File;
import java.net.Inet4Address;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Gathers per-interface network data, proxy host, operator name and a flags word, then writes them
 * as tagged fields in serialize.
 */
public final class EthInfoManager {

    public final static String SU_PATH_BIN = "/system/bin/su";
    public final static String SU_PATH_XBIN = "/system/xbin/su";
    public final static String SUPERUSER_APK_PATH = "/system/app/SuperUser.apk";
    public final static String SU_DATA_PATH = "/data/data/com.noshufou.android.su";
    public final static String ROOT_DIR = "/";
    /**
     * Only regular files count in anyRegularFileExists, so a directory path such as "/" never
     * matches.
     */
    public String[] rootPaths = {
            SU_PATH_BIN, SU_PATH_XBIN, SUPERUSER_APK_PATH, SU_DATA_PATH, ROOT_DIR
    };

    private byte interfaceCount;
    private EthernetInfo[] interfaces;
    private String operatorName;
    public WifiInfoCollector wifiInfo;
    private short flags;
    Context context;
    private String proxyHost;

    final static int MAX_INTERFACES = 6;
    private static final String TAG = "EthInfoManager";

    /**
     * Each stage has its own try, so a failure in one still leaves the later stages to run.
     */
    public EthInfoManager(Context context, TelephonyManager telephonyInfo, String networkType) {
        this.context = context;
        try {
            String proxyHost = "";
            String defHost = "";
            if ("MOBILE".equals(networkType)) proxyHost = "";
            int apiLevel = Integer.parseInt(Build.VERSION.SDK);
            // Below API 11 the proxy comes from android.net.Proxy, otherwise from the
            // http.proxyHost system property.
            if (apiLevel < 11) {
                defHost = Proxy.getHost(context);
            } else {
                defHost = System.getProperty("http.proxyHost");
            }

            if (defHost != null) {
                if (defHost.indexOf(':') > 0) defHost = defHost.split(":")[0];
                proxyHost = defHost;
            } else {
                proxyHost = "";
            }
            this.proxyHost = proxyHost;
        } catch (Exception e) {
            Log.e(TAG, "init error", e.fillInStackTrace());
        }

        try {
            wifiInfo = null;
            wifiInfo = new WifiInfoCollector(context, networkType);
        } catch (Exception e) {
            Log.e(TAG, "Wifi init error", e.fillInStackTrace());
            Log.e(TAG, e.toString());
        } finally {
            try {
                initNetworkInfo(telephonyInfo);
                matchWifiInterface();
            } catch (Exception e) {
                Log.e(TAG, "eth init error", e.fillInStackTrace());
            }
        }
    }

    /**
     * Layout: one count byte, then one record per interface as read by EthernetInfo.parse. Parsing
     * stops after MAX_INTERFACES records or once offset reaches length. The returned count is the
     * count byte, not the number of records parsed.
     */
    private int parseInterfaces(byte[] bytes, int length) {
        if (bytes != null && length > 0) {
            try {
                interfaceCount = bytes[0];

                for (int cntPos = 0, offset = 1; cntPos < interfaceCount; cntPos++) {
                    if (offset < length && cntPos < MAX_INTERFACES) {
                        offset = interfaces[cntPos].parse(bytes, offset);
                    } else {
                        break;
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "network info parse error", e.fillInStackTrace());
            }
        }
        return interfaceCount;
    }

    private void initNetworkInfo(TelephonyManager telephonyInfo) {
        operatorName = telephonyInfo.getNetworkOperatorName();
        String proxyHost = getProxyHost();
        // A non-empty proxy host sets bit 0x1.
        if (proxyHost != null && proxyHost.length() > 0) setFlag("PROXY");
        interfaces = null;
        // All six slots are filled up front so later index access never meets null.
        interfaces = new EthernetInfo[MAX_INTERFACES];
        for (int i = 0; i < interfaces.length; i++) {
            interfaces[i] = new EthernetInfo();
        }

        byte[] byInfo = null;

        if (CollectionInfoManager.getInstance().isbUseNDK()) {
            SharableStorage.getInstance().put("EthMethod", "useNDK");
            try {
                final int MAX_ITERATION = 5;
                NetworkInfoParser nip = new NetworkInfoParser();

                // Calls the native reader up to 5 times and stops at the first non-null result.
                for (int ct = 1; ct <= MAX_ITERATION && byInfo == null; ct++) {
                    byInfo = nip.getInfo();
                }

            } catch (Exception e) {
                e.fillInStackTrace();
            }

            // An empty or missing native result falls back to the NetworkInterface scan.
            if (byInfo == null || byInfo.length <= 0) {
                SharableStorage.getInstance().put("EthMethod", "useNDKFailed.usePureJava");
                this.loadInterfaces();
            } else {
                parseInterfaces(byInfo, byInfo.length);
            }
        } else {
            SharableStorage.getInstance().put("EthMethod", "usePureJava");
            this.loadInterfaces();
        }

        SharableStorage storage = SharableStorage.getInstance();
        // Any interface name containing "ppp" records vpn=1 for hasFlag("VPN").
        storage.put("vpn", 0);
        for (int i = 0; i < interfaceCount; i++) {
            if (interfaces[i].getName().indexOf("ppp") >= 0) {
                storage.put("vpn", 1);
                break;
            }
        }

        Runtime.getRuntime();
        boolean rooting = false;

        File[] rootFiles = new File[rootPaths.length];
        for (int i = 0; i < rootPaths.length; i++) {
            rootFiles[i] = new File(rootPaths[i]);
        }
        rooting = anyRegularFileExists(rootFiles);
        if (rooting) setFlag("ROOTING");

        // Bit 0x2 follows the stored vpn value. The 0xFD mask also clears the high byte, e.g.
        // 0x0109 & 0xFD = 0x09.
        flags = hasFlag("VPN") ? (short) (flags + 2) : (short) (flags & 0xFD);
    }

    /**
     * Each usage adds its bit weight: PROXY 1, VPN 2, REMOTE 4, ROOTING 8. Proxy plus rooting
     * gives 9.
     */
    private void setFlag(String usage) {
        if ("PROXY".equals(usage)) flags = (short) (flags + 1);
        if ("VPN".equals(usage)) {
            flags = (short) (flags + 2);
            Log.e("VPN", "VPN USED!!");
        }
        if ("REMOTE".equals(usage)) flags = (short) (flags + 4);
        if ("ROOTING".equals(usage)) flags = (short) (flags + 8);
    }

    private static boolean anyRegularFileExists(File... files) {
        boolean result = false;
        for (File file : files) {
            if (file == null) continue;
            if ((file.exists() == true) && (file.isFile() == true)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Lists interfaces through java.net, skipping loopback and p2p ones, and rebuilds all six
     * slots. Slots past the found interfaces get empty names, so they serialize to nothing.
     */
    private int loadInterfaces() {
        try {
            ArrayList arrayInterfaces = new ArrayList();
            ArrayList networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (int i = 0; i < networkInterfaces.size(); i++) {
                NetworkInterface nic = (NetworkInterface) networkInterfaces.get(i);
                HashMap hashNic = new HashMap();
                // Called by reflection. A null result counts as not loopback.
                Boolean isLoopback = (Boolean) ReflectionUtil.invoke(nic, "isLoopback");
                if (!nic.getName().equalsIgnoreCase("lo") && ((isLoopback == null) || (!isLoopback.booleanValue())) && nic.getName().toLowerCase().indexOf("p2p") < 0) {
                    hashNic.put("name", nic.getName());
                    byte[] arrayMAC = (byte[]) ReflectionUtil.invoke(nic, "getHardwareAddress");
                    if (arrayMAC != null) hashNic.put("mac", arrayMAC);
                    ArrayList arrayAddress = Collections.list(nic.getInetAddresses());
    
                    // Interfaces with no address at all are dropped.
                    if(arrayAddress.size() > 0){
                        for (int j = 0; j < arrayAddress.size(); j++) {
                            if ((arrayAddress.get(j) instanceof Inet4Address)) {
                                String strAddress = arrayAddress.get(j).toString();
    
                                strAddress = strAddress.replaceAll("[^0-9.]", "");
                                hashNic.put("inet", Integer.valueOf(NetUtil.ipToInt(strAddress)));
                            }
                        }
                        arrayInterfaces.add(hashNic);
                    }
    
                }
            }
            interfaceCount = (byte) arrayInterfaces.size();
    
            for (int k = 0; k < interfaces.length; k++) {
                EthernetInfo ethInfo = new EthernetInfo();
                if (k < arrayInterfaces.size()) {
                    HashMap hashNic = (HashMap) arrayInterfaces.get(k);
                    ethInfo.setName(hashNic.get("name").toString());
                    if (hashNic.containsKey("mac")) {
                        ethInfo.setMac((byte[]) hashNic.get("mac"));
                    }
                    if (hashNic.containsKey("inet")) {
                        int intIP = ((Integer) hashNic.get("inet")).intValue();
                        ethInfo.clientIp = intIP;
                    }
    
                    // Only wlan0/eth0 names get a gateway, and only with ACCESS_WIFI_STATE
                    // granted.
                    if (((ethInfo.getName().indexOf("wlan0") >= 0) || (ethInfo.getName().indexOf("eth0") >= 0)) && PermissionUtil.hasPermission(context, "android.permission.ACCESS_WIFI_STATE")) {
                        WifiManager wm = (WifiManager) context.getSystemService("wifi");
                        DhcpInfo dhcpInfo = wm.getDhcpInfo();
                        ethInfo.gatewayIp = NetUtil.byteOrderSwap(dhcpInfo.gateway);
                    }
    
    
                }
                interfaces[k] = ethInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return interfaceCount;
    }

    /**
     * PROXY, REMOTE and ROOTING read flag bits. VPN reads the shared "vpn" value instead.
     */
    private boolean hasFlag(String usage) {
        boolean result = "PROXY".equals(usage) ? (flags & 0x1) > 0 : false;
        if ("VPN".equals(usage)) {
            Object vpnCnt = SharableStorage.getInstance().get("vpn");
            if (vpnCnt != null) {
                result = ((Integer) vpnCnt).intValue() == 1;
            } else {
                result = false;
            }
        }
        result = "REMOTE".equals(usage) ? (flags & 0x4) > 0 : result;
        result = "ROOTING".equals(usage) ? (flags & 0x8) > 0 : result;

        return result;
    }

    /**
     * Copies wifi DNS servers to the interface whose MAC matches the wifi MAC (case-insensitive),
     * and to ppp0. If none matches, appends a wifi entry.
     */
    private void matchWifiInterface() {

        // match wifiInfo and interface
        boolean found = false;
        for (int i = 0; i < interfaceCount; i++) {
            if (interfaces[i].getName().length() > 0) {
                StringBuilder sb;
                sb = new StringBuilder(interfaces[i].getName()).append(" ETH MAC: ").append(interfaces[i].getMacString()).append("\n WIFI MAC: ").append(wifiInfo.getMacAddress());
                if (interfaces[i].getMacString().toUpperCase().equals(wifiInfo.getMacAddress().toUpperCase())) {
                    interfaces[i].dns1 = wifiInfo.dns1;
                    interfaces[i].dns2 = wifiInfo.dns2;
                    wifiInfo.ethNumber = (byte) i;
                    found = true;
                } else if(interfaces[i].getName().indexOf("ppp0") >= 0){
                    interfaces[i].dns1 = wifiInfo.dns1;
                    interfaces[i].dns2 = wifiInfo.dns2;
                }

            }
        }

        // Appends only while interfaceCount + 1 < 6, so at most four existing entries.
        if (!found && interfaceCount + 1 < interfaces.length) {

            interfaceCount += 1;
            String strIfName = wifiInfo.getInterfaceName();

            // Falls back to "wlan0" when the collector reports no interface name.
            if (strIfName.equals("")) strIfName = "wlan0";
            interfaces[interfaceCount - 1].setName(strIfName);

            String strMac = wifiInfo.getMacAddress();

            // Reads two hex digits at offsets 0, 3, 6, 9, 12 and 15, so any single separator
            // works: "AA:BB:CC:DD:EE:FF". A null or blank MAC leaves the slot's MAC unchanged,
            // since setMac ignores null.
            byte[] byMac = new byte[EthernetInfo.MAC_LENGTH];
            if (strMac == null || strMac.trim().length() == 0) {
                byMac = null;
            } else {
                byMac[0] = (byte) (Integer.parseInt(strMac.substring(0, 2), 16) & 0xFF);
                byMac[1] = (byte) (Integer.parseInt(strMac.substring(3, 5), 16) & 0xFF);
                byMac[2] = (byte) (Integer.parseInt(strMac.substring(6, 8), 16) & 0xFF);
                byMac[3] = (byte) (Integer.parseInt(strMac.substring(9, 11), 16) & 0xFF);
                byMac[4] = (byte) (Integer.parseInt(strMac.substring(12, 14), 16) & 0xFF);
                byMac[5] = (byte) (Integer.parseInt(strMac.substring(15), 16) & 0xFF);
            }
            interfaces[interfaceCount - 1].setMac(byMac);
            if (wifiInfo.isWifiType == true) {
                interfaces[interfaceCount - 1].dns1 = wifiInfo.dns1;
                interfaces[interfaceCount - 1].dns2 = wifiInfo.dns2;
            }

            wifiInfo.ethNumber = (byte) (interfaceCount - 1);

        }
        for (int j = 0; j < interfaceCount; j++) {
            StringBuilder sb =
                    new StringBuilder(interfaces[j].getName())
                            .append(":")
                            .append(interfaces[j].getMacString())
                            .append("\n");
        }
    }

    private String getOperatorName() {
        String strOperatorName = operatorName;

        if (strOperatorName == null) return "";

        if (strOperatorName.getBytes().length > 16) {
            strOperatorName = NetUtil.truncateName(operatorName);
        } else {
            strOperatorName = operatorName;
        }
        return strOperatorName;
    }

    private String getProxyHost() {
        String strProxyHost = proxyHost;

        if (strProxyHost == null) return "";

        strProxyHost = proxyHost;
        return strProxyHost;
    }

    /**
     * Every field carries a one-byte tag. Optional fields are omitted when empty or zero. On an
     * exception, writing stops and the position reached so far is returned.
     */
    public final int serialize(PacketBuffer buffer) {

        try {
            // The tag and count are written only when at least one interface exists.
            if (interfaceCount > 0) {
                buffer.writeByte((byte) 8);
                buffer.writeByte((byte) (interfaceCount & 0xFF));
            }

            for (byte i = 0; i < interfaceCount; i++) {
                EthernetInfo interf = interfaces[i];
                interf.serialize(buffer, i);
            }

            int nProxyHost = NetUtil.hostToInt(getProxyHost());

            if (nProxyHost != 0) {
                buffer.writeByte((byte) 70);
                buffer.writeInt(nProxyHost);
            }

            String strOperName = getOperatorName();
            if (strOperName.length() > 0) {
                buffer.writeByte((byte) 78);
                buffer.writeString(strOperName);
            }

            // A negative ethNumber means no wifi slot and suppresses the field.
            byte wifiNo = (byte) (wifiInfo.ethNumber & 0xFF);
            if (wifiNo >= 0) {
                buffer.writeByte((byte) 71);
                buffer.writeByte(wifiNo);
            }

            String ssid = wifiInfo.getSsid();
            if (ssid.length() > 0) {
                buffer.writeByte((byte) 72);
                buffer.writeString(ssid);
            }

            // Splits flags into low and high bytes and recombines them, so the written short
            // equals flags: 9 gives {9,0}, which writes 9.
            byte[] unified = new byte[2];
            unified[0] = (byte) (flags & 0xFF);
            unified[1] = (byte) ((flags & 0xFF00) >> 8);
            buffer.writeByte((byte) 79);
            buffer.writeShort((short) ((unified[0] & 0xFF) + (short) ((unified[1] & 0xFF) << 8)));
        } catch (Exception e) {
            Log.e(TAG, "Data set Error", e.fillInStackTrace());
        }

        return buffer.getPosition();
    }

    //WIFI data setting code.
    public final String getWifiDescriptor() {
        String mac = wifiInfo.getMacAddress();
        String wifiDescriptor = "";

        // Empty when the MAC is blank or all zeros.
        if (!mac.equals("00-00-00-00-00-00") && !mac.equals(""))
            wifiDescriptor = "[" + mac + ":1:0:wlan0];";

        return wifiDescriptor;
    }

}
