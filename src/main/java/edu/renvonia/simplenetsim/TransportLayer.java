/*
 * Transport stage that init binds to an application above and a network layer below.
 * openConnection returns an int handle that callers check with isReady and release with
 * closeConnection.
 */
package edu.renvonia.simplenetsim;


public interface TransportLayer extends StackLayer {
  void init(int nodeNum, ApplicationLayer anApplicationLayer, NetworkLayer aNetworkLayer);
  
  int openConnection(int sourcePort, int destNode, int destPort);
  
  boolean isReady(int connection);
  
  void sendPacket(TransportPacket pck);
  
  void receivePacket(TransportPacket pkt);
  
  void closeConnection(int connectionID);
}
