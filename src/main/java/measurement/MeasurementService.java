/*
 * Groups the parts of the measurement service. Each part is made once, together with the service,
 * and the private parts are reached through getters.
 */
package measurement;

import android.content.Context;

import config.CheckoutConfig;

import storage.Storage;

public class MeasurementService {
  public final Context context;
  public final CheckoutConfig checkoutConfig = new CheckoutConfig();
  public final Storage storage;
  public final Settings settings = new Settings();
  public final CheckoutState checkoutState = new CheckoutState();
  private final Session session = new Session();
  private final Network network = new Network();
  private final ResourceManager resources = new ResourceManager();
  private final Features features = new Features();

  public MeasurementService(Context context) {
    this.context = context;
    // Field initializers run before this body assigns context, so a Storage built in an
    // initializer would see a null context.
    storage = new Storage(context);
  }

  public Session getSession() {
    return session;
  }

  public Network getNetwork() {
    return network;
  }

  public ResourceManager getResources() {
    return resources;
  }

  public Features getFeatures() {
    return features;
  }
}
