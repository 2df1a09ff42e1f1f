package edu.renvonia.simplenetsim;


/**
 * A connection read from the parameter file: src sends packets to dest at packetRate
 * from startTime to endTime.
 */
public class Connection {
    static final int UNOPENED = 0;
    static final int WAITING = 1;
    static final int ACTIVE = 2;
    static final int CLOSED = 3;
    static final String[] STATUS_NAMES = { "UNOPENED", "WAITING", "ACTIVE", "CLOSED" };

    int connNum, src, dest;
    int startTime, endTime;
    double packetRate; // probability of sending a packet in each step
    int connID; // as returned by the source's transport layer
    int status = UNOPENED;
    int packetCount;

    public Connection() {
    }

    public String toString() {
        return "Connection " + connNum + "(" + src + "->" + dest + ",connID=" + connID +
            ",status=" + STATUS_NAMES[status] + ",#pkts=" + packetCount + ")";
    }
}
