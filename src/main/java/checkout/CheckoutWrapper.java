/*
 * Routes many unrelated jobs through one object whose constructor fixes an integer type code and
 * the class of the shared target field, and each method casts target to the class it needs.
 * MeasurementService-backed instances forward getters and shutdown to that service, JSON-backed
 * instances read and edit checkout options, a map-backed instance registers view factories, and
 * response and failure callbacks write configuration or forward to a handler. QR decoding needs
 * two instances: decodeData must be called on one built with type 7, whose target is a second
 * wrapper holding the 256-element Galois field that correctErrors uses. Calling a method on an
 * instance built for another role fails with a ClassCastException from the cast.
 */
package checkout;

import android.content.Context;
import android.os.Parcel;

import apiclient.Api;

import binder.ServiceClient;
import binder.ServiceProxy;
import binder.TaskCallback;

import bits.BitGrid;
import bits.BitReader;
import bits.CharacterSetEci;
import bits.DecodeResult;
import bits.TextCharsets;

import com.razorpay.c1_2;
import com.razorpay.p2_2;
import com.razorpay.r2_2;
import com.razorpay.s1_2;
import com.razorpay.t1_2;

import config.CheckoutConfig;

import enums.EnumIndex;

import errors.BadChecksumException;
import errors.InvalidFormatException;

import galois.GaloisField;
import galois.GaloisPolynomial;
import galois.ReedSolomonError;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import measurement.CheckoutState;
import measurement.Features;
import measurement.MeasurementService;
import measurement.Network;
import measurement.RequestHandler;
import measurement.ResourceManager;
import measurement.ResponseCallback;
import measurement.ServiceHost;
import measurement.Session;
import measurement.Settings;

import org.json.JSONException;
import org.json.JSONObject;

import preconditions.Preconditions;

import qr.DataBlock;
import qr.DataMask;
import qr.FormatInfo;
import qr.MirrorMetadata;
import qr.QrMatrixParser;
import qr.QrVersion;
import qr.SegmentDecoder;
import qr.SegmentMode;

import remotecall.RemoteCall;

import storage.Storage;

import tasks.TaskSource;

import unnamed.EcLevels;

import versioning.VersionCallback;

public class CheckoutWrapper
    implements RemoteCall, ResponseCallback, ServiceHost, com.razorpay.k_2, io.flutter.plugin.platform.PlatformViewRegistry {

  /**
   * Holds the role-specific object chosen by the constructor, or stays null when the JSON
   * constructor cannot parse its input; it is public, so outside code can replace it.
   */
  public Object target;
  /**
   * Role code set once by the constructor; only f(c1_2) branches on it (9 against every other
   * value), and the rest of the class relies on the class of target instead.
   */
  public final int type;

  @Override
  public final Context getContext() {
    return ((MeasurementService) target).context;
  }

  @Override
  public final CheckoutConfig getCheckoutConfig() {
    return ((MeasurementService) target).checkoutConfig;
  }

  /**
   * Type 1 starts target as an AtomicInteger at zero.
   */
  public CheckoutWrapper() {
    type = 1;
    target = new AtomicInteger(0);
  }

  /**
   * Type 4 wraps a service that is checked for null, so the forwarding getters below all read from
   * it.
   */
  public CheckoutWrapper(MeasurementService service) {
    type = 4;
    Preconditions.checkNotNull(service);
    this.target = service;
  }

  /**
   * Lets the caller pair any type code with any target, as the type 7 constructor does with a
   * Galois field.
   */
  public CheckoutWrapper(int type, Object obj) {
    this.type = type;
    target = obj;
  }

  /**
   * Type 7 nests a type 6 wrapper over the QR field, which decodeData then uses as its error
   * corrector; type 11 gets the HashMap that registerViewFactory fills; any other code gets an
   * empty ArrayDeque.
   */
  public CheckoutWrapper(int i) {
    type = i;
    if (i != 7) {
      if (i != 11) {
        target = new ArrayDeque<>();
        return;
      }
      target = new HashMap<>();
      return;
    }
    target = new CheckoutWrapper(6, GaloisField.QR_FIELD_256);
  }

  /**
   * On malformed JSON the error is only logged, so target stays null and the JSON accessors below
   * would then throw.
   */
  public CheckoutWrapper(String str) {
    type = 8;
    try {
      target = new JSONObject(str);
    } catch (JSONException e) {
      com.razorpay.c_2.h("CheckoutOptions", "S0", e.getMessage());
    }
  }

  @Override
  public final Storage getStorage() {
    return ((MeasurementService) target).storage;
  }

  /**
   * Makes a synchronous binder call with transaction code 1, sending the interface token and a
   * callback binder that reports to taskSource.
   */
  @Override
  public final void sendRequest(Api.Client client, TaskSource taskSource) {
    try {
      ServiceProxy proxy = (ServiceProxy) ((ServiceClient) client).getService();
      TaskCallback callback = new TaskCallback(taskSource);
      Parcel obtain = Parcel.obtain();
      // The interface token must come first so the receiving side can check which interface
      // descriptor the call was meant for.
      obtain.writeInterfaceToken(proxy.descriptor);
      obtain.writeStrongBinder(callback);
      Parcel obtain2 = Parcel.obtain();
      try {
        proxy.remote.transact(1, obtain, obtain2, 0);
        // Rethrows any exception the remote side wrote into the reply before the parcels are
        // released.
        obtain2.readException();
      } finally {
        // Both parcels are recycled in finally, so they return to the pool even when transact or
        // readException throws.
        obtain.recycle();
        obtain2.recycle();
      }
    } catch (Throwable e) {
      // Any failure, checked or not, leaves this method unwrapped through sneakyThrow.
      throw sneakyThrow(e);
    }
  }

  // Reed-Solomon decoding over the Galois field held in target; fixes received in place
  // and returns the number of corrected errors.
  public final int correctErrors(int twoS, int[] received) throws ReedSolomonError {
    // received holds one block as ints, data codewords first and error-correction codewords after;
    // twoS is the count of error-correction codewords, so up to twoS/2 errors can be fixed.
    GaloisPolynomial poly = new GaloisPolynomial((GaloisField) target, received);
    int[] syndromeCoefficients = new int[twoS];
    boolean noError = true;
    // Evaluates the received polynomial at alpha^(generatorBase + i) for each i; the syndromes are
    // stored in reverse so the highest power comes first in the array.
    for (int i = 0; i < twoS; i++) {
      GaloisField field = (GaloisField) target;
      int index = field.generatorBase + i;
      int eval = poly.evaluateAt(field.expTable[index]);
      syndromeCoefficients[twoS - 1 - i] = eval;
      if (eval != 0) {
        noError = false;
      }
    }
    // All syndromes zero means the block is already a codeword, so it is left untouched.
    if (noError) {
      return 0;
    }
    GaloisPolynomial rLast = new GaloisPolynomial((GaloisField) target, syndromeCoefficients);
    GaloisField field = (GaloisField) target;
    if (twoS < 0) {
      throw new IllegalArgumentException();
    }
    // A leading 1 followed by twoS zeros is x^twoS, the first operand of the Euclidean run against
    // the syndrome polynomial.
    int[] monomial = new int[twoS + 1];
    monomial[0] = 1;
    GaloisPolynomial r = new GaloisPolynomial(field, monomial);
    // The operand of higher degree must sit in rLast, since it is the one divided on each step.
    if (r.getDegree() >= rLast.getDegree()) {
      GaloisPolynomial swap = r;
      r = rLast;
      rLast = swap;
    }
    GaloisField baseField = (GaloisField) target;
    // t and tLast track the Bezout coefficient; starting from 0 and 1, t ends as the error locator
    // up to a constant factor.
    GaloisPolynomial tLast = baseField.zero;
    GaloisPolynomial t = baseField.one;
    GaloisPolynomial rNext;
    // Extended Euclidean algorithm
    for (; r.getDegree() * 2 >= twoS; r = rNext) {
      // A zero remainder before the degree drops under twoS/2 means the syndromes fit no
      // correctable pattern.
      if (r.isZero()) {
        throw new ReedSolomonError("r_{i-1} was zero");
      }
      GaloisPolynomial q = ((GaloisField) target).zero;
      int leadingTerm = r.getCoefficient(r.getDegree());
      int leadingInverse = ((GaloisField) target).inverse(leadingTerm);
      GaloisPolynomial product;
      // Long division of rLast by r: each pass removes rLast's leading term with a scaled shift of
      // r and adds that term to the quotient q.
      for (; rLast.getDegree() >= r.getDegree() && !rLast.isZero(); rLast = rLast.addOrSubtract(product)) {
        int degreeDiff = rLast.getDegree() - r.getDegree();
        // The scale is lead(rLast) divided by lead(r), made with the inverse computed once per
        // outer pass.
        int scale = ((GaloisField) target).multiply(rLast.getCoefficient(rLast.getDegree()), leadingInverse);
        GaloisField scaleField = (GaloisField) target;
        if (degreeDiff < 0) {
          throw new IllegalArgumentException();
        }
        GaloisPolynomial monomialTerm;
        if (scale == 0) {
          monomialTerm = scaleField.zero;
        } else {
          // With coefficients stored highest first, a leading scale followed by degreeDiff zeros
          // is scale * x^degreeDiff.
          int[] coefficients = new int[degreeDiff + 1];
          coefficients[0] = scale;
          monomialTerm = new GaloisPolynomial(scaleField, coefficients);
        }
        q = q.addOrSubtract(monomialTerm);
        if (degreeDiff < 0) {
          throw new IllegalArgumentException();
        }
        if (scale == 0) {
          product = r.field.zero;
        } else {
          // Multiplying r by scale and padding degreeDiff zeros at the end shifts it up by
          // degreeDiff degrees.
          int length = r.coefficients.length;
          int[] coefficients = new int[degreeDiff + length];
          for (int j = 0; j < length; j++) {
            coefficients[j] = r.field.multiply(r.coefficients[j], scale);
          }
          product = new GaloisPolynomial(r.field, coefficients);
        }
      }
      if (!q.field.equals(t.field)) {
        throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
      }
      GaloisPolynomial qTimesT;
      if (!q.isZero() && !t.isZero()) {
        int[] qCoefficients = q.coefficients;
        int qLength = qCoefficients.length;
        int[] tCoefficients = t.coefficients;
        int tLength = tCoefficients.length;
        // Schoolbook product: addition in this field is XOR, so each partial product is XORed into
        // the slot i + j.
        int[] coefficients = new int[qLength + tLength - 1];
        for (int i = 0; i < qLength; i++) {
          int coefficient = qCoefficients[i];
          for (int j = 0; j < tLength; j++) {
            coefficients[i + j] ^= q.field.multiply(coefficient, tCoefficients[j]);
          }
        }
        qTimesT = new GaloisPolynomial(q.field, coefficients);
      } else {
        qTimesT = q.field.zero;
      }
      // tNext = q*t - tLast, where minus is the same XOR as plus.
      GaloisPolynomial tNext = qTimesT.addOrSubtract(tLast);
      // Division must leave a remainder of lower degree than the divisor; anything else means the
      // field arithmetic broke.
      if (rLast.getDegree() >= r.getDegree()) {
        throw new IllegalStateException("Division algorithm failed to reduce polynomial? r: " + rLast
            + ", rLast: " + r);
      }
      tLast = t;
      t = tNext;
      rNext = rLast;
      rLast = r;
    }
    // The locator is normalised so its constant term is 1; a zero constant term cannot be scaled
    // that way.
    int sigmaTildeAtZero = t.getCoefficient(0);
    if (sigmaTildeAtZero == 0) {
      throw new ReedSolomonError("sigmaTilde(0) was zero");
    }
    int inverse = ((GaloisField) target).inverse(sigmaTildeAtZero);
    // The same inverse scales the final remainder, which becomes the error evaluator used for
    // magnitudes.
    GaloisPolynomial sigma = t.multiply(inverse);
    GaloisPolynomial omega = r.multiply(inverse);
    // The degree of the locator is the number of errors it claims.
    int numErrors = sigma.getDegree();
    int[] errorLocations;
    // With one error the locator is 1 + X*x, so its x coefficient is the location X itself and no
    // search is needed.
    if (numErrors == 1) {
      errorLocations = new int[]{sigma.getCoefficient(1)};
    } else {
      errorLocations = new int[numErrors];
      int found = 0;
      // Tries every nonzero field element as a root; each root i yields the location inverse(i),
      // and the search stops once as many roots as the degree have been found.
      for (int i = 1; i < ((GaloisField) target).size && found < numErrors; i++) {
        if (sigma.evaluateAt(i) == 0) {
          errorLocations[found] = ((GaloisField) target).inverse(i);
          found++;
        }
      }
      if (found != numErrors) {
        throw new ReedSolomonError("Error locator degree does not match number of roots");
      }
    }
    int errorCount = errorLocations.length;
    int[] errorMagnitudes = new int[errorCount];
    for (int i = 0; i < errorCount; i++) {
      // Computes each magnitude as omega(Xi^-1) divided by the product of (1 + Xj*Xi^-1) over the
      // other locations.
      int xiInverse = ((GaloisField) target).inverse(errorLocations[i]);
      int denominator = 1;
      for (int j = 0; j < errorCount; j++) {
        if (i != j) {
          int term = ((GaloisField) target).multiply(errorLocations[j], xiInverse);
          // Adding 1 in this field flips the low bit, so a term of 6 becomes 7 and a term of 7
          // becomes 6.
          int termPlusOne = (term & 1) == 0 ? term | 1 : term & ~1;
          denominator = ((GaloisField) target).multiply(denominator, termPlusOne);
        }
      }
      int magnitude = errorMagnitudes[i] =
          ((GaloisField) target).multiply(omega.evaluateAt(xiInverse), ((GaloisField) target).inverse(denominator));
      GaloisField magnitudeField = (GaloisField) target;
      // When the syndromes start at a nonzero power, the magnitude carries an extra factor of
      // Xi^-1.
      if (magnitudeField.generatorBase != 0) {
        errorMagnitudes[i] = magnitudeField.multiply(magnitude, xiInverse);
      }
    }
    for (int i = 0; i < errorLocations.length; i++) {
      int lastIndex = received.length - 1;
      GaloisField logField = (GaloisField) target;
      int location = errorLocations[i];
      if (location == 0) {
        throw new IllegalArgumentException();
      }
      // The log of a location gives its power of x, counted from the end of the array; in a
      // 26-codeword block, log 3 maps to index 25 - 3 = 22.
      int position = lastIndex - logField.logTable[location];
      if (position < 0) {
        throw new ReedSolomonError("Bad error location");
      }
      // Fixes the codeword by XORing in the magnitude; this writes into the caller's array.
      received[position] ^= errorMagnitudes[i];
    }
    return errorLocations.length;
  }

  @Override
  public final void onFailure(String str, int i, Throwable th, byte[] bArr, Map map) {
    ((RequestHandler) target).handleResponse(str, i, th, bArr, map);
  }

  @Override
  public final void f(c1_2 response) {
    // Type 9 instances treat the response as a version check; every other type treats it as a
    // configuration download.
    int i = type;
    switch (i) {
      case 9:
        String str = response.b;
        if (str != null) {
          try {
            String t = com.razorpay.j_2.t(str, "magic_version");
            // A fetch starts only when the magic_version in the response differs from the one
            // stored in the owner.
            if (!com.razorpay.j_2.p(((t1_2) target).a, "magic_version").equals(t)) {
              t1_2 owner = (t1_2) target;
              com.razorpay.i_2 endpoints = p2_2.f();
              // The URL is the concatenation of two fields of the endpoint object, and
              // VersionCallback receives the new version string.
              s1_2.b(endpoints.n + endpoints.p, new VersionCallback(owner, t));
            }
          } catch (Exception e) {
            // A response body that cannot be parsed is logged and otherwise ignored.
            com.razorpay.c_2.h(getClass().getName(), "S1", "Could not extract version from server json");
          }
        }
        return;

      default:
        try {
          // Only a 200 response is stored; any other status leaves the saved configuration as it
          // was.
          if (response.a == 200) {
            JSONObject jSONObject = new JSONObject(response.b);
            String str2 = jSONObject.toString();
            // Parsing the body into a JSONObject first means that text which is not JSON throws
            // and is never saved.
            r2_2.d((Context) target).putString("rzp_config_json", str2).apply();
            // The version comes from the first value of the Settingversion response header; a
            // missing header, an empty list, null or an empty value keeps the earlier version.
            List<String> list = response.c.get("Settingversion");
            if (list == null) {
              return;
            }
            if (list.size() > 0) {
              String str3 = list.get(0);
              if (str3 != null) {
                if (str3.isEmpty()) return;
                r2_2.d((Context) target).putString("rzp_config_version", str3).apply();
              }
            }
          }
          return;
        } catch (Exception ignored) {
        }
        break;
    }
  }

  public final void putPrefill(String str, String str2) {
    // str is the value and str2 the key; the prefill object is reused when one exists, so other
    // prefill fields are kept.
    JSONObject object = new JSONObject();
    if (getPrefill() != null) object = getPrefill();
    try {
      // The object is written back under prefill below, which also creates that entry when it was
      // absent.
      object.put(str2, str);
    } catch (JSONException e) {
      com.razorpay.c_2.h(getClass().getName(), "S1", e.getMessage());
    }
    try {
      ((JSONObject) target).put("prefill", object);
    } catch (JSONException e) {
      com.razorpay.c_2.h(getClass().getName(), "S1", e.getMessage());
    }
  }

  @Override
  public final Session getSession() {
    return ((MeasurementService) target).getSession();
  }

  public final void putOption(Object obj, String str) {
    // obj is the value and str the key, as put expects; a null key makes put throw, which is only
    // logged.
    try {
      ((JSONObject) target).put(str, obj);
    } catch (JSONException e) {
      com.razorpay.c_2.h(getClass().getName(), "S1", e.getMessage());
    }
  }

  @Override
  public final Network getNetwork() {
    return ((MeasurementService) target).getNetwork();
  }

  public final boolean isSendSmsHash() {
    JSONObject object = (JSONObject) target;
    try {
      // Both an absent flag and a non-boolean value give true, the second through the logged
      // exception.
      if (object.has("send_sms_hash")) {
        return object.getBoolean("send_sms_hash");
      }
      return true;
    } catch (JSONException e) {
      com.razorpay.c_2.h(getClass().getName(), "error:exception", e.getMessage());
      return true;
    }
  }

  public final boolean hasWallet(String str) {
    JSONObject object = (JSONObject) target;
    try {
      // Matches by substring of the wallets array's JSON text, so any wallet entry that contains
      // str counts; a missing external or wallets entry is logged and gives false.
      if (object.has("external")
          && object.getJSONObject("external").getJSONArray("wallets").toString().contains(str)) {
        return true;
      }
    } catch (Exception e) {
      com.razorpay.c_2.h(getClass().getName(), "S2", e.getMessage());
    }
    return false;
  }

  // Decodes the symbol as read; on failure retries once with the matrix mirrored.
  public final DecodeResult decode(BitGrid matrix, Map map)
      throws InvalidFormatException, BadChecksumException {
    // The parser keeps the matrix and the version and format it reads, so the retry below works on
    // the same matrix.
    QrMatrixParser parser = new QrMatrixParser(matrix);
    InvalidFormatException formatError = null;
    BadChecksumException checksumError = null;
    try {
      // decodeData flips masked modules of the parser's matrix in place, which is why the parser
      // is remasked before the mirrored retry.
      return decodeData(parser, map);
    } catch (InvalidFormatException e) {
      formatError = e;
    } catch (BadChecksumException e) {
      checksumError = e;
    }
    try {
      // Clearing the cached version and format and setting mirrored makes the two reads that
      // follow run again for the mirrored reading.
      parser.remask();
      parser.parsedVersion = null;
      parser.parsedFormatInfo = null;
      parser.mirrored = true;
      parser.readVersion();
      parser.readFormatInformation();
      parser.mirror();
      DecodeResult decodeData = decodeData(parser, map);
      decodeData.other = new MirrorMetadata();
      return decodeData;
    } catch (InvalidFormatException | BadChecksumException e) {
      // When both attempts fail, the error from the first, unmirrored attempt is rethrown, and a
      // format error takes precedence over a checksum error.
      if (formatError != null) throw formatError;
      throw checksumError;
    }
  }

  public final DecodeResult decodeData(QrMatrixParser parser, Map map)
      throws InvalidFormatException, BadChecksumException {
    // version and matrixVersion come from the same parser, and the format is read twice in the
    // same way; the codeword count of each must agree, as checked below.
    QrVersion version = parser.readVersion();
    int ecLevel = parser.readFormatInformation().ecLevel;
    FormatInfo formatInfo = parser.readFormatInformation();
    QrVersion matrixVersion = parser.readVersion();
    // The format's mask index picks the DataMask; flipping every module the mask marks undoes the
    // mask on the shared matrix.
    DataMask dataMask = DataMask.values()[formatInfo.dataMask];
    BitGrid matrix = parser.bitMatrix;
    int dimension = matrix.height;
    // Remove the data mask
    for (int i = 0; i < dimension; i++) {
      for (int j = 0; j < dimension; j++) {
        if (dataMask.isMasked(i, j)) {
          matrix.flip(j, i);
        }
      }
    }

    // Mark the function patterns, which carry no data
    int size = matrixVersion.number * 4 + 17;
    // The side is version * 4 + 17, so version 1 gives 21 and edge becomes 13, the start of the
    // far finder patterns.
    BitGrid functionPattern = new BitGrid(size, size);
    // The three 9x9 and 8x9 regions cover the finder patterns together with their separators and
    // format information.
    functionPattern.setRegion(0, 0, 9, 9);
    int edge = size - 8;
    functionPattern.setRegion(edge, 0, 8, 9);
    functionPattern.setRegion(0, edge, 9, 8);
    // Places a 5x5 alignment pattern, centred by the minus 2, at every pair of listed centres.
    int alignmentCount = matrixVersion.alignmentCenters.length;
    for (int x = 0; x < alignmentCount; x++) {
      int top = matrixVersion.alignmentCenters[x] - 2;
      for (int y = 0; y < alignmentCount; y++) {
        // Skips the three pairs (first, first), (first, last) and (last, first), which fall on the
        // finder patterns.
        if ((x != 0 || y != 0 && y != alignmentCount - 1) && (x != alignmentCount - 1 || y != 0)) {
          functionPattern.setRegion(matrixVersion.alignmentCenters[y] - 2, top, 5, 5);
        }
      }
    }
    // The timing patterns run along row and column 6 between the finder regions: 4 modules long
    // for version 1.
    int timingLength = size - 17;
    functionPattern.setRegion(6, 9, 1, timingLength);
    functionPattern.setRegion(9, 6, timingLength, 1);
    // From version 7 up, two 3x6 and 6x3 blocks next to the far finders hold the version
    // information.
    if (matrixVersion.number > 6) {
      int versionStart = size - 11;
      functionPattern.setRegion(versionStart, 0, 3, 6);
      functionPattern.setRegion(0, versionStart, 6, 3);
    }

    // Read the codewords in the zig-zag column pairs
    int totalCodewords = matrixVersion.totalCodewords;
    // Sized from the matrix version, so the count check below catches a grid that yields a
    // different number of codewords.
    byte[] codewords = new byte[totalCodewords];
    int maxIndex = dimension - 1;
    int codewordCount = 0;
    int bitsRead = 0;
    int currentByte = 0;
    boolean readingUp = true;
    // Reads two-column strips from the right edge leftwards, and the direction of rows flips after
    // each strip.
    for (int column = maxIndex; column > 0; column -= 2) {
      // Column 6 is the vertical timing pattern, so the strip shifts one to the left to skip it.
      if (column == 6) {
        column--;
      }
      for (int count = 0; count < dimension; count++) {
        // Rows run bottom to top on upward strips and top to bottom otherwise.
        int row = readingUp ? maxIndex - count : count;
        for (int offset = 0; offset < 2; offset++) {
          int x = column - offset;
          if (!functionPattern.get(x, row)) {
            bitsRead++;
            // Bits enter most significant first; every eighth bit closes one codeword.
            currentByte <<= 1;
            if (parser.bitMatrix.get(x, row)) {
              currentByte |= 1;
            }
            if (bitsRead == 8) {
              codewords[codewordCount] = (byte) currentByte;
              codewordCount++;
              bitsRead = 0;
              currentByte = 0;
            }
          }
        }
      }
      readingUp ^= true;
    }
    // A differing count means the function-pattern layout did not match the grid.
    if (codewordCount != matrixVersion.totalCodewords) {
      throw InvalidFormatException.getInstance();
    }
    if (totalCodewords != version.totalCodewords) {
      throw new IllegalArgumentException();
    }

    // Split the codewords into their blocks
    QrVersion.EcBlocks ecBlocks = version.ecBlocks[EnumIndex.ordinalOf(ecLevel)];
    // The error-correction level picks the block layout, and each EcBlock group contributes count
    // blocks of the same data size.
    QrVersion.EcBlock[] blockArray = ecBlocks.blocks;
    int totalBlocks = 0;
    for (QrVersion.EcBlock block : blockArray) {
      totalBlocks += block.count;
    }
    DataBlock[] dataBlocks = new DataBlock[totalBlocks];
    int numResultBlocks = 0;
    for (QrVersion.EcBlock block : blockArray) {
      for (int i = 0; i < block.count; i++) {
        int numDataCodewords = block.dataCodewords;
        int numBlockCodewords = ecBlocks.codewordsPerBlock + numDataCodewords;
        dataBlocks[numResultBlocks] = new DataBlock(numDataCodewords, new byte[numBlockCodewords]);
        numResultBlocks++;
      }
    }
    // Blocks are listed shortest first, so the first block gives the short length; the scan from
    // the end finds where the longer blocks begin, e.g. lengths 26, 26, 27, 27 give 2.
    int shorterBlocksTotalCodewords = dataBlocks[0].codewords.length;
    int longerBlocksStartAt;
    for (longerBlocksStartAt = totalBlocks - 1;
        longerBlocksStartAt >= 0 && dataBlocks[longerBlocksStartAt].codewords.length != shorterBlocksTotalCodewords;
        longerBlocksStartAt--) {}
    longerBlocksStartAt++;
    // Data codewords come interleaved: one from each block in turn for the positions all blocks
    // share, then one more for each longer block.
    int shorterBlocksNumDataCodewords = shorterBlocksTotalCodewords - ecBlocks.codewordsPerBlock;
    int rawOffset = 0;
    for (int i = 0; i < shorterBlocksNumDataCodewords; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        dataBlocks[j].codewords[i] = codewords[rawOffset];
        rawOffset++;
      }
    }
    for (int j = longerBlocksStartAt; j < numResultBlocks; j++) {
      dataBlocks[j].codewords[shorterBlocksNumDataCodewords] = codewords[rawOffset];
      rawOffset++;
    }
    int blockLength = dataBlocks[0].codewords.length;
    // Error-correction codewords are interleaved next; longer blocks place them one slot further
    // on, after their extra data codeword.
    for (int i = shorterBlocksNumDataCodewords; i < blockLength; i++) {
      for (int j = 0; j < numResultBlocks; j++) {
        int index = j < longerBlocksStartAt ? i : i + 1;
        dataBlocks[j].codewords[index] = codewords[rawOffset];
        rawOffset++;
      }
    }

    // Correct errors in each block and collect the data bytes
    int totalBytes = 0;
    // The output holds only data codewords, and the error-correction codewords of each block are
    // dropped.
    for (int i = 0; i < totalBlocks; i++) {
      totalBytes += dataBlocks[i].dataCount;
    }
    byte[] resultBytes = new byte[totalBytes];
    int errorsCorrected = 0;
    int resultOffset = 0;
    for (int i = 0; i < totalBlocks; i++) {
      DataBlock dataBlock = dataBlocks[i];
      byte[] blockBytes = dataBlock.codewords;
      int numDataCodewords = dataBlock.dataCount;
      int numCodewords = blockBytes.length;
      int[] codewordInts = new int[numCodewords];
      // The mask with 0xff turns signed bytes into 0 to 255 for the field arithmetic.
      for (int j = 0; j < numCodewords; j++) {
        codewordInts[j] = blockBytes[j] & 0xff;
      }
      int corrected;
      try {
        // The nested wrapper holds the Galois field, and the count of error-correction codewords
        // in the block sets how many errors can be fixed.
        corrected = ((CheckoutWrapper) target).correctErrors(blockBytes.length - numDataCodewords, codewordInts);
      } catch (ReedSolomonError e) {
        // A block that cannot be corrected fails the whole decode as a checksum error.
        throw BadChecksumException.getInstance();
      }
      // Only the corrected data codewords are copied back; the corrected error-correction
      // codewords are not needed past this point.
      for (int j = 0; j < numDataCodewords; j++) {
        blockBytes[j] = (byte) codewordInts[j];
      }
      errorsCorrected += corrected;
      for (int j = 0; j < numDataCodewords; j++) {
        resultBytes[resultOffset] = blockBytes[j];
        resultOffset++;
      }
    }

    // Parse the segments of the bit stream
    SegmentMode terminator = SegmentMode.TERMINATOR;
    // Reads the corrected data bytes as a stream of segments, each with a 4-bit mode.
    BitReader bits = new BitReader(resultBytes);
    StringBuilder text = new StringBuilder(50);
    ArrayList byteSegments = new ArrayList<>(1);
    boolean fnc1SecondPosition = false;
    boolean fc1InEffect = false;
    int symbolSequence = -1;
    int parityData = -1;
    CharacterSetEci currentEci = null;
    boolean fnc1FirstPosition = false;
    try {
      SegmentMode mode;
      do {
        // Fewer than 4 bits left ends the stream as if a terminator had been read.
        if (bits.available() >= 4) {
          int modeBits = bits.readBits(4);
          switch (modeBits) {
            case 0:
              mode = terminator;
              break;
            case 1:
              mode = SegmentMode.NUMERIC;
              break;
            case 2:
              mode = SegmentMode.ALPHANUMERIC;
              break;
            case 3:
              mode = SegmentMode.STRUCTURED_APPEND;
              break;
            case 4:
              mode = SegmentMode.BYTE;
              break;
            case 5:
              mode = SegmentMode.FNC1_FIRST_POSITION;
              break;
            case 7:
              mode = SegmentMode.ECI;
              break;
            case 8:
              mode = SegmentMode.KANJI;
              break;
            case 9:
              mode = SegmentMode.FNC1_SECOND_POSITION;
              break;
            case 13:
              mode = SegmentMode.HANZI;
              break;
            // An unlisted mode value becomes InvalidFormatException through the catch at the end
            // of the loop.
            default:
              throw new IllegalArgumentException();
          }
        } else {
          mode = terminator;
        }
        // Branches on the mode's ordinal; the cases that carry a character count share the default
        // branch.
        switch (mode.ordinal()) {
          case 0:
            break;
          // This case reads two 8-bit fields, kept as the symbol sequence and the parity data of
          // the result.
          case 3:
            if (bits.available() < 16) {
              throw InvalidFormatException.getInstance();
            }
            symbolSequence = bits.readBits(8);
            parityData = bits.readBits(8);
            break;
          case 5: {
            int firstByte = bits.readBits(8);
            int eciValue;
            // The ECI value takes one, two or three bytes, shown by its leading bits 0, 10 or 110;
            // e.g. 0x81 followed by 0x02 gives (1 << 8) | 2 = 258.
            if ((firstByte & 0x80) == 0) {
              eciValue = firstByte & 0x7f;
            } else if ((firstByte & 0xc0) == 128) {
              eciValue = bits.readBits(8) | (firstByte & 0x3f) << 8;
            } else {
              if ((firstByte & 0xe0) != 192) {
                throw InvalidFormatException.getInstance();
              }
              eciValue = bits.readBits(16) | (firstByte & 0x1f) << 16;
            }
            // The chosen character set applies to the byte segments that follow, until another ECI
            // replaces it.
            currentEci = CharacterSetEci.forValue(eciValue);
            if (currentEci == null) {
              throw InvalidFormatException.getInstance();
            }
            break;
          }
          // These two cases only set flags; both turn on the FNC1 handling passed to alphanumeric
          // decoding and are recorded for the symbology modifier.
          case 7:
            fnc1FirstPosition = true;
            fc1InEffect = true;
            break;
          case 8:
            fc1InEffect = true;
            fnc1SecondPosition = true;
            break;
          // Reads a 4-bit subset and a count; the characters are decoded only for subset 1.
          case 9: {
            int subset = bits.readBits(4);
            int number = version.number;
            // Count-field width depends on version band: 1 to 9, 10 to 26, or 27 to 40; version 10
            // uses the middle width.
            int index = number <= 9 ? 0 : number <= 26 ? 1 : 2;
            int count = bits.readBits(mode.characterCountBits[index]);
            if (subset == 1) {
              SegmentDecoder.decodeHanziSegment(bits, text, count);
            }
            break;
          }
          default: {
            int number = version.number;
            int index = number <= 9 ? 0 : number <= 26 ? 1 : 2;
            int count = bits.readBits(mode.characterCountBits[index]);
            switch (mode.ordinal()) {
              case 1:
                SegmentDecoder.decodeNumericSegment(bits, text, count);
                break;
              case 2:
                SegmentDecoder.decodeAlphanumericSegment(bits, text, count, fc1InEffect);
                break;
              case 4:
                SegmentDecoder.decodeByteSegment(bits, text, count, currentEci, byteSegments, map);
                break;
              case 6: {
                // Two-byte characters packed into 13 bits each
                if (count * 13 > bits.available()) {
                  // Each character takes 13 bits, so a count needing more bits than remain is
                  // rejected before any byte is written.
                  throw InvalidFormatException.getInstance();
                }
                // Each character becomes two bytes of the Shift_JIS output.
                byte[] buffer = new byte[count * 2];
                int offset = 0;
                for (; count > 0; count--) {
                  int twoBytes = bits.readBits(13);
                  // Splits the 13-bit value into a high part (value / 192) and a low part (value %
                  // 192); e.g. 200 becomes (1 << 8) | 8 = 264.
                  int assembled = twoBytes / 192 << 8 | twoBytes % 192;
                  // The offset depends on the range: 264 is below 7936, so 33088 is added, giving
                  // 33352, the bytes 0x82 and 0x48.
                  int shifted = assembled + (assembled < 7936 ? 33088 : 49472);
                  buffer[offset] = (byte) (shifted >> 8);
                  buffer[offset + 1] = (byte) shifted;
                  offset += 2;
                }
                text.append(new String(buffer, TextCharsets.SHIFT_JIS));
                break;
              }
              default:
                throw InvalidFormatException.getInstance();
            }
            break;
          }
        }
      } while (mode != terminator);
    } catch (IllegalArgumentException e) {
      // Bit reads past the end and unknown modes both surface here as a format error.
      throw InvalidFormatException.getInstance();
    }
    // FNC1 in first position outranks second position; the base values 1, 3 and 5 each go up by
    // one when an ECI was seen.
    int symbologyModifier = currentEci != null
        ? fnc1FirstPosition ? 4 : fnc1SecondPosition ? 6 : 2
        : fnc1FirstPosition ? 3 : fnc1SecondPosition ? 5 : 1;
    // The byte segment list is set only when some segment added to it, and the level is passed on
    // by name.
    DecodeResult decoded = new DecodeResult(resultBytes, text.toString(), byteSegments.isEmpty() ? null : byteSegments,
        EcLevels.nameOf(ecLevel), symbolSequence, parityData, symbologyModifier);
    decoded.errorsCorrected = errorsCorrected;
    return decoded;
  }

  public final String getThemeColor() {
    try {
      JSONObject object = (JSONObject) target;
      // Gives null when there is no theme, no color, or the color is not a string.
      if (object.has("theme") && object.getJSONObject("theme").has("color")) {
        return object.getJSONObject("theme").getString("color");
      }
    } catch (JSONException ignored) {
    }
    return null;
  }

  public final JSONObject getPrefill() {
    // optJSONObject gives null instead of throwing when prefill is absent or not an object.
    return ((JSONObject) target).optJSONObject("prefill");
  }

  public final boolean registerViewFactory(String str, io.flutter.plugin.platform.PlatformViewFactory factory) {
    // The first factory under a name wins; a later one with the same name is refused with false.
    if (((Map) target).containsKey(str)) {
      return false;
    }
    ((Map) target).put(str, factory);
    return true;
  }

  public final Settings getSettings() {
    return ((MeasurementService) target).settings;
  }

  public final CheckoutState getCheckoutState() {
    return ((MeasurementService) target).checkoutState;
  }

  public final ResourceManager getResources() {
    return ((MeasurementService) target).getResources();
  }

  public final Features getFeatures() {
    return ((MeasurementService) target).getFeatures();
  }

  public void shutdown() {
    ((MeasurementService) target).getNetwork().shutdown();
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked exception pass as T, which callers infer as
    // RuntimeException; the return type lets them write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
