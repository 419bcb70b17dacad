package tiansou.protocol.constant;

/**
 * Names of the cached strings in DataCacheManager.
 */
public class ObjectConstant {
	public static final String ADVERTISING_DATA = "advertising_data";
	public static final String CHANNEL_DATA = "channel_data";
}
