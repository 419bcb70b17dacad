package tiansou.protocol.constant;

public class Constants {
	/**
	 * Channels per home page; ChannelActivity has layouts for 8 and 6.
	 */
	public static final int PAGECOUNT = 8;
}
