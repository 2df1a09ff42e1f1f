package edu.renvonia.simplenetsim;

import java.awt.Color;
import java.util.LinkedList;

/**
 * One direction of a link: packets wait in queue to move from fromNode to toNode.
 */
public class Edge {
    int fromNode, toNode;
    LinkedList<DatalinkPacket> queue;
    double linkStatusTotal; // sum of queue lengths over the current update interval

    // animation of the packet moving along this edge
    Color currentColor;
    double animX, animY, animAngle;
    boolean animDone;

    public Edge() {
    }
}
