// Stand-in for the app engine's platform view registry.
package io.flutter.plugin.platform;

public interface j_2 {
  boolean registerViewFactory(String name, i_2 factory);
}
