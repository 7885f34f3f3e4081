/*
 * Defines a message object on F_2 with two int fields and one String field, a shared default
 * instance, and a g method that dispatches on ordinal in the same way as the sibling message
 * classes. The constructor sets name_ to an empty string, so it is not null on a fresh instance,
 * and the ints start at 0. Only commandId_ has a getter and a static setter here.
 */
package app.device.proto;

import com.google.protobuf.m0_2;
import com.google.protobuf.r0_2;

public final class CommandInfo extends com.google.protobuf.F_2 {
  public CommandInfo() {
    this.name_ = "";
  }
  
  private static volatile m0_2 PARSER;
  
  private static final CommandInfo DEFAULT_INSTANCE = new CommandInfo();
  
  static {
    com.google.protobuf.F_2.p(CommandInfo.class, DEFAULT_INSTANCE);
  }
  
  public static final int REVISION_FIELD_NUMBER = 1;
  
  private int revision_;
  
  public static final int COMMAND_ID_FIELD_NUMBER = 2;
  
  private int commandId_;
  
  public static final int NAME_FIELD_NUMBER = 3;
  
  private String name_;
  
  public static CommandInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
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
        // The three names match the private fields exactly and follow field numbers 1 to 3.
        return new r0_2(DEFAULT_INSTANCE, "", new Object[] { "revision_", "commandId_", "name_" });
      case 3:
        return new CommandInfo();
      case 4:
        return new CommandInfoBuilder(DEFAULT_INSTANCE);
      case 5:
        return DEFAULT_INSTANCE;
      case 6:
        break;
    } 
    // Parser is created lazily and shared.
    m0_2 parser = PARSER;
    if (parser == null)
      synchronized (CommandInfo.class) {
        parser = PARSER;
        if (parser == null) {
          parser = new com.google.protobuf.D_2();
          PARSER = parser;
        } 
      }  
    return parser;
  }
  
  public final int getCommandId() {
    return this.commandId_;
  }
  
  public static void setCommandId(CommandInfo message, int commandId_) {
    // There is no getClass() call, but a null message still throws NullPointerException at the
    // field write. Any int, negative included, is stored unchecked.
    message.commandId_ = commandId_;
  }
  
  public static CommandInfoBuilder newBuilder() {
    return (CommandInfoBuilder) DEFAULT_INSTANCE.f();
  }
}
