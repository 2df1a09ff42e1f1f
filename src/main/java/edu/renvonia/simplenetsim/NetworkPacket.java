/*
 * Network-level packet addressed by source and destination node numbers that carries either a
 * transport packet or a control string.
 */
package edu.renvonia.simplenetsim;


public class NetworkPacket extends NetsimPacket {
  
  public TransportPacket data;

  public int src;

  public int dest;
  
  /**
   * The constructor that is used sets this flag: a transport payload sets it false and a control
   * string sets it true.
   */
  public boolean isControl = false;
  public String controlInfo;

  public int seqnum = 0;
  
  public int timeToLive = Integer.MAX_VALUE;

  public NetworkPacket(int s, int d, TransportPacket pkt) {
    super();
    src = s;
    dest = d;
    data = pkt;
    isControl = false;
  }

  public NetworkPacket(int s, int d, String info) {
    super();
    src = s;
    dest = d;
    controlInfo = info;
    isControl = true;
  }

  public String toString() {
    // Only the transport payload is printed, so a control packet shows content=null and its
    // controlInfo does not appear.
    return ("NetworkPacket(" + "src=" + src + ",dest=" + dest + 
      ",seq=" + seqnum + ",isControl=" + isControl + ",content=" + data + ")");
  }

}
