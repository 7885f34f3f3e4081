package common;

/** Root marker of the protocol components. */
public interface Component {
}
