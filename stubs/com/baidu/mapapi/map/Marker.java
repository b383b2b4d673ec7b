/* Stand-in for the Baidu map SDK's Marker (a map renderer no registry serves). */
package com.baidu.mapapi.map;

public class Marker {
}
