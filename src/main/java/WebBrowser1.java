/*
 * A Swing window for one node lets a user type a server node number, and its button stores that
 * number in requestNode. The next call to transmitSTTPRequest sends one GET transport packet to
 * that node on serverPort and then clears the pending request. requestNode is the only state
 * shared between the button listener and transmitSTTPRequest. init must run first, because
 * transmitSTTPRequest sends through the transport layer it stores, and isDisplayed only turns true
 * once display has built the frame.
 */
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import edu.renvonia.simplenetsim.TransportLayer;
import edu.renvonia.simplenetsim.TransportPacket;
import edu.renvonia.simplenetsim.WebBrowser;

//===============================================================
// WebBrowser1: plain web browser, loaded by name from test1.dat.
//   Its window asks a server node for a page; the request leaves
//   with the next transmitSTTPRequest.
//===============================================================
public class WebBrowser1 implements WebBrowser {
	int nodeNum;
	TransportLayer transportLayer;
	int serverPort;
	JFrame frame; // null until display()
	JLabel statusLabel = new JLabel(" ");
	int requestNode = -1; // server of the pending request, -1 if none

	public void init(int nodeNum, TransportLayer transportLayer, int serverPort) {
		this.nodeNum = nodeNum;
		this.transportLayer = transportLayer;
		this.serverPort = serverPort;
	}

	//=================================================
	// Send the pending request, if any
	//=================================================
	public void transmitSTTPRequest() {
		// Any negative value means nothing is pending, so a typed number such as -3 is stored but
		// never sent.
		if (requestNode < 0)
			return;
		// The request goes out on connection 0, and its text starts with "GET ", which WebServer1
		// uses to tell requests from replies.
		transportLayer.sendPacket(new TransportPacket(0, nodeNum, requestNode, serverPort,
			"GET page from node " + requestNode + " for node " + nodeNum));
		statusLabel.setText("Request sent to node " + requestNode);
		// Clearing the request means each click sends at most one request, and a later call sends
		// nothing until the next click.
		requestNode = -1;
	}

	//=================================================
	// Open the browser window
	//=================================================
	public void display() {
		frame = new JFrame("Web browser at node " + nodeNum);
		JPanel panel = new JPanel();
		panel.add(new JLabel("Server node:"));
		final JTextField serverField = new JTextField(4);
		panel.add(serverField);
		JButton button = new JButton("Get page");
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					// A click before the next send replaces the pending server, so only the last
					// valid number goes out. A parse failure leaves any earlier pending request in
					// place.
					requestNode = Integer.parseInt(serverField.getText().trim());
					statusLabel.setText("Asking node " + requestNode + " for a page");
				} catch (NumberFormatException e) {
					statusLabel.setText("Not a node number: " + serverField.getText());
				}
			}
		});
		panel.add(button);
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Stays true after display has run, even if the window is closed later, because frame is never
	 * set back to null.
	 */
	public boolean isDisplayed() {
		return frame != null;
	}
}
