/*
 * Plain mutable holder for an app's label, package name, icon path and version.
 */
package com;

public final class AppInfo {
  public String label;
  public String packageName;
  public String iconPath;
  public String version;
}
