package stdplus;

public class StdPlusFlags {
}
