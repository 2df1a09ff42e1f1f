/*
 * Datalink stage of a node's stack, bound by init to the network layer above and the physical
 * layer below.
 */
package edu.renvonia.simplenetsim;


public interface DatalinkLayer extends StackLayer {
    void init(int nodeNum, NetworkLayer aNetworkLayer, PhysicalLayer aPhysicalLayer);

    void sendPacket(DatalinkPacket pkt);
 
    void receivePacket(DatalinkPacket pkt);
}
