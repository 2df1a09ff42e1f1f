package edu.renvonia.simplenetsim;

import java.util.ArrayList;


public interface NetworkLayer extends StackLayer {

    void init(int nodeNum, TransportLayer aTransportLayer, 
	      DatalinkLayer aDatalinkLayer, ArrayList<Integer> neighbors);
 
    void sendPacket(NetworkPacket pkt);

    void receivePacket(NetworkPacket pkt);

    /**
     * Reports a new LinkStatus for the neighbour node numbered nbr.
     */
    void updateLinkStatus(int nbr, LinkStatus ls);
}
