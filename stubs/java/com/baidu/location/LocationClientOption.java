// Stand-in for the map SDK's location options: not the real library.
package com.baidu.location;

public class LocationClientOption {
}
