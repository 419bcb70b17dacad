// Stand-in for the map SDK: not the real library. Nothing is drawn.
package com.baidu.mapapi;

public abstract class Overlay {
}
