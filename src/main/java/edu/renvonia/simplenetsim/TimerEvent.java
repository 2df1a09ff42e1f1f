/*
 * Timer entry that ties a stack layer to an event time and has a global sequential ID.
 */
package edu.renvonia.simplenetsim;


class TimerEvent implements Comparable {
    StackLayer layer;
    int eventTime;
    int ID;
    static int IDCount = 1;
    
    public TimerEvent(StackLayer aLayer, int event) {
	layer = aLayer;
	eventTime = event;
	ID = IDCount++;
    }
    

    public int compareTo(Object o) {
	// Ordering ignores the ID: equal times compare as 0, otherwise the earlier time gives -1. For
	// example, times 5 and 8 give -1.
	if (!this.equals(o)) {
	    if (eventTime < ((TimerEvent)o).eventTime) {
		return -1;
	    } else {
		return 1;
	    }
	} else {
	    return 0;
	}
    }
    
    public boolean equals(Object o) {
	// Two events with the same time are equal, whatever their layer or ID.
	return (eventTime == ((TimerEvent)o).eventTime);
    }
}
