/*
 * One transport-level message: a connection id, source and destination nodes, a port and a string
 * payload, which the transport layer wraps in a NetworkPacket before sending it down.
 */
package edu.renvonia.simplenetsim;


public class TransportPacket extends NetsimPacket {

  public int connID;

  public int src;

  public int dest;

  public int portNum;

  /**
   * The payload; SimpleNetSim.receive matches it against undeliveredPackets.
   */
  public String data;

  public TransportPacket(int cID, int s, int d, int port, String str) {
    super();
    connID = cID;
    src = s;
    dest = d;
    portNum = port;
    data = str;
  }

  public String toString() {
    return ("TransportPacket(" + "connID=" + connID + ",src=" + src + ",dest=" + dest +
      ",port=" + portNum + ",data=" + data + ")");
  }

}
