/*
 * Drives a fresh hermes through its Swing controls, found by text, tooltip or type, against an
 * in-process RecordServer that serves a temporary data folder with the demo database and two
 * made-up ones. Most tests load the demo record, asserted to have 1200 samples at 100 samples per
 * second, and check positions against the canvas's START_INDEX. At the default Zoom-X of 50 the
 * canvas window is (101 - 50)*100/10 = 510 samples. Every change to a component and every read of
 * canvas state goes through on_edt, so it runs on the Swing event thread and has finished before
 * the next assertion.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** Drives hermes through its controls against the stand-in record server. */
public class HermesTest {

	static HttpServer server;
	static String url;
	static Path data;
	hermes applet;
	MultiChannel_Movie_Canvas canvas;
	JComboBox<?> dbs;
	JSlider seek, zoom_x, zoom_y, speed;

	@BeforeClass
	public static void serve() throws Exception {
		// the demo database and two more: "plain" with a record and no annotators, "empty" with neither
		data = Files.createTempDirectory("data");
		// The link target is resolved against the working directory, so the tests must run from
		// the folder that holds stubs/data/demo.
		Files.createSymbolicLink(data.resolve("demo"), Path.of("stubs/data/demo").toAbsolutePath());
		Files.write(data.resolve("DBS"), List.of("Demonstration Database (demo)", "No annotators (plain)", "Nothing (empty)"));
		Files.createDirectories(data.resolve("empty"));
		Files.write(data.resolve("empty/RECORDS"), List.of());
		// plain gets a record but no ANNOTATORS file, so RecordServer answers its annotator list
		// with a 404.
		Files.createDirectories(data.resolve("plain"));
		Files.write(data.resolve("plain/RECORDS"), List.of("r02"));
		Files.copy(data.resolve("demo/r02.txt"), data.resolve("plain/r02.txt"));
		// Port 0 lets the system choose a free port, and url is built from the port it chose.
		server = RecordServer.start(0, data);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Before
	public void build() throws Exception {
		// The static field is set before each build, so every hermes made here talks to the
		// in-process server.
		hermes.SERVER = url;
		applet = on_edt(() -> new hermes());
		canvas = all(applet, MultiChannel_Movie_Canvas.class).get(0);
		dbs = box("Click here to scroll through available databases");
		// The sliders are told apart by their starting state: Zoom-Y is the vertical one, seek
		// starts at 0 and speed at 5, which leaves Zoom-X.
		for (JSlider s : all(applet, JSlider.class)) {
			if (s.getOrientation() == JSlider.VERTICAL) zoom_y = s;
			else if (s.getValue() == 0) seek = s;
			else if (s.getValue() == 5) speed = s;
			else zoom_x = s;
		}
	}

	/**
	 * Wrapping the job in a FutureTask carries its result, or its exception wrapped in an
	 * ExecutionException, back to the test thread through get().
	 */
	static <T> T on_edt(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<T>(job);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	static void on_edt(Runnable job) throws Exception {
		SwingUtilities.invokeAndWait(job);
	}

	/**
	 * Depth-first, with c itself first, so get(0) gives the first match in component order.
	 */
	static <T extends Component> List<T> all(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
		}
		return found;
	}

	/** The button with this text or tooltip. */
	AbstractButton button(String name) {
		for (AbstractButton b : all(applet, AbstractButton.class)) {
			if (name.equals(b.getText()) || name.equals(b.getToolTipText())) return b;
		}
		throw new AssertionError("no button " + name);
	}

	JComboBox<?> box(String tooltip) {
		for (JComboBox<?> b : all(applet, JComboBox.class)) {
			if (b.getToolTipText().startsWith(tooltip)) return b;
		}
		throw new AssertionError("no box " + tooltip);
	}

	static List<Object> items(JComboBox<?> box) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < box.getItemCount(); i++) items.add(box.getItemAt(i));
		return items;
	}

	void load(String annotator) throws Exception {
		on_edt(() -> {
			// Once a database is chosen the box is disabled, so a second load in the same test
			// keeps the current database.
			if (dbs.isEnabled()) dbs.setSelectedItem("Demonstration Database (demo)");
			box("Click here to scroll through available annotators").setSelectedItem(annotator);
			button("Load Record").doClick();
		});
	}

	void click(String name) throws Exception {
		on_edt(() -> button(name).doClick());
	}

	/** What this process prints while the button is clicked, the in-process server included. */
	String printed_by(String name) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes each println land in the buffer at once, and because RecordServer runs
		// in this process its own output is captured too.
		System.setOut(new PrintStream(printed, true));
		try {
			click(name);
		} finally {
			// Restored in finally, so a failing click doesn't leave later output captured.
			System.setOut(out);
		}
		return printed.toString();
	}

	int start() throws Exception {
		// Read on the event thread, so the value reflects every move made there.
		return on_edt(() -> canvas.START_INDEX);
	}

	@Test
	public void start_lists_databases_and_takes_size_parameters() throws Exception {
		// HEIGHT=tall is not a number, and the test expects Height to fall back to four fifths of
		// the screen height.
		AppletHost.main(new String[] { url, "WIDTH=700", "HEIGHT=tall" });
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f.getTitle().equals("hermes")) frame = (JFrame) f;
		}
		hermes started = all(frame, hermes.class).get(0);
		assertEquals(700, started.Width);
		assertEquals(Toolkit.getDefaultToolkit().getScreenSize().height * 4 / 5, started.Height);
		// The content pane is 700 wide because the frame is packed to the applet's preferred size
		// of Width by Height.
		assertEquals(700, frame.getContentPane().getWidth());
		// box() searches applet, so it is pointed at the instance that AppletHost started.
		applet = started;
		assertEquals(Files.readAllLines(data.resolve("DBS")), items(box("Click here to scroll through available databases")));
		frame.dispose();
	}

	@Test
	public void choosing_a_database_fills_records_and_annotators() throws Exception {
		on_edt(() -> dbs.setSelectedItem("Demonstration Database (demo)"));
		JComboBox<?> records = box("Click here to scroll through available records");
		assertEquals(List.of("r01", "r02"), items(records));
		assertEquals(List.of("atr-beat annotations", "(no annotations)"),
				items(box("Click here to scroll through available annotators")));
		assertEquals("demo", hermes.DATABASE);
		assertEquals("atr-beat annotations", hermes.ANNOTATOR);
		on_edt(() -> records.setSelectedItem("r02"));
		assertEquals("r02", hermes.RECORD_ID);
		// Choosing a database disables its box; Select New Database enables it again and takes the
		// record box out of the component tree.
		assertFalse(dbs.isEnabled());

		click("Select New Database");
		assertTrue(dbs.isEnabled());
		assertNull(records.getParent());
	}

	@Test
	public void load_record_shows_it_in_the_viewer() throws Exception {
		load("atr-beat annotations");
		assertEquals(1, all(applet, JTabbedPane.class).get(0).getSelectedIndex());
		assertEquals(1200, canvas.END_INDEX);
		assertEquals(100, canvas.SAMPLING_FREQUENCY, 0);
		assertEquals(List.of("MLII", "V1"), items(box("Select active signal")));
		assertTrue(button("Start playback").isEnabled());
		on_edt(() -> canvas.next_annot());
		// From start 0 the window centre is 255, and the first annotation after it lies at 280, so
		// centring it gives 280 - 255 = 25.
		assertEquals(280 - 255, start());

		load("(no annotations)");
		assertEquals(1200, canvas.END_INDEX);
		on_edt(() -> canvas.next_annot());
		// With no annotations loaded, next_annot finds nothing and the position stays at 0.
		assertEquals(0, start());

		hermes.RECORD_ID = "r09";
		// RecordServer answers a missing file with 404, URL streams raise FileNotFoundException
		// for that, and the canvas prints it with the IOException: prefix.
		assertTrue(printed_by("Load Record").startsWith("IOException:java.io.FileNotFoundException"));
		assertEquals(0, canvas.END_INDEX);
		assertEquals(0, items(box("Select active signal")).size());
		assertFalse(button("Start playback").isEnabled());

		// emptied record and annotator boxes after a database that filled them
		click("Select New Database");
		on_edt(() -> dbs.setSelectedItem("No annotators (plain)"));
		click("Load Record");
		assertEquals(300, canvas.END_INDEX);
		click("Select New Database");
		on_edt(() -> dbs.setSelectedItem("Nothing (empty)"));
		assertTrue(printed_by("Load Record").startsWith("IOException:java.io.FileNotFoundException"));
	}

	@Test
	public void paging_moves_by_pages_within_the_record() throws Exception {
		load("atr-beat annotations");
		click("Forward one page");
		// One page forward is 510. The seek slider mirrors 100*510/1200 = 42.5, truncated to 42.
		assertEquals(510, start());
		assertEquals(42, seek.getValue());
		click("Forward one page");
		click("Forward 1/2 page");
		// 510 + 510 = 1020 is clamped to the last start 1200 - 510 = 690, and the half page 690 +
		// 255 stays clamped there; 100*690/1200 = 57.5 gives 57.
		assertEquals(1200 - 510, start());
		assertEquals(57, seek.getValue());
		click("Back 1/2 page");
		assertEquals(690 - 255, start());
		click("Back one page");
		click("Back one page");
		// 435 - 510 is negative and is clamped to 0.
		assertEquals(0, start());
		assertEquals(0, seek.getValue());
	}

	@Test
	public void seek_goes_to_its_percentage_and_zoom_x_sets_the_window() throws Exception {
		load("atr-beat annotations");
		on_edt(() -> seek.setValue(50));
		// 50 percent of 1200 samples is sample 600.
		assertEquals(600, start());
		on_edt(() -> seek.setValue(0));
		click("Forward 1/2 page");
		assertEquals(255, start()); // the mirrored 21 percent would be 252
		assertEquals(21, seek.getValue());

		on_edt(() -> zoom_x.setValue(91));
		click("Forward one page");
		// Zoom-X 91 shrinks the window to (101 - 91)*100/10 = 100 samples, so the page goes from
		// 255 to 355.
		assertEquals(355, start());
	}

	@Test
	public void annotation_search_visits_the_active_code_in_order() throws Exception {
		load("atr-beat annotations");
		// 25 percent puts the start at 300 and the window centre at 555.
		on_edt(() -> seek.setValue(25));
		click("Search for next annotation instance");
		assertEquals(600 - 255, start()); // kept through the seek slider's mirror: 29 percent is 348
		assertEquals(29, seek.getValue());
		click("Search for next annotation instance");
		// The centre is now 345 + 255 = 600, and the search takes only annotations strictly after
		// it.
		assertEquals(680 - 255, start());
		click("Search for previous annotation instance");
		assertEquals(600 - 255, start());

		JComboBox<?> codes = box("Select annotation for search");
		on_edt(() -> codes.setSelectedItem("V"));
		click("Search for next annotation instance");
		assertEquals(740 - 255, start());
		on_edt(() -> codes.setSelectedItem("A"));
		click("Search for next annotation instance");
		// Whatever A annotations exist, the next and previous searches for A must leave the
		// position at 485.
		click("Search for previous annotation instance");
		assertEquals(740 - 255, start());
	}

	@Test
	public void movie_plays_pauses_resets_and_rewinds() throws Exception {
		load("atr-beat annotations");
		on_edt(() -> zoom_y.setValue(60));
		click("Start playback");
		// While a movie plays, browser buttons such as paging and the seek slider are disabled.
		assertFalse(button("Forward one page").isEnabled());
		assertFalse(seek.isEnabled());
		// Each 100 ms timer tick advances max(1, 100*0.1*5/5) = 10 samples, so half a second moves
		// well past 0.
		Thread.sleep(500);
		click("Pause playback");
		int paused = start();
		assertTrue(paused > 0);
		// The second wait shows that the paused timer no longer moves the position.
		Thread.sleep(300);
		assertEquals(paused, start());
		assertTrue(button("Forward one page").isEnabled());
		assertTrue(seek.isEnabled());

		click("Reset");
		assertEquals(0, start());
		// Zoom-Y was set to 60 above, so reading 20 here shows that Reset puts the sliders back.
		assertEquals(List.of(0, 50, 20, 5),
				List.of(seek.getValue(), zoom_x.getValue(), zoom_y.getValue(), speed.getValue()));

		click("Forward one page");
		click("Click to return to waveform start point");
		assertEquals(0, start());
	}

	int dark_pixels() throws Exception {
		return on_edt(() -> {
			// Only pure black pixels count: the traces, grid labels and titles. Grid lines are
			// pink, signal names blue and annotation codes red.
			BufferedImage image = new BufferedImage(900, 500, BufferedImage.TYPE_INT_RGB);
			// The canvas is sized and laid out off-screen, because paintComponent takes its top
			// from the label's height.
			canvas.setSize(900, 500);
			canvas.doLayout();
			canvas.paint(image.getGraphics());
			int dark = 0;
			for (int rgb : image.getRGB(0, 0, 900, 500, null, 0, 900)) {
				if ((rgb & 0xffffff) == 0) dark++;
			}
			return dark;
		});
	}

	@Test
	public void hide_show_and_zoom_y_change_the_traces() throws Exception {
		load("atr-beat annotations");
		int both = dark_pixels();
		on_edt(() -> box("Select active signal").setSelectedItem("MLII"));
		click("Hide");
		int one = dark_pixels();
		// Hiding MLII leaves one lane, so one trace fewer is drawn.
		assertTrue(one < both);
		click("Show");
		assertEquals(both, dark_pixels());
		on_edt(() -> zoom_y.setValue(40));
		// Zoom-Y 40 gives 160 pixels per mV, twice the 80 of the default 20, so the traces cover
		// more of each lane.
		assertTrue(dark_pixels() > both);
	}

	@Test
	public void email_requests_a_chart_of_what_is_shown() throws Exception {
		load("atr-beat annotations");
		// The page starts at sample 510, which is 5 s at 100 samples per second, the tstart the
		// chart request carries.
		click("Forward one page");
		on_edt(() -> all(applet, JTextField.class).get(0).setText("me@example.org"));
		// The expected line is what RecordServer's makechart prints in this same process.
		assertEquals("chart demo/r01 from 5 s, annotator atr, width medium, for me@example.org\n",
				printed_by("Email To:"));
	}

	@Test
	public void public_helpers() throws Exception {
		assertEquals("atr", applet.parsestring("atr-beat annotations"));
		assertEquals("(no annotations)", applet.parsestring("(no annotations)"));
		assertEquals("r01\nr02\n", applet.ServerRequest(url + "/cgi-bin/hermes/list_recs.cgi?db=demo"));
		// An unknown database makes the server answer 404, and ServerRequest is expected to give
		// an empty string for it.
		assertEquals("", applet.ServerRequest(url + "/cgi-bin/hermes/list_recs.cgi?db=none"));
		JMenu menu = new JMenu();
		applet.setmenu("Signals", null, menu);
		assertEquals("Signals", menu.getItem(0).getText());
	}
}
