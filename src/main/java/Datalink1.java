import edu.renvonia.simplenetsim.DatalinkLayer;
import edu.renvonia.simplenetsim.DatalinkPacket;
import edu.renvonia.simplenetsim.NetworkLayer;
import edu.renvonia.simplenetsim.PhysicalLayer;

//===============================================================
// Datalink1: plain datalink layer, loaded by name from test1.dat.
//   Hands packets to the physical layer and passes arrivals up.
//===============================================================
public class Datalink1 implements DatalinkLayer {
	int nodeNum;
	NetworkLayer networkLayer;
	PhysicalLayer physicalLayer;

	public void init(int nodeNum, NetworkLayer aNetworkLayer, PhysicalLayer aPhysicalLayer) {
		this.nodeNum = nodeNum;
		networkLayer = aNetworkLayer;
		physicalLayer = aPhysicalLayer;
	}

	public void sendPacket(DatalinkPacket pkt) {
		physicalLayer.transmit(nodeNum, pkt.dest, pkt);
	}

	public void receivePacket(DatalinkPacket pkt) {
		networkLayer.receivePacket(pkt.data);
	}

	public void timerBeep(int event, int ID) {
	}
}
