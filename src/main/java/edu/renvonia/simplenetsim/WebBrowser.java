/*
 * Client application that sends STTP requests through a transport layer and displays the result.
 */
package edu.renvonia.simplenetsim;


public interface WebBrowser {
    void init(int nodeNum, TransportLayer transportLayer, int serverPort);


    void transmitSTTPRequest();


    void display();


    boolean isDisplayed();

}
