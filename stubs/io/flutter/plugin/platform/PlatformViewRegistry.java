// Stand-in for the app engine's platform view registry.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
  boolean registerViewFactory(String name, PlatformViewFactory factory);
}
