/*
 * Drives SimpleNetSim as a user would, through its window: it loads test1.dat, resets, steps, and
 * checks the status label text, the counters and the printed output. The helpers find buttons by
 * their text in the component tree, capture standard output and build a web reply packet for a
 * link. After each test the cleanup switches tracing off and disposes every window, so no test
 * sees state left by another.
 */
package edu.renvonia.simplenetsim;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Test;

//===============================================================
// SimpleNetSim as a user works it, through its window with test1.dat
// and the layer classes it names; needs a display (xvfb-run)
//===============================================================
public class SimpleNetSimTest {
	/**
	 * JUnit builds a new test-class instance for each test method, so every test starts with a
	 * fresh simulator.
	 */
	SimpleNetSim sim = new SimpleNetSim();

	@After
	public void closeWindows() {
		// Debug.debug is static, so a test that switches tracing on would otherwise leave it on
		// for the tests that follow.
		Debug.debug = false;
		for (Window w : Window.getWindows())
			w.dispose();
	}

	// all components below c (c included) of the given type
	static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Walks the tree depth-first with c before its children, so list order follows component
		// order; the browser test relies on that order when it picks a label by index.
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	// the button or menu item below c whose trimmed text is text
	static AbstractButton button(Component c, String text) {
		// The first match in traversal order wins, and trimming means spaces around a button's
		// text don't matter.
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText().trim().equals(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	JFrame frame() {
		// The simulator is itself a component inside the main frame; this returns null before
		// makeFrame has run.
		return (JFrame) SwingUtilities.getWindowAncestor(sim);
	}

	void click(String text) {
		button(frame(), text).doClick();
	}

	String status() {
		return sim.statusLabel.getText();
	}

	// open the window, load test1.dat and reset with these fields
	void resetWith(String loss, String timeLimit) {
		// Load comes before the fields are filled in and Reset after them, so Reset reads the
		// values set here. The closing assertion stops the test at once if the reset was refused.
		sim.makeFrame();
		click("Load");
		sim.lossField.setText(loss);
		sim.timeField.setText(timeLimit);
		click("Reset");
		assertEquals("Reset complete: click Go or NextStep", status());
	}

	// what r prints on standard output
	static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Auto-flush is on, so everything r prints reaches the buffer before it is read.
		System.setOut(new PrintStream(bytes, true));
		try {
			r.run();
		} finally {
			// Restored in finally, so a failing r cannot leave standard output captured for later
			// tests.
			System.setOut(out);
		}
		return bytes.toString();
	}

	// a web reply from node 'from' to its neighbour 'to', as it crosses their link
	static DatalinkPacket reply(int from, int to) {
		// Three layers, each running from 'from' to 'to'. The payload "PAGE test" does not start
		// with "GET ", so WebServer1 at 'to' would print it as a browser reply rather than queue
		// it.
		return new DatalinkPacket(from, to, new NetworkPacket(from, to,
			new TransportPacket(0, from, to, SimpleNetSim.WEB_PORT_NUM, "PAGE test")));
	}

	void go() throws InterruptedException {
		click("Go");
		// Waits at most 60 s, and the next assertion turns a run that never ends into a failure
		// instead of a hang.
		sim.goThread.join(60000);
		assertFalse(sim.goThread.isAlive());
	}

	//=================================================
	// Start, Load, Reset
	//=================================================
	@Test
	public void startShowsMainWindow() {
		sim.makeFrame();
		assertTrue(frame().isShowing());
		assertEquals("Simple Network Simulator", frame().getTitle());
		assertSame(frame(), SwingUtilities.getWindowAncestor(sim.statusLabel));
		assertEquals("test1.dat", sim.fileField.getText());
		for (String b : new String[] { "Load", "Reset", "Next", "Go", "Pause", "Quit" })
			assertTrue(b, button(frame(), b).isShowing());
		List<String> titles = new ArrayList<String>();
		for (JPanel p : all(frame(), JPanel.class))
			if (p.getBorder() instanceof TitledBorder)
				titles.add(((TitledBorder) p.getBorder()).getTitle().trim());
		assertEquals(List.of("Set up", "Run"), titles);
	}

	@Test
	public void loadReadsTest1AndRefusesMalformedFile() throws Exception {
		sim.makeFrame();
		click("Load");
		assertEquals("Parameters loaded from file test1.dat", status());
		// Counts taken from test1.dat. Edges are one direction each, so 2→5 and 5→2 are separate
		// entries, and the missing 0→2 edge is used again by the transmit test.
		assertEquals(6, sim.nodes.size());
		assertEquals(16, sim.edgeList.size());
		assertEquals(3, sim.connections.size());
		assertTrue(sim.edges[2][5] != null && sim.edges[5][2] != null && sim.edges[0][2] == null);
		assertTrue(sim.webserverClass.getClassLoader() instanceof FileClassLoader);

		File bad = File.createTempFile("bad", ".dat");
		bad.deleteOnExit();
		// Turns a line that reads 6 into "six", so reading that number fails.
		Files.writeString(bad.toPath(), Files.readString(Path.of("test1.dat")).replace("\n6\n", "\nsix\n"));
		sim.fileField.setText(bad.getPath());
		click("Load");
		// Error messages start with two spaces and are shown in red.
		assertEquals("  Error reading file", status());
		assertEquals(Color.red, sim.statusLabel.getForeground());
		assertFalse(sim.parametersLoaded);
	}

	@Test
	public void resetRefusesBadInputThenWiresEveryNode() {
		sim.makeFrame();
		click("Reset");
		assertEquals("  No parameters specified", status());
		click("Load");
		// Each bad field is reported in turn, and resetDone stays false until both fields parse.
		sim.timeField.setText("ten");
		click("Reset");
		assertEquals("  Error in time limit field", status());
		sim.timeField.setText("30");
		sim.lossField.setText("none");
		click("Reset");
		assertEquals("  Error in loss-prob field", status());
		assertFalse(sim.resetDone);
		resetWith("0.25", "30");
		assertEquals(30, sim.timeLimit);
		assertEquals(0.25, sim.lossProb, 0.0);
		for (Node node : sim.nodes) {
			assertEquals("Network1", node.networkLayer.getClass().getName());
			assertEquals("WebServer1", node.webserver.getClass().getName());
			assertTrue(node.arrivals.isEmpty());
		}
		// Loading again after a reset replaces the nodes, so a step must refuse until the next
		// Reset.
		click("Load"); // new nodes, no layers yet
		sim.doOneStep();
		assertEquals("  Need to reset before starting simulation", status());
	}

	//=================================================
	// Next, Go, Pause, packet loss
	//=================================================
	@Test
	public void nextDoesOneStepAndOpensConnections() throws Exception {
		resetWith("0", "30");
		click("Next");
		// Polls the time label for up to 5 s (100 tries of 50 ms) instead of assuming the step has
		// finished when doClick returns.
		for (int i = 0; i < 100 && !sim.timeLabel.getText().equals("1"); i++)
			Thread.sleep(50);
		assertEquals(1, SimpleNetSim.getCurrentTime());
		assertEquals(Connection.ACTIVE, sim.connections.get(0).status); // starts at 1
		assertEquals(Connection.UNOPENED, sim.connections.get(1).status); // starts at 2
	}

	@Test
	public void goRunsToTimeLimitAndDeliversEveryPacket() throws Exception {
		resetWith("0", "30");
		go();
		// With a limit of 30 the run ends with the clock at 31, one past the limit.
		assertEquals(31, SimpleNetSim.getCurrentTime());
		assertTrue(status(), status().startsWith("Time limit reached: Overall network stats: #transmitted="));
		assertTrue(status(), status().endsWith("#undelivered=0"));
		assertTrue(sim.numTransmitted > 0);
		// With loss 0 every transmitted packet arrives, so the two counters match and nothing is
		// left undelivered.
		assertEquals(sim.numTransmitted, sim.numReceived);
	}

	@Test
	public void lossOneDropsEveryPacket() throws Exception {
		resetWith("1", "30");
		go();
		assertTrue(sim.numTransmitted > 0);
		// With loss 1 nothing arrives, so the undelivered count equals the transmitted count.
		assertTrue(status(), status().endsWith(" numReceived=0 #undelivered=" + sim.numTransmitted));
	}

	@Test
	public void pauseStopsGoAfterItsStep() throws Exception {
		// The limit is too large to reach, so only Pause can end this run. After a pause, Go is
		// refused until the next Reset.
		resetWith("0", "100000000");
		click("Go");
		Thread.sleep(200);
		click("Pause");
		sim.goThread.join(5000);
		assertFalse(sim.goThread.isAlive());
		int time = SimpleNetSim.getCurrentTime();
		assertTrue(time > 0 && time < sim.timeLimit);
		click("Go");
		assertEquals("  Need to reset before starting or re-starting simulation", status());
	}

	@Test
	public void nextDuringGoWaitsForTheRunningStep() throws Exception {
		resetWith("0", "2");
		final int[] beeps = { 0, 0, 0 }; // running now, most at once, done
		StackLayer slow = (event, ID) -> {
			// Synchronized because the step started by Go and the one started by Next may both run
			// this callback.
			synchronized (beeps) { beeps[1] = Math.max(beeps[1], ++beeps[0]); }
			sim.sleep(300);
			synchronized (beeps) { beeps[0]--; beeps[2]++; }
		};
		// Two beeps at the first and second steps; each sleeps 300 ms. Next is clicked 100 ms in,
		// while the first beep is still sleeping.
		SimpleNetSim.setTimer(slow, 1);
		SimpleNetSim.setTimer(slow, 2);
		click("Go");
		Thread.sleep(100);
		click("Next");
		for (int i = 0; i < 100 && beeps[2] < 2; i++)
			Thread.sleep(50);
		assertEquals(2, beeps[2]);
		// A peak of 1 shows that the step started by Next never overlapped the running one.
		assertEquals(1, beeps[1]);
	}

	//=================================================
	// Animation, Debug, Quit
	//=================================================
	@Test
	public void animationNoneDrawsNothingMovingAndFastDoes() {
		resetWith("0", "30");
		sim.transmit(1, 2, reply(1, 2));
		sim.doOneStep();
		// With the default animation choice nothing is queued for drawing; after switching to
		// Fast, the 1→2 edge is queued and its animation is finished.
		assertNull(sim.animEdgeList);
		sim.animBox.setSelectedItem("Fast");
		assertEquals("Animation changed to: Fast", status());
		sim.transmit(1, 2, reply(1, 2));
		sim.doOneStep();
		assertTrue(sim.animEdgeList.contains(sim.edges[1][2]));
		assertTrue(sim.edges[1][2].animDone);
	}

	@Test
	public void debugToggleSwitchesTheTrace() {
		resetWith("0", "30");
		click("Debug");
		assertEquals("Debugging turned ON", status());
		// "time=1=" marks the traced first step; once tracing is off, step 2 prints no such
		// marker.
		assertTrue(printed(sim::doOneStep).contains("time=1="));
		click("Debug");
		assertEquals("Debugging turned OFF", status());
		assertFalse(printed(sim::doOneStep).contains("time=2="));
	}

	// started in its own JVM by quitEndsTheProgram
	public static class QuitMain {
		public static void main(String[] args) throws Exception {
			final SimpleNetSim sim = new SimpleNetSim();
			// invokeAndWait makes sure the frame exists before the Quit click is queued behind it.
			SwingUtilities.invokeAndWait(sim::makeFrame);
			SwingUtilities.invokeLater(() -> button(SwingUtilities.getWindowAncestor(sim), "Quit").doClick());
		}
	}

	@Test
	public void quitEndsTheProgram() throws Exception {
		String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
		// Same Java binary and classpath as the test JVM. Quit must end the process with exit code
		// 0 within 30 s, or the open window keeps it alive and the wait times out.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
			QuitMain.class.getName()).inheritIO().start();
		assertTrue("still running", p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
	}

	//=================================================
	// Node popup and web browser
	//=================================================
	@Test
	public void rightClickOnNodeOpensItsMenu() throws Exception {
		resetWith("0", "30");
		// Paints once on the Swing thread before the press. The press point is the node's drawX
		// and drawY, offset by (3, -3), sent as a button-3 popup trigger.
		SwingUtilities.invokeAndWait(() -> sim.paintImmediately(sim.getBounds()));
		Node node = sim.nodes.get(2);
		sim.dispatchEvent(new MouseEvent(sim, MouseEvent.MOUSE_PRESSED, 0, 0,
			node.drawX + 3, node.drawY - 3, 1, true, MouseEvent.BUTTON3));
		assertSame(node, sim.browserNode);
		assertTrue(sim.nodePopup.isVisible());
		button(sim.nodePopup, "Repaint").doClick();
		button(sim.nodePopup, "Show node status").doClick();
		// Right after a reset, node 2 has no queued arrivals.
		assertEquals("Node 2 has 0 incoming packets in queue", status());
		button(sim.nodePopup, "Start browser").doClick();
		assertEquals("Web browser for node 2", status());
		assertTrue(node.webbrowser.isDisplayed());
	}

	@Test
	public void browserRequestCrossesNetworkAndReplyComesBack() throws Exception {
		resetWith("0", "30");
		// makeBrowser opens the browser for browserNode, which is set directly here instead of
		// through the popup.
		sim.browserNode = sim.nodes.get(0);
		sim.makeBrowser();
		Frame browser = null;
		// Found by title among the showing frames, since windows from earlier tests were disposed.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f.getTitle().equals("Web browser at node 0"))
				browser = f;
		JTextField server = all(browser, JTextField.class).get(0);
		// Index 1 is the status line: the "Server node:" label comes first in component order.
		JLabel label = all(browser, JLabel.class).get(1);
		server.setText("five");
		button(browser, "Get page").doClick();
		assertEquals("Not a node number: five", label.getText());
		server.setText("5");
		button(browser, "Get page").doClick();
		// 25 steps give the request time to flood from node 0 to node 5, for the server to answer,
		// and for the reply to flood back.
		String out = printed(() -> {
			for (int i = 0; i < 25; i++)
				sim.doOneStep();
		});
		assertTrue(out, out.contains("Node 0 browser received reply: PAGE from node 5"));
		// split gives one more piece than there are matches when text follows the last match, so
		// exactly one reply was printed. Network1's (src, seqnum) check drops the flooded copies.
		assertEquals(1, out.split("browser received reply").length - 1);
	}

	//=================================================
	// Services for layer classes
	//=================================================
	@Test
	public void timerBeepsWithItsIDAtThePromisedStep() {
		resetWith("0", "30");
		final List<int[]> beeps = new ArrayList<int[]>();
		sim.doOneStep();
		// Set after step 1 with a delay of 3, so it is due at step 4. It beeps with event 4, the
		// current time, and the id returned here.
		int id = SimpleNetSim.setTimer((event, ID) -> beeps.add(new int[] { event, ID }), 3);
		sim.doOneStep();
		sim.doOneStep();
		assertTrue(beeps.isEmpty());
		sim.doOneStep();
		assertEquals(4, SimpleNetSim.getCurrentTime());
		assertEquals(1, beeps.size());
		assertArrayEquals(new int[] { 4, id }, beeps.get(0));
		SimpleNetSim.setTimer((event, ID) -> beeps.add(null), 1);
		// A timer set at time 4 with delay 1 would beep at 5, but Reset discards it, so five more
		// steps add no beep.
		click("Reset"); // the old run's timer, due at 5, is dropped
		for (int t = 1; t <= 5; t++)
			sim.doOneStep();
		assertEquals(1, beeps.size());
	}

	@Test
	public void transmitNeedsAnEdgeAndReceiveCountsAPacketOnce() {
		resetWith("0", "30");
		// test1.dat has no 0→2 edge.
		sim.transmit(0, 2, new DatalinkPacket(0, 2, null));
		assertEquals("  No edge: 0,2", status());
		assertEquals(Color.red, sim.statusLabel.getForeground());
		// A payload counts only while it is listed as undelivered. The second receive finds it
		// gone, reports it as unknown and leaves numReceived at 1.
		sim.undeliveredPackets.add("Data: test");
		TransportPacket packet = new TransportPacket(1, 0, 5, 0, "Data: test");
		sim.receive(packet);
		sim.receive(packet);
		assertEquals("  Unknown packet: Data: test", status());
		assertEquals(1, sim.numReceived);
	}

	// records the link status that node 0 gets
	static class LinkStatusRecorder implements NetworkLayer {
		/**
		 * Keyed by neighbour; a later report for the same neighbour replaces the earlier value.
		 */
		Map<Integer, Double> linkValues = new HashMap<Integer, Double>();
		public void init(int n, TransportLayer t, DatalinkLayer d, ArrayList<Integer> nbrs) {}
		public void sendPacket(NetworkPacket pkt) {}
		public void receivePacket(NetworkPacket pkt) {}
		public void updateLinkStatus(int nbr, LinkStatus ls) { linkValues.put(nbr, ls.linkValue); }
		public void timerBeep(int event, int ID) {}
	}

	@Test
	public void steadyQueueReportsItsLength() {
		resetWith("0", "30");
		// With no connections, the only traffic is what the loop puts on the 0→1 queue.
		sim.connections.clear();
		LinkStatusRecorder recorder = new LinkStatusRecorder();
		sim.nodes.get(0).networkLayer = recorder;
		Edge edge = sim.edges[0][1];
		for (int t = 1; t <= SimpleNetSim.LINK_UPDATE_INTERVAL; t++) {
			// Topped up to 4 before each step; one packet leaves per step, so 3 are waiting at
			// each sample and the average over the interval is 3.0.
			while (edge.queue.size() < 4) // a step sends one, so 3 wait at each sample
				edge.queue.add(reply(0, 1));
			// No report arrives before the interval's last step.
			assertTrue(recorder.linkValues.isEmpty());
			sim.doOneStep();
		}
		assertEquals(3.0, recorder.linkValues.get(1), 1e-9);
		// Node 0's link to 3 carried nothing, so it reports 0.
		assertEquals(0.0, recorder.linkValues.get(3), 1e-9);
	}
}
