package edu.renvonia.simplenetsim;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Test;

//===============================================================
// Jobs of the main window; needs a display (xvfb-run)
//===============================================================
public class SimpleNetSimTest {
	SimpleNetSim sim = new SimpleNetSim();

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	// all components below c (c included) of the given type
	static <T> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	// the button below c whose trimmed text is text
	static AbstractButton button(Component c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText().trim().equals(text))
				return b;
		fail("no button " + text);
		return null;
	}

	@Test
	public void startShowsMainWindow() {
		sim.makeFrame();
		JFrame frame = (JFrame) SwingUtilities.getWindowAncestor(sim);
		assertTrue(frame.isShowing());
		assertEquals("Simple Network Simulator", frame.getTitle());
		assertSame(frame, SwingUtilities.getWindowAncestor(sim.statusLabel));
		assertEquals("test1.dat", sim.fileField.getText());
		for (String b : new String[] { "Load", "Reset", "Next", "Go", "Pause", "Quit" })
			assertTrue(b, button(frame, b).isShowing());
		List<String> titles = new ArrayList<String>();
		for (JPanel p : all(frame, JPanel.class))
			if (p.getBorder() instanceof TitledBorder)
				titles.add(((TitledBorder) p.getBorder()).getTitle().trim());
		assertEquals(List.of("Set up", "Run"), titles);
	}
}
