/*
 * Base simulator packet that gives each instance a sequential ID, a color, a shape and drawing
 * coordinates.
 */
package edu.renvonia.simplenetsim;

import java.awt.Color;


public class NetsimPacket {
  
  public static int CIRCLE = 0;
  public static int SQUARE = 1;
  /**
   * Shared counter: each constructor call takes its value and then increments it, so the first
   * packet gets ID 1.
   */
  public static int IDCount = 1;
  
  int ID;
  Color color;
  double x, y;
  int shape;
  
  public NetsimPacket() {
    ID = IDCount++;
    color = Color.blue;
    shape = CIRCLE;
  }
}
