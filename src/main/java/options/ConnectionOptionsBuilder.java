package options;

/** Builds the options a received connection session is handled with. */
public final class ConnectionOptionsBuilder {
    /** The options of one session; fixed once built. */
    public static final class Options {
        /** The session is accepted without asking the user. */
        public final boolean autoAccept;

        public Options(boolean autoAccept) {
            this.autoAccept = autoAccept;
        }

        @Override
        public String toString() {
            return "Options[autoAccept=" + autoAccept + "]";
        }
    }

    public boolean autoAccept;

    public Options build() {
        return new Options(autoAccept);
    }
}
