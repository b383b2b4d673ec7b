/*
 * Empty class with no members.
 */
package com.jallenor.driverclient.util;

public class GetPath {
}
