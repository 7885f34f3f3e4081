/*
 * Carries eleven fields, eight byte-valued and three int, as a message object on F_2 with one
 * default instance, getters and static setters. The constructor seeds each byte-valued field with
 * l_2.K, partly by copying initVector_, and the ints stay 0. Its g method dispatches on ordinal as
 * the sibling message classes do and returns a SecureCommandBuilder for ordinal 4. Two setters,
 * setDeviceId and setEncryptedLanExtras, also reject a null value, while the other byte setters
 * store a null value as given.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class SecureCommand extends com.google.protobuf.F_2 {
  public SecureCommand() {
    com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
    this.deviceId_ = empty;
    this.deviceCertification_ = empty;
    this.publicKey_ = empty;
    this.initVector_ = empty;
    // These four assignments copy initVector_, so it must be set first; placed above that
    // assignment, they would copy null. As written, all eight byte fields end up referring to the
    // same l_2.K object.
    this.encryptedNetworkKey_ = this.initVector_;
    this.deviceName_ = this.initVector_;
    this.cmdData_ = this.initVector_;
    this.encryptedLanExtras_ = this.initVector_;
  }
  
  private static volatile m0_2 PARSER;
  
  /**
   * This is built during class loading, before the static block passes it to F_2.p, and it is
   * shared by getDefaultInstance, g and newBuilder.
   */
  private static final SecureCommand DEFAULT_INSTANCE = new SecureCommand();
  
  static {
    com.google.protobuf.F_2.p(SecureCommand.class, DEFAULT_INSTANCE);
  }
  
  /**
   * The numbers used here are 2, 3 and 5 through 13, in declaration order.
   */
  public static final int DEVICE_ID_FIELD_NUMBER = 2;
  
  private com.google.protobuf.l_2 deviceId_;
  
  public static final int DEVICE_CERTIFICATION_FIELD_NUMBER = 3;
  
  private com.google.protobuf.l_2 deviceCertification_;
  
  public static final int PUBLIC_KEY_FIELD_NUMBER = 5;
  
  private com.google.protobuf.l_2 publicKey_;
  
  public static final int INIT_VECTOR_FIELD_NUMBER = 6;
  
  private com.google.protobuf.l_2 initVector_;
  
  public static final int ENCRYPTED_NETWORK_KEY_FIELD_NUMBER = 7;
  
  private com.google.protobuf.l_2 encryptedNetworkKey_;
  
  public static final int DEVICE_NAME_FIELD_NUMBER = 8;
  
  private com.google.protobuf.l_2 deviceName_;
  
  public static final int CMD_ID_FIELD_NUMBER = 9;
  
  private int cmdId_;
  
  public static final int CMD_DATA_FIELD_NUMBER = 10;
  
  private com.google.protobuf.l_2 cmdData_;
  
  public static final int CMD_TYPE_FIELD_NUMBER = 11;
  
  private int cmdType_;
  
  public static final int SERVICE_TYPE_FIELD_NUMBER = 12;
  
  private int serviceType_;
  
  public static final int ENCRYPTED_LAN_EXTRAS_FIELD_NUMBER = 13;
  
  private com.google.protobuf.l_2 encryptedLanExtras_;
  
  public static SecureCommand getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public final com.google.protobuf.l_2 getDeviceId() {
    return this.deviceId_;
  }
  
  public final com.google.protobuf.l_2 getDeviceCertification() {
    return this.deviceCertification_;
  }
  
  public final com.google.protobuf.l_2 getPublicKey() {
    return this.publicKey_;
  }
  
  public final com.google.protobuf.l_2 getCmdData() {
    return this.cmdData_;
  }
  
  @Override
  public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
    // Ordinals 0 to 5 return immediately, ordinal 6 continues to the parser code, and any other
    // ordinal throws UnsupportedOperationException.
    switch (method.ordinal()) {
      default:
        throw new UnsupportedOperationException();
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // Eleven names spell the private fields exactly, in the same order as the field-number
        // constants.
        return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "deviceId_", "deviceCertification_", "publicKey_", "initVector_", "encryptedNetworkKey_", "deviceName_", "cmdId_", "cmdData_", "cmdType_", "serviceType_", "encryptedLanExtras_" });
      case 3:
        return new SecureCommand();
      case 4:
        return new SecureCommandBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
    } 
    // Parser is created lazily and shared.
    m0_2 parser = PARSER;
    if (parser == null)
      synchronized (SecureCommand.class) {
        parser = PARSER;
        if (parser == null) {
          parser = new com.google.protobuf.D_2();
          PARSER = parser;
        } 
      }  
    return parser;
  }
  
  public final com.google.protobuf.l_2 getDeviceName() {
    return this.deviceName_;
  }
  
  public final int getCmdId() {
    return this.cmdId_;
  }
  
  public final int getCmdType() {
    return this.cmdType_;
  }
  
  public final com.google.protobuf.l_2 getEncryptedLanExtras() {
    return this.encryptedLanExtras_;
  }
  
  public final com.google.protobuf.l_2 getEncryptedNetworkKey() {
    return this.encryptedNetworkKey_;
  }
  
  public static SecureCommandBuilder newBuilder() {
    // The cast throws ClassCastException if f() returns anything other than a
    // SecureCommandBuilder.
    return (SecureCommandBuilder) DEFAULT_INSTANCE.f();
  }
  
  // Static setters used by the builder.
  public static void setPublicKey(SecureCommand message, com.google.protobuf.k_2 publicKey_) {
    // getClass() makes a null message throw NullPointerException, but the value itself is stored
    // unchecked, so a null publicKey_ is possible.
    message.getClass();
    message.publicKey_ = publicKey_;
  }
  
  public static void setServiceType(SecureCommand message, int serviceType_) {
    // The int setters take any value and have no getClass() call; a null message still throws at
    // the field write.
    message.serviceType_ = serviceType_;
  }
  
  public static void setCmdData(SecureCommand message, com.google.protobuf.k_2 cmdData_) {
    message.getClass();
    message.cmdData_ = cmdData_;
  }
  
  public static void setCmdId(SecureCommand message, int cmdId_) {
    message.cmdId_ = cmdId_;
  }
  
  public static void setCmdType(SecureCommand message, int cmdType_) {
    message.cmdType_ = cmdType_;
  }
  
  public static void setDeviceCertification(SecureCommand message, com.google.protobuf.k_2 deviceCertification_) {
    message.getClass();
    message.deviceCertification_ = deviceCertification_;
  }
  
  public static void setDeviceId(SecureCommand message, com.google.protobuf.k_2 deviceId_) {
    message.getClass();
    // Unlike most setters here, this one also null-checks the value, so a null deviceId_ throws
    // NullPointerException and the field keeps its previous contents.
    deviceId_.getClass();
    message.deviceId_ = deviceId_;
  }
  
  public static void setDeviceName(SecureCommand message, com.google.protobuf.k_2 deviceName_) {
    message.getClass();
    message.deviceName_ = deviceName_;
  }
  
  public static void setEncryptedLanExtras(SecureCommand message, com.google.protobuf.k_2 encryptedLanExtras_) {
    message.getClass();
    // This has the same value check as setDeviceId: a null encryptedLanExtras_ throws before the
    // field is written.
    encryptedLanExtras_.getClass();
    message.encryptedLanExtras_ = encryptedLanExtras_;
  }
  
  public static void setEncryptedNetworkKey(SecureCommand message, com.google.protobuf.k_2 encryptedNetworkKey_) {
    message.getClass();
    message.encryptedNetworkKey_ = encryptedNetworkKey_;
  }
}
