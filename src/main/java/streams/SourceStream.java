package streams;


/**
 * An observable under the name some callers use; a link of the line Observable > ... > Stream.
 */
public abstract class SourceStream extends TimedStream {
}
