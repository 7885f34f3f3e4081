package app.share;

import api.base.ApiHost;

import java.security.SecureRandom;

/** The NSD responder's session: the generated part of the advertised service name. */
public final class ClientSession implements ApiHost, token.SessionToken {
    public final IdGenerator idGenerator = new IdGenerator();
    public String identifier = "";

    /** Random lower-case hex identifiers, eight characters each. */
    public static final class IdGenerator {
        private final SecureRandom random = new SecureRandom();

        public String next() {
            return String.format("%08x", this.random.nextInt());
        }
    }
}
