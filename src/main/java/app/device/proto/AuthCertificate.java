/*
 * Holds five byte-valued fields in a message object built on com.google.protobuf.F_2, with one
 * shared default instance, public getters, and static setters that write directly into a given
 * instance. A fresh or default message returns l_2.K from each getter until a setter replaces the
 * value. The overridden g switches on the ordinal of its E argument. It returns the byte 1, null,
 * a field-name table, a new instance, a builder, the default instance or a lazily made parser.
 * newBuilder reaches a builder through the default instance's f method.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class AuthCertificate extends com.google.protobuf.F_2 {
  public AuthCertificate() {
    // One shared l_2.K value goes into all five fields, so none of them starts out null.
    com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
    this.deviceCertification_ = empty;
    this.signature_ = empty;
    this.publicKey_ = empty;
    this.fingerprint_ = empty;
    this.initVector_ = empty;
  }
  
  private static volatile m0_2 PARSER;
  
  /**
   * This is built while the class loads, before the static block below runs, so F_2.p receives a
   * fully constructed instance.
   */
  private static final AuthCertificate DEFAULT_INSTANCE = new AuthCertificate();
  
  static {
    com.google.protobuf.F_2.p(AuthCertificate.class, DEFAULT_INSTANCE);
  }
  
  public static final int DEVICE_CERTIFICATION_FIELD_NUMBER = 2;
  
  private com.google.protobuf.l_2 deviceCertification_;
  
  public static final int SIGNATURE_FIELD_NUMBER = 3;
  
  private com.google.protobuf.l_2 signature_;
  
  public static final int PUBLIC_KEY_FIELD_NUMBER = 4;
  
  private com.google.protobuf.l_2 publicKey_;
  
  public static final int FINGERPRINT_FIELD_NUMBER = 5;
  
  private com.google.protobuf.l_2 fingerprint_;
  
  public static final int INIT_VECTOR_FIELD_NUMBER = 6;
  
  private com.google.protobuf.l_2 initVector_;
  
  public static AuthCertificate getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public final com.google.protobuf.l_2 getDeviceCertification() {
    return this.deviceCertification_;
  }
  
  public final com.google.protobuf.l_2 getSignature() {
    return this.signature_;
  }
  
  public final com.google.protobuf.l_2 getPublicKey() {
    return this.publicKey_;
  }
  
  @Override
  public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
    // Ordinals 0 to 5 return at once and ordinal 6 breaks out to the parser code below. Any other
    // ordinal throws UnsupportedOperationException rather than returning null.
    switch (method.ordinal()) {
      default:
        throw new UnsupportedOperationException();
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // The array spells the five private field names exactly, in the same order as their
        // field-number constants 2 to 6.
        return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "deviceCertification_", "signature_", "publicKey_", "fingerprint_", "initVector_" });
      case 3:
        return new AuthCertificate();
      case 4:
        return new AuthCertificateBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
    } 
    // Parser is created lazily and shared.
    m0_2 parser = PARSER;
    if (parser == null)
      synchronized (AuthCertificate.class) {
        parser = PARSER;
        if (parser == null) {
          parser = new com.google.protobuf.D_2();
          PARSER = parser;
        } 
      }  
    return parser;
  }
  
  public final com.google.protobuf.l_2 getFingerprint() {
    return this.fingerprint_;
  }
  
  public final com.google.protobuf.l_2 getInitVector() {
    return this.initVector_;
  }
  
  public static AuthCertificateBuilder newBuilder() {
    // The cast throws ClassCastException if f() returns anything other than an
    // AuthCertificateBuilder.
    return (AuthCertificateBuilder) DEFAULT_INSTANCE.f();
  }
  
  // Static setters used by the builder.
  public static void setDeviceCertification(AuthCertificate message, com.google.protobuf.k_2 deviceCertification_) {
    // getClass() is called only for its null check, so a null message throws NullPointerException.
    // A null value is stored unchecked, after which the matching getter returns null; the setters
    // below behave the same way.
    message.getClass();
    message.deviceCertification_ = deviceCertification_;
  }
  
  public static void setFingerprint(AuthCertificate message, com.google.protobuf.k_2 fingerprint_) {
    message.getClass();
    message.fingerprint_ = fingerprint_;
  }
  
  public static void setInitVector(AuthCertificate message, com.google.protobuf.k_2 initVector_) {
    message.getClass();
    message.initVector_ = initVector_;
  }
  
  public static void setPublicKey(AuthCertificate message, com.google.protobuf.k_2 publicKey_) {
    message.getClass();
    message.publicKey_ = publicKey_;
  }
  
  public static void setSignature(AuthCertificate message, com.google.protobuf.k_2 signature_) {
    message.getClass();
    message.signature_ = signature_;
  }
}
