/*
 * Carries thirteen fields, seven byte-valued and six int, as a message object on F_2 with a single
 * default instance, public getters and static setters that write into a given instance. The
 * constructor gives each byte-valued field the shared l_2.K value while the int fields stay 0. A
 * fresh message reports those values until a setter changes them. Its g method answers the same
 * ordinals as the sibling message classes and returns a ProtoBuilder for ordinal 4. newBuilder
 * casts the default instance's f() result to that same type.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class DeviceInfo2 extends com.google.protobuf.F_2 {
  public DeviceInfo2() {
    com.google.protobuf.k_2 empty = com.google.protobuf.l_2.K;
    this.accountId_ = empty;
    this.encodedContactId_ = empty;
    this.deviceName_ = empty;
    this.networkInfo_ = empty;
    this.resolvableAddress_ = empty;
    this.extendedRpa_ = empty;
    this.familyId_ = empty;
  }
  
  private static volatile m0_2 PARSER;
  
  /**
   * This is created during class loading, ahead of the static block, so F_2.p is handed a fully
   * built object. getDefaultInstance, g and newBuilder all use this one instance.
   */
  private static final DeviceInfo2 DEFAULT_INSTANCE = new DeviceInfo2();
  
  static {
    com.google.protobuf.F_2.p(DeviceInfo2.class, DEFAULT_INSTANCE);
  }
  
  /**
   * Field numbers run from 1 to 13 without gaps, one per field in declaration order.
   */
  public static final int ACCOUNT_ID_FIELD_NUMBER = 1;
  
  private com.google.protobuf.l_2 accountId_;
  
  public static final int ENCODED_CONTACT_ID_FIELD_NUMBER = 2;
  
  private com.google.protobuf.l_2 encodedContactId_;
  
  public static final int DEVICE_PROPERTY_FIELD_NUMBER = 3;
  
  private int deviceProperty_;
  
  public static final int SERVICE_TYPE_FIELD_NUMBER = 4;
  
  private int serviceType_;
  
  public static final int SERVICE_FEATURE_FIELD_NUMBER = 5;
  
  private int serviceFeature_;
  
  public static final int DEVICE_NAME_FIELD_NUMBER = 6;
  
  private com.google.protobuf.l_2 deviceName_;
  
  public static final int NETWORK_INFO_FIELD_NUMBER = 7;
  
  private com.google.protobuf.l_2 networkInfo_;
  
  public static final int RESOLVABLE_ADDRESS_FIELD_NUMBER = 8;
  
  private com.google.protobuf.l_2 resolvableAddress_;
  
  public static final int EXTENDED_RPA_FIELD_NUMBER = 9;
  
  private com.google.protobuf.l_2 extendedRpa_;
  
  public static final int PRIVACY_FLAG_FIELD_NUMBER = 10;
  
  private int privacyFlag_;
  
  public static final int MAX_MESSAGE_LENGTH_FIELD_NUMBER = 11;
  
  private int maxMessageLength_;
  
  public static final int DEVICE_SUB_TYPE_FIELD_NUMBER = 12;
  
  private int deviceSubType_;
  
  public static final int FAMILY_ID_FIELD_NUMBER = 13;
  
  private com.google.protobuf.l_2 familyId_;
  
  @Override
  public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
    // Ordinals 0 to 5 return immediately, ordinal 6 falls out of the switch to the parser code,
    // and anything else throws UnsupportedOperationException.
    switch (method.ordinal()) {
      default:
        throw new UnsupportedOperationException();
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // Thirteen names appear in field-number order, 1 to 13, with int and byte fields
        // interleaved exactly as they are declared above.
        return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "accountId_", "encodedContactId_", "deviceProperty_", "serviceType_", "serviceFeature_", "deviceName_", "networkInfo_", "resolvableAddress_", "extendedRpa_", "privacyFlag_", "maxMessageLength_", "deviceSubType_", "familyId_" });
      case 3:
        return new DeviceInfo2();
      case 4:
        // Ordinal 4 builds a ProtoBuilder around DEFAULT_INSTANCE, the same type newBuilder casts
        // to.
        return new ProtoBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
    } 
    // Parser is created lazily and shared.
    m0_2 parser = PARSER;
    if (parser == null)
      synchronized (DeviceInfo2.class) {
        parser = PARSER;
        if (parser == null) {
          parser = new com.google.protobuf.D_2();
          PARSER = parser;
        } 
      }  
    return parser;
  }
  
  public final com.google.protobuf.l_2 getAccountId() {
    return this.accountId_;
  }
  
  public final com.google.protobuf.l_2 getEncodedContactId() {
    return this.encodedContactId_;
  }
  
  public final int getDeviceProperty() {
    return this.deviceProperty_;
  }
  
  public final int getServiceType() {
    return this.serviceType_;
  }
  
  public final int getServiceFeature() {
    return this.serviceFeature_;
  }
  
  public final com.google.protobuf.l_2 getDeviceName() {
    return this.deviceName_;
  }
  
  public final int getDeviceSubType() {
    return this.deviceSubType_;
  }
  
  public final com.google.protobuf.l_2 getExtendedRpa() {
    return this.extendedRpa_;
  }
  
  public final com.google.protobuf.l_2 getFamilyId() {
    return this.familyId_;
  }
  
  public final int getMaxMessageLength() {
    return this.maxMessageLength_;
  }
  
  public final int getPrivacyFlag() {
    return this.privacyFlag_;
  }
  
  public final com.google.protobuf.l_2 getResolvableAddress() {
    return this.resolvableAddress_;
  }
  
  public static DeviceInfo2 getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
  
  public static ProtoBuilder newBuilder() {
    // The cast throws ClassCastException if f() yields anything other than a ProtoBuilder.
    return (ProtoBuilder) DEFAULT_INSTANCE.f();
  }
  
  // Static setters used by the builder.
  public static void setPrivacyFlag(DeviceInfo2 message, int privacyFlag_) {
    // The int setters accept any value and skip getClass(), yet a null message still fails with
    // NullPointerException on the write.
    message.privacyFlag_ = privacyFlag_;
  }
  
  public static void setResolvableAddress(DeviceInfo2 message, com.google.protobuf.k_2 resolvableAddress_) {
    // getClass() throws NullPointerException for a null message before anything is stored. A null
    // value is not checked and lands in the field, so getResolvableAddress would then return null.
    // The other byte-field setters here work the same way.
    message.getClass();
    message.resolvableAddress_ = resolvableAddress_;
  }
  
  public static void setServiceFeature(DeviceInfo2 message, int serviceFeature_) {
    message.serviceFeature_ = serviceFeature_;
  }
  
  public static void setServiceType(DeviceInfo2 message, int serviceType_) {
    message.serviceType_ = serviceType_;
  }
  
  public static void setAccountId(DeviceInfo2 message, com.google.protobuf.k_2 accountId_) {
    message.getClass();
    message.accountId_ = accountId_;
  }
  
  public static void setDeviceName(DeviceInfo2 message, com.google.protobuf.k_2 deviceName_) {
    message.getClass();
    message.deviceName_ = deviceName_;
  }
  
  public static void setDeviceProperty(DeviceInfo2 message, int deviceProperty_) {
    message.deviceProperty_ = deviceProperty_;
  }
  
  public static void setEncodedContactId(DeviceInfo2 message, com.google.protobuf.k_2 encodedContactId_) {
    message.getClass();
    message.encodedContactId_ = encodedContactId_;
  }
  
  public static void setExtendedRpa(DeviceInfo2 message, com.google.protobuf.k_2 extendedRpa_) {
    message.getClass();
    message.extendedRpa_ = extendedRpa_;
  }
  
  public static void setFamilyId(DeviceInfo2 message, com.google.protobuf.k_2 familyId_) {
    message.getClass();
    message.familyId_ = familyId_;
  }
  
  public static void setMaxMessageLength(DeviceInfo2 message, int maxMessageLength_) {
    message.maxMessageLength_ = maxMessageLength_;
  }
  
  public static void setNetworkInfo(DeviceInfo2 message, com.google.protobuf.k_2 networkInfo_) {
    message.getClass();
    message.networkInfo_ = networkInfo_;
  }
}
