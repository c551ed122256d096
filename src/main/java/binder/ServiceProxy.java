package binder;

import android.os.IBinder;

/** A remote service's binder and the interface token it expects. */
public class ServiceProxy {
  public final IBinder remote;
  public final String descriptor;

  public ServiceProxy(IBinder remote, String descriptor) {
    this.remote = remote;
    this.descriptor = descriptor;
  }
}
