import java.util.LinkedList;

import edu.renvonia.simplenetsim.TransportLayer;
import edu.renvonia.simplenetsim.TransportPacket;
import edu.renvonia.simplenetsim.WebServer;

//===============================================================
// WebServer1: plain web server, loaded by name from test1.dat.
//   Answers each request with a page. All web traffic for a node
//   lands here, so replies to this node's browser are printed.
//===============================================================
public class WebServer1 implements WebServer {
	static String REQUEST = "GET ";
	int nodeNum;
	TransportLayer transportLayer;
	int serverPort;
	LinkedList<TransportPacket> requests = new LinkedList<TransportPacket>(); // to answer

	public void init(int nodeNum, TransportLayer transportLayer, int serverPort) {
		this.nodeNum = nodeNum;
		this.transportLayer = transportLayer;
		this.serverPort = serverPort;
	}

	public void receiveSTTPRequest(TransportPacket pkt) {
		if (pkt.data.startsWith(REQUEST))
			requests.add(pkt);
		else
			System.out.println("Node " + nodeNum + " browser received reply: " + pkt.data);
	}

	//=================================================
	// Send a reply for each queued request
	//=================================================
	public void sendData() {
		while (requests.size() > 0) {
			TransportPacket request = requests.removeFirst();
			transportLayer.sendPacket(new TransportPacket(request.connID, nodeNum, request.src,
				serverPort, "PAGE from node " + nodeNum + ": Welcome to node " + nodeNum));
		}
	}
}
