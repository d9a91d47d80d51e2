package com.bradevan.mobile.android.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bradevan.mobile.android.CollectionInfoManager;
import com.bradevan.mobile.android.util.ByteUtil;
import com.bradevan.mobile.android.util.StringUtil;
import com.bradevan.mobile.android.util.StringHasher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Gathers the Wi-Fi SSID, a MAC address and the DNS servers once, in the constructor. The getters
 * only format what was stored, and macSource records which step produced the MAC.
 */
public final class WifiInfoCollector
{
    private String ssid;
    private String macAddress;
    private String interfaceName;
    private String macSource = "";
    private byte[] mNewMacAddressAES = null;
    int dns1;
    int dns2;
    byte ethNumber;

    boolean isWifiType = false;

    public String getSsid()
    {
        // An SSID over 16 bytes is shortened. With multi-byte characters, fewer than 16 characters
        // can already exceed the limit.
        return this.ssid == null? "": this.ssid.getBytes().length > 16? StringUtil.shorten(this.ssid): this.ssid;
    }

    public String getMacAddress()
    {
        // setMacAddress stores '-' separators, so this returns a form like "AA-BB-CC-DD-EE-FF".
        return this.macAddress == null? "": this.macAddress.toUpperCase();
    }

    public String getInterfaceName()
    {
        return this.interfaceName == null? "": this.interfaceName;
    }

    public WifiInfoCollector(Context context, String networkType)
    {
        this.collectWifiInfo(context, networkType);
    }

    /**
     * The MAC lookup tries its sources in order: the platform API, then the "metainfo" file in app
     * storage, then the API again after switching Wi-Fi on if needed, then a sysfs wireless
     * interface, then wlan0. Each later step runs only while hasValidMac is still false.
     */
    private void collectWifiInfo(Context context, String networkType)
    {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        if (info != null)
        {
            StringUtil.formatIp(info.getIpAddress());
            this.setMacAddress(info.getMacAddress());

            this.setMacAddress(info.getMacAddress());
            this.macSource = "API";

            // With ForceWifiMAC set, the API value is written to the file and read back, so it
            // must pass readMacFromFile's format check. An empty API value therefore stays empty.
            if(CollectionInfoManager.getInstance().isAllowed("ForceWifiMAC")){
                String strPath = context.getFilesDir().getPath() + "/metainfo";

                writeMacFile(strPath, this.getMacAddress());

                this.setMacAddress(readMacFromFile(strPath));
            }

            if(this.hasValidMac() == false){
                String strPath = context.getFilesDir().getPath() + "/metainfo";
                this.setMacAddress(readMacFromFile(strPath));
                this.macSource = "ENCODE FILE";

                if(this.hasValidMac() == false){
                    // The result is true only when this call had to turn Wi-Fi on, so
                    // switchToMobileNetwork below turns it back off only in that case.
                    boolean wifiEnable = enableWifi(wifi);
                    info = wifi.getConnectionInfo();

                    if (info != null && info.getMacAddress() != null && info.getMacAddress().length() > 0){
                        this.setMacAddress(info.getMacAddress());
                    }
                    else{
                        String deviceName = this.findWifiInterface();

                        if (deviceName.equalsIgnoreCase("failed") == false)
                        {
                            String path = "/sys/class/net/" + deviceName + "/address";
                            this.setMacAddress(readMacFileUpper(path));
                        }
                    }

                    this.macSource = "WIFI FILE";

                    // The fixed wlan0 path is the last resort when no interface under
                    // /sys/class/net has a "wireless" subdirectory.
                    if(this.hasValidMac() == false){
                        String tmpfile = "/sys/class/net/wlan0/address";
                        this.setMacAddress(readMacFileUpper(tmpfile));
                    }

                    // This clears the all-zero address, so it is neither written to the file nor
                    // returned.
                    if(this.hasValidMac() == false){
                        this.setMacAddress("");
                    }

                    if(wifiEnable)
                    {
                        switchToMobileNetwork(wifi, context);
                    }
                }
            }

            // Saving a valid MAC lets a later run recover it from the file when the API no longer
            // returns one.
            if(this.hasValidMac()){
                String strPath = context.getFilesDir().getPath() + "/metainfo";

                writeMacFile(strPath, this.getMacAddress());
            }

            String tmpId = info.getSSID();

            // Falls back to the BSSID when the SSID is null or empty.
            if(tmpId == null || tmpId.length() <= 0){
                tmpId = info.getBSSID();
            }

            this.ssid = StringUtil.normalize(tmpId);
        }

        if (wifi != null)
        {
            DhcpInfo dhcp = wifi.getDhcpInfo();
            // DNS servers are read from the hidden SystemProperties class via reflection
            try
            {
                Method getMethod = Class.forName("android.os.SystemProperties").getMethod("get", new Class[] { String.class });
                ArrayList<String> servers = new ArrayList<String>();
                String[] systemProperties = new String[] { "net.dns1", "net.dns2" };

                // Empty values are skipped, and so is a net.dns2 equal to net.dns1. dns2 therefore
                // stays 0 unless two distinct servers are set.
                for (int i = 0; i < systemProperties.length; ++i)
                {
                    String value = (String)getMethod.invoke(null, systemProperties[i]);

                    if (value != null && value.equals("") == false && !servers.contains(value))
                    {
                        servers.add(value);
                    }
                }

                // A parse failure leaves the field that failed, and any after it, at its earlier
                // value, which starts at 0.
                try
                {
                    if (servers.size() > 0)
                        this.dns1 = StringUtil.parseIp(servers.get(0));

                    if (servers.size() >= 2)
                        this.dns2 = StringUtil.parseIp(servers.get(1));

                }
                catch (Exception e)
                {
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            int gateway = dhcp.gateway;
            StringUtil.formatIp(gateway);
        }

        this.isWifiType = "WIFI".equals(networkType);
        // ethNumber is always -1, and toDebugString prints it that way.
        this.ethNumber = (byte) (-1);
    }

    /**
     * An interface counts as wireless when its sysfs directory holds a subdirectory named
     * "wireless", compared case-insensitively.
     */
    private static boolean isWirelessInterface(String devicename)
    {
        File wirelessfile = new File("/sys/class/net/" + devicename);
        File[] files = wirelessfile.listFiles();

        for (File file : files)
        {
            if (file.isDirectory() && "WIRELESS".equals(file.getName().toUpperCase()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first wireless interface and records it in interfaceName. Returns the literal
     * "failed" when none is found, and the caller checks for that value.
     */
    private String findWifiInterface()
    {
        File directory = new File("/sys/class/net");
        File[] files = directory.listFiles();

        for (File file : files)
        {
            if (file.isDirectory())
            {
                Log.i("Andorid-Directory:", file.getName());

                if (isWirelessInterface(file.getName()))
                {
                    this.interfaceName = file.getName();
                    return file.getName();
                }
            }
        }

        return "failed";
    }

    /**
     * Null, or 12 characters or fewer, is stored as "", which hasValidMac treats as no MAC. Colons
     * become dashes, so "aa:bb:cc:dd:ee:ff" becomes "aa-bb-cc-dd-ee-ff".
     */
    private void setMacAddress(String macAddress)
    {
        if (macAddress != null && macAddress.length() > 12) this.macAddress = macAddress.replace(":", "-");
        else this.macAddress = "";
    }

    /**
     * Turns Wi-Fi off and waits up to 3000 × 100 ms (about 5 minutes) for it to go off. It can
     * then wait that long again for mobile data. This blocks the calling thread throughout.
     */
    private static void switchToMobileNetwork(WifiManager manager, Context ctx){
        if(manager.isWifiEnabled() == false){
            return;
        }

        manager.setWifiEnabled(false);

        for(int i = 0; i < 3000; i++){
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){}

            if(manager.isWifiEnabled() == false){
                Log.i("wifi", "wifi DisConneted");
                break;
            }
        }

        ConnectivityManager connManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo liNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if(liNetworkInfo.isConnected()){
            return;
        }

        for(int i = 0; i < 3000; i++){
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){}

            if(liNetworkInfo.isConnected()){
                Log.i("3G", "3G Conneted");
                break;
            }
        }

        Log.i("3G", "3G DisConneted");
    }

    /**
     * Returns false when Wi-Fi was already on. Otherwise it returns true, even if the 300-second
     * wait ends before Wi-Fi reports enabled.
     */
    private static boolean enableWifi(WifiManager manager){
        if(manager.isWifiEnabled()){
            return false;
        }

        manager.setWifiEnabled(true);

        for(int i = 0; i < 3000; i++){
            try{
                Thread.sleep(100);
            }catch(InterruptedException e){}

            if(manager.isWifiEnabled()){
                return true;
            }
        }

        return true;
    }

    /**
     * Returns the whole file as text, or "" on any read error.
     */
    private static String readFileText(String path){
        try{
            StringBuffer fileData = new StringBuffer(1000);
            BufferedReader reader = new BufferedReader(new FileReader(path));

            char[] buf = new char[1024];
            int numRead = 0;

            while((numRead=reader.read(buf)) != -1) {
                String readData=String.valueOf(buf, 0, numRead);
                fileData.append(readData);
            }

            reader.close();
            return fileData.toString();
        }
        catch(Exception e){
            Log.e("I3GWifiInfo", "loadFileAsString Error", e.fillInStackTrace());
        }
        return "";
    }

    /**
     * Accepts only content that is exactly six hex octets joined by one separator, '-' or ':'. The
     * backreference forces the same separator throughout, and a trailing newline fails the match.
     */
    private static String readMacFromFile(String strPath){
        if(strPath == ""){
            return "";
        }

        String msg = "";

        msg = readFileText(strPath);
        boolean check = msg.toLowerCase().matches("[0-9a-f]{2}([-:])[0-9a-f]{2}(\\1[0-9a-f]{2}){4}$");

        if(msg == null){
            return "";
        }

        if(check == false){
            return "";
        }

        return msg;
    }

    /**
     * Returns true only if the file was written and the StringHasher round trip threw nothing.
     * Returns false when the file cannot be created.
     */
    private boolean writeMacFile(String path, String data){
        boolean result = true;
        boolean success = false;

        StringHasher aes = new StringHasher();
        aes.key = "YOUR_ENCRYPTION_KEY";
        aes.init();

        byte[] te = null;

        try{
            te = aes.encrypt(ByteUtil.pad(data.getBytes(), data.getBytes().length));

            String testLogString = new String(te);
        }
        catch(Exception e){
            result = false;
        }

        try{
            File file = new File(path);
            file.createNewFile();
            if(file.exists()){
                OutputStream fo = new FileOutputStream(file);
                fo.write(data.getBytes());
                fo.close();
            }else{
                return false;
            }
        }catch(IOException e){
            e.printStackTrace();
            result = false;
        }

        try{
            this.mNewMacAddressAES = te;
            aes.decrypt(ByteUtil.pad(this.mNewMacAddressAES, this.mNewMacAddressAES.length));
            success = result;
        }catch(Exception e){}

        String testLogString = new String(this.mNewMacAddressAES);
        return success;
    }

    /**
     * Keeps the first 17 characters, uppercased, which is the "AA:BB:CC:DD:EE:FF" form, and drops
     * the trailing newline sysfs adds. Shorter text yields "".
     */
    private static String readMacFileUpper(String path)
    {
        if(path == ""){
            return "";
        }

        String macFile = null;

        String fileText = readFileText(path).toUpperCase();

        if(fileText.length() < 17){
            return "";
        }

        macFile = fileText.substring(0, 17);

        return macFile;
    }

    /**
     * Both an empty string and the all-zero address mean no MAC.
     */
    private boolean hasValidMac()
    {
        if( this.getMacAddress().equals("") == false &&
            this.getMacAddress().equals("00-00-00-00-00-00") == false){
            return true;
        }
        return false;
    }

    public String toDebugString(){
        String result = "";

        try{
            String resultFormat = "Wifi EthNO: %d\n" +
                                    "Wifi SSID: %s\n" +
                                    "Wifi MAC: %s\n" +
                                    "Wifi Eth: %s\n" +
                                    "Wifi His: %s\n";

            result = String.format(resultFormat,
                                   this.ethNumber,
                                   this.getSsid(),
                                   this.getMacAddress(),
                                   this.getInterfaceName(),
                                   this.macSource == null? "": this.macSource);
        } catch(Exception e){
            Log.e("WifiInfoManager", "debug error", e.fillInStackTrace());
        }

        return result;
    }
}
