import java.util.ArrayList;
import java.util.HashSet;

import edu.renvonia.simplenetsim.DatalinkLayer;
import edu.renvonia.simplenetsim.DatalinkPacket;
import edu.renvonia.simplenetsim.Debug;
import edu.renvonia.simplenetsim.LinkStatus;
import edu.renvonia.simplenetsim.NetworkLayer;
import edu.renvonia.simplenetsim.NetworkPacket;
import edu.renvonia.simplenetsim.TransportLayer;

//===============================================================
// Network1: plain network layer, loaded by name from test1.dat.
//   Floods every packet to all neighbours; each node handles a
//   packet once, known by (src, seqnum), and the copies are dropped.
//===============================================================
public class Network1 implements NetworkLayer {
	int nodeNum;
	TransportLayer transportLayer;
	DatalinkLayer datalinkLayer;
	ArrayList<Integer> neighbors;
	int seqnum = 0; // last sequence number given to a packet sent from here
	HashSet<String> seen = new HashSet<String>(); // "src:seqnum" of packets handled

	public void init(int nodeNum, TransportLayer aTransportLayer,
			DatalinkLayer aDatalinkLayer, ArrayList<Integer> neighbors) {
		this.nodeNum = nodeNum;
		transportLayer = aTransportLayer;
		datalinkLayer = aDatalinkLayer;
		this.neighbors = neighbors;
	}

	public void sendPacket(NetworkPacket pkt) {
		pkt.seqnum = ++seqnum;
		receivePacket(pkt);
	}

	public void receivePacket(NetworkPacket pkt) {
		if (!seen.add(pkt.src + ":" + pkt.seqnum))
			return; // a copy already handled here
		if (pkt.dest == nodeNum) {
			transportLayer.receivePacket(pkt.data);
			return;
		}
		for (int nbr : neighbors)
			datalinkLayer.sendPacket(new DatalinkPacket(nodeNum, nbr, pkt));
	}

	public void updateLinkStatus(int nbr, LinkStatus ls) {
		Debug.println("Node " + nodeNum + ": link to " + nbr + " avg queue length=" + ls.linkValue);
	}

	public void timerBeep(int event, int ID) {
	}
}
