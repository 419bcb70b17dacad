package tiansou.protocol.constant;

/**
 * The last known position, and the end point of a route.
 */
public class StaticConstant {
	public static double latitude;
	public static double longitude;
	public static double endLatitude;
	public static double endLongitude;
}
