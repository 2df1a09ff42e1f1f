/*
 * Carries one numeric value describing a link, passed to the network layer for a neighbor.
 */
package edu.renvonia.simplenetsim;


public class LinkStatus {

    public double linkValue;

    public LinkStatus(double linkValue) {
	this.linkValue = linkValue;
    }

}
