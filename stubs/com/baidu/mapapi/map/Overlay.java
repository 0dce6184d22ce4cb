// Stand-in for the Baidu map SDK's base type of everything added on a map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
