package net.melvivio.droidx3.engine;

/**
 * One finding of a rooting check: a negative type is an engine error.
 */
public class RootingResult {
	private int type;
	private String path = "";
	private String description = "";
	private String detailDescription = "";

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public void setDetailDescription(String detailDescription) { this.detailDescription = detailDescription; }
}
