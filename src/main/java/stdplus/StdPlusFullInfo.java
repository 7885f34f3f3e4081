package stdplus;

public class StdPlusFullInfo {
}
