/*
 * Holds one simulated node's position, node number and neighbor list, its three stack layers and
 * two web applications, and a queue of arriving datalink packets.
 */
package edu.renvonia.simplenetsim;

import java.util.ArrayList;
import java.util.LinkedList;

public class Node {
    double x, y;
    int drawX, drawY;
    /**
     * Stays -1 until a number is assigned.
     */
    int nodeNum = -1;
    ArrayList<Integer> neighbors = new ArrayList<Integer>();


    TransportLayer transportLayer;
    NetworkLayer networkLayer;
    DatalinkLayer datalinkLayer;
    WebBrowser webbrowser;
    WebServer webserver;

    LinkedList<DatalinkPacket> arrivals; 

    public Node() {
    }

    public String toString() {
        // Needs arrivals to be set first, because the constructor leaves it null.
        return "Node " + nodeNum + "(#arr=" + arrivals.size() + ")";
    }
}
