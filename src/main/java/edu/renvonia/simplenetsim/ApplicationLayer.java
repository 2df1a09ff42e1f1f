/*
 * Receives transport packets handed up from below in a node's stack.
 */
package edu.renvonia.simplenetsim;


public interface ApplicationLayer {
     void receive(TransportPacket pkt);
}
