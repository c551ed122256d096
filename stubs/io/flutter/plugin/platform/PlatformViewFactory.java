// Stand-in for the app engine's platform view factory (type only).
package io.flutter.plugin.platform;

public interface PlatformViewFactory {}
