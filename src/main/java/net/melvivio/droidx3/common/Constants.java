package net.melvivio.droidx3.common;

/**
 * Bundle keys of the messages that the manager, the service and the scan controller exchange.
 */
public final class Constants {
	public static final String DX_ACTION = "DX_ACTION";
	public static final String DX_ENGINE_UPDATE = "DX_ENGINE_UPDATE";
	public static final String DX_INIT_COMPLETE_RESULT_CODE = "DX_INIT_COMPLETE_RESULT_CODE";
	public static final String DX_PACKAGE_NAME = "DX_PACKAGE_NAME";
	public static final String DX_FILE_PATH = "DX_FILE_PATH";
	public static final String DX_MALWARE_REMOVE_TYPE = "DX_MALWARE_REMOVE_TYPE";
	public static final String DX_QUEUE_TYPE = "DX_QUEUE_TYPE";
	public static final String DX_QUEUE_FILE = "DX_QUEUE_FILE";
	public static final String DX_QUEUE_PACKAGE = "DX_QUEUE_PACKAGE";
}
