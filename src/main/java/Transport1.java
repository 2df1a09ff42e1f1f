import java.util.HashSet;

import edu.renvonia.simplenetsim.ApplicationLayer;
import edu.renvonia.simplenetsim.NetworkLayer;
import edu.renvonia.simplenetsim.NetworkPacket;
import edu.renvonia.simplenetsim.TransportLayer;
import edu.renvonia.simplenetsim.TransportPacket;

//===============================================================
// Transport1: plain transport layer, loaded by name from test1.dat.
//   A connection is ready as soon as it is opened; packets go
//   straight down to the network layer and straight up on arrival.
//===============================================================
public class Transport1 implements TransportLayer {
	int nodeNum;
	ApplicationLayer applicationLayer;
	NetworkLayer networkLayer;
	int lastConnID = 0;
	HashSet<Integer> openConnections = new HashSet<Integer>();

	public void init(int nodeNum, ApplicationLayer anApplicationLayer, NetworkLayer aNetworkLayer) {
		this.nodeNum = nodeNum;
		applicationLayer = anApplicationLayer;
		networkLayer = aNetworkLayer;
	}

	public int openConnection(int sourcePort, int destNode, int destPort) {
		openConnections.add(++lastConnID);
		return lastConnID;
	}

	public boolean isReady(int connection) {
		return openConnections.contains(connection);
	}

	public void sendPacket(TransportPacket pck) {
		networkLayer.sendPacket(new NetworkPacket(nodeNum, pck.dest, pck));
	}

	public void receivePacket(TransportPacket pkt) {
		applicationLayer.receive(pkt);
	}

	public void closeConnection(int connectionID) {
		openConnections.remove(connectionID);
	}

	public void timerBeep(int event, int ID) {
	}
}
