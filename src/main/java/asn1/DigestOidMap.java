/*
 * Declares an empty HashMap subclass that adds no members.
 */
package asn1;

import java.util.HashMap;

@SuppressWarnings("serial")
public final class DigestOidMap extends HashMap {}
