/* Stand-in for the Baidu map SDK's TransitRouteResult (the map maker's route server, which no registry serves). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
