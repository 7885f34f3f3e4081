/*
 * A static initializer that runs when the class is first loaded creates digest instances and fills
 * a HashMap from algorithm names to App_DigestOID values. The first six keys are fixed strings.
 * The last six come from getAlgorithmName on variable-size and variable-output digests. NONE is
 * the class's only field.
 */
package asn1;

import app.digest.Md5Digest;
import app.digest.Sha1Digest;
import app.digest.Sha256FamilyDigest;
import app.digest.Sha512FamilyDigest;
import app.digest.VariableOutputDigest;
import app.digest.VariableSizeDigest;
import app.support.App_DigestOID;

import java.util.HashMap;

public abstract class DigestAlgorithms {
  public static final int NONE;

  static {
    NONE = 0;

    // Construct digest mapping
    HashMap localHashMap = new HashMap();

    // Word arrays follow the standard per-block schedule sizes: 16 for MD5, 80 for SHA-1 and 64
    // for SHA-224. Each array is assigned before reset is called.
    Md5Digest localDg1 = new Md5Digest();
    localDg1.words = new int[16];
    localDg1.reset();
    localHashMap.put("MD5", new App_DigestOID(20));

    Sha1Digest localDg2 = new Sha1Digest();
    localDg2.words = new int[80];
    localDg2.reset();
    localHashMap.put("SHA-1", new App_DigestOID(21));

    Sha256FamilyDigest localDg3 = new Sha256FamilyDigest(0);
    localDg3.words = new int[64];
    localDg3.reset();
    localHashMap.put("SHA-224", new App_DigestOID(22));

    new Sha256FamilyDigest(1);
    localHashMap.put("SHA-256", new App_DigestOID(23));

    new Sha512FamilyDigest(0);
    localHashMap.put("SHA-384", new App_DigestOID(24));

    new Sha512FamilyDigest(1);
    localHashMap.put("SHA-512", new App_DigestOID(25));

    // These keys depend on the getAlgorithmName text of each digest class for the given
    // constructor arguments.
    localHashMap.put(new VariableSizeDigest(224, 0).getAlgorithmName(), new App_DigestOID(26));
    localHashMap.put(new VariableSizeDigest(256).getAlgorithmName(), new App_DigestOID(27));
    localHashMap.put(new VariableSizeDigest(384).getAlgorithmName(), new App_DigestOID(28));
    localHashMap.put(new VariableSizeDigest(512).getAlgorithmName(), new App_DigestOID(17));
    localHashMap.put(new VariableOutputDigest(128).getAlgorithmName(), new App_DigestOID(18));
    localHashMap.put(new VariableOutputDigest().getAlgorithmName(), new App_DigestOID(19));
  }
}
