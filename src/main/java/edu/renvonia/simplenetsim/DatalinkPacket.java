package edu.renvonia.simplenetsim;


/**
 * Carries one NetworkPacket over a single link, from node src to the neighbour dest.
 */
public class DatalinkPacket extends NetsimPacket {

  public NetworkPacket data;

  public int src;

  public int dest;

  public DatalinkPacket(int s, int d, NetworkPacket pkt) {
    super();
    src = s;
    dest = d;
    data = pkt;
  }

  public String toString() {
    return ("DatalinkPacket(" + "src=" + src + ",dest=" + dest + ",content=" + data + ")");
  }

}
