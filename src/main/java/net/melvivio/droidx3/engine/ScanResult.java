package net.melvivio.droidx3.engine;

import java.io.Serializable;

/**
 * One scanned target: result code 0 clean, 1 malware, 2 slight (PUA); a negative type is an engine error.
 */
public class ScanResult implements Serializable {
	private static final long serialVersionUID = 1L;

	private String packageName = "";
	private String targetPath = "";
	private int resultCode;
	private int type;
	private String description = "";
	private String description2 = "";

	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getTargetPath() { return targetPath; }
	public void setTargetPath(String targetPath) { this.targetPath = targetPath; }
	public int getResultCode() { return resultCode; }
	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public void setDescription2(String description2) { this.description2 = description2; }
}
