import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Waveform viewer of the second tab. Draws the visible signals of the loaded record from
 * START_INDEX across a window of (101 - Zoom-X)/10 seconds, in equal lanes over a grid, with the
 * annotation codes above them, and plays them forward as a movie.
 */
public class MultiChannel_Movie_Canvas extends JPanel {

	private static final Color GRID = new Color(255, 200, 200);

	int START_INDEX = 0;
	/** The number of samples in the loaded record, 0 when none. */
	int END_INDEX = 0;
	double SAMPLING_FREQUENCY = 0;
	/** Set to 1 with TEMP_START_INDEX by an annotation search, so that slider_movie goes there. */
	int ANNOT_ADVANCE = 0;
	int TEMP_START_INDEX = 0;
	/** The loaded record's signal names, the model of hermes's signal box. */
	DefaultComboBoxModel<String> sigs = new DefaultComboBoxModel<String>();

	private JLabel label;
	private int xedge;
	private int yedge;
	private int x_first, x_last, x_step = 1, y_first, y_last, y_step = 1;
	private String x_type = "INT", y_type = "INT", x_title = "", y_title = "";
	private Vector<JButton> movie_buttons = new Vector<JButton>();
	private Vector<JButton> browser_buttons = new Vector<JButton>();

	// the loaded record: samples[sample][signal] in units, gain units per mV
	private String[] names = new String[0];
	private boolean[] visible = new boolean[0];
	private int[][] samples = new int[0][];
	private double gain = 1;
	private int[] annot_samples = new int[0];
	private String[] annot_codes = new String[0];

	private String active_annotation = "";
	private int active_signal = -1;
	private int zoom_x = 50;
	private int pixels_per_mv = 80;
	private int speed = 5;
	private Timer movie = new Timer(100, new ActionListener(){
		public void actionPerformed(ActionEvent e){
			move_to(START_INDEX + Math.max(1, (int)(SAMPLING_FREQUENCY*0.1*speed/5)));
			if (START_INDEX >= last_start()) movie_pause_button_click();
		}
	});

	/** label is shown at the top; xedge and yedge are the plot's side and top/bottom margins. */
	public MultiChannel_Movie_Canvas(JLabel label, int xedge, int yedge){
		super(new BorderLayout());
		this.label = label;
		this.xedge = xedge;
		this.yedge = yedge;
		setBackground(Color.white);
		add(label, BorderLayout.NORTH);
	}

	public void setyedge(int yedge){
		this.yedge = yedge;
		repaint();
	}

	/**
	 * A vertical grid line every x_step seconds, labelled from x_first to x_last; in each lane a
	 * horizontal one every y_step mV from the baseline, labelled from y_first to y_last. Type "INT"
	 * writes whole numbers, any other two decimals.
	 */
	public void setLabelParams(int x_first, int x_last, int x_step, String x_type,
			int y_first, int y_last, int y_step, String y_type, String x_title, String y_title){
		this.x_first = x_first;
		this.x_last = x_last;
		this.x_step = x_step;
		this.x_type = x_type;
		this.y_first = y_first;
		this.y_last = y_last;
		this.y_step = y_step;
		this.y_type = y_type;
		this.x_title = x_title;
		this.y_title = y_title;
		repaint();
	}

	/** Enabled only while a record is loaded. */
	public void add_movie_button(JButton button){
		movie_buttons.add(button);
		button.setEnabled(false);
	}

	/** Disabled while a movie plays. */
	public void add_browser_button(JButton button){
		browser_buttons.add(button);
	}

	/**
	 * Fetches the record info, its samples and, when annotator is not empty, its annotations. When
	 * a reply fails or can't be parsed, the canvas stays as it was.
	 */
	public void load(String info_url, String waveform_url, String annotation_url, String annotator,
			String database, String record){
		double fs = 0;
		double new_gain = 1;
		String[] new_names = new String[0];
		int[][] new_samples;
		int[] new_annot_samples;
		String[] new_annot_codes;
		Vector<String> annots = new Vector<String>();
		try {
			for (String line : request(info_url)) {
				String[] w = line.split("\\s+");
				if (w[0].equals("fs")) fs = Double.parseDouble(w[1]);
				if (w[0].equals("gain")) new_gain = Double.parseDouble(w[1]);
				if (w[0].equals("signals")) new_names = Arrays.copyOfRange(w, 1, w.length);
			}
			Vector<String> lines = request(waveform_url);
			new_samples = new int[lines.size()][new_names.length];
			for (int i = 0; i < new_samples.length; i++) {
				String[] w = lines.get(i).split("\\s+");
				for (int s = 0; s < new_names.length; s++) new_samples[i][s] = Integer.parseInt(w[s]);
			}
			if (!annotator.equals("")) annots = request(annotation_url + "&annotator=" + annotator);
			new_annot_samples = new int[annots.size()];
			new_annot_codes = new String[annots.size()];
			for (int i = 0; i < annots.size(); i++) {
				String[] w = annots.get(i).split("\\s+");
				new_annot_samples[i] = Integer.parseInt(w[0]);
				new_annot_codes[i] = w[1];
			}
		} catch (IOException | RuntimeException e) {
			System.out.println("IOException:" + e);
			return;
		}
		SAMPLING_FREQUENCY = fs;
		gain = new_gain;
		names = new_names;
		samples = new_samples;
		annot_samples = new_annot_samples;
		annot_codes = new_annot_codes;
		visible = new boolean[names.length];
		Arrays.fill(visible, true);
		END_INDEX = samples.length;
		move_to(0);
		sigs.removeAllElements();
		for (String name : names) sigs.addElement(name);
		label.setText("Record ID: " + database + "/" + record);
		set_enabled(movie_buttons, true);
	}

	/** The reply's non-empty lines, trimmed. */
	private static Vector<String> request(String url) throws IOException {
		Vector<String> lines = new Vector<String>();
		BufferedReader buff = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
		String nextLine;
		while ((nextLine = buff.readLine()) != null) {
			if (!nextLine.trim().equals("")) lines.add(nextLine.trim());
		}
		buff.close();
		return lines;
	}

	/** Stops a movie and drops the record; the zoom and speed settings stay. */
	public void reset(){
		movie_pause_button_click();
		names = new String[0];
		visible = new boolean[0];
		samples = new int[0][];
		annot_samples = new int[0];
		annot_codes = new String[0];
		active_signal = -1;
		sigs.removeAllElements();
		END_INDEX = 0;
		move_to(0);
		set_enabled(movie_buttons, false);
	}

	private static void set_enabled(Vector<JButton> buttons, boolean enabled){
		for (JButton button : buttons) button.setEnabled(enabled);
	}

	/** The number of samples shown. */
	private int window(){
		return (int)((101 - zoom_x)*SAMPLING_FREQUENCY/10);
	}

	private int last_start(){
		return Math.max(0, END_INDEX - window());
	}

	private void move_to(int start){
		START_INDEX = Math.max(0, Math.min(start, last_start()));
		ANNOT_ADVANCE = 0;
		repaint();
	}

	public void next_button_click(){
		move_to(START_INDEX + window());
	}

	public void prev_button_click(){
		move_to(START_INDEX - window());
	}

	public void next_button_half_click(){
		move_to(START_INDEX + window()/2);
	}

	public void prev_button_half_click(){
		move_to(START_INDEX - window()/2);
	}

	/** Zoom-X, 0 to 100: the window becomes (101 - value)/10 seconds. */
	public void zoomx_slider_slid(int value){
		zoom_x = value;
		move_to(START_INDEX);
	}

	/** Zoom-Y, 0 to 100: 4 pixels per mV a step. */
	public void zoomy_slider_slid(int value){
		pixels_per_mv = 4*value;
		repaint();
	}

	/** Movie speed, 0 to 100; 5 plays in real time. */
	public void speed_slider_slid(int value){
		speed = value;
	}

	/**
	 * Seek, 0 to 100 percent of the record. A value that only mirrors the current position, as
	 * hermes computes it, leaves the position alone; after an annotation search it goes to
	 * TEMP_START_INDEX.
	 */
	public void slider_movie(int percent){
		if (ANNOT_ADVANCE == 1) {
			move_to(TEMP_START_INDEX);
		} else if (percent != (int)(100*((float)START_INDEX/END_INDEX))) {
			move_to((int)((long)percent*END_INDEX/100));
		}
	}

	public void set_active_annotation(String code){
		active_annotation = code;
	}

	public void next_annot(){
		go_to_annot(1);
	}

	public void prev_annot(){
		go_to_annot(-1);
	}

	/**
	 * Centres the nearest annotation of the active code after (direction 1) or before (-1) the
	 * window's centre; with none, nothing moves.
	 */
	private void go_to_annot(int direction){
		int half = window()/2;
		int centre = START_INDEX + half;
		int found = -1;
		for (int i = 0; i < annot_samples.length; i++) {
			if (annot_codes[i].equals(active_annotation) && (annot_samples[i] - centre)*direction > 0
					&& (found < 0 || (annot_samples[i] - annot_samples[found])*direction < 0)) found = i;
		}
		if (found >= 0) move_to(annot_samples[found] - half);
	}

	public void movie_play_button_click(){
		set_enabled(browser_buttons, false);
		movie.start();
	}

	public void movie_pause_button_click(){
		movie.stop();
		set_enabled(browser_buttons, true);
	}

	public void movie_stop_button_click(){
		movie_pause_button_click();
		move_to(0);
	}

	/** Back to the start; a movie that plays goes on playing. */
	public void movie_rewind_button_click(){
		move_to(0);
	}

	public void set_active_signal(String name){
		active_signal = Arrays.asList(names).indexOf(name);
	}

	public void addsignal_button_click(){
		set_visible(true);
	}

	public void removesignal_button_click(){
		set_visible(false);
	}

	private void set_visible(boolean shown){
		if (active_signal >= 0) {
			visible[active_signal] = shown;
			repaint();
		}
	}

	private static String number(double value, String type){
		return type.equals("INT") ? "" + (int)value : String.format("%.2f", value);
	}

	/** The grid and its labels, the visible signals in equal lanes, and the annotation codes. */
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics();
		int left = xedge;
		int right = getWidth() - xedge;
		int bottom = getHeight() - yedge;
		// one text row for the annotation codes between the label and the lanes
		int top = label.getHeight() + yedge + fm.getHeight();
		double seconds = (101 - zoom_x)/10.0;
		double t0 = SAMPLING_FREQUENCY > 0 ? START_INDEX/SAMPLING_FREQUENCY : 0;
		double pixels_per_s = (right - left)/seconds;
		int window = window();

		for (int k = (int)Math.ceil(t0/x_step); k*x_step <= t0 + seconds; k++) {
			int x = left + (int)((k*x_step - t0)*pixels_per_s);
			g.setColor(GRID);
			g.drawLine(x, top, x, bottom);
			g.setColor(Color.black);
			if (k*x_step >= x_first && k*x_step <= x_last) g.drawString(number(k*x_step, x_type), x + 2, bottom + fm.getAscent());
		}
		if (!x_title.equals("")) g.drawString(x_title, right - fm.stringWidth(x_title), bottom + fm.getAscent());
		if (!y_title.equals("")) g.drawString(y_title, left, top - fm.getHeight());

		Vector<Integer> lanes = new Vector<Integer>();
		for (int s = 0; s < names.length; s++) {
			if (visible[s]) lanes.add(s);
		}
		if (lanes.isEmpty()) lanes.add(-1); // the grid of one empty lane
		double lane_height = (bottom - top)/(double)lanes.size();
		for (int l = 0; l < lanes.size(); l++) {
			int lane_top = top + (int)(l*lane_height);
			int base = lane_top + (int)(lane_height/2);
			int lines = pixels_per_mv > 0 ? (int)(lane_height/2/(y_step*pixels_per_mv)) : 0;
			for (int k = -lines; k <= lines; k++) {
				int y = base - k*y_step*pixels_per_mv;
				g.setColor(GRID);
				g.drawLine(left, y, right, y);
				g.setColor(Color.black);
				if (k*y_step >= y_first && k*y_step <= y_last) g.drawString(number(k*y_step, y_type), left + 2, y - 2);
			}
			int s = lanes.get(l);
			if (s < 0) continue;
			g.setColor(Color.blue);
			g.drawString(names[s], left + 2, lane_top + fm.getAscent());
			int n = Math.max(0, Math.min(END_INDEX, START_INDEX + window + 1) - START_INDEX);
			int[] xs = new int[n];
			int[] ys = new int[n];
			for (int i = 0; i < n; i++) {
				xs[i] = left + (int)(i/SAMPLING_FREQUENCY*pixels_per_s);
				ys[i] = base - (int)(samples[START_INDEX + i][s]/gain*pixels_per_mv);
			}
			Graphics lane = g.create();
			lane.clipRect(left, lane_top, right - left, (int)lane_height);
			lane.setColor(Color.black);
			lane.drawPolyline(xs, ys, n);
			lane.dispose();
		}

		g.setColor(Color.red);
		for (int i = 0; i < annot_samples.length; i++) {
			int d = annot_samples[i] - START_INDEX;
			if (d >= 0 && d <= window) g.drawString(annot_codes[i], left + (int)(d/SAMPLING_FREQUENCY*pixels_per_s), top - fm.getDescent());
		}
	}
}
