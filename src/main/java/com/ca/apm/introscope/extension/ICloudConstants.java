/*
 * Declares an empty interface with no constants or methods.
 */
package com.ca.apm.introscope.extension;

public interface ICloudConstants {
}
