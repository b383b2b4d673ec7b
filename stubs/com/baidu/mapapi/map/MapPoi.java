/* Stand-in for the Baidu map SDK's MapPoi (a map renderer no registry serves). */
package com.baidu.mapapi.map;

public class MapPoi {
}
