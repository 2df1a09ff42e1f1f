package edu.renvonia.simplenetsim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.PriorityQueue;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

//===============================================================
// SimpleNetSim: main class
//===============================================================

public class SimpleNetSim extends JPanel
	implements PhysicalLayer, ApplicationLayer, MouseListener
{
    // Constants ------------------------------
    static public int WEB_PORT_NUM = 80;  // port number used by web servers and browsers
    /**
     * Must stay positive, because it is both the modulus that picks update steps and the divisor
     * for the average queue length.
     */
    static public int LINK_UPDATE_INTERVAL = 10;  // how often to compute average queue length
	
    // Graphics stuff ----------------------------------
    double minX=0.0, maxX=10.0, minY = 0.0, maxY = 10.0; // limits on x,y (world coordinates)
    int inset=60; // inset of window from frame
    String msg = ""; // message to display
    double msgX,msgY; // location of display message
    JLabel statusLabel=new JLabel("    ");  // for status messages
	JTextField fileField, lossField, timeField; // input fields
 	JLabel timeLabel = new JLabel("0"); // time string  
	JComboBox animBox; // control to specify animation
	JToggleButton debugB; // check to set debugging on/off
	String[] animStrings = { "None","Slow", "Fast" }; // animation toggles
	String animType = "None";
	int animSlowSleep = 100; // sleep time (ms) when edges are in motion
	int animFastSleep = 25; // sleep time (ms) when edges are in motion
	double moveDist = 0.05; // distance edge packets move along an edge on each animation step
	ArrayList<Edge> animEdgeList; // list of edges with things moving on them
	boolean parametersLoaded=false; // have parameters been loaded?  
	boolean isPaused = true; // mechanism for pausing execution 
	boolean animate=false; // is animation on? (off while animType is None)
	boolean resetDone=false; // has reset been done?
	// to display a popup menu when a user clicks on a node
	JPopupMenu nodePopup; // menu this to display
	Node browserNode;
	  
    // Various parameters --------------------------------
    double lossProb = 0.0; // probability that a packet transmission is dropped
    int timeLimit=10; // max desired sim time
  	Thread goThread; // for running continuously
  	
    // Internal data structures ---------------------------
    static int time; // current time (not a double)
    int numNodes; // number of nodes
    int numEdges; // number of edges read from file (each creates one edge per direction)
    int[][] adjMatrix; // 1's for edges, 0's elsewhere
    ArrayList<Node> nodes; // list of nodes (use random access)
    Edge[][] edges; // edges between nodes (null if no edge)
    ArrayList<Edge> edgeList; // (edge linked list is in random order)
    ArrayList<Connection> connections; // list of connections (use random access)
    int numConnections; // number of connections in the list
    // to make packet IDs unique across all layers:
    int universalPacketID=0; 
    // Keep track of which packets have not yet been delivered -- only for statistics
    //   The sender of a packet puts it in this set, and then the receiver removes it
    //   Note: What if TWO stations compute the same data?  Not handled.
    HashSet<String> undeliveredPackets;
    int numTransmitted, numReceived; // stats for transmitted and received packets
    // Class types for layers
    Class datalinkClass;
    Class networkClass;
    Class transportClass;
	Class webbrowserClass;
	Class webserverClass;
    // Names of layer class file names
    String datalinkFileName, networkFileName, transportFileName, webbrowserFileName, webserverFileName;
    // Timer stuff: keeps track of timers as a priority queue of timer events
    static PriorityQueue<TimerEvent> timers = new PriorityQueue<TimerEvent>();
    
	//=================================================
	// Constructor
	//=================================================
	public SimpleNetSim() {
		addMouseListener(this);
	}
	
	//=================================================
	// Load parameters from file
	//=================================================
	void load() {
		// the nodes are read anew, so their layers need a Reset before the next step
		resetDone = false;
    	try (LineNumberReader reader = new LineNumberReader(new FileReader(fileField.getText()))) {
    		// read file-names for layers
    		readClassFiles(reader);
    		// read number of nodes
    		String line = skipToData(reader);  
        	numNodes = new Scanner(line).nextInt();
    		System.out.println("numNodes=" + numNodes);
    		// read info on nodes: num, x,y
    		nodes = new ArrayList<Node>();   // array list of nodes
    		line = skipToData(reader);
    		// After the first node line, lines are read back to back. The node block, and likewise
    		// the edge and connection blocks, must therefore be contiguous, with no blank or '#'
    		// lines inside. Edges, connections and transmit() address nodes by list position, so
    		// node numbers should run 0 to numNodes-1 in file order.
    		for (int i=0; i<numNodes; i++) {
    			Scanner scan = new Scanner(line);
    			Node node = new Node();
    			node.nodeNum = scan.nextInt();
    			node.x = scan.nextDouble();
    			node.y = scan.nextDouble();
    			nodes.add(node);
    			System.out.println("Node: " + node.nodeNum + " x=" + node.x + " y=" + node.y);
    			line = reader.readLine();
    		}
    		// read number of edges
    		adjMatrix = new int[numNodes][numNodes];
    		edges = new Edge[numNodes][numNodes];
    		line = skipToData(reader); 
     		Scanner scan = new Scanner(line);
        	numEdges = scan.nextInt();
    		System.out.println("numEdges=" + numEdges);
    		edgeList = new ArrayList<Edge>();
    		// read the edges
    		line = skipToData(reader);
    		for (int i=0; i<numEdges; i++) {
    			scan = new Scanner(line);
    			// Endpoints index adjMatrix and the node list directly. A value outside
    			// 0..numNodes-1 throws, and the whole load fails with "Error reading file".
    			int from = scan.nextInt();
    			int to = scan.nextInt();
    			// update adjacency matrix
    			adjMatrix[from][to]=1;
    			adjMatrix[to][from]=1;
    			// make edges (two directions, for full-duplex link)
    			Edge edge = new Edge() ;
    			edge.fromNode = from;
    			edge.toNode = to;
    			edges[from][to] = edge;
    			edgeList.add(edge);
    			edge = new Edge() ;
    			edge.fromNode = to;
    			edge.toNode = from;
    			edges[to][from] = edge;
    			edgeList.add(edge);
    			// add to each node's neighbor lists
    			Node fromNode = nodes.get(edge.fromNode);
    			Node toNode = nodes.get(edge.toNode);
    			fromNode.neighbors.add(edge.toNode);
    			toNode.neighbors.add(edge.fromNode);
    			System.out.println("Edge: " + from + " " + to);
    			line = reader.readLine();
    		}
    		// read number of the connections
    		line = skipToData(reader); 
        	numConnections = new Scanner(line).nextInt();
        	System.out.println("NumConn=" + numConnections);
    		// read the connections
    		connections = new ArrayList<Connection>();
    		line = skipToData(reader); 
    		for (int i=0; i<numConnections; i++) {
     			scan = new Scanner(line);
        		Connection conn = new Connection();
        		conn.connNum = scan.nextInt();
        		conn.src = scan.nextInt();
        		conn.dest = scan.nextInt();
        		conn.startTime = scan.nextInt();
        		conn.endTime = scan.nextInt();
        		conn.packetRate = scan.nextDouble();
        		connections.add(conn);
        		System.out.println("  " + conn.connNum +
        				" s=" + conn.src + " d=" + conn.dest + " st="+ conn.startTime + 
        				" e=" + conn.endTime + " r=" + conn.packetRate);
    			line = reader.readLine();
    		}
    		status("Parameters loaded from file " + fileField.getText());
    		parametersLoaded = true;
    		repaint(); // so we can display any messages
    	} catch (Exception e) {
    		// Any parse or I/O failure lands here, including running out of lines in skipToData.
    		// parametersLoaded stays false, so Reset refuses to run.
    		error("Error reading file");
    		parametersLoaded = false;
    		return;
    	}
	}
	
	//=================================================
	// Read lines from LineNumberReader, skipping ones that
	// are blank or that start with '#', return the line.
	// Throws exception at end of file.
	//=================================================
	String skipToData(LineNumberReader reader) throws IOException {
		String line = reader.readLine();
        while (line != null) {
        	line = line.trim();
        	if (line.length() != 0 && !line.startsWith("#"))
        		break;
			line = reader.readLine();
        }
        if (line == null) {
        	throw(new IOException());
        }
        return line;
	}

	//=================================================
	// Read strings with class names for layers.
	// Names are in lines like: "datalinkClass = Datalink1.class"
	//=================================================
	void readClassFiles(LineNumberReader reader) throws IOException {
    	String line;
    	try {
    		// get directory where class files are located
 			line = skipToData(reader);  // read dir of class file
    		String src = extractFileName(line);
    		System.out.println("Reading class files from: " + src);
    		// read datalink class file
    		line = skipToData(reader);  // read datalink class
    		datalinkFileName = extractFileName(line);
    		// Each layer class gets its own FileClassLoader reading from the same directory.
    		datalinkClass = Class.forName(datalinkFileName,true,new FileClassLoader(src));
    		// read network class file
    		line = reader.readLine();  // read network class
    		networkFileName = extractFileName(line);
    		networkClass = Class.forName(networkFileName,true,new FileClassLoader(src));
    		// read transport class file
    		line = reader.readLine();  // read transport class
    		transportFileName = extractFileName(line);
    		transportClass = Class.forName(transportFileName,true,new FileClassLoader(src));
    		// read web browser class file
    		line = reader.readLine();  // read webbrowser class
    		webbrowserFileName = extractFileName(line);
    		webbrowserClass = Class.forName(webbrowserFileName,true,new FileClassLoader(src));
    		// read web server class file
    		line = reader.readLine(); // read webserver class
    		webserverFileName = extractFileName(line);
    		webserverClass = Class.forName(webserverFileName,true,new FileClassLoader(src));
    		System.out.println("Read class files for layers: " + 
    				datalinkFileName + "," + networkFileName + "," + transportFileName + "," +
					webbrowserFileName + "," + webserverFileName);
    	} catch (Exception e) {
    		// error in class file: the load fails
    		System.out.println(e);
    		throw new IOException(e);
    	}
	}
	
	//=================================================
	// Extract filename from line of form: xxxxx = filename
	//=================================================
	String extractFileName(String line) {
		int i = line.indexOf('=');
		// Requires at least one character before the first '=' and one after it. Otherwise the
		// error is shown and null is returned. The result is everything after that '='.
		if (i < 1 || i >= line.length()-1) {
			error("Error in filename specified: " + line);
			return null;
		}
		return line.substring(i+1);
	}

	//=================================================
	// Get an instance of the TransportLayer class
	//     Returns null on error
	//=================================================
	TransportLayer getTransportLayerInstance () {
		// create a new transportLayer instance
		try {
			return (TransportLayer) (transportClass.newInstance());
		} catch (Exception e) {
			System.out.println(e);
			error("Could not instantiate TransportLayer class: " + transportFileName);
			return null;
		}
	}

	//=================================================
	// Get an instance of the NetworkLayer class
	//     Returns null on error
	//=================================================
	NetworkLayer getNetworkLayerInstance () {
		// create a new networkLayer instance
		try {
			return (NetworkLayer) (networkClass.newInstance());
		} catch (Exception e) {
			System.out.println(e);
			error("Could not instantiate NetworkLayer class: " + networkFileName);
			return null;
		}
	}

	//=================================================
	// Get an instance of the DatalinkLayer class
	//     Returns null on error
	//=================================================
	DatalinkLayer getDatalinkLayerInstance () {
		// create a new datalinkLayer instance
		try {
			return (DatalinkLayer) (datalinkClass.newInstance());
		} catch (Exception e) {
			System.out.println(e);
			error("Could not instantiate DatalinkLayer class: " + datalinkFileName);
			return null;
		}
	}

	//=================================================
	// Get an instance of the WebBrowser class
	//     Returns null on error
	//=================================================
	WebBrowser getWebBrowserInstance () {
		// create a new webbrowser instance
		try {
			return (WebBrowser) (webbrowserClass.newInstance());
		} catch (Exception e) {
			System.out.println(e);
			error("Could not instantiate WebBrowser class: " + webbrowserFileName);
			return null;
		}
	}

	//=================================================
	// Get an instance of the WebServer class
	//     Returns null on error
	//=================================================
	WebServer getWebServerInstance () {
		// create a new webserver instance
		try {
			return (WebServer) (webserverClass.newInstance());
		} catch (Exception e) {
			System.out.println(e);
			error("Could not instantiate WebServer class: " + webserverFileName);
			return null;
		}
	}

	//=================================================
	// Reset: read run parameters, initialize all layers,
	// edge queues and connections.
	//=================================================
	void reset() {
		if (!parametersLoaded) {
			error ("No parameters specified");
			return;
		}
		// read time limit parameter
    	try {
    		// Time limit and loss probability are re-read from their fields on every Reset, so
    		// edits take effect only after Reset.
    		timeLimit = Integer.parseInt(timeField.getText());
    	} catch (Exception e) {
    		error("Error in time limit field");
    		return;
    	}
    	// read loss probability
    	try {
    		lossProb = Double.parseDouble(lossField.getText());
    	} catch (Exception e) {
    		error("Error in loss-prob field");
    		return;
    	}
    	// initialize layers
		for (Node node : nodes) {
			// create layers at each node, specify node number
			node.transportLayer = getTransportLayerInstance();
			node.networkLayer = getNetworkLayerInstance();
			node.datalinkLayer = getDatalinkLayerInstance();
			node.webbrowser = getWebBrowserInstance();
			node.webserver = getWebServerInstance();
			if (node.transportLayer == null || node.networkLayer == null || node.datalinkLayer == null
					|| node.webbrowser == null || node.webserver == null)
				return; // the error is already shown
			// init each layer with pointers to higher/lower layers
			node.transportLayer.init(node.nodeNum, this, node.networkLayer);
			node.networkLayer.init(node.nodeNum, node.transportLayer, node.datalinkLayer, node.neighbors);
			node.datalinkLayer.init(node.nodeNum, node.networkLayer, this);
			node.webbrowser.init(node.nodeNum, node.transportLayer, WEB_PORT_NUM);
			node.webserver.init(node.nodeNum, node.transportLayer, WEB_PORT_NUM);
			node.arrivals = new LinkedList<DatalinkPacket>();
			Debug.println("Initialized node: " + node);
		}
		// initialize edge queues
		for (Edge edge : edgeList) {
			edge.queue= new LinkedList<DatalinkPacket>();
			edge.linkStatusTotal=0.0;
		}
		// reset all connections (set each unopened and with 0 packets)
   		for (Connection conn : connections) {
   			conn.status = Connection.UNOPENED;
   			conn.packetCount = 0;
   		}
   		// set universal packet ID
        universalPacketID = 0;
		// create set for checking delivered packets at end
		undeliveredPackets = new HashSet<String>();
		// reset stats
        numReceived=0;
        numTransmitted=0;
		// set time back to zero, dropping the old run's timers
    	time = 0;
    	timers.clear();
		timeLabel.setText("" + time);
		// ready to go (but must still push go button)
		resetDone=true;
		isPaused = true;
		goThread=null;
		status("Reset complete: click Go or NextStep");
	}
	
	//=================================================
	// Start continuous simulation: executes steps one after another in a thread
	//=================================================
	void go() {
		// goThread is cleared only by reset, so after Pause the Go button refuses until Reset is
		// pressed again. Next still steps.
		if (!resetDone || goThread!=null) {
			error("Need to reset before starting or re-starting simulation");
			return;
		}
		isPaused = false;
		goThread = new Thread () {
			public void run() {
			    // doOneStep advances time first. With timeLimit 10, steps 1 to 10 run the
			    // simulation, and the eleventh call only reports the final statistics and ends the
			    // loop.
			    while (time<=timeLimit) {
					doOneStep();
					// Pause only sets the flag, so the running step finishes before the thread
					// exits.
					if (isPaused)
						return;
				}
		    }
		};		
		goThread.start();
	}
	
	//=================================================
	// Pause the simulation
	//=================================================
	void pause () {
		isPaused=true;
	}
	
	//=================================================
	// Execute the next step in a separate thread
	//=================================================
	void nextStep() {
		Thread nextThread = new Thread () {
			public void run() {
				doOneStep();
		    }
		};		
		nextThread.start();
	}
	
	//=================================================
	// Do one complete step of the simulator: 
	//   - advance time
	//   - pass timer beeps to the layers whose timers expired
	//   - check for expired connections, open new connections at right times
	//   - send packets for active connections, browser requests and server data
	//   - advance packets along edges (randomly)
	//   - pass arriving packets up to the datalink layer   
	//   - recalc linkstatus of all edges periodically
	//=================================================
	synchronized void doOneStep() { // Next and Go take turns
		if (!resetDone) {
			error("Need to reset before starting simulation");
			return;
		}
		// advance time
		time++;
      	timeLabel.setText("" + time);
      	if (time>timeLimit) {
     		status("Time limit reached: Overall network stats: #transmitted=" + numTransmitted +
      				" numReceived=" + numReceived + " #undelivered=" + undeliveredPackets.size());
     		return;
      	}
      	Debug.println("\n\n===================== time=" + time + "===============");
      	// pass timer beeps to layers
      	while (timers.size() > 0) {
      		TimerEvent timerEvent = timers.peek();
      		if (timerEvent.eventTime > time)
      			break;
      		timers.poll();
      		timerEvent.layer.timerBeep (time, timerEvent.ID);
      	}     	
      	// check for connections that expired
      	for (Connection conn : connections) {
      		// This is rechecked every step after endTime, so the connection is forced back to
      		// CLOSED each time. Only WAITING connections are promoted below.
      		if (time>conn.endTime) {
      			conn.status=Connection.CLOSED;
      			Debug.println("Time expired for " + conn);
      		}
      		// open new connections, check for connections that have become ready
      		Node node = nodes.get(conn.src);
      		// The source's transport layer opens the connection exactly at startTime. Readiness is
      		// checked in the same step, so a connection the transport reports ready at once
      		// becomes ACTIVE without waiting a step.
      		if (time==conn.startTime) {
      			// open new connection and change status to WAITING
      			conn.connID = node.transportLayer.openConnection(conn.src, conn.dest, 0);
      			conn.status = Connection.WAITING;
      			Debug.println("Changed to WAITING: " + conn);
      		}
      		if (conn.status == Connection.WAITING &&
      			node.transportLayer.isReady(conn.connID)) {
      			// change connection to ACTIVE
      			conn.status = Connection.ACTIVE;
      			Debug.println("Changed to ACTIVE: " + conn);
      		}
      	}
      	// send transport packets for ACTIVE connections
      	for (Connection conn : connections) {
      		// packetRate is compared with UniformRandom.uniform() once per step, so each active
      		// connection sends at most one packet per step.
      		if ((conn.status == Connection.ACTIVE) &&
      			UniformRandom.uniform() < conn.packetRate) {
      			// generate a packet (create string using connection ID)
      			universalPacketID++;
      			// This string is the key in undeliveredPackets. universalPacketID keeps it unique
      			// until the next reset, and receive() matches on the same text, so a payload that
      			// arrives changed counts as unknown.
      			String data = "Data: cID=" + conn.connID +
      				" univPID=" + universalPacketID;
      			// create new TransportPacket
      			TransportPacket packet = new TransportPacket(conn.connID, conn.src, conn.dest,
      							0, data);
      			// mark packet as not delivered yet
      	 		undeliveredPackets.add(data);
      			// increment conn. packet count
      			conn.packetCount++;
      			Debug.println("Packet generated for " + conn + " packet=" + packet);
      			// send packet to source node's transport layer
      			Node node = nodes.get(conn.src);
      			node.transportLayer.sendPacket(packet);
      			numTransmitted++;
      		}
      	}
       	// send any pending requests (STTP packets) from browsers
		for (Node node : nodes) {
			node.webbrowser.transmitSTTPRequest();
		}
		// allow servers to send any pending response packets
		for (Node node : nodes) {
			node.webserver.sendData();
		}
     	// transmit packets from queues (moving) 
		//    (edge ordering is randomized by building a new list in random order)
      	randomizeEdgeList();
      	if (animate) {
      		// initialize animation structures (edges and their locations)
      		// need to do this before things get removed from edge queues
      		animEdgeList = new ArrayList<Edge>();
      		// Only edges with a queued packet are animated. Each is drawn in the color of the
      		// packet at its head, which is the one removed below.
      		for (Edge edge : edgeList) {
      			if (edge.queue.size() > 0) {
       				edge.currentColor = edge.queue.get(0).color; // set color of top packet
       				animEdgeList.add(edge);
      			}
      		}
      		animateEdges();
      	}
      	// send a packet from the edge's queue if it has one:
      	for (Edge edge : edgeList) {
      		DatalinkPacket packet;
      		if (edge.queue.size() > 0) {
      			packet = edge.queue.removeFirst(); // oldest packet in edge queue
      			Node node = nodes.get(edge.toNode);
      			Debug.println("Packet arrival at " + node + " packet=" + packet);
      			// Arrivals are parked on the node, not handed to the datalink layer yet, so every
      			// edge gives up its packet for this step before any node reacts. Packets that
      			// receivers send back out land in edge queues and move on the next step.
      			node.arrivals.add(packet);
      		}
      	}
       	//======================
      	// receive packets from edges (moving to end)
      	//======================
        // (must randomize here to avoid deterministic packet sending/receiving)
      	// note: new transport level packets could be generated below and added to outgoing
      	//   edge queues, which will create another subtle randomizing effect
        ArrayList<Node> nodesInRandomOrder = randomizeNodes();
		for (Node node : nodesInRandomOrder) {
			// receive packets that have just arrived 
			while (node.arrivals.size() > 0) {
				DatalinkPacket packet = node.arrivals.removeFirst();
				Debug.println("Packet arrival at datalink layer of " + node + " packet=" + packet);
				node.datalinkLayer.receivePacket(packet);
			}
		}
		// every LINK_UPDATE_INTERVAL, update the status of each link in each direction
		//   (uses the average queue length over the interval)
		for (Edge edge : edgeList) {
			// Updates fire on steps 10, 20, 30 and so on. Every step adds its sample, so each
			// period sums LINK_UPDATE_INTERVAL queue lengths. A queue steady at 3 gives 30/10 = 3.
			edge.linkStatusTotal += edge.queue.size(); // for avg length of forwarding queue
			if (time>1 && time % LINK_UPDATE_INTERVAL == 0) { // time to recompute linkStatus (not at beginning)
	      		double avgQueueLength = edge.linkStatusTotal/LINK_UPDATE_INTERVAL;
	      		Node fromNode = nodes.get(edge.fromNode);
	      		// The average goes to the network layer at the sending end of this direction,
	      		// keyed by the far node.
	      		fromNode.networkLayer.updateLinkStatus(edge.toNode,new LinkStatus(avgQueueLength));
	      		edge.linkStatusTotal=0;
			}
		}

	}

 	//==============================================
 	// Edge Animation: do a series of frames, where at each frame edges move a little
 	//==============================================
 	void animateEdges()  {
  		Node fromNode, toNode;
 		// Even with nothing to animate, a step pauses for eight frames' worth of sleep, which
 		// paces continuous runs.
 		if (animEdgeList == null || animEdgeList.size() == 0) {
 			// no edges to display, just pause briefly
	  		if (animType.equalsIgnoreCase("Slow"))	
				sleep (8*animSlowSleep); // longer pause if slow
	  		else
	  			sleep (8*animFastSleep);
 			return; 			
 		}
 		// mark all edges as initially not finished (animating)
  		for (Edge edge : animEdgeList) {
  			fromNode = nodes.get(edge.fromNode);
  			edge.animX = fromNode.x;
  			edge.animY = fromNode.y;
  			edge.animDone=false;
  			// compute the angle of the edge 
  			toNode = nodes.get(edge.toNode);
  			// atan2 returns angles from -PI to PI, and angleFix shifts negative ones into 0..2PI.
  			// For example, -PI/2 becomes 3PI/2. The cos/sin steps below give the same direction
  			// either way.
  			edge.animAngle = angleFix(Math.atan2(toNode.y-fromNode.y,toNode.x-fromNode.x));
  		}
  		// basic animation loop
  		while (!animReached()) {
  			// animate new position of each edge that's not finished
  	  		for (Edge edge : animEdgeList) {
  	  			if (!edge.animDone) {
  	  	  			// Each frame moves the dot moveDist toward the far node. An edge of length 2
  	  	  			// takes about 40 frames, roughly one second at the fast 25 ms sleep.
  	  	  			edge.animX = edge.animX + moveDist * Math.cos(edge.animAngle);
  	  	  			edge.animY = edge.animY + moveDist * Math.sin(edge.animAngle);
  	  			}    	  			
  	  		}
  	  		repaint();
	  		if (animType.equalsIgnoreCase("Slow"))	
				sleep (animSlowSleep);
	  		else
	  			sleep (animFastSleep);
  		}
 	}
 	
 	//==============================================
 	// Sleep for specified number of milliseconds 
 	//==============================================
 	void sleep(int time) {
 		// An interruption is printed and otherwise ignored, so the frame just ends early.
 		try { Thread.sleep(time); }
		catch (InterruptedException ie) {System.out.println(ie); } 	
 	}
 	
  	//==============================================
 	// Check whether all edges are finished animating
 	//==============================================
 	boolean animReached()  {
 		Node toNode;
 	 	boolean reached = true;
	  	for (Edge edge : animEdgeList) {
	  		toNode = nodes.get(edge.toNode);
	 		// The 0.1 tolerance is wider than the 0.05 step, so a moving dot cannot pass its
	 		// target without being marked done.
	 		if (Math.abs(edge.animX-toNode.x) < 0.1 && Math.abs(edge.animY-toNode.y) < 0.1)
	 			// edge has reached its destination node
	 			edge.animDone = true;  // mark edge as DONE
	  		else
	  			reached=false;
	  	}
 	 	return reached;
 	}  
 	
 	//===============================================
 	// Convert angle (radians) to 0..2PI style
 	//===============================================
 	double angleFix (double angle) {
 		if (angle < 0.0)
 			while (angle < 0.0)
 				angle += 2*Math.PI;
 		else if (angle > 2*Math.PI)
 			while (angle > 2*Math.PI)
 				angle -= 2*Math.PI;
 		return angle;
 	}
 	
	//===============================================
 	// Randomize EdgeList: build up new list in random order by
 	//    repeatedly picking random elements from old list
 	//    until original list is exhausted
 	//===============================================
	void randomizeEdgeList() {
		// create new list and copy values from old list in random order:
		ArrayList<Edge> newList = new ArrayList<Edge>();  // new list
		// Picks a random remaining element until the old list is empty, consuming it. The shuffled
		// list then replaces edgeList, so the edge order differs every step.
		int oldListSize = edgeList.size();
		int index;
		for (int i=0; i<oldListSize; i++) {
			index =  UniformRandom.uniform(0,edgeList.size()-1);
			newList.add(edgeList.remove(index));
		}
		if (newList.size() != oldListSize)
			System.out.println("ERROR: randomizeEdgeList");
		edgeList = newList;  // set the edge list to the randomized one
	}
	
	//===============================================
 	// Randomize NodeList: same as randomizeEdgeList, but return new list
 	//===============================================
	ArrayList<Node> randomizeNodes () {
		// create a version of the node list: copy pointers in ascending order:
		ArrayList<Node> oldList = new ArrayList<Node>();
		for (Node node : nodes) {
			oldList.add(node);
		}
		// create new list and copy values from old list in random order:
		ArrayList<Node> newList = new ArrayList<Node>();
		int oldListSize = oldList.size();
		int index;
		for (int i=0; i<oldListSize; i++) {
			index =  UniformRandom.uniform(0,oldList.size()-1);
			newList.add(oldList.remove(index));
		}
		if (newList.size() != oldListSize)
			System.out.println("ERROR: randomizeNodeList");
		return newList;  // return the new version of the list
	}
	
	//===========================================
	// Transmit a packet on the edge from one node to another
	//===========================================
	public void transmit (int from,int to,DatalinkPacket pkt) {
		// Add packet to queue, provide there is an edge
		if (adjMatrix[from][to] <= 0) {
			error("No edge: " + from + "," + to);
			return;
		}
		// now do loss with prob
		if (UniformRandom.uniform() < lossProb) {
			Debug.println("PACKET LOSS! Dropped packet=" + pkt);
			return;  // packet is dropped!
		}
		// place new packet at end of the edge's queue
		edges[from][to].queue.add(pkt);
	}
	
	//======================================================
	// Receive a packet: packet has arrived at its destination node.
	// Since this is a simulation, we check whether the packet is actually delivered.
	// For a web packet pass to receiving node's web server
	//======================================================
	public void receive(TransportPacket tp) {
		// Web traffic goes to the destination's web server and is counted in numReceived, but it
		// is never tracked in undeliveredPackets. Every other packet must match an entry still in
		// the set.
		if (tp.portNum == WEB_PORT_NUM) {
			Node node = nodes.get(tp.dest);
			node.webserver.receiveSTTPRequest (tp);
		} else {
			// data packet received: remove the entry
			boolean success = undeliveredPackets.remove(tp.data);
			// A second copy of the same packet finds its entry already gone, so it is reported and
			// not counted again.
			if (!success) {
				error("Unknown packet: " + tp.data);  
				// this could happen if a packet is delivered twice
				return;
			}
		}
		numReceived++;
	}
		
	//=============================================
	// Set a timer that ends some time in the future.
	// When it ends, a timerBeep will occur in the requesting layer.
	// Returns timer ID number.
	//=============================================
	public static int setTimer(StackLayer layer,int numSteps) {
		// Expiry is counted in steps from the current time, and timers are checked at the start of
		// each step after time advances. A timer set with numSteps 3 during step 5 beeps at the
		// start of step 8.
		TimerEvent timerEvent = new TimerEvent(layer,time+numSteps);
		timers.add(timerEvent);
		return timerEvent.ID;
	}

	//=============================================
	// Return the current time
	//=============================================
	public static int getCurrentTime() {
		return time;
	}
	
	//=============================================
	// Display status of selected node -- in popup menu
	//=============================================
	void nodeStatus() {
		if (!resetDone)
			return;
		// browserNode is the node last right-clicked. It is set only when a click lands on a node.
		status("Node " + browserNode.nodeNum + " has " + browserNode.arrivals.size() + " incoming packets in queue");
	}
	
	//=============================================
	// start a web browser at given node
	//=============================================
	void makeBrowser() {
		if (!resetDone) {
			error("Need to reset first");
			return;
		}
		// The browser window is opened only once per node, and later requests just update the
		// status line.
		if (!browserNode.webbrowser.isDisplayed()) {
			browserNode.webbrowser.display();
		}
		status("Web browser for node " + browserNode.nodeNum);
	}
	
	//==================================
	// Status message in black
	//==================================
	public void status(String msg) {
		statusLabel.setForeground(Color.black);
		statusLabel.setText(msg);
	}
	
	//==================================
	// Error Message in red
	//==================================
	public void error(String msg) {
		statusLabel.setForeground(Color.red);
		statusLabel.setText("  " + msg);
	}

	//=================================
	// Main drawing method
	//=================================
	public void paintComponent(Graphics g0) {
		super.paintComponent(g0);
	    Dimension size = getSize(); // drawing area
	    g0.setColor(Color.white);
	    g0.fillRect(0,0,size.width,size.height); 
	    Graphics2D g = (Graphics2D) g0;
	    g.setColor(Color.black);
	    if (nodes == null)
	    	return;
	    // Pixels per world unit. With a 1000-pixel-wide drawing area and inset 60, this is 880/10
	    // = 88.
	    double xScale = (size.width-2.0*inset) / (maxX-minX);
	    double yScale = (size.height-2.0*inset) / (maxY-minY);

	    // Draw the message
	    if (msg != null) {
	    	g.setColor(Color.black);
	    	int x1 = (int) ((msgX-minX)*xScale);
	    	int y1 = (int) ((msgY-minY)*yScale);
	    	g.drawString(msg,inset+x1,size.height-inset-y1);
	    }
    
	    // draw packets moving along edges in animEdgeList
	    g.setColor(Color.green);
	    if (animEdgeList != null && animEdgeList.size() > 0) {
	    	for (Edge edge : animEdgeList) {
	    		if (!edge.animDone) { // done animating if it arrived at destination
		    	    g.setColor(edge.currentColor);
	    	    	g.fillOval(inset+(int) ((edge.animX-minX)*xScale)-6, size.height-inset-(int) ((edge.animY-minY)*yScale)-6,12,12);
	    		}
	    	}        
	    }
	    
	    // draw links between nodes
	    g.setColor(Color.black);
	    for (Edge edge : edgeList) {
	    	Node fromNode = nodes.get(edge.fromNode);
	    	Node toNode = nodes.get(edge.toNode);
	    	g.drawLine(inset+(int) ((fromNode.x-minX)*xScale), 
	    				size.height-inset-(int) ((fromNode.y-minY)*yScale), 
	    				inset+(int) ((toNode.x-minX)*xScale), 
	    				size.height-inset-(int) ((toNode.y-minY)*yScale));
	    }

	    // Draw the nodes & convert to screen coordinates
	    g.setColor(Color.red);
	    for (Node node : nodes) {
	    	int x = inset+(int) ((node.x-minX)*xScale);    	    	
	    	// Screen y grows downward, so the world position is subtracted from the panel height
	    	// less the inset, to put minY at the bottom.
	    	int y = size.height-inset-(int) ((node.y-minY)*yScale);
	    	// Screen positions are kept for the right-click hit test, so the popup only finds
	    	// nodes after at least one paint.
	    	node.drawX=x;
	    	node.drawY=y;
	    	g.fillOval(x-10,y-10,20,20); 
	    }
	}
	
	//=====================================================
	// Make bottom panel -- holds other panels
	//=====================================================
	JPanel makeBottomPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2,1));
		JPanel setUpPanel=makeSetupPanel();  // set up paramters
		setUpPanel.setBorder(BorderFactory.createTitledBorder("  Set up  ")); // titled border
		panel.add(setUpPanel);
		JPanel runPanel=makeControlPanel(); // run the simulator
		runPanel.setBorder(BorderFactory.createTitledBorder("  Run  ")); // titled border
		panel.add(runPanel);
		return panel;
	}
		
	//=====================================================
	// Make setup panel (for setup parameters)
	//=====================================================
	JPanel makeSetupPanel() {
		JPanel panel = new JPanel();
		JButton button;
		panel.add(new JLabel("Parameter file:"));
		fileField = new JTextField(10);
		fileField.setText("test1.dat");
		panel.add(fileField);
		button = new JButton("  Load");
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {load();}
		});
		panel.add(button);
		//  more fields
		panel.add(new JLabel("          Packet-loss-prob:"));
		lossField = new JTextField(4);
		lossField.setText("" + lossProb);
		panel.add(lossField);
		// Toggle button to turn debugging on/off
		panel.add(new JLabel("           "));
		debugB = new JToggleButton("Debug");
		debugB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				Debug.debug = debugB.isSelected(); 
				if (Debug.debug) status("Debugging turned ON");
				else status ("Debugging turned OFF");
			}
		});
		panel.add(debugB);
		panel.add(new JLabel("         Time limit:"));
		timeField = new JTextField(6);
		timeField.setText("" + timeLimit);
		panel.add(timeField);
		panel.add(new JLabel("   Time:"));
		panel.add(timeLabel);
		return panel;
	}
	
	//=====================================================
	// Make panel (for run controls)
	//=====================================================
	JPanel makeControlPanel() {
		JPanel panel = new JPanel();
		JButton button;
		
		// Animation options
	    panel.add (new JLabel("Animation: "));
		animBox = new JComboBox(animStrings);
		animBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				animType = (String) animBox.getSelectedItem();
				animate = !animType.equals("None");
				status("Animation changed to: " + animType);
			}
		});
	    panel.add (animBox);
	    panel.add (new JLabel("          ")); // spacer
		
	    // reset button -- inits nodes/edges
		button = new JButton("Reset");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				reset(); 
			}
		});
		panel.add(button);
	    panel.add (new JLabel("          ")); // spacer
		
		// button to execute just next time step
		button = new JButton("Next");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				nextStep(); 
			}
		});
		panel.add(button);
	    panel.add (new JLabel("     ")); // spacer
	    
		// Go button -- start continuous execution
		button = new JButton("Go");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				go(); 
			}
		});
		panel.add(button);
	    panel.add (new JLabel("     ")); // spacer

	    // Pause button -- pause continuous execution
		button = new JButton("Pause");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				pause(); 
			}
		});
		panel.add(button);
	    panel.add (new JLabel("             ")); // spacer
	    
	  // Quit button -- exit program
		button = new JButton("Quit");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) { 
				System.exit(0); 
			}
		});
		panel.add(button);
		return panel;
	}
	
	//=====================================================
	// Make frame -- main method to specify size of window, layout, etc.
	//=====================================================
	void makeFrame() {
		JFrame frame = new JFrame();
		frame.setSize(1000,600); // width & height
		frame.setTitle("Simple Network Simulator");
		Container c=frame.getContentPane(); // get content pane
		c.add(statusLabel,BorderLayout.NORTH); // status line
		c.add (makeBottomPanel(), BorderLayout.SOUTH); // button panel 		
		c.add(this,BorderLayout.CENTER);	
		makePopup();  // make the popup menu with some actions
		frame.setVisible(true); // make frame visible
	}
	
 	//===============================
 	// Creat a popup Menu for a selected node
 	//===============================
    void makePopup()  {
    	JMenuItem item;
    	nodePopup = new JPopupMenu();
    	item = new JMenuItem("Repaint");
    	item.addActionListener(new ActionListener()  { 
    		public void actionPerformed (ActionEvent ev) { 
       			repaint(); 
    		} 
    	});
    	nodePopup.add(item);
    	item = new JMenuItem("Show node status");
    	item.addActionListener(new ActionListener()  { 
    		public void actionPerformed (ActionEvent ev) { 
       			nodeStatus();
    		} 
    	});
    	nodePopup.add(item);
    	item = new JMenuItem("Start browser");
    	item.addActionListener(new ActionListener()  { 
    		public void actionPerformed (ActionEvent ev) { 
       			makeBrowser();
    		} 
    	});
    	nodePopup.add(item);
	}
    
 	//===============================
 	// Mouse events
 	//===============================
	public void mouseClicked(MouseEvent ev) {}
	public void mouseEntered(MouseEvent ev) {	}
	public void mouseExited(MouseEvent ev) {}
	public void mousePressed(MouseEvent ev) {
		System.out.println("MouseP: ev=" + ev);
		// BUTTON3 is checked as well, since isPopupTrigger is not true on press on every platform.
		if (ev.isPopupTrigger() || ev.getButton() == MouseEvent.BUTTON3) {
			System.out.println("MouseP2");
			// find node that was pressed (within 10 pixels):
			browserNode = null;
			if (nodes == null)
				return;
			for (Node node : nodes) {
				double dist = distance(ev.getX(), ev.getY(), node.drawX, node.drawY);
				System.out.println("Node: " + node.nodeNum + " d=" + dist);
				// 10 pixels matches the radius of the drawn node circle. When circles overlap, the
				// last matching node in the list wins.
				if (dist < 10.0)
					browserNode = node;
			}
			if (browserNode != null)
			    nodePopup.show(this,ev.getX(),ev.getY());
		}
	}
	double distance (double x1, double y1, double x2, double y2) {
		return Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2));
	}
	public void mouseReleased(MouseEvent ev) {}
	public void mouseDragged(MouseEvent ev) {}
	public void mouseMoved(MouseEvent ev) { }
	
	//=================================
	// Main Method: invoke constructor and make frame
	//=================================
	public static void main (String args[]) {
		SimpleNetSim sim = new SimpleNetSim();
		sim.makeFrame();
	}
}
