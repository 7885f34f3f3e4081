package app.ber;

/**
 * An ASN.1 value, or a parser positioned on one, that can give its primitive form.
 */
public interface BerObject {
    BerTaggedBase toPrimitive();
}
