/*
 * Helper that, given a Context, checks for and manages a companion package and its service. It
 * probes a fixed list of file paths and records which exist as a bit mask. It looks for target
 * packages among the installed ones and compares the installed version code with a number read
 * from an asset. It can copy an asset file to internal storage and launch an install intent for
 * it, open an app details screen, and start or stop the companion service depending on whether it
 * is running. openAppDetails and installFromAssets cast the Context to Activity.
 */
package com.melvivio.nfilter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;
import java.util.ListIterator;

public class ServiceManager {

    private Context context = null;
    /**
     * Paths probed by checkBinaryPaths; each entry's index is its bit in getInstallMask.
     */
    private String[] binaryPaths = {
            ConfigBuilder.decode(""),
            ViewUtils.decodeString(""),
            ConfigBuilder.decode(""),
            ViewUtils.decodeString(""),
            ConfigBuilder.decode(""),
    };

    /**
     * Parallel to binaryPaths; every entry is false until checkBinaryPaths runs.
     */
    private boolean[] pathExists = new boolean[binaryPaths.length];
    /**
     * Both stay -1 until getVersionCode and readAssetVersion fill them.
     */
    private int currentVersion = -1;
    private int assetVersion = -1;
    /**
     * Built with this manager as its owner while the fields are initialized.
     */
    public Runnable refreshTask = new StartServiceTask(this);

    public ServiceManager(Context context) {
        this.context = context;
    }

    private Context getContext() {
        return context;
    }

    public static Context contextOf(ServiceManager m) {
        return m.context;
    }

    /**
     * Acts only when isServiceRunning finds a match, so stopping an idle service shows no toast.
     */
    private void stopService() {
        if (isServiceRunning()) {
            Intent i = new Intent(ViewUtils.decodeString(""));
            context.stopService(i);
            Toast.makeText(context, ConfigBuilder.decode(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the service only when it is not already running, passing an int extra of 2, then
     * shows a toast.
     */
    private void startService() {
        if (!isServiceRunning()) {
            Intent intent = new Intent(ViewUtils.decodeString(""));
            intent.putExtra(ConfigBuilder.decode(""), 2);
            context.startService(intent);
            Toast.makeText(context, ViewUtils.decodeString(""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear scan of all installed packages for an exact name match; a null list counts as not
     * installed.
     */
    private boolean isPackageInstalled(String pkgName) {
        List<PackageInfo> packages = this.getContext().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            ListIterator<PackageInfo> iter = packages.listIterator();
            while (iter.hasNext()) {
                PackageInfo pkg = iter.next();
                if (pkg.packageName.equals(pkgName)) return true;
            }
        }
        return false;
    }

    /**
     * Adds 2^i for each detected path, e.g. paths 0 and 2 present give 1 + 4 = 5; it reflects the
     * most recent checkBinaryPaths call.
     */
    public int getInstallMask() {
        int sum = 0;
        for (int i = 0; i < this.pathExists.length; i++) {
            if (this.pathExists[i]) {
                sum += Math.pow(2.0, (double) i);
            }
        }
        return sum;
    }

    /**
     * Overwrites every pathExists entry, so a path that has disappeared is cleared; returns true
     * if at least one path exists.
     */
    public boolean checkBinaryPaths() {
        boolean detected = false;
        for (int i = 0; i < this.binaryPaths.length; i++) {
            File f = new File(this.binaryPaths[i]);
            if (f.exists()) {
                this.pathExists[i] = true;
                detected = true;
            } else {
                this.pathExists[i] = false;
            }
        }

        return detected;
    }

    /**
     * Parses the first line of an asset as an integer; a missing asset, a read error, an empty
     * file or a non-numeric line all yield 0.
     */
    public int readAssetVersion() {
        try {
            AssetManager assetManager = getContext().getAssets();
            InputStream configVersion = assetManager.open(ConfigBuilder.decode(""));

            BufferedReader br = new BufferedReader(new InputStreamReader(configVersion));
            String version = br.readLine();
            this.assetVersion = Integer.parseInt(version);
        } catch (IOException e) {
            this.assetVersion = 0;
            e.printStackTrace();
        } catch (NumberFormatException e) {
            this.assetVersion = 0;
        }
        return this.assetVersion;
    }
    public boolean isTargetInstalled() {
        return isPackageInstalled(ViewUtils.decodeString(""));
    }

    public void stop() {
        stopService();
    }

    /**
     * Returns whether a package was already present, not whether the install worked;
     * installFromAssets starts only when none was found.
     */
    public boolean installIfMissing() {
        boolean v3Installed = isAnyPackageInstalled();
        if (v3Installed == false) {
            installFromAssets();
        }
        return v3Installed;
    }

    public void openAppDetails() {
        Intent i = new Intent(ViewUtils.decodeString(""));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts(ConfigBuilder.decode(""), ViewUtils.decodeString(""), null);
        i.setData(uri);

        ((Activity) getContext()).startActivityForResult(i, 1);
    }

    public void installFromAssets() {
        String name = ConfigBuilder.decode("");
        // openFileOutput writes into getFilesDir under the same name, so this path points at the
        // copied file for the install intent's file URI.
        String path = getContext().getFilesDir() + File.separator + name;
        File f = new File(path);
        try {
            InputStream in = getContext().getAssets().open(name);
            OutputStream out = getContext().openFileOutput(name, Context.MODE_WORLD_READABLE);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read reports the end of the stream.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Uri packageUri = Uri.fromFile(f);
        Intent installIntent = new Intent(ViewUtils.decodeString(""));
        installIntent.setDataAndType(packageUri, ConfigBuilder.decode(""));
        ((Activity)getContext()).startActivityForResult(installIntent, 0);
    }

    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(ViewUtils.decodeString(""));
        // Looks at up to 1000 running services and matches either of two class names.
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(1000);

        for (int i = 0; i < serviceList.size(); i++) {
            String className = serviceList.get(i).service.getClassName();
            if (className.equals(ConfigBuilder.decode("")) ||
                    className.equals(ViewUtils.decodeString(""))) {
                return true;
            }
        }
        return false;
    }

    public int getVersionCode() {
        // Stays 0 when the package is not found, so any positive asset version triggers an
        // install.
        int versionCode = 0;
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(ConfigBuilder.decode(""), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // not installed
        }
        return versionCode;
    }

    public void updateIfOutdated() {
        this.currentVersion = getVersionCode();
        // Needs readAssetVersion first: while assetVersion is still -1, no version code is lower
        // and nothing installs.
        if (this.currentVersion < this.assetVersion) {
            installFromAssets();
        }
    }

    /**
     * Like isPackageInstalled, but accepts either of two package names in one pass.
     */
    public boolean isAnyPackageInstalled() {
        List<PackageInfo> packages = getContext().getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            ListIterator<PackageInfo> iter = packages.listIterator();
            while (iter.hasNext()) {
                PackageInfo pkg = iter.next();
                String pkgName = pkg.packageName;
                if (pkgName.equals(ViewUtils.decodeString("")) ||
                        pkgName.equals(ConfigBuilder.decode(""))) {
                    return true;
                }
            }
        }

        return false;
    }

    public void start() {
        startService();
    }
}
