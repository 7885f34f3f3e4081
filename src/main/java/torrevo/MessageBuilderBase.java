/*
 * Builder type that only passes a default message instance to its superclass constructor.
 */
package torrevo;

public final class MessageBuilderBase
    extends com.google.crypto.tink.shaded.protobuf.z_2 {
  public MessageBuilderBase(com.google.crypto.tink.shaded.protobuf.C_2 defaultInstance) {
    super(defaultInstance);
  }

}
