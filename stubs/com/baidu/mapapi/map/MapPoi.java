// Stand-in for a Baidu map point of interest. This map shows none, so none is ever handed out.
package com.baidu.mapapi.map;

public class MapPoi {
}
