package p2p;

public class P2pTarget {
}
