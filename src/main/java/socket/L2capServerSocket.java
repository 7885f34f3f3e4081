package socket;

public class L2capServerSocket {
}
