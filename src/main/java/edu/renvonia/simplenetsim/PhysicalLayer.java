/*
 * Moves a datalink packet from a source node to a destination node.
 */
package edu.renvonia.simplenetsim;


public interface PhysicalLayer {
     void transmit(int src, int dest, DatalinkPacket pkt);
}
