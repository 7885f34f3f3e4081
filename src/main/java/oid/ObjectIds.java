/*
 * Interface constants computed by two static methods when the interface is initialized, in
 * declaration order: rainbowOid first, then initialized. createRootOid builds identifiers under
 * one arc and returns only the last, which becomes rainbowOid. registerOids builds more
 * identifiers and always returns true. Any exception from an ObjectIdentifier constructor here
 * surfaces as an ExceptionInInitializerError on first use of the interface.
 */
package oid;

import asn1.ObjectIdentifier;

public interface ObjectIds
{
	/**
	 * Holds the value createRootOid returns, the identifier ending in 13.2.
	 */
	ObjectIdentifier rainbowOid = ObjectIds.createRootOid();
	/**
	 * Always true once initialization finishes, since registerOids has no other return path.
	 */
	boolean initialized = ObjectIds.registerOids();

	static ObjectIdentifier createRootOid()
	{
		final ObjectIdentifier _1OID = new ObjectIdentifier("1.3.6.1.4.1.11591.1");
		final ObjectIdentifier _2OID = new ObjectIdentifier("1.3.6.1.4.1.11591.2");
		final ObjectIdentifier _2_1OID = new ObjectIdentifier("1.3.6.1.4.1.11591.2.1");
		final ObjectIdentifier _2_1_1OID = new ObjectIdentifier("1.3.6.1.4.1.11591.2.1.1");
		final ObjectIdentifier _3OID = new ObjectIdentifier("1.3.6.1.4.1.11591.3");
		final ObjectIdentifier _12OID = new ObjectIdentifier("1.3.6.1.4.1.11591.12");
		final ObjectIdentifier _12_2OID = new ObjectIdentifier("1.3.6.1.4.1.11591.12.2");
		final ObjectIdentifier _13OID = new ObjectIdentifier("1.3.6.1.4.1.11591.13");
		final ObjectIdentifier rsaSignatureOid = new ObjectIdentifier("1.3.6.1.4.1.11591.13.2");
		return rsaSignatureOid;
	}

	static boolean registerOids()
	{
		final ObjectIdentifier rsa_rsa=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.1");
		final ObjectIdentifier rsa_md2=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.2");
		final ObjectIdentifier rsa_md4=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.3");
		final ObjectIdentifier rsa_md5=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.4");
		final ObjectIdentifier erng1synchmac_rsa_md2=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.21");
		final ObjectIdentifier erng1synchmac_rsa_md4=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.22");
		final ObjectIdentifier erng1synchmac_rsa_md5=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.23");
		final ObjectIdentifier erng1synchmac_rsa_sha256=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.24");
		final ObjectIdentifier erehmac_rsa_ecka=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.41");
		final ObjectIdentifier erehmac_rsa_eccdha=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.42");
		final ObjectIdentifier erehmac_rsa_ssl=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.43");
		final ObjectIdentifier erehmac_rsa_cms=new ObjectIdentifier("1.3.6.1.4.1.11591.13.2.44");
		final ObjectIdentifier ptlib=new ObjectIdentifier("1.3.6.1.4.1.11591.14");
		final ObjectIdentifier windbg=new ObjectIdentifier("1.3.6.1.4.1.11591.14.1");
		final ObjectIdentifier ptschannel=new ObjectIdentifier("1.3.6.1.4.1.11591.15");
		// Built from the arc string "1" and a parent identifier rather than from a full dotted
		// string.
		final ObjectIdentifier prng=new ObjectIdentifier("1",ptschannel);
		return true;
	}
}
