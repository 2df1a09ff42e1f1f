/*
 * Timer callback shared by the transport, network and datalink layers, which pass an event and an
 * ID.
 */
package edu.renvonia.simplenetsim;


public interface StackLayer {
  void timerBeep(int event, int ID);
}
