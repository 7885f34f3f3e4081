/*
 * Supplies message text, built by StringUtils.concatInt from a fixed label and the stored patch
 * version code, only when get is called.
 */
package app.concurrent;

import app.text.StringUtils;

import java.util.function.Supplier;

public final class AbovePatchVersionSupplier implements Supplier {
  public final int patchVersionCode;
  public AbovePatchVersionSupplier(int patchVersionCode) {
    this.patchVersionCode = patchVersionCode;
  }
  @Override
  public final Object get() {
    return StringUtils.concatInt("abovePatchVersionCode - ", patchVersionCode);
  }
}
