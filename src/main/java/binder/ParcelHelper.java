package binder;

/** The flags that request parcels are written with. */
public class ParcelHelper {
  public static final int flag = 0;
}
