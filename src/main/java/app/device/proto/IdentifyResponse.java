/*
 * Wraps a DeviceInfo2 together with identifyResult_, a boolean and two more ints as a message
 * object on F_2, with one default instance and static setters. Without its own constructor, a
 * fresh instance starts with deviceInfo_ null, the ints 0 and the boolean false. Only the nested
 * DeviceInfo2 is tracked by a bit in bitField0_. getDeviceInfo substitutes DeviceInfo2's default
 * instance for a null field.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class IdentifyResponse extends com.google.protobuf.F_2 {
  private static volatile m0_2 PARSER;
  
  private static final IdentifyResponse DEFAULT_INSTANCE = new IdentifyResponse();
  
  static {
    com.google.protobuf.F_2.p(IdentifyResponse.class, DEFAULT_INSTANCE);
  }
  
  private DeviceInfo2 deviceInfo_;
  
  /**
   * Only setDeviceInfo sets bit 0x1 here, and nothing in this class clears it.
   */
  private int bitField0_;
  
  public static final int DEVICE_INFO_FIELD_NUMBER = 1;
  
  private int identifyResult_;
  
  public static final int IDENTIFY_RESULT_FIELD_NUMBER = 2;
  
  private boolean isContactOnly_;
  
  public static final int IS_CONTACT_ONLY_FIELD_NUMBER = 3;
  
  private int sakSupport_;
  
  public static final int SAK_SUPPORT_FIELD_NUMBER = 4;
  
  private int media_;
  
  public static final int MEDIA_FIELD_NUMBER = 5;
  
  public final DeviceInfo2 getDeviceInfo() {
    // For example, before any setDeviceInfo call deviceInfo_ is null, so callers receive the
    // shared DeviceInfo2 default instead of null.
    return (this.deviceInfo_ == null) ? DeviceInfo2.getDefaultInstance() : this.deviceInfo_;
  }
  
  public static void setDeviceInfo(IdentifyResponse message, DeviceInfo2 deviceInfo_) {
    message.getClass();
    message.deviceInfo_ = deviceInfo_;
    // The OR keeps other bits and makes repeat calls harmless: 0 becomes 1, and 1 stays 1. The bit
    // is set even for a null deviceInfo_, and getDeviceInfo then still returns the default
    // instance.
    message.bitField0_ |= 0x1;
  }
  
  public final boolean getIsContactOnly() {
    return this.isContactOnly_;
  }
  
  @Override
  public final Object g(com.google.protobuf.E method, com.google.protobuf.F_2 argument) {
    switch (method.ordinal()) {
      default:
        throw new UnsupportedOperationException();
      case 0:
        return (byte) 1;
      case 1:
        return null;
      case 2:
        // bitField0_ is listed first, and the five data fields follow in the order of field
        // numbers 1 to 5.
        return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "bitField0_", "deviceInfo_", "identifyResult_", "isContactOnly_", "sakSupport_", "media_" });
      case 3:
        return new IdentifyResponse();
      case 4:
        // Ordinal 4 yields a DeviceInfoBuilder2, matching the type newBuilder casts to.
        return new DeviceInfoBuilder2(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
    } 
    // Parser is created lazily and shared.
    m0_2 parser = PARSER;
    if (parser == null)
      synchronized (IdentifyResponse.class) {
        parser = PARSER;
        if (parser == null) {
          parser = new com.google.protobuf.D_2();
          PARSER = parser;
        } 
      }  
    return parser;
  }
  
  public final int getMedia() {
    return this.media_;
  }
  
  public static DeviceInfoBuilder2 newBuilder() {
    // The cast throws ClassCastException if f() returns anything other than a DeviceInfoBuilder2.
    return (DeviceInfoBuilder2) DEFAULT_INSTANCE.f();
  }
  
  public static void setIdentifyResult(IdentifyResponse message, int identifyResult_) {
    message.identifyResult_ = identifyResult_;
  }
  
  public static void setIsContactOnly(IdentifyResponse message, boolean isContactOnly_) {
    message.isContactOnly_ = isContactOnly_;
  }
  
  public static void setMedia(IdentifyResponse message, int media_) {
    message.media_ = media_;
  }
  
  public static void setSakSupport(IdentifyResponse message, int sakSupport_) {
    message.sakSupport_ = sakSupport_;
  }
  
  public static IdentifyResponse getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }
}
