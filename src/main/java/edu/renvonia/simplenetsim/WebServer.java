/*
 * Server application that takes STTP requests from the transport layer and sends data.
 */
package edu.renvonia.simplenetsim;


public interface WebServer {

    void init(int nodeNum, TransportLayer transportLayer, int serverPort);


    void receiveSTTPRequest(TransportPacket pkt);


    void sendData();
}
